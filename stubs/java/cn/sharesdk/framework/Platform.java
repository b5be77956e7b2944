package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 替身：ShareSDK 的平台基类（原 SDK 在此无法获得）。
 * 授权不连第三方，直接在后台线程生成一份固定资料；分享只记下内容。
 * 测试可用 setNextResult 让下一次操作取消或失败，用 setUserId 指定用户号。
 */
public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_WEBPAGE = 4;

    public static final int RESULT_COMPLETE = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_ERROR = 2;

    private static int nextResult = RESULT_COMPLETE;
    private static String userId = "10001";

    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb(getName());

    public abstract String getName();

    /** 下一次 showUser/share 的结果（用一次后恢复为完成） */
    public static synchronized void setNextResult(int result) {
        nextResult = result;
    }

    /** 授权得到的用户号为 "<平台名>_" + id */
    public static synchronized void setUserId(String id) {
        userId = id;
    }

    private static synchronized int takeResult() {
        int result = nextResult;
        nextResult = RESULT_COMPLETE;
        return result;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The disableSSO flag is ignored here, whereas ShareSDK uses it to turn client single sign-on
     * off or on.
     */
    public void SSOSetting(boolean disableSSO) {
    }

    public PlatformDb getDb() {
        return db;
    }

    /** 授权并取用户资料（account 不用） */
    public void showUser(String account) {
        final int result = takeResult();
        new Thread() {
            @Override
            public void run() {
                HashMap<String, Object> res = null;
                if (result == RESULT_COMPLETE) {
                    synchronized (Platform.class) {
                        db.userId = Platform.this.getName() + "_" + userId;
                    }
                    db.userName = Platform.this.getName() + "用户";
                    // The icon is always an empty string, where ShareSDK's user data carries the
                    // avatar address.
                    db.userIcon = "";
                    db.userGender = "m";
                    res = new HashMap<String, Object>();
                    res.put("id", db.userId);
                    res.put("nickname", db.userName);
                    res.put("gender", db.userGender);
                }
                callback(ACTION_USER_INFOR, result, res);
            }
        }.start();
    }

    /** 分享：记下内容并回调 */
    public void share(ShareParams params) {
        int result = takeResult();
        if (result == RESULT_COMPLETE) {
            ShareSDK.lastShared = params;
        }
        // The listener is called on the caller's thread before share returns, unlike ShareSDK,
        // which reports share results asynchronously.
        callback(ACTION_SHARE, result, new HashMap<String, Object>());
    }

    private void callback(int action, int result, HashMap<String, Object> res) {
        PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        if (result == RESULT_CANCEL) {
            l.onCancel(this, action);
        } else if (result == RESULT_ERROR) {
            l.onError(this, action, new Throwable(getName() + " 操作失败"));
        } else {
            l.onComplete(this, action, res);
        }
    }

    /** 分享内容 */
    public static class ShareParams {
        private String title;
        private String text;
        private String imageUrl;
        private String url;
        private String titleUrl;
        private String site;
        private String siteUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public String getSite() {
            return site;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public int getShareType() {
            return shareType;
        }
    }
}
