package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

/**
 * 替身：ShareSDK 在此无法获得（无应用密钥、无第三方客户端），
 * 这里只按名字给出各平台对象，授权和分享在本机模拟完成。
 */
public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    /** 最近一次分享的内容（无则为 null） */
    static Platform.ShareParams lastShared;

    /**
     * Does nothing, while ShareSDK's initSDK prepares the SDK for the app.
     */
    public static void initSDK(Context context) {
    }

    /** 每个平台名只有一个实例，未知的名字返回 null */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    public static Platform.ShareParams getLastShared() {
        return lastShared;
    }
}
