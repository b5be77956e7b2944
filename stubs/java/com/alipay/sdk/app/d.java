package com.alipay.sdk.app;

/**
 * 替身：支付宝 SDK 的 app.d（SDK 在此无法获得）：页面加载 30 秒超时后关掉加载框。
 */
final class d implements Runnable {

    private final H5AuthActivity activity;

    d(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.b();
        }
        activity.loadingDialog = null;
    }
}
