package com.alipay.sdk.app;

/**
 * 替身：支付宝 SDK 的结果状态 app.q（SDK 在此无法获得）。
 */
public enum q {
    SUCCEEDED(9000, "处理成功"),
    FAILED(4000, "系统繁忙，请稍后再试"),
    CANCELED(6001, "用户取消"),
    NETWORK_ERROR(6002, "网络连接异常"),
    PARAMS_ERROR(4001, "参数错误");

    private final int code;
    private final String memo;

    q(int code, String memo) {
        this.code = code;
        this.memo = memo;
    }

    /** 状态码 */
    public int a() {
        return code;
    }

    /** 说明 */
    public String b() {
        return memo;
    }

    /** 按状态码找，找不到算失败 */
    public static q a(int code) {
        for (q value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return FAILED;
    }
}
