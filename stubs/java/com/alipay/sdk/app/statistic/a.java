package com.alipay.sdk.app.statistic;

import android.util.Log;

/**
 * 替身：支付宝 SDK 的事件统计 app.statistic.a（SDK 在此无法获得），只写日志。
 */
public class a {

    public static void a(String category, String code, String msg) {
        Log.w("AlipaySDK", category + "/" + code + ": " + msg);
    }
}
