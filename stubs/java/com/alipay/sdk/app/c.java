package com.alipay.sdk.app;

/**
 * 替身：支付宝 SDK 的 app.c（SDK 在此无法获得）：与 app.b 相同，网页里的下载交给系统打开。
 */
final class c extends b {

    c(H5AuthActivity activity) {
        super(activity);
    }
}
