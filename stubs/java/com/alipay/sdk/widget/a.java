package com.alipay.sdk.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 替身：支付宝 SDK 的加载框 widget.a（SDK 在此无法获得）。
 */
public class a {

    private final ProgressDialog dialog;

    public a(Context context, String msg) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
    }

    /** 显示 */
    public void a() {
        dialog.show();
    }

    /** 关闭 */
    public void b() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
