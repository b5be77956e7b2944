/*
 * Paged list of the user's withdrawal records, 10 per request. A SwipeRefreshLayout handles
 * pull-down: it clears the adapter, resets indexPage to 1 and reloads. The PullToRefreshListView,
 * set to pull from the end only, handles pull-up: it advances indexPage and appends the next page.
 * Both paths go through loadData, and its onFinished stops both refresh indicators.
 */
package com.cyvivia.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.WithdrawRecordAdapter;
import com.cyvivia.domain.WithdrawRecord;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提现记录页面
 */
@ContentView(R.layout.activity_withdraw_record)
public class WithdrawRecordActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshBase.OnRefreshListener {
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;

    @ViewInject(R.id.lv_listview)
    private PullToRefreshListView mListView;

    @ViewInject(R.id.fragment_sub_pull_down_layout)
    public SwipeRefreshLayout mPullDownRefreshLayout;

    private WithdrawRecordAdapter mAdapter;

    /**
     * One-based page number sent as "pageno"; onRefresh resets it to 1, and a failed request steps
     * it back.
     */
    private int indexPage = 1;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //设置下拉刷新
        mPullDownRefreshLayout.setOnRefreshListener(this);
        mPullDownRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));
        // Only pulling from the bottom is enabled on the list; pull-down refresh belongs to the
        // surrounding SwipeRefreshLayout.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //修改加载更多
        ILoadingLayout loadingLayoutProxy_up = mListView.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy_up.setPullLabel("加载更多...");//pull_to_load
        loadingLayoutProxy_up.setRefreshingLabel("正在载入...");
        loadingLayoutProxy_up.setReleaseLabel("松开加载...");//release_to_load

        //设置listview的上拉加载
        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-down is enabled only while the first item is at the top, so scrolling up
                // inside the list does not start a refresh.
                if (firstVisibleItem == 0) {
                    mPullDownRefreshLayout.setEnabled(true);
                } else {
                    mPullDownRefreshLayout.setEnabled(false);
                }
            }
        });
        mAdapter = new WithdrawRecordAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        loadData();
    }


    /**
     * 请求数据
     */
    private void loadData() {
        RequestParams params = new RequestParams(AppConfig.Url.WITHDRAW_LIST);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getUserId());
        params.addBodyParameter("pageno", indexPage + "");
        params.addBodyParameter("pagesize", "10");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Gson mGson = new Gson();
                //Gson解析 JSON数据
                WithdrawRecord list = mGson.fromJson(result, WithdrawRecord.class);
                if (Integer.parseInt(list.getResult()) == 1) {
                    // Appends the page's records, so pages build up until a pull-down clears the
                    // adapter.
                    mAdapter.addItem(list.getData().getVarList());

                } else {
                    Toast.makeText(WithdrawRecordActivity.this, "" + list.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=======onError===========");
                Toast.makeText(WithdrawRecordActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                // Undoes the increment from pull-up so the same page is asked for again: if
                // loading page 3 fails, indexPage returns to 2 and the next pull-up requests 3.
                // Page 1 is never reduced.
                if (indexPage > 1) {
                    indexPage--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LogUtils.d("=========onFinished==========");
                //加载完隐藏掉刷新的图标
                mPullDownRefreshLayout.setRefreshing(false); //隐藏下拉刷新的对勾
                // Both indicators are reset, whichever gesture started the request.
                mListView.onRefreshComplete();

            }
        });
    }

    //下拉刷新的回调方法
    @Override
    public void onRefresh() {
        Log.d("WithdrawRecord", "下拉刷新—>");
        // Clearing before resetting to page 1 stops the first page from being appended after the
        // old rows.
        mAdapter.clear();
        indexPage = 1;
        loadData();
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        LogUtils.d("========上拉刷新=========");
        indexPage = indexPage + 1;
        loadData();

    }
}
