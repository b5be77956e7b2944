package com.alipay.sdk.app;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * 替身：支付宝 SDK 的 app.b（SDK 在此无法获得）：网页里的下载交给系统打开。
 */
class b implements DownloadListener {

    private final H5AuthActivity activity;

    b(H5AuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            // 没有可打开的应用
        }
    }
}
