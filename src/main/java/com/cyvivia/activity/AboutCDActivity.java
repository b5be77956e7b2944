/*
 * Shows a static about screen: the toolbar gets a fixed title, a text view gets a fixed version
 * label, and the toolbar's left button closes the activity through the shared click handler.
 */
package com.cyvivia.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 关于传递页面
 */
@ContentView(R.layout.activity_aboutcd)
public class AboutCDActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;
    @ViewInject(R.id.about_version_tv)
    private TextView about_version_tv;

    @Override
    protected void setLayoutPadding() {
        (findViewById(R.id.layout)).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        toolbar_title_tv.setText(R.string.guan_yu_chuan_di);
        toolbar_left_ib.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        about_version_tv.setText("V1.1");
    }

    @Override
    public void onClick(View v) {
        // Only the left toolbar button registers this listener, so no other id reaches this
        // switch.
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
        }
    }
}
