/*
 * Help page for withdrawals: a WebView loads the address passed in the starting Intent's "URL"
 * extra, with a back button that finishes the activity.
 */
package com.cyvivia.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.cyvivia.R;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 提现说明页面
 */
@ContentView(R.layout.activity_withdrawals_desc)
public class WithdrawalsDescActivity extends BaseActivity {
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;

    @ViewInject(R.id.mWebView)
    private WebView mWebView;

    /**
     * Starts empty and is replaced by the "URL" extra when an Intent is present; initView loads it
     * once.
     */
    private String url = "";

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (getIntent() != null) {
            url = getIntent().getStringExtra("URL");
        }
        mWebView.loadUrl(url);
    }

    @Override
    protected void initData() {

    }
}
