/*
 * Hosts four GoSquareSubFragment pages, with tags 0 to 3, in a ViewPager and keeps a row of radio
 * buttons in step with it. A button click moves the pager, a page change checks the matching
 * button, and both update the static mCurrentPosition. Toolbar buttons open SearchActivity or a
 * SortPopup, whose choice is broadcast over EventBus as a SortEvent. Each time onVisible runs, the
 * fragment posts a GoSquareRefreshEvent.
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
import com.cyvivia.event.GoSquareRefreshEvent;
import com.cyvivia.event.SortEvent;
import com.cyvivia.popup.SortPopup;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.widget.MRadioButton;
import com.cyvivia.widget.ViewPagerScroller;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_sub)
public class GoSquareFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    @ViewInject(R.id.fragment_sub_pager)
    private ViewPager mPager;
    private ArrayList<Fragment> mFragments;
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

    private TabAdapter mTabAdapter;
    // 是否显示广告
    public static boolean isShowAd = false;
    private int mRefreshTime = 3000;
    private static final String TAG = GoSquareFragment.class.getSimpleName();
    @ViewInject(R.id.fragment_sub_rg)
    private RadioGroup mGoSquareMenuTab;
    /**
     * Index of the selected page, public and static so it can be read without a reference to this
     * fragment; both clicks and page changes write it.
     */
    public static int mCurrentPosition;
    /**
     * Sort choices are not applied here; they are posted as a SortEvent to every registered
     * subscriber, such as onEvent(SortEvent) in GoPassSubFragment, which reloads with the new
     * order.
     */
    private SortPopup.SortListener mSortListener = new SortPopup.SortListener() {
        @Override
        public void hotestSort() {
            EventBus.getDefault().post(new SortEvent(SortEvent.HOTTEST_SORT));
        }

        @Override
        public void newestSort() {
            EventBus.getDefault().post(new SortEvent(SortEvent.NEWEST_SORT));
        }
    };

    @Override
    protected void initView() {

        initEvent();
    }

    @Override
    protected void initData() {
        // List order fixes the page index, so position 0 holds tag 0 and so on, matching the radio
        // mapping in onPageSelected and onClick.
        mFragments = new ArrayList();

        GoSquareSubFragment allFragment = GoSquareSubFragment.newInstance(0);
        GoSquareSubFragment voiceFragment = GoSquareSubFragment.newInstance(1);
        GoSquareSubFragment picFragment = GoSquareSubFragment.newInstance(2);
        GoSquareSubFragment videoFragment = GoSquareSubFragment.newInstance(3);


        mFragments.add(allFragment);
        mFragments.add(voiceFragment);
        mFragments.add(picFragment);
        mFragments.add(videoFragment);

        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        mTabAdapter = new TabAdapter(getChildFragmentManager(), mFragments);
        mPager.setAdapter(mTabAdapter);
    }

    @Override
    protected void lazyLoadData() {
    }

    private void initEvent() {
        btnSearch.setOnClickListener(this);
        mRadioButton.setOnClickListener(this);
        mRadioButton1.setOnClickListener(this);
        mRadioButton2.setOnClickListener(this);
        mRadioButton3.setOnClickListener(this);
        mSortBtn.setOnClickListener(this);
        // Checks the first button to match the pager's initial page 0.
        mGoSquareMenuTab.check(R.id.fragment_sub_all_rb);

        // Passes a 500 ms scroll duration to ViewPagerScroller, which is then attached to mPager.
        ViewPagerScroller scroller = new ViewPagerScroller(mActivity);
        scroller.setScrollDuration(500);
        scroller.initViewPagerScroll(mPager);
        mPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Posted on every call to onVisible, not only the first, so subscribers can refresh
        // whenever this fragment is shown.
        EventBus.getDefault().post(new GoSquareRefreshEvent());
        LogUtils.d("========GoSquareFragment=========");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPosition = position;
        // Positions outside 0 to 3 leave the radio group unchanged; only four pages exist.
        switch (position) {
            case 0:
                mGoSquareMenuTab.check(R.id.fragment_sub_all_rb);
                break;
            case 1:
                mGoSquareMenuTab.check(R.id.fragment_sub_voice_rb);
                break;
            case 2:
                mGoSquareMenuTab.check(R.id.fragment_sub_pic_rb);
                break;
            case 3:
                mGoSquareMenuTab.check(R.id.fragment_sub_video_rb);
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Plays the click sound for every view handled here, including the search and sort
        // buttons.
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()) {
            case R.id.fragment_sub_all_rb:
                mCurrentPosition = 0;
                // When the page actually changes, setCurrentItem also triggers onPageSelected,
                // which checks the same button again.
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
                // A new popup is built on each tap and anchored to the tapped button.
                SortPopup sortPopup = new SortPopup(mActivity, mSortListener);
                sortPopup.show(v);
                break;


        }
    }
}
