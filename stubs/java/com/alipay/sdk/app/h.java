package com.alipay.sdk.app;

import java.lang.reflect.Field;

/**
 * 替身：支付宝 SDK 的 app.h（SDK 在此无法获得）：授权页返回结果后关闭页面。
 * AuthWebViewClient 没有取外部 Activity 的方法，这里读编译器生成的字段 this$0。
 */
final class h implements Runnable {

    private final H5AuthActivity.AuthWebViewClient client;

    h(H5AuthActivity.AuthWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        H5AuthActivity activity = a(client);
        if (activity != null) {
            activity.finish();
        }
    }

    /** 取 AuthWebViewClient 所属的 H5AuthActivity */
    static H5AuthActivity a(H5AuthActivity.AuthWebViewClient client) {
        try {
            Field field = H5AuthActivity.AuthWebViewClient.class.getDeclaredField("this$0");
            field.setAccessible(true);
            return (H5AuthActivity) field.get(client);
        } catch (Exception e) {
            return null;
        }
    }
}
