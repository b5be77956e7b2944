/*
 * Shows one category of the square task list, loaded ten rows per page through a
 * TransferListPresenter. A swipe-down layout reloads page 1, and the list's pull-from-end gesture
 * loads the next page. initView reads the tag argument and wires the listeners, initData creates
 * the adapter and presenter, and lazyLoadData shows a progress dialog and requests page 1. Every
 * request goes through getData using the shared pageno and ordertype, and the answer arrives in
 * returnData or onFailure, which replace or append rows, roll back a failed page and stop both
 * refresh indicators. EventBus events, received only between onStart and onStop, toggle the ad
 * header, change the sort order or force a reload.
 */
package com.cyvivia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.activity.TaskDetailActivity2;
import com.cyvivia.adapter.GoSquareAdapter;
import com.cyvivia.entities.TransferListEntity;
import com.cyvivia.entities.VarListEntity;
import com.cyvivia.event.GoSquareRefreshEvent;
import com.cyvivia.event.ShowGoSquareAdEvent;
import com.cyvivia.event.SortEvent;
import com.cyvivia.presenter.impl.TransferListPresenter;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.view.ITransferListView;
import com.cyvivia.widget.DialogProgress;
import com.cyvivia.widget.ImageCycleView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 广场列表
 */
@ContentView(R.layout.fragment_sub_fragment)
public class GoSquareSubFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, ITransferListView, View.OnClickListener {


    private static final String TAG = GoSquareSubFragment.class.getSimpleName();
    /**
     * Sent as the list type argument in every request made by getData.
     */
    private static final String GO_SQUARE_FLAG = "square";
    private static final String GO_PASS_FLAG = "gt";

    /**
     * Category this instance shows; it is sent with each request and compared with the response's
     * pubtype in returnData, so rows for another category are not added.
     */
    private int tag;
    //列表ListView
    @ViewInject(R.id.fragment_sub_list_lv)
    private PullToRefreshListView mListView;

    //广场列表适配器
    private GoSquareAdapter mGoSquareAdapter;

    private ListView mHeadListView;
    /**
     * Delay in milliseconds passed to UIUtils.postDelayed by both refresh helpers.
     */
    private int mRefreshTime = 3000;

    //滚动图片
    private int stype = 0;

    /**
     * True only from an initial load or a reload click until the next response, so an empty first
     * response can show the failure layout while later empty pages do not.
     */
    private boolean isFirstShow;

    /**
     * 下拉刷新控件
     */
    @ViewInject(R.id.fragment_sub_pull_down_layout)
    public SwipeRefreshLayout mPullDownRefreshLayout;
    private View mHeadView;
    /**
     * Sort order sent with every request; it starts as the hottest sort and is replaced by each
     * SortEvent.
     */
    private int ordertype = SortEvent.HOTTEST_SORT;

    /**
     * initView reads "tag" from the arguments, so instances must be created here or getArguments()
     * would be null.
     */
    public static GoSquareSubFragment newInstance(int tag) {
        GoSquareSubFragment f = new GoSquareSubFragment();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        f.setArguments(args);
        return f;
    }


    @Override
    protected void initView() {
        tag = (int) getArguments().get("tag");
        initEvent();
    }

