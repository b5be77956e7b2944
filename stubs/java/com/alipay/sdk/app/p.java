package com.alipay.sdk.app;

/**
 * 替身：支付宝 SDK 的结果字符串 app.p（SDK 在此无法获得）。
 */
public class p {

    /** 授权结果，等待中的授权调用读取 */
    public static String a;

    /** 用户取消 */
    public static String a() {
        return a(q.CANCELED.a(), q.CANCELED.b(), "");
    }

    /** 失败 */
    public static String b() {
        return a(q.FAILED.a(), q.FAILED.b(), "");
    }

    public static String a(int code, String memo, String result) {
        return "resultStatus={" + code + "};memo={" + memo + "};result={" + result + "}";
    }
}
