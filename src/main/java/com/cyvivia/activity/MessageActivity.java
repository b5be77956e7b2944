/*
 * Shows the user's messages in a list that is filled one page at a time by POST requests. Two
 * gestures drive paging: pulling down the outer swipe layout restarts at page 1, and pulling the
 * list from its end loads the next page. Both go through repmsg_list, which merges the returned
 * page into alllist and rebuilds the adapter from it. pageno is the shared cursor: it moves before
 * a request goes out and steps back if a later page fails.
 */
package com.cyvivia.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.MsgdetailsAdapter;
import com.cyvivia.domain.RepmsgListBean;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：消息页面
 */
@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, SwipeRefreshLayout.OnRefreshListener {

    @ViewInject(R.id.message_lv)
    private PullToRefreshListView message_lv;
    @ViewInject(R.id.message_pull_down_layout)
    public SwipeRefreshLayout message_pull_down_layout;
    @ViewInject(R.id.collect_nodata_rl)
    private RelativeLayout collect_nodata_rl;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;

    MsgdetailsAdapter adapter;
    /**
     * Rows of every page loaded so far; updateData refills the adapter from this list.
     */
    List<RepmsgListBean.Data.VarList> alllist = new ArrayList<RepmsgListBean.Data.VarList>();
    /**
     * 1-based page cursor, holding the last page requested.
     */
    private int pageno = 1;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        toolbar_title_tv.setText(R.string.message);
        toolbar_left_ib.setOnClickListener(this);

        message_pull_down_layout.setOnRefreshListener(this);
        message_pull_down_layout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));
    }

    @Override
    protected void initData() {
        // The list's own gesture works only from the end, meaning "load more"; pull-down refresh
        // belongs to the outer SwipeRefreshLayout.
        message_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout loadingLayoutProxy_up = message_lv.getLoadingLayoutProxy(false, true);
        //设置刷新标签
        loadingLayoutProxy_up.setPullLabel("加载更多...");
        loadingLayoutProxy_up.setRefreshingLabel("正在载入...");
        loadingLayoutProxy_up.setReleaseLabel("松开加载...");
        message_lv.setOnRefreshListener(this);

        message_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The outer pull-down is enabled only while the first row is visible, so dragging
                // down in the middle of the list scrolls instead of refreshing.
                message_pull_down_layout.setEnabled(firstVisibleItem == 0);
            }
        });

        adapter = new MsgdetailsAdapter(this);
        message_lv.setAdapter(adapter);

        // The first load asks for page 1 with ten rows per page.
        repmsg_list(SpUtils.getInstance(this).getUserId() + "", pageno + "", "10");
    }

    /**
     * Rebuilds the adapter from scratch rather than appending, so a reset to page 1 drops old
     * rows; the empty view appears when alllist has no rows.
     */
    private void updateData() {
        adapter.clear();
        adapter.addItem(alllist);
        collect_nodata_rl.setVisibility(alllist.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // Load more advances the cursor, e.g. from 2 to 3, then requests that page; onError steps
        // it back if the request fails.
        pageno++;
        repmsg_list(SpUtils.getInstance(this).getUserId() + "", pageno + "", "10");
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1; the success handler then clears alllist before adding the
        // new rows.
        pageno = 1;
        repmsg_list(SpUtils.getInstance(this).getUserId() + "", pageno + "", "10");
    }

    /**
     * The parameter pageno shadows the field: the callbacks read this string to know which page
     * the request was for, while MessageActivity.this.pageno is the cursor.
     */
    private void repmsg_list(String userid, final String pageno, String pagesize) {
        RequestParams params = new RequestParams(AppConfig.Url.REPMSG_LIST);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("pageno", pageno);
        params.addBodyParameter("pagesize", pagesize);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RepmsgListBean bean = new Gson().fromJson(result, RepmsgListBean.class);
                // Only a result of "1" is accepted; any other value leaves the list unchanged and
                // shows a toast.
                if ("1".equals(bean.getResult())) {
                    // Clearing waits for a successful page-1 reply, so a failed refresh keeps the
                    // rows already on screen.
                    if (pageno.equals("1")) {
                        alllist.clear();
                    }
                    List<RepmsgListBean.Data.VarList> list = bean.getData().getVarList();
                    if (list != null) {
                        alllist.addAll(list);
                    }
                    updateData();
                } else {
                    Toast.makeText(MessageActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //上拉加载失败：页码退回，下次重新加载这一页
                if (!pageno.equals("1")) MessageActivity.this.pageno--;
                Toast.makeText(MessageActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, and stops both refresh indicators whichever
                // gesture started the request.
                message_pull_down_layout.setRefreshing(false);
                message_lv.onRefreshComplete();
            }
        });
    }
}
