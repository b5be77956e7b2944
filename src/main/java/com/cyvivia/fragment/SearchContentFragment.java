/*
 * Shows paged theme search results in a list. A ThemeSearchEvent from the EventBus starts a new
 * search: it resets to page 1, clears the adapter, cancels the last request and posts the keyword.
 * A pull-down on the SwipeRefreshLayout reloads page 1 of the same keyword, and a pull-up on the
 * PullToRefreshListView moves to the next page and appends it. All three paths share indexPage,
 * wordString and cancelable, and getData reads indexPage when it is called, so the page number
 * must be set first. Tapping a row opens the task detail screen with that item's id.
 */
package com.cyvivia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.activity.GoPassTaskDetailActivity;
import com.cyvivia.adapter.SearchContentAdapter;
import com.cyvivia.domain.ThemeSearch;
import com.cyvivia.event.ThemeSearchEvent;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.DialogProgress;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索主题页面
 */
@ContentView(R.layout.fragment_search_content)
public class SearchContentFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        PullToRefreshBase.OnRefreshListener {
    private SearchContentAdapter mAdapter;
    @ViewInject(R.id.fragment_sub_pull_down_layout)
    public SwipeRefreshLayout mPullDownRefreshLayout;
    @ViewInject(R.id.lv_listview)
    private PullToRefreshListView mListView;

    /**
     * 1-based page number sent as pageno. A pull-up raises it, a new search or a pull-down resets
     * it to 1, and a failed later-page request lowers it again.
     */
    private int indexPage = 1;
    /**
     * Keyword of the current search, reused by both refresh gestures. It starts empty, so a
     * refresh before any search event posts an empty keyword.
     */
    private String wordString = "";
    /**
     * Last parsed response. It is cleared on each new search or refresh and replaced only when a
     * request succeeds.
     */
    private ThemeSearch mList;
    /**
     * Only a new search event cancels it. The refresh gestures start new requests without
     * cancelling the old one.
     */
    private Callback.Cancelable cancelable; //进行中的搜索请求
    protected DialogProgress dialogProgress;
    @ViewInject(R.id.collect_nodata_rl)
    private RelativeLayout collect_nodata_rl;
    @ViewInject(R.id.tv_errortext)
    private TextView tv_errortext;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {

        //下拉刷新
        mPullDownRefreshLayout.setOnRefreshListener(this);
        mPullDownRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));

        //上拉加载
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The (false, true) arguments select only the end (footer) loading layout, so these labels
        // apply to the pull-up indicator.
        ILoadingLayout loadingLayoutProxy_up = mListView.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy_up.setPullLabel("加载更多...");
        loadingLayoutProxy_up.setRefreshingLabel("正在载入...");
        loadingLayoutProxy_up.setReleaseLabel("松开加载...");
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only while the first row is visible. Further down
                // the list, dragging downward scrolls the list and does not trigger a reload.
                if (firstVisibleItem == 0) {
                    mPullDownRefreshLayout.setEnabled(true);
                } else {
                    mPullDownRefreshLayout.setEnabled(false);
                }
            }
        });

        mAdapter = new SearchContentAdapter(mContext);
        mListView.setAdapter(mAdapter);
        dialogProgress = new DialogProgress(getActivity());
        // Registered after the adapter and dialog exist, because the event handler uses both. The
        // unregister call is in onDestroy.
        EventBus.getDefault().register(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, GoPassTaskDetailActivity.class);
                // The list position is one ahead of the adapter index: the first result, at
                // position 1, reads item 0.
                intent.putExtra("task_id", mAdapter.getItem(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {
    }

    /**
     * EventBus calls this on the main thread. The progress dialog shown here is dismissed in
     * onFinished.
     */
    public void onEventMainThread(final ThemeSearchEvent event) {
        dialogProgress.show();
        Log.d("========", "主题搜索" + event.word);
        wordString = event.word;
        mList = null;
        indexPage = 1;
        mAdapter.clear();
        // Cancelling keeps a late reply for the old keyword from being appended to the list that
        // was just cleared.
        if (cancelable != null) { //新的搜索：丢弃上一次的请求
            cancelable.cancel();
        }
        getData(wordString);
    }

    /**
     * Posts the keyword, the current indexPage, a page size of 10, querytype 1 and the stored user
     * id, then keeps the Cancelable. For example, after a search and two pull-ups the request
     * sends pageno "3".
     */
    private void getData(final String word) {

        RequestParams params = new RequestParams(AppConfig.Url.SEARCH);
        params.addBodyParameter("keyword", word);
        params.addBodyParameter("pageno", indexPage + "");
        params.addBodyParameter("pagesize", "10");
        params.addBodyParameter("querytype", "1");
        params.addBodyParameter("Id", SpUtils.getInstance(mContext).getUserId());
        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("========onSuccess========" + result);
                Gson mGson = new Gson();
                mList = mGson.fromJson(result,ThemeSearch.class );
                // A null tinfo counts as no results: the server's msg is toasted and the no-data
                // layout is shown. Otherwise this page's list is appended.
                if(null!=mList.getData().getTinfo()){
                    mAdapter.addItem(mList.getData().getTinfo().getVarList());
                    collect_nodata_rl.setVisibility(View.GONE);
                    LogUtils.d("=============");
                }else{
                    Toast.makeText(mContext, mList.getMsg(), Toast.LENGTH_LONG).show();
                    collect_nodata_rl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("========onError========");
                // Example: if page 3 fails, indexPage drops back to 2, so the next pull-up asks
                // for page 3 again.
                if (indexPage > 1) { //加载更多失败：退回页号，不遮住已有结果
                    indexPage--;
                    return;
                }
                collect_nodata_rl.setVisibility(View.VISIBLE);
                String format = UIUtils.getString(R.string.search_jieguo);
                // Puts the keyword into the search_jieguo string shown in the no-data layout.
                String result = String.format(format, word);
                tv_errortext.setText(result);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so both refresh indicators stop and
                // the dialog closes whichever way the request ends.
                mListView.onRefreshComplete();
                mPullDownRefreshLayout.setRefreshing(false);
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void lazyLoadData() {

    }

    @Override
    public void onRefresh() {
        Log.d("========", "下拉刷新========");
        mAdapter.clear();
        mList = null;
        indexPage = 1;
        getData(wordString);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        LogUtils.d("========上拉加载。。。=========");
        // The page is raised before getData so that the request asks for the next page.
        indexPage++;
        getData(wordString);
    }
}
