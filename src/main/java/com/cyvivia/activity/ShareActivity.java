/*
 * Shows a summary card for a task and lets the user share a link to it on WeChat Moments, WeChat,
 * Sina Weibo, QQ or QZone. initData fills in the user's own name and avatar from stored
 * preferences and fills the card from the "transfer" extra, keeping the task id. It then shows the
 * progress dialog and calls shareData, which posts the user id and task id to the share endpoint.
 * A successful reply stores shareUrl and binds the returned QR code image. Each share button goes
 * through showShare, which refuses to share until shareUrl has been filled, so sharing depends on
 * that request having succeeded.
 */
package com.cyvivia.activity;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.callback.CdiShareContentCustomizeCallback;
import com.cyvivia.entities.ShareInfo;
import com.cyvivia.entities.TransferEntity;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.RoundImage;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_share)
/**
 * 转发Activity
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mLeftBtn;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;

    @ViewInject(R.id.ib_share_to_peng_you_quan)
    private ImageButton ib_share_to_peng_you_quan;

    @ViewInject(R.id.ib_share_to_wei_xin)
    private ImageButton ib_share_to_wei_xin;

    @ViewInject(R.id.ib_share_to_sina)
    private ImageButton ib_share_to_sina;

    @ViewInject(R.id.ib_share_to_qq)
    private ImageButton ib_share_to_qq;

    @ViewInject(R.id.ib_share_to_qzone)
    private ImageButton ib_share_to_qzone;

    @ViewInject(R.id.tv_post_task_nick)
    private TextView tv_post_task_nick;

    @ViewInject(R.id.iv_click_to_download)
    private ImageView iv_click_to_download;

    @ViewInject(R.id.personal_center_ri)
    private RoundImage ri_head_photo; // 头像
    @ViewInject(R.id.personal_nickname_tv)
    private TextView tv_nick; // 昵称

    @ViewInject(R.id.item_head_photo_ri)
    private RoundImage item_head_photo_ri;

    @ViewInject(R.id.item_city_tv)
    private TextView item_city_tv;

    @ViewInject(R.id.item_nickname_tv)
    private TextView item_nickname_tv;

    @ViewInject(R.id.item_reward_tv)
    private TextView item_reward_tv;

    @ViewInject(R.id.item_type_tv)
    private ImageView item_type_tv;

    @ViewInject(R.id.item_task_pb)
    private ProgressBar item_task_pb;

    @ViewInject(R.id.item_cyrs_tv)
    private TextView item_cyrs_tv;

    @ViewInject(R.id.item_cdzs_tv)
    private TextView item_cdzs_tv;

    @ViewInject(R.id.item_sy_tv)
    private TextView item_sy_tv;

    private ShareInfo shareInfo;
    /**
     * Stays "" when no "transfer" extra arrives, and that empty value is then what shareData sends
     * as the task id.
     */
    private String taskid = "";
    /**
     * Empty until shareData gets a reply with result 1; optString falls back to "" when the reply
     * has no url, which keeps sharing blocked in showShare.
     */
    private String shareUrl = "";


    @Override
    protected void setLayoutPadding() {
        // Pads the root layout's top by the status bar height so the toolbar starts below the
        // status bar.
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mTitle.setText(R.string.share);
        // Every registered view routes to onClick, which picks the action by the clicked view's
        // id.
        mLeftBtn.setOnClickListener(this);
        iv_click_to_download.setOnClickListener(this);
        ib_share_to_peng_you_quan.setOnClickListener(this);
        ib_share_to_wei_xin.setOnClickListener(this);
        ib_share_to_sina.setOnClickListener(this);
        ib_share_to_qq.setOnClickListener(this);
        ib_share_to_qzone.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The viewer's own name and avatar come from stored preferences; when either is empty the
        // layout's default text or image is left in place.
        String nick = SpUtils.getInstance(this).getUserName();
        String avatar = SpUtils.getInstance(this).getAvatar();
        if (!TextUtils.isEmpty(nick)) {
            tv_nick.setText(nick);
        }
        if (!TextUtils.isEmpty(avatar)) {
            x.image().bind(ri_head_photo, avatar);
        }
        // The card data arrives as a Serializable under the key "transfer", which is the key
        // TaskDetailActivity.showShareListener uses; when it is absent the whole card keeps its
        // layout defaults.
        TransferEntity transferEntity = (TransferEntity) getIntent().getSerializableExtra("transfer");
        if (null != transferEntity) {
            tv_post_task_nick.setText(String.format(UIUtils.getString(R.string.post_task_nickname), transferEntity.nick));
            if (!TextUtils.isEmpty(transferEntity.avatar)) {
                x.image().bind(item_head_photo_ri, transferEntity.avatar);
            }
            if (!TextUtils.isEmpty(transferEntity.region)) {
                item_city_tv.setText(transferEntity.region);
            }
            if (!TextUtils.isEmpty(transferEntity.nick)) {
                item_nickname_tv.setText(transferEntity.nick);
            }
            // The per-item reward is shown with a yuan sign in front, e.g. perprice 2 gives "￥2".
            item_reward_tv.setText("￥" + transferEntity.perprice);
            // pubtype 1, 2 and 3 pick the voice, picture and video icons; any other value leaves
            // the icon from the layout.
            switch (transferEntity.pubtype) {
                case 1:
                    item_type_tv.setImageResource(R.mipmap.item_voice_v);
                    break;
                case 2:
                    item_type_tv.setImageResource(R.mipmap.item_pic_v);
                    break;
                case 3:
                    item_type_tv.setImageResource(R.mipmap.item_video_v);
                    break;
            }
            // 进度条状态
            item_task_pb.setMax(transferEntity.reqnum);
            // The bar's range is the required count and its fill is the joined count, e.g. reqnum
            // 10 and joinnum 3 fill 3/10 of the bar.
            item_task_pb.setProgress(transferEntity.joinnum);
            item_cyrs_tv.setText(transferEntity.joinnum + "");
            item_cdzs_tv.setText(transferEntity.reqnum + "");
            // Remaining is required minus joined, so the same example shows "7".
            item_sy_tv.setText((transferEntity.reqnum - transferEntity.joinnum) + "");
            // Kept for shareData, which runs right after this block, so the request carries this
            // task's id.
            taskid = transferEntity.Id;
        }
        // Shown before the request starts; shareData's onFinished hides it whatever the outcome.
        dialogProgress.show();
        shareData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.ib_share_to_peng_you_quan:
                //分享到微信朋友圈
                showShare(true, WechatMoments.NAME);
                break;
            case R.id.ib_share_to_wei_xin:
                //分享到微信
                showShare(true, Wechat.NAME);
                break;
            case R.id.ib_share_to_sina:
                //分享到新浪微博
                showShare(true, SinaWeibo.NAME);
                break;
            case R.id.ib_share_to_qq:
                //分享到QQ
                showShare(true, QQ.NAME);
                break;
            case R.id.ib_share_to_qzone:
                //分享到QQ空间
                showShare(true, QZone.NAME);
                break;
        }
    }

    /**
     * Builds a OnekeyShare aimed at one platform and launches it. Sina Weibo gets its text and
     * image set directly, with the link placed inside the text. Every other platform instead gets
     * its content through a CdiShareContentCustomizeCallback that is handed shareUrl.
     */
    private void showShare(boolean silent, String platform) {
        //没有取到分享链接时不分享空链接
        if (TextUtils.isEmpty(shareUrl)) {
            UIUtils.ToastMessage(this, "获取分享链接失败");
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        // A target is set only when a name is given; every caller in onClick passes one.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        //分享标题
        String title = UIUtils.getString(R.string.share_title);
        //分享内容
        String text = UIUtils.getString(R.string.share_desc);
        //分享内容的图片Url
        String logourl = UIUtils.getString(R.string.share_logo_url);

        if (SinaWeibo.NAME.equals(platform)) {
            // For Weibo the title and the link are joined by a CRLF line break into a single text
            // body.
            oks.setText(title + "\r\n" + shareUrl);
            LogUtils.d("======分享链接======" + shareUrl);
            oks.setImageUrl(logourl);
        } else {
            oks.setShareContentCustomizeCallback(new CdiShareContentCustomizeCallback(null, shareUrl));
        }

        oks.show(this);
    }

    /**
     * Posts the user id and taskid. On result 1 it keeps data.url as the share link and shows
     * data.qrcode in the download image. Any other result shows the server's msg in a toast. A
     * malformed reply or a network error shows a fixed failure toast and leaves shareUrl empty.
     */
    private void shareData() {
        RequestParams params = new RequestParams(AppConfig.Url.SHARE);
        params.addBodyParameter("Id", SpUtils.getInstance(this).getUserId());
        params.addBodyParameter("taskid", taskid);
        LogUtils.d(SpUtils.getInstance(this).getUserId() + "===============" + taskid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("=======onSuccess=========" + result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    // The "data" object is read before the result check but is only used in the
                    // success branch.
                    JSONObject obj = jobj.optJSONObject("data");
                    if (jobj.optInt("result") == 1) {
                        shareUrl = obj.optString("url", "");
                        // Keeps GIFs animated and centres the QR image without scaling it.
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setIgnoreGif(false)
                                .setImageScaleType(ImageView.ScaleType.CENTER)
                                .build();
                        x.image().bind(iv_click_to_download, obj.optString("qrcode", ""), imageOptions);
                    } else {
                        UIUtils.ToastMessage(ShareActivity.this, jobj.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UIUtils.ToastMessage(ShareActivity.this, "获取分享链接失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("========onError==========");
                UIUtils.ToastMessage(ShareActivity.this, "获取分享链接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }
        });
    }

    private Bitmap shot() {
        // 获取屏幕
        View dView = getWindow().getDecorView();
        Display display = getWindowManager().getDefaultDisplay();
        dView.layout(0, 0, display.getWidth(), display.getHeight());
        dView.setDrawingCacheEnabled(true);
        return Bitmap.createBitmap(dView.getDrawingCache());
    }
}
