package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * 替身：ShareSDK 的 SinaWeibo 平台（原 SDK 在此无法获得）。
 */
public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
