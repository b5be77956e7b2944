/*
 * Shows the signed-in user's bill records as a paged list. Each page of ten comes from a POST to
 * the account log URL, and its rows collect in alllist before the adapter is refilled from that
 * list. Pulling up at the list end asks for the next page, while swiping down resets to page one;
 * both gestures share the pageno field. The swipe layout is enabled only while the list shows its
 * first row, so the two gestures do not compete. Each request's callback stops both refresh
 * indicators when it ends.
 */
package com.cyvivia.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.BillsListAdapter;
import com.cyvivia.domain.AccountlogBean;
import com.cyvivia.utils.DateUtils;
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

@ContentView(R.layout.activity_bills)
public class BillsActivity extends BaseActivity implements View.OnClickListener ,PullToRefreshBase.OnRefreshListener,SwipeRefreshLayout.OnRefreshListener{

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;

    @ViewInject(R.id.lv_listview)
    private PullToRefreshListView mListView;

    @ViewInject(R.id.title_month_tv)
    private TextView title_month_tv;

    private BillsListAdapter mAdapter;

    //下拉刷新
    @ViewInject(R.id.bills_pull_down_layout)
    public SwipeRefreshLayout bills_pull_down_layout;

    /**
     * Every row received since the last page-one load, in arrival order; updateData copies it
     * whole into the adapter.
     */
    List<AccountlogBean.Data.VarList> alllist = new ArrayList<AccountlogBean.Data.VarList>();
    /**
     * Page number of the latest request, starting at 1; raised before a load-more request and
     * lowered again if that request fails.
     */
    private int pageno = 1;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0,
                UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        // Requests page one as soon as the view is set up, with the month filter sent empty.
        accountlog(SpUtils.getInstance(this).getUserId(),  "","" + pageno, "10", AppConfig.Url.ACCOUNTLOG);

        toolbar_left_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bills_pull_down_layout.setOnRefreshListener(this);
        bills_pull_down_layout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));
    }

    @Override
    protected void initData() {
        // PULL_FROM_END limits this list's own gesture to pulling up at the bottom, so it serves
        // only load-more; refresh from the top belongs to the SwipeRefreshLayout.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout loadingLayoutProxy = mListView.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy.setPullLabel("加载更多...");
        loadingLayoutProxy.setRefreshingLabel("正在载入...");
        loadingLayoutProxy.setReleaseLabel("松开加载...");

        mListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only while row 0 is the first visible item may the swipe layout start a refresh;
                // at any other scroll position it is disabled, so an upward scroll is not taken as
                // a pull to refresh.
                if (firstVisibleItem == 0) {
                    bills_pull_down_layout.setEnabled(true);
                } else {
                    bills_pull_down_layout.setEnabled(false);
                }
            }
        });
        //设置适配器
        mAdapter = new BillsListAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    /**
     * Rebuilds the adapter from the whole of alllist rather than appending, so a page-one reload
     * and a next-page load take the same path; it also resets the month heading.
     */
    private void updateData() {
        mAdapter.clear();
        mAdapter.addItem(alllist);
        title_month_tv.setText(DateUtils.getDateYD());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }

    /**
     * Load-more handler from the pull-to-refresh list: moves to the next page, e.g. from 2 to 3,
     * before asking for it.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        pageno = pageno + 1;
        accountlog(SpUtils.getInstance(this).getUserId(),  "","" + pageno, "10", AppConfig.Url.ACCOUNTLOG);
    }

    /**
     * Swipe-down handler: resets to page one, whose response replaces alllist instead of extending
     * it.
     */
    @Override
    public void onRefresh() {
        pageno = 1;
        accountlog(SpUtils.getInstance(this).getUserId(),  "","" + pageno, "10", AppConfig.Url.ACCOUNTLOG);
    }

    /**
     * 我的账单
     */
    private void accountlog(String userid,String querymonth,String pageno,String pagesize,String url){
        // Sends user id, month filter, page number and page size as form fields; the callbacks use
        // the page argument to decide whether to replace or extend alllist.
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("querymonth", querymonth);
        params.addBodyParameter("pageno", pageno);
        params.addBodyParameter("pagesize", pagesize);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AccountlogBean bean = new Gson().fromJson(result,AccountlogBean.class);
                if ("1".equals(bean.getResult())){
                    // Here pageno is this call's String argument, not the field, so only a
                    // page-one response empties the list before the new rows go in.
                    if (pageno.equals("1")){
                        alllist.removeAll(alllist);
                    }
                    List<AccountlogBean.Data.VarList> list =  bean.getData().getVarList();
                    alllist.addAll(list);
                    updateData();
                }else {
                    // Any result code other than "1" keeps the current rows and shows the server's
                    // message.
                    Toast.makeText(BillsActivity.this,bean.getMsg(),Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(BillsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                // A failed page after the first rolls the field back, e.g. 4 to 3, so the next
                // pull asks for the same page again; a failed page-one load leaves it at 1.
                if (!pageno.equals("1")) {
                    BillsActivity.this.pageno--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success and error alike, so both spinners stop whichever gesture
                // started the request.
                bills_pull_down_layout.setRefreshing(false);
                mListView.onRefreshComplete();
            }
        });
    }
}
