package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * 替身：ShareSDK 的 QQ 平台（原 SDK 在此无法获得）。
 */
public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }
}
