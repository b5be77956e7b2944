/*
 * Puts four GoPassSubFragment pages, indexes 0 to 3, in a ViewPager and keeps them in step with a
 * four-button RadioGroup: a tab click moves the pager, and a page change checks the matching
 * button, both writing the static mCurrentPosition. The toolbar sort button opens a SortPopup
 * whose callbacks post a SortEvent on EventBus, the search button opens SearchActivity, and every
 * onVisible posts GoPassRefreshEvent. initView wires listeners and initData builds the pages and
 * TabAdapter, both relying on views already injected by xUtils.
 */
package com.cyvivia.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.cyvivia.R;
import com.cyvivia.activity.SearchActivity;
import com.cyvivia.adapter.TabAdapter;
import com.cyvivia.event.GoPassRefreshEvent;
import com.cyvivia.event.SortEvent;
import com.cyvivia.popup.SortPopup;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.widget.MRadioButton;
import com.cyvivia.widget.ViewPagerScroller;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 过一下fragment，只处理 fragments切换的viewpager以及排序popup窗口的展示
 */
@ContentView(R.layout.fragment_sub)
public class GoPassFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = GoPassFragment.class.getSimpleName();
    public static boolean isShowAd = false;
    /**
     * Static, so one value is shared by every instance and outlives any one fragment; it holds the
     * selected page index 0 to 3.
     */
    public static int mCurrentPosition;
    private TabAdapter mTabAdapter;
    private ArrayList<Fragment> mFragments;

    @ViewInject(R.id.fragment_sub_rg)
    public RadioGroup mGoPassMenuTab;


    @ViewInject(R.id.fragment_sub_pager)
    private ViewPager mPager;
    @ViewInject(R.id.fragment_sub_all_rb)
    private MRadioButton mRadioButton;
    @ViewInject(R.id.fragment_sub_voice_rb)
    private MRadioButton mRadioButton1;
    @ViewInject(R.id.fragment_sub_pic_rb)
    private MRadioButton mRadioButton2;
    @ViewInject(R.id.fragment_sub_video_rb)
    private MRadioButton mRadioButton3;
    @ViewInject(R.id.toolbar_search_ib)
    private ImageButton btnSearch;
    @ViewInject(R.id.toolbar_sort_ib)
    private ImageButton mSortBtn;


    @Override
    protected void initView() {
        initEvent();

    }


    private void initEvent() {
        btnSearch.setOnClickListener(this);
        mRadioButton.setOnClickListener(this);
        mRadioButton1.setOnClickListener(this);
        mRadioButton2.setOnClickListener(this);
        mRadioButton3.setOnClickListener(this);
        mSortBtn.setOnClickListener(this);
        // RadioGroup.check does not invoke the OnClickListeners set above, so this only marks the
        // first tab to match page 0 and does not move the pager.
        mGoPassMenuTab.check(R.id.fragment_sub_all_rb);
        //设置viewPager切换时间
        ViewPagerScroller scroller = new ViewPagerScroller(mActivity);
        // Duration goes on the scroller before it is attached to mPager; the page-change listener
        // registered next lets swipes reach onPageSelected.
        scroller.setScrollDuration(500);
        scroller.initViewPagerScroll(mPager);

        //为ViewPager添加页面切换监听
        mPager.addOnPageChangeListener(this);

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        EventBus.getDefault().post(new GoPassRefreshEvent());
        LogUtils.d("========GoPassFragment=========");

    }

    @Override
    protected void initData() {
        // List order fixes page indexes: newInstance(0) is page 0 for the all tab, then voice,
        // pic, video; onPageSelected and onClick hard-code this mapping too.
        mFragments = new ArrayList<>();
        GoPassSubFragment allFragment = GoPassSubFragment.newInstance(0);
        GoPassSubFragment voiceFragment = GoPassSubFragment.newInstance(1);
        GoPassSubFragment picFragment = GoPassSubFragment.newInstance(2);
        GoPassSubFragment videoFragment = GoPassSubFragment.newInstance(3);

        mFragments.add(allFragment);
        mFragments.add(voiceFragment);
        mFragments.add(picFragment);
        mFragments.add(videoFragment);

        // getChildFragmentManager nests the page fragments under this fragment's lifecycle; mPager
        // must already be injected here.
        mTabAdapter = new TabAdapter(getChildFragmentManager(), mFragments);
        mPager.setAdapter(mTabAdapter);
    }

    @Override
    protected void lazyLoadData() {
        LogUtils.d("--->懒加载");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Called for swipes and for setCurrentItem from onClick; a position outside 0 to 3 still
     * updates mCurrentPosition but leaves the tabs unchanged.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        switch (position) {
            case 0:
                mGoPassMenuTab.check(R.id.fragment_sub_all_rb);
                break;
            case 1:
                mGoPassMenuTab.check(R.id.fragment_sub_voice_rb);
                break;
            case 2:
                mGoPassMenuTab.check(R.id.fragment_sub_pic_rb);
                break;
            case 3:
                mGoPassMenuTab.check(R.id.fragment_sub_video_rb);
                break;
        }
        LogUtils.d("当前页面索引: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                LogUtils.d("正在滑动状态");
                break;
            case ViewPager.SCROLL_STATE_IDLE:
                LogUtils.d("空闲状态,什么都不做");
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                LogUtils.d("滑动完成状态");
                break;
        }
    }

    /**
     * Every click on a view wired in initEvent plays the click sound first, search and sort
     * included.
     */
    @Override
    public void onClick(View v) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        //判断当前点击的radioButton
        switch (v.getId()) {
            case R.id.fragment_sub_all_rb:
                mCurrentPosition = 0;
                mPager.setCurrentItem(0);
                break;
            case R.id.fragment_sub_voice_rb:
                mCurrentPosition = 1;
                mPager.setCurrentItem(1);
                break;
            case R.id.fragment_sub_pic_rb:
                mCurrentPosition = 2;
                mPager.setCurrentItem(2);
                break;
            case R.id.fragment_sub_video_rb:
                mCurrentPosition = 3;
                mPager.setCurrentItem(3);
                break;

            case R.id.toolbar_search_ib:
                mActivity.startActivity(new Intent(mActivity, SearchActivity.class));
                break;

            case R.id.toolbar_sort_ib:
                SortPopup sortPopup = new SortPopup(mActivity, mSortListener);
                sortPopup.show(v);
                break;
        }
    }

    /**
     * Field initialisers run at construction, before any click, so onClick never sees this
     * listener null though it is declared below.
     */
    private SortPopup.SortListener mSortListener = new SortPopup.SortListener() {
        @Override
        public void hotestSort() {
            // Each callback only posts a SortEvent; any reaction is up to SortEvent subscribers on
            // the default EventBus.
            EventBus.getDefault().post(new SortEvent(SortEvent.HOTTEST_SORT));
        }

        @Override
        public void newestSort() {
            EventBus.getDefault().post(new SortEvent(SortEvent.NEWEST_SORT));
        }
    };


}
