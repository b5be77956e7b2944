/*
 * Shows the agreement page bundled in the app's assets in a WebView, titled with the privacy
 * policy string, and closes when the back button is pressed.
 */
package com.cyvivia.activity;

import android.view.SoundEffectConstants;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_agreement)
public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mReturnBtn;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;
    @ViewInject(R.id.wv_agreement)
    private WebView mWebView;

    @Override
    protected void setLayoutPadding() {
        // Moves the content below the status bar, as the other screens do.
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mTitle.setText(R.string.privacy_policy);
        mReturnBtn.setOnClickListener(this);
        String path = "file:///android_asset/user_agreement.html";
        mWebView.loadUrl(path);
    }

    /**
     * Left empty because initView already loads the page.
     */
    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
        }
    }
}