    private void initEvent() {
        mReLoadBtn.setOnClickListener(this);
        mPullDownRefreshLayout.setOnRefreshListener(this);
        mPullDownRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));
        initRefreshListView();
    }

    private void initRefreshListView() {
        initHeadView();
        // Only the end is enabled on this list, because reloading from the top is handled by the
        // swipe layout instead.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // 设置加载更多的状态
        ILoadingLayout loadingLayoutProxy_up = mListView
                .getLoadingLayoutProxy(false, true);
        loadingLayoutProxy_up.setPullLabel("加载更多...");
        loadingLayoutProxy_up.setRefreshingLabel("正在载入...");
        loadingLayoutProxy_up.setReleaseLabel("松开加载...");

        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Swipe-to-reload is enabled only while the first row is visible; the ad header
                // counts as position 0 when it is added, so pulling down mid-list scrolls the list
                // instead of reloading.
                if (firstVisibleItem == 0) {
                    mPullDownRefreshLayout.setEnabled(true);
                } else {
                    mPullDownRefreshLayout.setEnabled(false);
                }
            }
        });
        mListView.setOnItemClickListener(this);
    }

    @ViewInject(R.id.re_load_tv)
    private TextView mReLoadBtn;

    /**
     * 头布局
     */
    private void initHeadView() {
        mHeadView = View.inflate(mActivity, R.layout.ad_headview, null);
        mHeadListView = mListView.getRefreshableView();

        // The header view is always inflated so onEvent can add it later, but it is attached only
        // while the shared ad flag is set.
        if (GoSquareFragment.isShowAd) {
            mHeadListView.addHeaderView(mHeadView);
        }
        mHeadView.findViewById(R.id.mail_list_close_ad_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment's own onEvent receives the event, clears the flag and detaches the
                // header.
                EventBus.getDefault().post(new ShowGoSquareAdEvent(false));
            }
        });

        ImageCycleView mAdViewPager = (ImageCycleView) mHeadView.findViewById(R.id.mail_list_ad_pager);

        ArrayList<Integer> imageIdList = new ArrayList<>();
        imageIdList.add(R.mipmap.ad1);
        imageIdList.add(R.mipmap.ad2);
        imageIdList.add(R.mipmap.ad3);
        imageIdList.add(R.mipmap.ad4);
        mAdViewPager.setImageResources(imageIdList, mAdCycleViewListener, stype);
        // Dragging the ad pager disables swipe-to-reload so a horizontal swipe is not taken as a
        // pull-down; up or cancel enables it again, and returning false leaves the touch to the
        // pager.
        mAdViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mPullDownRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mPullDownRefreshLayout.setEnabled(false);
                        break;
                }
                return false;
            }
        });
    }

    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {

        }
    };

    @Override
    protected void initData() {
        // The adapter and presenter must exist before lazyLoadData calls getData.
        mGoSquareAdapter = new GoSquareAdapter(mActivity);
        mListView.setAdapter(mGoSquareAdapter);
        transferListPresenter = new TransferListPresenter(this);

    }

    /**
     * 加载中效果
     */
    private DialogProgress dialogProgress;

    @Override
    protected void lazyLoadData() {
        // Resets to page 1 so returnData clears the adapter; isFirstShow is set after the request
        // is issued and is read when the response arrives.
        dialogProgress = new DialogProgress(mActivity);
        dialogProgress.setMessage("加载中...");
        dialogProgress.show();
        pageno = 1;
        getData();
        isFirstShow = true;
    }

    private TransferListPresenter transferListPresenter;
    private int pageno = 1;
    private int pagesize = 10;

    /**
     * 获取数据
     */
    private void getData() {
        String userId = SpUtils.getInstance(mActivity).getUserId();
        // Numbers are sent as strings, e.g. the second page of the default sort sends pageno "2"
        // and pagesize "10".
        transferListPresenter.getTransferList(tag, userId, GO_SQUARE_FLAG, ordertype + "", pageno + "", pagesize + "");

    }

    /**
     * 加载更多
     */
    private void pullUpRefreshComlete() {
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, mRefreshTime);
        // The page number is advanced before the request; onFailure steps it back, so the same
        // page is asked for again on the next pull.
        pageno++;
        getData();
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        //上拉加载
        Log.d(TAG, "ListView上拉—>");
        pullUpRefreshComlete();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void pullDownRefreshComlete() {
        UIUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, mRefreshTime);
        // Page 1 makes returnData clear the adapter, so a reload replaces the rows instead of
        // appending to them.
        pageno = 1;
        getData();
    }

    /**
     * The header is removed before being added so it is never attached twice; the flag lives on
     * GoSquareFragment, so it also decides whether other instances attach the header in
     * initHeadView.
     */
    public void onEvent(ShowGoSquareAdEvent event) {
        boolean isShow = event.isShow;
        if (isShow) {
            GoSquareFragment.isShowAd = true;
            mHeadListView.removeHeaderView(mHeadView);
            mHeadListView.addHeaderView(mHeadView);
        } else {
            GoSquareFragment.isShowAd = false;
            mHeadListView.removeHeaderView(mHeadView);
        }
    }

    public void onEvent(SortEvent event) {
        ordertype = event.ordertype;
        // The spinner is started through post so it is set from the view's message queue;
        // onRefresh then reloads page 1 with the new order.
        mPullDownRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mPullDownRefreshLayout.setRefreshing(true);
            }
        });
        onRefresh();
    }

    public void onEvent(GoSquareRefreshEvent event) {
        LogUtils.d("======刷新广场=======");
        // Reuses the dialog created in lazyLoadData and reloads from page 1.
        dialogProgress.show();
        pageno = 1;
        getData();
    }

    @Override
    public void onRefresh() {
        pullDownRefreshComlete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("===================" + position);
        // Positions count the header views, e.g. with the ad header attached the count is 1 and
        // position 3 maps to adapter item 2; positions past the adapter are the loading row.
        int headerViewsCount = mHeadListView.getHeaderViewsCount();
        if (position < headerViewsCount || position - headerViewsCount >= mGoSquareAdapter.getCount()) {
            return; // 广告头、加载行
        }
        VarListEntity varListEntity = mGoSquareAdapter.getItem(position - headerViewsCount);
        Intent intent = new Intent(mActivity, TaskDetailActivity2.class);
        // TYPE 1 is passed to the detail screen along with the task id.
        intent.putExtra("task_id", varListEntity.Id);
        intent.putExtra("TYPE", 1);
        startActivity(intent);
    }

    @Override
    public void returnData(int pubtype, TransferListEntity transferListEntity) {
        if (isFirstShow) {
            // An empty or missing list in the first response shows the failure layout.
            if (transferListEntity.varList == null || transferListEntity.varList.size() <= 0) {
                mLoadFailureLayout.setVisibility(View.VISIBLE);
            }
            isFirstShow = false;
        }
        // Any non-empty response hides the failure layout, including one from a later page.
        if (transferListEntity.varList != null && transferListEntity.varList.size() > 0) {
            mLoadFailureLayout.setVisibility(View.GONE);
        }
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        // Page 1 clears before adding, so a reload replaces the rows; later pages append.
        if (pageno == 1) {
            mGoSquareAdapter.clear();
        }
        // When pubtype differs from tag, nothing is added, but the clearing above and the
        // indicator resets below still happen.
        if (tag == pubtype) {
            mGoSquareAdapter.addItem(transferListEntity.varList);
        }
        //下拉刷新控件回收
        mPullDownRefreshLayout.setRefreshing(false);
        // Both indicators are stopped whichever gesture started the request.
        mListView.onRefreshComplete();
    }

    @Override
    public void onFailure(String errorMsg) {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        // Undoes the increment from pullUpRefreshComlete; page 1 is never decremented.
        if (pageno > 1) {
            pageno--;
        }
        // The failure layout is shown on every failure, including a failed load-more.
        mLoadFailureLayout.setVisibility(View.VISIBLE);
        mPullDownRefreshLayout.setRefreshing(false);
        mListView.onRefreshComplete();
    }

    @Override
    public void returnAdData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_load_tv:
                // Resetting the flag lets an empty result from this reload show the failure layout
                // again.
                isFirstShow = true;
                mLoadFailureLayout.setVisibility(View.GONE);
                mPullDownRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullDownRefreshLayout.setRefreshing(true);
                    }
                });
                onRefresh();
                break;
        }

    }

    @ViewInject(R.id.load_failure_layout)
    private LinearLayout mLoadFailureLayout;
}
