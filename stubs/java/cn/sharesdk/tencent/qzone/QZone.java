package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * 替身：ShareSDK 的 QZone 平台（原 SDK 在此无法获得）。
 */
public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
