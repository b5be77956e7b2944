/*
 * Shows the current user's feedback entries as a paged list and combines two refresh gestures.
 * Swiping down reloads page 1, and pulling up at the end of the list asks for the next page. Both
 * gestures go through my_feedback, which posts the user id, page number and a page size of 10. On
 * success it either replaces or extends alllist, depending on the page that was requested, and
 * then rebuilds the adapter from that list. The field pageno is shared by both gestures. It is
 * rolled back when a page load fails, so the next pull-up asks for the same page again.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.MyFeedbackAdapter;
import com.cyvivia.domain.MyFeedbackBean;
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
 * 功能：我的反馈页面
 */
@ContentView(R.layout.activity_myfeedback)
public class MyFeedbackActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, SwipeRefreshLayout.OnRefreshListener {


    @ViewInject(R.id.myfeedback_lv)
    private PullToRefreshListView myfeedback_lv;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;

    String msgtype = null;
    MyFeedbackAdapter adapter;
    /**
     * Every row loaded so far, kept in display order. updateData copies it into the adapter, and
     * item clicks index into it.
     */
    List<MyFeedbackBean.Data.VarList> alllist = new ArrayList<MyFeedbackBean.Data.VarList>();
    /**
     * Number of the last page requested. It starts at 1 and grows by one with each pull-up.
     */
    private int pageno = 1;
    @ViewInject(R.id.myfeedback_pull_down_layout)
    public SwipeRefreshLayout myfeedback_pull_down_layout;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {

        // The first page is requested here. The reply arrives asynchronously and reaches the list
        // through updateData.
        my_feedback(SpUtils.getInstance(this).getUserId() + "", pageno + "", "10", AppConfig.Url.MY_FEEDBACK);
        toolbar_title_tv.setText(R.string.my_feedback);
        toolbar_left_ib.setOnClickListener(this);

        myfeedback_pull_down_layout.setOnRefreshListener(this);
        myfeedback_pull_down_layout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));


    }

    @Override
    protected void initData() {

        // PULL_FROM_END leaves this list only the pull-up gesture. Pull-down is handled by the
        // surrounding SwipeRefreshLayout.
        myfeedback_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout loadingLayoutProxy_up = myfeedback_lv.getLoadingLayoutProxy(false, true);
        //设置刷新标签
        loadingLayoutProxy_up.setPullLabel("加载更多...");
        loadingLayoutProxy_up.setRefreshingLabel("正在载入...");
        loadingLayoutProxy_up.setReleaseLabel("松开加载...");
        myfeedback_lv.setOnRefreshListener(this);

        myfeedback_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Swipe-to-refresh is enabled only while the first row is on screen. Otherwise a
                // downward drag in the middle of the list would start a reload instead of
                // scrolling.
                if (firstVisibleItem == 0) {
                    myfeedback_pull_down_layout.setEnabled(true);
                } else {
                    myfeedback_pull_down_layout.setEnabled(false);
                }

            }
        });

        adapter = new MyFeedbackAdapter(this);
        myfeedback_lv.setAdapter(adapter);

        myfeedback_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyFeedbackActivity.this, FeedbackDetailsActivity.class);
                // Click positions run one ahead of alllist indices, so position 1 opens
                // alllist.get(0).
                intent.putExtra("fbid", alllist.get(position - 1).getFbid());
                startActivity(intent);
            }
        });

    }

    /**
     * Rebuilds the adapter from the whole of alllist on each call instead of adding only the new
     * page.
     */
    private void updateData() {
        adapter.clear();
        adapter.addItem(alllist);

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
        // Example: with page 2 loaded, a pull-up sets pageno to 3 and asks for "3". If that
        // request fails, onError puts it back to 2.
        pageno++;
        my_feedback(SpUtils.getInstance(this).getUserId() + "", pageno + "", "10", AppConfig.Url.MY_FEEDBACK);
    }

    @Override
    public void onRefresh() {
        // Swiping down always restarts from page 1, and the success handler then replaces the
        // list.
        pageno = 1;
        my_feedback(SpUtils.getInstance(this).getUserId() + "", pageno + "", "10", AppConfig.Url.MY_FEEDBACK);
    }

    /**
     * The parameter pageno is the page number as it was sent. It hides the field of the same name,
     * so the callbacks decide between replacing and appending by the request itself, not by the
     * field's later value.
     */
    private void my_feedback(String userid, final String pageno, String pagesize, String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("pageno", pageno);
        params.addBodyParameter("pagesize", pagesize);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                MyFeedbackBean bean = new Gson().fromJson(result, MyFeedbackBean.class);
                if ("1".equals(bean.getResult())) {
                    if (pageno.equals("1")) {
                        // Empties alllist, so a page-1 reply replaces earlier rows instead of
                        // being added to them.
                        alllist.removeAll(alllist);
                    }
                    List<MyFeedbackBean.Data.VarList> list = bean.getData().getVarList();
                    alllist.addAll(list);
                    updateData();


                } else {
                    Toast.makeText(MyFeedbackActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //上拉加载失败：页码退回，下次重新加载这一页
                if (!pageno.equals("1")) MyFeedbackActivity.this.pageno--;
                Toast.makeText(MyFeedbackActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Stops both refresh indicators whatever the outcome, so neither gesture stays stuck
            // in its loading state.
            @Override
            public void onFinished() {

                myfeedback_pull_down_layout.setRefreshing(false);
                myfeedback_lv.onRefreshComplete();

            }
        });

    }


}
