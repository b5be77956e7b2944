/*
 * Hosts two TaskListSubFragment pages in a ViewPager under a two-button radio group, keeping the
 * checked button and the shown page in step. Each button label shows a task count from
 * TaskListController. initView sets both counts to 0 and wires the listeners. initData builds the
 * pages and the controller, then calls lazyLoadData, which requests counts for querytype 1 and 2
 * when a user id is stored and otherwise shows alertDialog. The controller answers through
 * returnTaskListData, which rewrites the matching label.
 */
package com.cyvivia.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvivia.R;
import com.cyvivia.activity.SearchActivity;
import com.cyvivia.adapter.TabAdapter;
import com.cyvivia.controller.TaskListController;
import com.cyvivia.entities.TransferListEntity;
import com.cyvivia.popup.SortPopup;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 任务列表
 */
@ContentView(R.layout.fragment_task_list)
public class TaskListFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener,
        TaskListController.ITaskListView {
    private static final String TAG = TaskListFragment.class.getSimpleName();
    @ViewInject(R.id.toolbar_search_ib)
    private ImageButton btnSearch;
    /**
     * Only listcount is read from the reply, so a single page of size 1 is enough for the count
     * request.
     */
    private int pageno = 1;
    private int pagesize = 1;
    @ViewInject(R.id.fragment_task_list_rg)
    private RadioGroup mTaskListMenuTab;
    @ViewInject(R.id.fragment_task_list_pager)
    private ViewPager mPager;
    private TabAdapter mTabAdapter;
    private List<Fragment> mFragments;
    private TaskListController taskListController;

    @ViewInject(R.id.fragment_task_list_fc_rb)
    public RadioButton mRadioButton;
    @ViewInject(R.id.fragment_task_list_cy_rb)
    public RadioButton mRadioButton1;
    @ViewInject(R.id.toolbar_sort_ib)
    private ImageButton mSortBtn;
    /**
     * Static, so every instance shares one value. It is set both by page swipes and by button
     * clicks.
     */
    public static int mCurrentPosition;

    @Override
    protected void initView() {
        // The sort button is hidden, but its click case below stays wired.
        mSortBtn.setVisibility(View.INVISIBLE);
        // Both labels show 0 until the controller replies.
        mRadioButton.setText(String.format(UIUtils.getString(R.string.fa_chu_de_ren_wu), 0));
        mRadioButton1.setText(String.format(UIUtils.getString(R.string.can_yu_de_ren_wu), 0));
        initEvent();
    }


    private void initEvent() {
        mSortBtn.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        mRadioButton.setOnClickListener(this);
        mRadioButton1.setOnClickListener(this);
        // Checks the first button to match the pager's starting page 0.
        mTaskListMenuTab.check(R.id.fragment_task_list_fc_rb);
        ViewPagerScroller scroller = new ViewPagerScroller(mActivity);
        // Page changes animate over 500 ms instead of the pager's default speed.
        scroller.setScrollDuration(500);
        scroller.initViewPagerScroll(mPager);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
        mFragments = new ArrayList<Fragment>();
        TaskListSubFragment taskListSubFragment = TaskListSubFragment.newInstance(0);
        TaskListSubFragment taskListSubFragment1 = TaskListSubFragment.newInstance(1);
        mFragments.add(taskListSubFragment);
        mFragments.add(taskListSubFragment1);
        // The child fragment manager makes the two pages owned by this fragment.
        mTabAdapter = new TabAdapter(getChildFragmentManager(), mFragments);
        mPager.setAdapter(mTabAdapter);

        // Must exist before lazyLoadData, because getTaskCount calls into it.
        taskListController = new TaskListController(TaskListFragment.this);

        lazyLoadData();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        LogUtils.d("========TaskListFragment=========");
        // Each time the fragment becomes visible without a stored user id, alertDialog is shown
        // again.
        String userId = SpUtils.getInstance(mActivity).getUserId();
        if (TextUtils.isEmpty(userId)) {
            alertDialog.show();
        }
    }

    @Override
    protected void lazyLoadData() {
        String userId = SpUtils.getInstance(mActivity).getUserId();
        if (!TextUtils.isEmpty(userId)) {
            // querytype 1 fills mRadioButton's count and querytype 2 fills mRadioButton1's count.
            getTaskCount(userId, 1);
            getTaskCount(userId, 2);
        } else {
            alertDialog.show();
        }
    }

    private void getTaskCount(String userId, int querytype) {
        taskListController.transferAndOwner(userId, querytype, pageno, pagesize);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the radio buttons in step with swipes. check() does not fire the click listeners,
        // so it does not loop back into setCurrentItem.
        mCurrentPosition = position;
        switch (position) {
            case 0:
                mTaskListMenuTab.check(R.id.fragment_task_list_fc_rb);
                break;
            case 1:
                mTaskListMenuTab.check(R.id.fragment_task_list_cy_rb);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_task_list_fc_rb:
                // The position is set here as well, and setCurrentItem then also reaches
                // onPageSelected when the page changes.
                mCurrentPosition = 0;
                mPager.setCurrentItem(0);
                break;
            case R.id.fragment_task_list_cy_rb:
                mCurrentPosition = 1;
                mPager.setCurrentItem(1);
                break;
            case R.id.toolbar_search_ib:
                mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
                break;
            case R.id.toolbar_sort_ib:
                SortPopup sortPopup = new SortPopup(mActivity, null);
                sortPopup.show(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void returnTaskListData(int querytype, TransferListEntity data) {
        if (querytype == 1)
            mRadioButton.setText(String.format(UIUtils.getString(R.string.fa_chu_de_ren_wu), data.listcount));
        else if (querytype == 2)
            mRadioButton1.setText(String.format(UIUtils.getString(R.string.can_yu_de_ren_wu), data.listcount));
    }

    @Override
    public void onFailure(String failureMsg) {

    }
}
