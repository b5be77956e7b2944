package com.cyvivia.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyvivia.AppManager;
import com.cyvivia.R;
import com.cyvivia.adapter.TabAdapter;
import com.cyvivia.fragment.GoPassFragment;
import com.cyvivia.fragment.GoSquareFragment;
import com.cyvivia.fragment.PersonalCenterFragment;
import com.cyvivia.fragment.TaskListFragment;
import com.cyvivia.swipbackhelper.SwipeBackHelper;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 主页面：去传递、广场、任务、我的 四个tab，中间为发布任务按钮
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    @ViewInject(R.id.main_viewpager)
    private ViewPager mPager;
    @ViewInject(R.id.main_tab_rg)
    private RadioGroup mTabGroup;
    @ViewInject(R.id.main_post_task_btn)
    private Button mPostTaskBtn;

    private long exitTime = 0;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);//屏蔽滑动返回
        //启动时显示广告头
        GoPassFragment.isShowAd = true;
        GoSquareFragment.isShowAd = true;
        mTabGroup.setOnCheckedChangeListener(this);
        mPostTaskBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new GoPassFragment());
        fragments.add(new GoSquareFragment());
        fragments.add(new TaskListFragment());
        fragments.add(new PersonalCenterFragment());
        mPager.setAdapter(new TabAdapter(getSupportFragmentManager(), fragments));
        mPager.setOffscreenPageLimit(3);
        mTabGroup.check(R.id.main_tab_gopass_rb);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.main_tab_gopass_rb:
                mPager.setCurrentItem(0, false);
                break;
            case R.id.main_tab_square_rb:
                mPager.setCurrentItem(1, false);
                break;
            case R.id.main_tab_task_rb:
                mPager.setCurrentItem(2, false);
                break;
            case R.id.main_tab_personal_rb:
                mPager.setCurrentItem(3, false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_post_task_btn://发布任务
                if (TextUtils.isEmpty(SpUtils.getInstance(this).getUserId())) {
                    alertDialog.show();
                } else {
                    startActivity(new Intent(this, PostTaskActivity.class));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        //2秒内连按两次返回键退出
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            AppManager.getAppManager().AppExit(this);
        }
    }

    /**
     * 不可滑动的ViewPager，只通过底部tab切换
     */
    public static class NoScrollViewPager extends ViewPager {

        public NoScrollViewPager(Context context) {
            super(context);
        }

        public NoScrollViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }
}
