/*
 * Base for the app's screens. In onCreate it injects the xUtils-annotated views, creates the
 * shared progress dialog, registers the activity with AppManager, prepares a login prompt, and
 * only then calls initView and initData, so subclasses can use injected views and dialogProgress
 * from initView. It also forwards lifecycle calls to SwipeBackHelper and drops touch-downs that
 * follow too quickly.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyvivia.AppManager;
import com.cyvivia.swipbackhelper.SwipeBackHelper;
import com.cyvivia.utils.ToolBarHelper;
import com.cyvivia.widget.AlertDialog;
import com.cyvivia.widget.DialogProgress;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {
    protected AlertDialog alertDialog;
    protected DialogProgress dialogProgress;
    protected abstract void setLayoutPadding();
    protected abstract void initView();
    protected abstract void initData();
    private Toolbar toolbar;

    private ToolBarHelper mToolBarHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        dialogProgress = new DialogProgress(this);
        AppManager.getAppManager().addActivity(this);

        // Only on API 19 to 22 is the status bar made translucent and setLayoutPadding called to
        // keep content clear of it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Window window = getWindow();
            // Translucent status bar
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLayoutPadding();
        }
        SwipeBackHelper.onCreate(this);
        initAlertDialog();
        initView();
        initData();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SwipeBackHelper.onPostCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SwipeBackHelper.onDestroy(this);
    }

    /**
     * 初始化AlertDialog
     */
    private void initAlertDialog() {
        // Shared login prompt: cancel does nothing, confirm opens LoginActivity. Subclasses decide
        // when to show it.
        alertDialog = new AlertDialog(this).builder();
        alertDialog.setTitle("温馨提示");
        alertDialog.setMsg("您还没登录,请先登录!");
        alertDialog.setNegativeButton("取消", null);
        alertDialog.setPositiveButton("去登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BaseActivity.this, LoginActivity.class));
            }
        });
    }


    private long lastClickTime;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //此处防止快速重复点击
        return ev.getAction() == MotionEvent.ACTION_DOWN && isFastDoubleClick() || super.dispatchTouchEvent(ev);
    }

    private boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // The interval is measured from the last accepted down, since a swallowed touch leaves
        // lastClickTime unchanged. Downs at 1000 ms and 1300 ms drop the second; one at 1600 ms
        // passes. Requiring 0 < timeD lets an equal or backwards clock reading through.
        if (0 < timeD && timeD < 500) {
            //表示两次点击事件之间的时间间隔
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
