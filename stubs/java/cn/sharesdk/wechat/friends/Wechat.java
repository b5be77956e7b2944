package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * 替身：ShareSDK 的 Wechat 平台（原 SDK 在此无法获得）。
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
