package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * 替身：ShareSDK 的 WechatMoments 平台（原 SDK 在此无法获得）。
 */
public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
