package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 替身：支付宝支付 SDK 在此无法获得，这里不连任何服务。
 * 默认回答“未支付”（6001 用户取消）；只有测试自己调用 setPaidForTest(true) 后才回答支付成功（9000）。
 */
public class PayTask {

    private static volatile boolean paid = false;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** 仅供测试：设定下一次起的支付结果 */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    /** 与真 SDK 一样阻塞调用，需在子线程里用 */
    public synchronized Map<String, String> payV2(String orderInfo, boolean showLoading) {
        // showLoading is ignored and no payment page opens, unlike Alipay's payV2.
        Map<String, String> result = new HashMap<String, String>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("result", "{\"orderInfo\":\"" + orderInfo + "\"}");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("result", "");
            result.put("memo", "用户取消");
        }
        return result;
    }
}
