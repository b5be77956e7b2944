package com.alipay.sdk.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

/**
 * 替身：支付宝 SDK 的 app.e（SDK 在此无法获得）：证书错误时问用户继续还是退出。
 */
final class e implements Runnable {

    private final H5AuthActivity.AuthWebViewClient client;
    private final SslErrorHandler handler;

    e(H5AuthActivity.AuthWebViewClient client, SslErrorHandler handler) {
        this.client = client;
        this.handler = handler;
    }

    @Override
    public void run() {
        final H5AuthActivity activity = h.a(client);
        if (activity == null) {
            handler.cancel();
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("安全警告")
                .setMessage("无法校验该网站的安全证书，继续访问可能存在风险，是否继续？")
                .setCancelable(false)
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.sslProceed = true;
                        handler.proceed();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                        activity.sslProceed = false;
                        p.a = p.a();
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }
}
