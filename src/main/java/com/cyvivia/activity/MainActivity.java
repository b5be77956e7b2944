/*
 * Hosts four tab fragments in one container and switches between them with a radio group. The
 * center button opens the task posting screen for a logged-in user. All fragments are created in
 * initData but added to the fragment manager only the first time their tab is chosen. After that
 * they are only hidden and shown, so each keeps its state while another tab is visible. mCurrent
 * tracks the visible fragment.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.cyvivia.R;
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

    @ViewInject(R.id.main_tab_rg)
    private RadioGroup mTabGroup;
    @ViewInject(R.id.main_post_task_btn)
    private Button mPostTaskBtn;

    private List<Fragment> mFragments;
    private Fragment mCurrent;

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
        mFragments = new ArrayList<>();
        mFragments.add(new GoPassFragment());
        mFragments.add(new GoSquareFragment());
        mFragments.add(new TaskListFragment());
        mFragments.add(new PersonalCenterFragment());
        // With the listener from initView attached, this check goes through onCheckedChanged to
        // showTab(0), which needs mFragments filled first.
        mTabGroup.check(R.id.main_tab_gopass_rb);
    }

    /**
     * show/hide切换tab，第一次切到时才添加(BaseFragment.onHiddenChanged 触发 onVisible)
     */
    private void showTab(int index) {
        Fragment target = mFragments.get(index);
        // Reselecting the visible tab returns early instead of committing an empty transaction.
        if (target == mCurrent) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrent != null) {
            ft.hide(mCurrent);
        }
        if (target.isAdded()) {
            ft.show(target);
        } else {
            // The tag is the tab index as a string, e.g. "2" for the task list.
            ft.add(R.id.main_content, target, String.valueOf(index));
        }
        ft.commit();
        // mCurrent moves at once, even though commit is applied asynchronously.
        mCurrent = target;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // These indexes must match the order in which initData adds the fragments.
        switch (checkedId) {
            case R.id.main_tab_gopass_rb:
                showTab(0);
                break;
            case R.id.main_tab_square_rb:
                showTab(1);
                break;
            case R.id.main_tab_task_rb:
                showTab(2);
                break;
            case R.id.main_tab_personal_rb:
                showTab(3);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_post_task_btn://发布任务
                // An empty stored user id counts as logged out, so the alertDialog inherited from
                // BaseActivity is shown instead of the posting page.
                if (TextUtils.isEmpty(SpUtils.getInstance(this).getUserId())) {
                    alertDialog.show();
                } else {
                    startActivity(new Intent(this, PostTaskActivity.class));
                }
                break;
        }
    }
}
