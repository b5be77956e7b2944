package com.alipay.sdk.app;

/**
 * 替身：支付宝 SDK 的 AuthTask（SDK 在此无法获得）。
 * 只有 H5AuthActivity 结束时通知的锁 a。
 */
public class AuthTask {

    public static final Object a = new Object();
}
