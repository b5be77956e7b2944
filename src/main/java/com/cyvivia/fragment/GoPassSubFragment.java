/*
 * Shows one tab of a paged task list: a PullToRefreshListView fed by TransferListPresenter, with a
 * SwipeRefreshLayout for pull-down reload, pull-up paging and an optional ad header. Every fetch
 * goes through getData, which sends the tab number, user id, sort order, current page and page
 * size. Results come back through the ITransferListView callbacks returnData and onFailure, which
 * fill or clear GoPassAdapter and stop both refresh indicators. The shared pageno field decides
 * whether a response replaces the list (page 1) or is appended to it. EventBus events, received
 * only between onStart and onStop, change the sort order, toggle the ad header or force a reload.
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
import com.cyvivia.activity.GoPassTaskDetailActivity;
import com.cyvivia.adapter.GoPassAdapter;
import com.cyvivia.entities.TransferListEntity;
import com.cyvivia.entities.VarListEntity;
import com.cyvivia.event.GoPassRefreshEvent;
import com.cyvivia.event.ShowGoPassAdEvent;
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

@ContentView(R.layout.fragment_sub_fragment)
public class GoPassSubFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener,
        SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener,
        ITransferListView {
    private static final String TAG = GoPassSubFragment.class.getSimpleName();
    @ViewInject(R.id.fragment_sub_list_lv)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.fragment_sub_pull_down_layout)
    public SwipeRefreshLayout mPullDownRefreshLayout;
    @ViewInject(R.id.load_failure_layout)
    private LinearLayout mLoadFailureLayout;
    @ViewInject(R.id.re_load_tv)
    private TextView mReLoadBtn;
    private View mHeadView;
    private ListView mHeadListView;
    private GoPassAdapter mGoPassAdapter;
    /**
     * Tab number read from the arguments; it is sent with each request and compared with the
     * pubtype of each response, so only matching data is appended.
     */
    private int tag;
    private DialogProgress dialogProgress;
    /**
     * Style value passed to ImageCycleView.setImageResources for the ad pager.
     */
    private int stype = 0;
    private int mRefreshTime = 3000;
    private TransferListPresenter transferListPresenter;
    private int ordertype = SortEvent.HOTTEST_SORT;  //排序方式
    /**
     * Every reload resets it to 1, pull-up raises it, and a failed request lowers it again.
     */
    private int pageno = 1;  //当前页
    private int pagesize = 10; //每页显示条数
    private static final String GO_PASS_FLAG = "gt"; // 过吧任务
    private static final String GO_SQUARE_FLAG = "square"; // 过吧广场

    /**
     * Set before a load whose empty result should show the failure layout; returnData clears it
     * after handling the first response.
     */
    private boolean isFirstShow; //是否是第一次展示数据

    /**
     * Stores tag in the arguments bundle so initView can read it back as the tab number.
     */
    public static GoPassSubFragment newInstance(int tag) {
        GoPassSubFragment fragment = new GoPassSubFragment();
        Bundle args = new Bundle();
        args.putInt("tag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        // A fragment created without arguments fails here, because getArguments() would be null;
        // instances should come from newInstance.
        tag = (int) getArguments().get("tag");
        initEvent();
    }

    private void initEvent() {
        // 下拉刷新
        mPullDownRefreshLayout.setOnRefreshListener(this);
        mPullDownRefreshLayout.setColorSchemeColors(UIUtils
                .getColor(R.color.color_org));
        mReLoadBtn.setOnClickListener(this);
        initRefreshListView();
    }


    private void initRefreshListView() {
        initHeadView();
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 只开启上拉加载
        // 设置显示的标签
        ILoadingLayout loadingLayoutProxy_up = mListView.getLoadingLayoutProxy(false,
                true);
        loadingLayoutProxy_up.setPullLabel("加载更多...");
        loadingLayoutProxy_up.setRefreshingLabel("正在载入...");
        loadingLayoutProxy_up.setReleaseLabel("松开加载...");
        // 设置listView 刷新监听
        mListView.setOnRefreshListener(this);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is allowed only while the first row (header or item 0) is in
                // view, so dragging down in the middle of the list scrolls it instead of
                // reloading.
                if (firstVisibleItem == 0) {
                    mPullDownRefreshLayout.setEnabled(true);
                } else {
                    mPullDownRefreshLayout.setEnabled(false);
                }
            }
        });
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        LogUtils.d("重新实例化....");
        mGoPassAdapter = new GoPassAdapter(mActivity);
        mListView.setAdapter(mGoPassAdapter);
        transferListPresenter = new TransferListPresenter(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1 and discards any pages loaded by pull-up.
        pageno = 1;
        String userId = SpUtils.getInstance(mActivity).getUserId();
        transferListPresenter.getTransferList(tag, userId,
                GO_PASS_FLAG, ordertype + "", pageno + "", pagesize + "");
    }

    @Override
    protected void lazyLoadData() {
        // The first lazy load shows a blocking progress dialog, which returnData or onFailure
        // dismisses; onEvent(GoPassRefreshEvent) reuses this same dialog.
        dialogProgress = new DialogProgress(mActivity);
        dialogProgress.setMessage("加载中...");
        dialogProgress.show();
        pageno = 1;
        getData();

        // Marks the coming response as the first display, so returnData shows the failure layout
        // if it is empty.
        isFirstShow = true;
    }

    // 获取网络数据
    private void getData() {
        // Reads the current ordertype and pageno, so callers set those before calling; all numbers
        // are sent as strings.
        String userId = SpUtils.getInstance(mActivity).getUserId();
        transferListPresenter.getTransferList(tag, userId,
                GO_PASS_FLAG, ordertype + "", pageno + "", pagesize + "");
    }

    private void initHeadView() {
        mHeadView = View.inflate(mActivity, R.layout.ad_headview, null);
        // Headers go on the inner ListView, not the pull-to-refresh wrapper, so header counts and
        // click positions later come from mHeadListView.
        mHeadListView = mListView.getRefreshableView();
        // The header is added only when the shared flag in GoPassFragment says ads are shown;
        // onEvent(ShowGoPassAdEvent) adds or removes it later.
        if (GoPassFragment.isShowAd) {
            mHeadListView.addHeaderView(mHeadView);
        }

        mHeadView.findViewById(R.id.mail_list_close_ad_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button does not remove the header itself; it posts an event that
                // reaches onEvent(ShowGoPassAdEvent) in every registered subscriber.
                EventBus.getDefault().post(new ShowGoPassAdEvent(false));
            }
        });
        ImageCycleView mAdViewPager = (ImageCycleView) mHeadView.findViewById(R.id.mail_list_ad_pager);
        // 设置图片资源:pager图片Id集合
        ArrayList<Integer> imageIdList = new ArrayList<Integer>();
        imageIdList.add(R.mipmap.ad1);
        imageIdList.add(R.mipmap.ad2);
        imageIdList.add(R.mipmap.ad3);
        imageIdList.add(R.mipmap.ad4);

        mAdViewPager.setImageResources(imageIdList, mAdCycleViewListener, stype);

        mAdViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger drags across the ad pager, the swipe layout is disabled so a
                // sideways image swipe does not start a pull-down refresh; UP or CANCEL re-enables
                // it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mPullDownRefreshLayout.setEnabled(false);
                        break;

                    case MotionEvent.ACTION_UP:
                        mPullDownRefreshLayout.setEnabled(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mPullDownRefreshLayout.setEnabled(true);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the pager still scrolls.
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_load_tv:
                // Reset so that an empty response after the retry shows the failure layout again.
                isFirstShow = true;
                mLoadFailureLayout.setVisibility(View.GONE);
                mPullDownRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mPullDownRefreshLayout.setRefreshing(true);
                    }
                });
                // Reloads from page 1 through pullDownRefreshComlete.
                onRefresh();
                break;
        }
    }

    /**
     * 上拉加载更多
     */
    private void pullUpRefreshComlete() {
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, mRefreshTime);
        // Moves to the next page: after pages 1 and 2 this requests page 3, and onFailure sets it
        // back to 2 if that request fails.
        pageno++;
        getData();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        Log.d(TAG, "ListView上拉—>");
        pullUpRefreshComlete();
    }

    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the fragment is stopped are not
        // received.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 下拉刷新
     */
    private void pullDownRefreshComlete() {
        UIUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, mRefreshTime);
        pageno = 1;
        getData();

    }

    public void onEvent(ShowGoPassAdEvent event) {
        boolean isShow = event.isShow;
        if (isShow) {
            GoPassFragment.isShowAd = true;
            // Removing before adding means a repeated show event never attaches the same header
            // twice.
            mHeadListView.removeHeaderView(mHeadView);
            mHeadListView.addHeaderView(mHeadView);

        } else {
            GoPassFragment.isShowAd = false;
            mHeadListView.removeHeaderView(mHeadView);
        }
    }

    public void onEvent(SortEvent event) {
        // A new sort order invalidates the loaded pages, so the list reloads from page 1 with the
        // spinner showing.
        ordertype = event.ordertype;
        mPullDownRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mPullDownRefreshLayout.setRefreshing(true);
            }
        });
        onRefresh();
    }

    public void onEvent(GoPassRefreshEvent event) {
        LogUtils.d("======刷新传递=======");
        // Reuses the dialog created in lazyLoadData.
        dialogProgress.show();
        pageno =1;
        getData();
    }

    @Override
    public void onRefresh() {
        pullDownRefreshComlete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewsCount = mHeadListView.getHeaderViewsCount();

        // ListView positions count header rows, and the pull-up loading row sits past the
        // adapter's items; both are ignored. With the ad header shown, position 1 maps to adapter
        // item 0 and position count+1 is the loading row.
        if (position < headerViewsCount || position - headerViewsCount >= mGoPassAdapter.getCount()) {
            return; // 广告头、加载行
        }
        VarListEntity varListEntity = mGoPassAdapter.getItem(position - headerViewsCount);
        Intent intent = new Intent(mActivity, GoPassTaskDetailActivity.class);
        intent.putExtra("task_id", varListEntity.Id);
        startActivity(intent);
    }

    @Override
    public void returnAdData() {

    }

    @Override
    public void returnData(int pubtype, TransferListEntity transferListEntity) {
        // Only the first response after a full load or retry can reveal the failure layout for an
        // empty list; later empty pages, such as paging past the end, leave it hidden.
        if (isFirstShow){

            if(transferListEntity.varList == null || transferListEntity.varList.size()<=0){
                mLoadFailureLayout.setVisibility(View.VISIBLE);
            }

            isFirstShow =false;
        }
        if (transferListEntity.varList != null && transferListEntity.varList.size() > 0) {
            mLoadFailureLayout.setVisibility(View.GONE);
        }


        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        // Page 1 replaces the list; higher pages are appended to it.
        if (pageno == 1){
            mGoPassAdapter.clear();
        }
        // Items are added only when the response's pubtype matches this tab.
        if (tag == pubtype) {
            mGoPassAdapter.addItem(transferListEntity.varList);
        }
        // Both the swipe spinner and the pull-up footer are stopped, whichever gesture started the
        // request.
        mPullDownRefreshLayout.setRefreshing(false);

        mListView.onRefreshComplete();

    }

    @Override
    public void onFailure(String errorMsg) {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        // Undoes the pull-up increment so the failed page is requested again next time; page 1
        // stays at 1.
        if (pageno > 1) {
            pageno--;
        }
        // Unlike returnData, a failure always shows the failure layout, whose reload button leads
        // to onClick.
        mLoadFailureLayout.setVisibility(View.VISIBLE);
        mPullDownRefreshLayout.setRefreshing(false);
        mListView.onRefreshComplete();
    }
}
