/*
 * Shows a task's details as a header above a list of replies, all loaded by one request keyed by
 * the "taskid" intent extra. initView sets up the toolbar, builds the header through
 * initRefreshListView and attaches the reply adapter. initData then shows the progress dialog and
 * calls getData. getData parses the reply twice: once into TaskDetail to fill the header views,
 * and once into TaskDetailResult to keep the transfer entity and feed the adapter. The toolbar's
 * right button opens TaskDetailPopup, whose callbacks add the task to favourites, open a report
 * screen, or open ShareActivity with the stored transfer entity.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.TaskDetailReplyAdapter;
import com.cyvivia.domain.AddStoreBean;
import com.cyvivia.domain.TaskDetail;
import com.cyvivia.entities.TaskDetailEntity;
import com.cyvivia.entities.TaskDetailResult;
import com.cyvivia.entities.TransferEntity;
import com.cyvivia.entities.VarListEntity;
import com.cyvivia.popup.TaskDetailPopup;
import com.cyvivia.popup.TaskDetailReplyPopup;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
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

@ContentView(R.layout.activity_task_detail)
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, TaskDetailReplyPopup.OnShouCangListener, TaskDetailPopup.OnTaskListener {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mReturnBtn;

    @ViewInject(R.id.toolbar_right_tv)
    private TextView mRightBtn;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;

    @ViewInject(R.id.task_detail_list_view)
    private PullToRefreshListView mListView;

    /**
     * The value actually used is the one initRefreshListView assigns from the inflated header,
     * which replaces this injected view.
     */
    @ViewInject(R.id.task_detal_content_tv)
    private RoundImage headPhoto_ri;

    //发布时间
    private TextView pubtime_tv;

    //类型
    private TextView type_tv;

    //内容
    private TextView content_tv;

    //总金额
    private TextView totalmoney_tv;

    //每条金额
    private TextView perprice_tv;

    //参与人数
    private TextView cyrs_tv;

    //参与上限
    private TextView cdzs_tv;

    //剩余
    private TextView sy_tv;

    //昵称
    private TextView nick_tv;

    //任务进度条
    private ProgressBar task_pb;

    /**
     * Holds the last reply parsed by getData; null until a reply arrives.
     */
    private TaskDetail data = null;

    /**
     * Set only when getData gets result "1"; reporting and sharing check it for null, so both do
     * nothing before a successful load.
     */
    private TransferEntity transfer;

    private TaskDetailReplyAdapter taskDetailReplyAdapter;


    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mRightBtn.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.renwu1);
        // setCompoundDrawables draws with the bounds the drawable already has, so they must be set
        // first; with empty bounds the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Places the icon to the left of the right toolbar text, with a 5dp gap.
        mRightBtn.setCompoundDrawables(drawable, null, null, null);
        mRightBtn.setCompoundDrawablePadding(UIUtils.dip2px(5));

        mReturnBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mTitle.setText(R.string.task_detail);

        // The header is added inside initRefreshListView before the adapter is set, the order
        // older ListView versions require for addHeaderView.
        initRefreshListView();
        taskDetailReplyAdapter = new TaskDetailReplyAdapter(this, 2);
        mListView.setAdapter(taskDetailReplyAdapter);
    }

    /**
     * listview 添加头部
     */
    private void initRefreshListView() {
        // Inflated with no parent, so each header field is looked up on headView rather than on
        // the activity.
        View headView = View.inflate(this, R.layout.head_view_task_detail, null);
        headPhoto_ri = (RoundImage) headView.findViewById(R.id.task_detal_head_photo_ri);
        nick_tv = (TextView) headView.findViewById(R.id.task_detal_nick_tv);
        //发布时间
        pubtime_tv = (TextView) headView.findViewById(R.id.task_detal_pubtime_tv);

        //类型
        type_tv = (TextView) headView.findViewById(R.id.task_detal_type_tv);

        //内容
        content_tv = (TextView) headView.findViewById(R.id.task_detal_content_tv);

        //总金额
        totalmoney_tv = (TextView) headView.findViewById(R.id.task_detal_totalmoney_tv);

        //每条金额
        perprice_tv = (TextView) headView.findViewById(R.id.task_detal_perprice_tv);

        //参与人数
        cyrs_tv = (TextView) headView.findViewById(R.id.item_cyrs_tv);

        //参与上限
        cdzs_tv = (TextView) headView.findViewById(R.id.item_cdzs_tv);

        //剩余
        sy_tv = (TextView) headView.findViewById(R.id.item_sy_tv);

        //任务进度条
        task_pb = (ProgressBar) headView.findViewById(R.id.item_task_pb);


        ListView headListView = mListView.getRefreshableView();
        // The header goes on the plain ListView wrapped by the PullToRefreshListView, so it
        // scrolls with the replies.
        headListView.addHeaderView(headView);
        // Only pulling up at the end of the list is enabled.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);


        // The (false, true) arguments select the end-of-list loading layout, which matches the
        // pull-from-end mode set above.
        ILoadingLayout loadingLayoutProxy_up = mListView.getLoadingLayoutProxy(false, true);

        loadingLayoutProxy_up.setPullLabel("加载更多...");
        loadingLayoutProxy_up.setRefreshingLabel("正在载入...");
        loadingLayoutProxy_up.setReleaseLabel("松开加载...");
        mListView.setOnRefreshListener(this);

    }

    @Override
    protected void initData() {

        // getStringExtra returns null when the extra is missing, so taskid can be null by the time
        // getData receives it.
        String taskid = "";
        if (getIntent() != null) {
             taskid = getIntent().getStringExtra("taskid");
            LogUtils.d("========返回=========="+taskid);
        }

        dialogProgress.show();
        getData(taskid);
    }

    @Override
    public void onClick(View v) {
        // Plays the click sound explicitly before handling the toolbar click.
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.toolbar_right_tv:
                // A new popup is created on each click and dropped below the right button, shifted
                // 90dp to the left.
                TaskDetailPopup taskDetailPopup = new TaskDetailPopup(this);
                taskDetailPopup.showAsDropDown(mRightBtn, -UIUtils.dip2px(90), 0);
                break;
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void shoucangListener(VarListEntity item, int type) {
    }


    /**
     * Requests the task and the first page of replies, ten at most, for this task and the current
     * user. The anonymous callback captures taskid, which works because the parameter is never
     * reassigned.
     */
    private void getData(String taskid){

        RequestParams params = new RequestParams(AppConfig.Url.TRANSFER_DETAIL_URL);
        params.addBodyParameter("taskid",taskid);
        params.addBodyParameter("userid",SpUtils.getInstance(this).getUserId());
        params.addBodyParameter("pageno","1");
        params.addBodyParameter("pagesize","10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(taskid+"========================"+result);
                Gson mGson = new Gson();
                data=mGson.fromJson(result, TaskDetail.class);
                // result is compared as a string; only "1" fills the header.
                if(data.getResult().equals("1")){
                    x.image().bind(headPhoto_ri,data.getData().getTransfer().getAvatar());
                    nick_tv.setText(data.getData().getTransfer().getNick());
                    pubtime_tv.setText(data.getData().getTransfer().getPubtime());
                    // pubtype 1 shows voice and 2 shows picture; every other value, not just 3,
                    // shows video.
                    int type = data.getData().getTransfer().getPubtype();
                    if(type==1){
                        type_tv.setText(UIUtils.getString(R.string.voice));
                    }else if(type==2){
                        type_tv.setText(UIUtils.getString(R.string.picture));
                    }else{
                        type_tv.setText(UIUtils.getString(R.string.video));
                    }
                    content_tv.setText(data.getData().getTransfer().getContent());
                    totalmoney_tv.setText(data.getData().getTransfer().getTotalmoney()+"");
                    // The per-item price is formatted into the jin_e_mei_tiao string resource.
                    perprice_tv.setText(String.format(UIUtils.getString(R.string.jin_e_mei_tiao),data.getData().getTransfer().getPerprice()));

                    // With reqnum 20 and joinnum 5 the bar fills a quarter, and the remaining
                    // count below shows 15.
                    task_pb.setMax(data.getData().getTransfer().getReqnum());
                    task_pb.setProgress(data.getData().getTransfer().getJoinnum());
                    cyrs_tv.setText(data.getData().getTransfer().getJoinnum()+"");
                    cdzs_tv.setText(data.getData().getTransfer().getReqnum()+"");
                    sy_tv.setText(data.getData().getTransfer().getReqnum()-data.getData().getTransfer().getJoinnum()+"");
                    // The same JSON is parsed again into TaskDetailResult. Its transfer entity is
                    // what report and share later pass on, and the whole entity goes to the reply
                    // adapter.
                    TaskDetailEntity entity = mGson.fromJson(result, TaskDetailResult.class).data;
                    transfer = entity.transfer;
                    taskDetailReplyAdapter.setData(entity);

                }else {
                    // A non-"1" result is only logged, so the header keeps its layout defaults and
                    // transfer stays null.
                    LogUtils.d("============="+data.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=========onError=========");

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, closing the dialog that initData
                // opened.
                if (dialogProgress.isShowing()){
                    dialogProgress.dismiss();
                }
            }
        });
    }

    private void del_join(String userid, String Id, String taskid, String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("Id", Id);
        params.addBodyParameter("taskid", taskid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AddStoreBean bean = new Gson().fromJson(result, AddStoreBean.class);

                Toast.makeText(TaskDetailActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 加入收藏
     */
    private void add_store(String userid, String storeid, String type, String url) {
        // Posts the user id, the item id and its type to url. On success it toasts the server's
        // msg; on a network error it toasts a fixed failure message.
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid",userid);
        params.addBodyParameter("storeid",storeid);
        params.addBodyParameter("type",type);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AddStoreBean bean = new Gson().fromJson(result, AddStoreBean.class);

                Toast.makeText(TaskDetailActivity.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(TaskDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });

   }

    @Override
    public void taskListener(int position) {
        // Position 1 adds the task to favourites and position 2 opens the report screen; any other
        // position is ignored.
        switch (position) {
            case 1:
                //收藏
                add_store(SpUtils.getInstance(this).getUserId(), getIntent().getStringExtra("taskid"), "4", AppConfig.Url.ADD_STORE);
                break;
            case 2:
                //举报
                if (transfer != null) {
                    Intent intent = new Intent(this, ReportActivity.class);
                    // The report screen receives the task id, tasktype "1" and the id of the user
                    // who posted the task.
                    intent.putExtra("task_id", transfer.Id);
                    intent.putExtra("tasktype", "1");
                    intent.putExtra("userid", transfer.userid);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void showShareListener() {
        if (transfer != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            Bundle b = new Bundle();
            // Sends transfer under the key "transfer", the key ShareActivity.initData reads it
            // back from to fill its card and task id.
            b.putSerializable("transfer", transfer);
            intent.putExtras(b);
            startActivity(intent);
        }
    }
}
