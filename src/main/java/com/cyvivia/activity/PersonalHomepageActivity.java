/*
 * Shows another user's profile, taken from the launching intent, above a paged list of tasks. The
 * user's avatar, nickname and up to three tags are shown. The two radio buttons switch between
 * query type 1 and query type 2. Each switch, swipe-down or pull-up ends in getPub. getPub posts
 * the user id, the query type and the page number, and appends the returned page to the adapter.
 * The shared fields selectType, indexPage and count describe the list being built. count adds up
 * the rows loaded so far and is written into the label of the active radio button. cancelable
 * keeps the latest request, so starting over from page 1 can drop a reply that is still pending.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.PersonalHomeAdapter;
import com.cyvivia.domain.TransferOwner;
import com.cyvivia.domain.UserSearch;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.RoundImage;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_personal_homepage)
public class PersonalHomepageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PullToRefreshBase.OnRefreshListener {

    @ViewInject(R.id.lv_listview)
    private PullToRefreshListView mListView;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;
    @ViewInject(R.id.fragment_task_list_fc_rb)
    private RadioButton mRadioButton;
    @ViewInject(R.id.fragment_task_list_cy_rb)
    private RadioButton mRadioButton1;
    @ViewInject(R.id.fragment_sub_pull_down_layout)
    public SwipeRefreshLayout mPullDownRefreshLayout;
    @ViewInject(R.id.collect_nodata_rl)
    private RelativeLayout collect_nodata_rl;
    @ViewInject(R.id.item_head_photo_ri)
    private RoundImage headPhoto;
    @ViewInject(R.id.tv_v1)
    private TextView tv_voice1;
    @ViewInject(R.id.tv_v2)
    private TextView tv_voice2;
    @ViewInject(R.id.tv_v3)
    private TextView tv_voice3;
    @ViewInject(R.id.tv_username)
    private TextView tvUsername;
    private PersonalHomeAdapter mAdapter;
    /**
     * Last parsed server reply. It is cleared whenever the list starts over.
     */
    private TransferOwner transferList;
    /**
     * Page number for the next request. A tab switch or a swipe-down resets it to 1, and each
     * pull-up raises it by one.
     */
    private int indexPage = 1;
    /**
     * Profile passed in by the caller. While it stays null, no request is made from initView.
     */
    private UserSearch.DataEntity.UinfoEntity.VarListEntity userInfo = null;
    /**
     * Sent as querytype. The first radio button sets 1 and the second sets 2.
     */
    private int selectType = 1;
    /**
     * Id of the profile's owner, sent as userid. It stays empty when no profile was passed.
     */
    private String userId = "";
    /**
     * Total rows loaded for the current query type. It counts what has arrived, page by page, not
     * a total reported by the server.
     */
    private int count = 0;
    private Callback.Cancelable cancelable; //进行中的请求
    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        if(getIntent()!=null) {
            // The caller must put a Bundle under the extra "Bundle" and store the Serializable
            // profile in it under "UserInfo".
            userInfo = (UserSearch.DataEntity.UinfoEntity.VarListEntity) getIntent().getBundleExtra("Bundle").getSerializable("UserInfo");
            if(userInfo!=null){
                x.image().bind(headPhoto,userInfo.getAvatar());
                tvUsername.setText(userInfo.getNick());
                if(!userInfo.getVoices().isEmpty()){
                    // Tags arrive as one comma-separated string, and only the first three are
                    // shown. Example: "a,b" fills the first two views and leaves the third as the
                    // layout defines it.
                    String [] strs = userInfo.getVoices().split(",");
                    if(strs.length>0) {
                        tv_voice1.setText(strs[0]);
                        tv_voice1.setVisibility(View.VISIBLE);
                    }
                    if(strs.length>1) {
                        tv_voice2.setText(strs[1]);
                        tv_voice2.setVisibility(View.VISIBLE);
                    }
                    if(strs.length>2) {
                        tv_voice3.setText(strs[2]);
                        tv_voice3.setVisibility(View.VISIBLE);
                    }

                }
                userId = userInfo.getId();
                // Starts the first load with selectType 1 and page 1. That reply also writes the
                // count into the first radio button's label.
                getPub();
                // The second radio button's label starts at 0 because its list has not been loaded
                // yet.
                mRadioButton1.setText(String.format(UIUtils.getString(R.string.can_yu_de_ren_wu),0));
            }
        }

        mPullDownRefreshLayout.setOnRefreshListener(this);
        mPullDownRefreshLayout.setColorSchemeColors(UIUtils.getColor(R.color.color_org));

        // This list handles only the pull-up gesture. Pull-down is left to the surrounding
        // SwipeRefreshLayout, which onScroll enables only while the first row is visible.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout loadingLayoutProxy_up = mListView.getLoadingLayoutProxy(false, true);
        //设置刷新标签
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
                if (firstVisibleItem == 0) {
                    mPullDownRefreshLayout.setEnabled(true);
                } else {
                    mPullDownRefreshLayout.setEnabled(false);
                }
            }
        });

        mAdapter = new PersonalHomeAdapter(this);
        mListView.setAdapter(mAdapter);


        toolbar_left_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalHomepageActivity.this.finish();
            }
        });
        mRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("=======发出的任务=========");
                // Switching tabs resets the page, the count and the adapter before loading, so
                // rows of the two query types never mix.
                selectType = 1;
                transferList = null;
                mAdapter.clear();
                indexPage = 1;
                count = 0;
                getPub();
            }
        });
        mRadioButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("=======参与的任务=========");
                selectType = 2;
                transferList = null;
                mAdapter.clear();
                indexPage = 1;
                count = 0;
                getPub();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtils.d("=========postiton==========="+position);
                Intent intent = new Intent(PersonalHomepageActivity.this, GoPassTaskDetailActivity.class);
                // Click positions run one ahead of adapter indices, so position 1 opens adapter
                // item 0.
                intent.putExtra("task_id",mAdapter.getItem(position-1).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initData() {

    }

    //获取数据
    private void getPub() {
        // Only a page-1 request cancels the request in flight, so a late reply for the previous
        // tab or refresh cannot add rows to the list that was just cleared. Requests for later
        // pages leave an earlier request running.
        if (indexPage == 1 && cancelable != null) { //切换或刷新：丢弃上一次未完成的请求
            cancelable.cancel();
        }
        RequestParams params = new RequestParams(AppConfig.Url.TRANSFER_OWNER_URL);
        params.addBodyParameter("userid", userId);
        params.addBodyParameter("querytype", "" + selectType);
        LogUtils.d("=======selectType========"+selectType);
        params.addBodyParameter("pageno", "" + indexPage);

        // The handle is kept so the next page-1 request can cancel this one.
        cancelable = x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("==================" + result);
                Gson gson = new Gson();
                transferList = gson.fromJson(result, TransferOwner.class);
                // On result "1" the page is appended, and its size is added to count for the
                // active tab. Example: pages of 10 and then 4 rows make the label show 14.
                if (transferList.getResult().equals("1")) {
                    mAdapter.addItem(transferList.getData().getVarList());
                    if(selectType == 1){
                        count += transferList.getData().getVarList().size();
                        mRadioButton.setText(String.format(UIUtils.getString(R.string.fa_chu_de_ren_wu),count));
                    }else{
                        count += transferList.getData().getVarList().size();
                        mRadioButton1.setText(String.format(UIUtils.getString(R.string.can_yu_de_ren_wu),count));
                    }

                } else {
                    Toast.makeText(PersonalHomepageActivity.this,transferList.getMsg(),Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=======onError======" + ex.getMessage());
                // A failed pull-up moves indexPage back, so the next pull-up retries the same
                // page. Page 1 is never moved below 1.
                if (indexPage > 1) {
                    indexPage--;
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Both indicators are stopped on every outcome, so whichever gesture started the
                // load stops spinning.
                mPullDownRefreshLayout.setRefreshing(false);
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Swiping down reloads the active query type from page 1 and clears the list and the count
     * first.
     */
    @Override
    public void onRefresh() {
        Log.d("========","下拉刷新——>");
        mAdapter.clear();
        transferList=null;
        count = 0;
        indexPage = 1;
        getPub();

    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        LogUtils.d("========上拉加载更多=========");
        // The page number goes up before the request is made, and onError takes it back if the
        // load fails.
        indexPage++;
        getPub();
    }
}
