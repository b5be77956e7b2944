/*
 * Splash screen with swipe-back turned off. It opens MainActivity after 2000 ms, or sooner on the
 * first touch, then finishes. The flag and the removal of the pending runnable keep the main page
 * from being launched twice, and onDestroy removes the runnable so it cannot fire after the screen
 * is gone.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cyvivia.R;
import com.cyvivia.swipbackhelper.SwipeBackHelper;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 欢迎页面，闪屏
 */
@ContentView(R.layout.activity_welcome)
public class WelcomeActivity extends BaseActivity {
    @ViewInject(R.id.welcome_iv)
    private ImageView welcomeIV;

    /**
     * Becomes true once goMain has run; loadingMain and onTouchEvent check it so MainActivity is
     * started only once.
     */
    private boolean flag = false;

    private Handler handler;

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            goMain();
        }
    };

    @Override
    protected void setLayoutPadding() {

    }

    @Override
    protected void initView() {
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);//屏蔽滑动返回
        handler = UIUtils.getMainHandler();
        loadingMain();

    }

    /**
     * 去加载主页面
     */
    private void loadingMain() {
        if (!flag) {
            handler.postDelayed(runnable, 2000);
        }
    }

    /**
     * 跳转到主页面
     */
    private void goMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // Set after finish() so any later touch is ignored.
        flag = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!flag) {
            // Cancels the delayed launch before launching now, so the timer cannot start a second
            // MainActivity.
            handler.removeCallbacks(runnable);
            goMain();
        }
        // Returns true for every touch event, including those that arrive after navigation.
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
    }
}
