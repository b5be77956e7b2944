/*
 * Shows the bank list page by page and returns the tapped bank's id and name to the caller.
 * Pulling down at the top of the list, through the outer `SwipeRefreshLayout`, clears the list and
 * reloads page 1. Pulling up at the end, through the `PullToRefreshListView`, loads the next page
 * and appends it. Both paths share `indexPage` and `loadData`, whose `onFinished` stops both
 * refresh indicators and the progress dialog.
 */
package com.cyvivia.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.SelectBankAdapter;
import com.cyvivia.domain.BankList;
import com.cyvivia.utils.LogUtils;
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
 * 选择银行列表界面
 */

@ContentView(R.layout.activity_select_bank)
public class SelectBankActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshBase.OnRefreshListener {
    @ViewInject(R.id.lv_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;
    private BankList mList;
    /**
     * One-based page number sent as "pageno". It is raised before a pull-up load and lowered again
     * if that load fails.
     */
    private int indexPage = 1;
    private SelectBankAdapter mAdapter;
    @ViewInject(R.id.fragment_sub_pull_down_layout)
    public SwipeRefreshLayout mPullDownRefreshLayout;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {

        mPullDownRefreshLayout.setOnRefreshListener(this);
        mPullDownRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));

        // The list itself only handles pull-up at the end; pull-down is left to the enclosing
        // `SwipeRefreshLayout`.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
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
                // Swipe refresh is enabled only while the first row is visible. Otherwise,
                // scrolling back up inside the list would start a page-1 reload.
                if (firstVisibleItem == 0) {
                    mPullDownRefreshLayout.setEnabled(true);
                } else {
                    mPullDownRefreshLayout.setEnabled(false);
                }
            }
        });

        mAdapter = new SelectBankAdapter(this);
        mListView.setAdapter(mAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The pull-to-refresh list reports positions one ahead of the adapter, so a tap on
                // position 1 reads adapter item 0.
                intent.putExtra("BankId", mAdapter.getItem(position - 1).getBankid());
                intent.putExtra("BankName",mAdapter.getItem(position - 1).getName());
                setResult(Activity.RESULT_OK,intent);
                SelectBankActivity.this.finish();
            }
        });
    }

    @Override
    protected void initData() {
        loadData();
    }

    private void loadData() {
        dialogProgress.show();
        RequestParams params = new RequestParams(AppConfig.Url.GET_BANKLIST);
        // Requests 10 banks per page.
        params.addBodyParameter("pageno", "" + indexPage);
        params.addBodyParameter("pagesize", "10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("========onSuccess=======" + result);
                Gson mGson = new Gson();
                mList = mGson.fromJson(result, BankList.class);
                // "result" arrives as a string and is parsed as an int. Only 1 appends the page's
                // banks; other values show the server message.
                if (mList != null && Integer.parseInt(mList.getResult()) == 1) {
                    mAdapter.addItem(mList.getData().getVarList());
                } else if (mList != null) {
                    Toast.makeText(SelectBankActivity.this, mList.getMsg(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("==========onError===========");
                Toast.makeText(SelectBankActivity.this, "加载失败", Toast.LENGTH_LONG).show();
                // Rolls back the failed page, so a retry asks for the same page. For example, a
                // pull-up from page 2 to page 3 that fails returns `indexPage` to 2. Page 1 is
                // never lowered.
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
                // Both indicators are stopped regardless of which gesture started the load.
                mPullDownRefreshLayout.setRefreshing(false);
                mListView.onRefreshComplete();
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }
        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        Log.d("========", "下拉刷新—>");
        // Old rows and the page counter are reset so page 1 replaces the list instead of being
        // appended.
        mAdapter.clear();
        mList = null;
        indexPage = 1;
        loadData();
    }

    /**
     * 上拉刷新
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        LogUtils.d("========上拉刷新=========");
        indexPage++;
        loadData();

    }
}
