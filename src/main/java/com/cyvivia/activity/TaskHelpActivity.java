/*
 * Shows the task help page from a fixed web address in a WebView. A progress bar follows the page
 * load and hides when loading completes. The toolbar back button closes the screen.
 */
package com.cyvivia.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_taskhelp)
public class TaskHelpActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;
    @ViewInject(R.id.webView)
    private WebView webView;
    @ViewInject(R.id.myProgressBar)
    private ProgressBar bar;
    @Override
    protected void setLayoutPadding() {
        // Offsets the content by the status bar height so the toolbar is not drawn under the
        // status bar.
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }
    @Override
    protected void initView() {
        toolbar_title_tv.setText("任务帮助");
        toolbar_left_ib.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        webView.loadUrl("http://www.taskapp.example/help/help.html");
        // Example: progress 40 shows the bar at 40; reaching 100 hides it, and INVISIBLE keeps its
        // space in the layout.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(newProgress == 100){
                    bar.setVisibility(View.INVISIBLE);
                }else{
                    bar.setVisibility(View.VISIBLE);
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });
    }


    @Override
    public void onClick(View v) {
        // Only the back button is registered, so any other id is ignored.
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
        }

    }

}
