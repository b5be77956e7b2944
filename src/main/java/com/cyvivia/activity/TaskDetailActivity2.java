/*
 * Shows one task's details: a header with the publisher, amounts and join progress, and below it a
 * paged list of replies fetched through TaskDetailController. initData reads the task id and
 * requests page 1. The controller answers through returnTaskDetailData or onFailure, and these
 * adjust pageno and fill the header and mlist. Pulling up at the list end asks for the next page.
 * Reply actions arrive from the reply popup through shoucangListener, pinning arrives as a
 * SetTopEvent while the screen is started, and the toolbar menu popups call taskListener or
 * taskListener2.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.cyvivia.controller.TaskDetailController;
import com.cyvivia.domain.AddStoreBean;
import com.cyvivia.entities.TaskDetailEntity;
import com.cyvivia.entities.TransferEntity;
import com.cyvivia.entities.VarListEntity;
import com.cyvivia.event.SetTopEvent;
import com.cyvivia.fragment.TaskListFragment;
import com.cyvivia.popup.TaskDetailPopup;
import com.cyvivia.popup.TaskDetailPopup2;
import com.cyvivia.popup.TaskDetailReplyPopup;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.RoundImage;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_task_detail)
public class TaskDetailActivity2 extends BaseActivity implements View.OnClickListener, PullToRefreshBase
        .OnRefreshListener, TaskDetailController.ITaskDetailView, TaskDetailPopup2.OnTaskListener2, TaskDetailPopup
        .OnTaskListener, TaskDetailReplyPopup.OnShouCangListener {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mReturnBtn;
    @ViewInject(R.id.toolbar_right_tv)
    private TextView mRightBtn;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;

    /**
     * Holds the inflated task header as its first row, followed by the reply rows from
     * taskDetailReplyAdapter.
     */
    @ViewInject(R.id.task_detail_list_view)
    private PullToRefreshListView mListView;   //底部列表


    //头部
    private RoundImage headPhoto_ri;
    private TextView nick_tv;
    private TextView pubtime_tv;
    private TextView type_tv;
    private TextView content_tv;
    private TextView totalmoney_tv;
    private TextView perprice_tv;
    /**
     * cyrs_tv, cdzs_tv and sy_tv show joinnum, reqnum and reqnum minus joinnum, all filled in
     * returnTaskDetailData.
     */
    private TextView cyrs_tv;
    private TextView cdzs_tv;
    private TextView sy_tv;
    private ProgressBar task_pb;

    private TaskDetailController taskDetailController;
    private String taskId;
    private String myjoin;
    private TaskDetailReplyAdapter taskDetailReplyAdapter;

    /**
     * One-based page of replies to request; it is raised before each load-more and lowered again
     * if that load fails.
     */
    private int pageno = 1;
    /**
     * Comes from the "TYPE" extra and defaults to 2. It is passed to the adapter and also decides
     * which toolbar popup opens.
     */
    private int type = 1;
    /**
     * Stays null until the first page arrives, and onRefresh relies on that to retry page 1
     * instead of advancing.
     */
    private List<VarListEntity> mlist;
    private TransferEntity transfer;
    /**
     * Static, so every instance shares it; each successful response overwrites it with the task's
     * publisher id.
     */
    public static String fabuUserId;
    /**
     * The reply most recently acted on through shoucangListener; updateData removes exactly this
     * entry.
     */
    private VarListEntity deleteItem;

    @Override
    protected void setLayoutPadding() {
        // Pushes the content down by the status bar height so the toolbar sits below the status
        // bar.
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mRightBtn.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(R.mipmap.renwu1);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mRightBtn.setCompoundDrawables(drawable, null, null, null);
        mRightBtn.setCompoundDrawablePadding(UIUtils.dip2px(5));
        mRightBtn.setOnClickListener(this);
        mReturnBtn.setOnClickListener(this);
        mTitle.setText(R.string.task_detail);
        initRefreshListView();
        // Read before the adapter is built because the adapter takes the type in its constructor.
        type = getIntent().getIntExtra("TYPE", 2);
        taskDetailReplyAdapter = new TaskDetailReplyAdapter(this,type);
        mListView.setAdapter(taskDetailReplyAdapter);
    }

    /**
     * 功能：初始化下拉刷新头
     */
    private void initRefreshListView() {
        // Inflated without a parent; it is attached below through addHeaderView.
        View headView = View.inflate(this, R.layout.head_view_task_detail, null);
        headPhoto_ri = (RoundImage) headView.findViewById(R.id.task_detal_head_photo_ri);
        nick_tv = (TextView) headView.findViewById(R.id.task_detal_nick_tv);
        pubtime_tv = (TextView) headView.findViewById(R.id.task_detal_pubtime_tv);
        type_tv = (TextView) headView.findViewById(R.id.task_detal_type_tv);
        content_tv = (TextView) headView.findViewById(R.id.task_detal_content_tv);
        totalmoney_tv = (TextView) headView.findViewById(R.id.task_detal_totalmoney_tv);
        perprice_tv = (TextView) headView.findViewById(R.id.task_detal_perprice_tv);
        cyrs_tv = (TextView) headView.findViewById(R.id.item_cyrs_tv);
        cdzs_tv = (TextView) headView.findViewById(R.id.item_cdzs_tv);
        sy_tv = (TextView) headView.findViewById(R.id.item_sy_tv);
        task_pb = (ProgressBar) headView.findViewById(R.id.item_task_pb);
        ListView headListView = mListView.getRefreshableView();
        // The header is added before setAdapter in initView, which older ListView versions
        // require.
        headListView.addHeaderView(headView);
        //头部添加完后添加底部向上滑动的头
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The flags (false, true) select only the end loading layout, the only one used in
        // PULL_FROM_END mode.
        ILoadingLayout loadingLayoutProxy_up = mListView.getLoadingLayoutProxy(false, true);
        loadingLayoutProxy_up.setPullLabel("加载更多...");// 刚下拉时，显示的提示
        loadingLayoutProxy_up.setRefreshingLabel("正在载入...");// 刷新时
        loadingLayoutProxy_up.setReleaseLabel("松开加载...");// 下来达到一定距离时，显示的提示
        mListView.setOnRefreshListener(this);// 设置监听
    }

    @Override
    protected void initData() {
        taskDetailController = new TaskDetailController(this, this);
        taskId = getIntent().getStringExtra("task_id");
        myjoin = getIntent().getStringExtra("myjoin");
        // With no task id nothing is requested, so mlist stays null and the header keeps its
        // layout defaults.
        if (!TextUtils.isEmpty(taskId)) {
            loadTaskDetailData(taskId, myjoin);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (taskDetailReplyAdapter != null) {
            // Stops any reply audio that is playing so it does not continue after the screen
            // leaves the foreground.
            taskDetailReplyAdapter.stopMediaPlayer();
        }
    }

    /**
     * Removes deleteItem from the loaded replies and redraws the list; del_join calls it only
     * after the server reports success.
     */
    public void updateData(){
        mlist.remove(deleteItem);
        taskDetailReplyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so SetTopEvent reaches onEvent only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 功能：加载数据
     */
    private void loadTaskDetailData(String taskId, String myjoin) {
        //在这里弹出对话框
        dialogProgress.setMessage("加载中...");
        // This dialog is dismissed in returnTaskDetailData or onFailure; pull-to-load requests in
        // onRefresh do not show it.
        dialogProgress.show();
        String userId = SpUtils.getInstance(this).getUserId();
        // Requests ten replies per page.
        taskDetailController.loadTaskDetailData(taskId, userId, myjoin, pageno, 10);
    }

    @Override
    public void onClick(View v) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.toolbar_right_tv:
                // The reduced popup opens only when the task list's current tab is 0 and the
                // screen type is not 1; every other case opens TaskDetailPopup.
                if (TaskListFragment.mCurrentPosition == 0 && type != 1) {
                    TaskDetailPopup2 taskDetailPopup = new TaskDetailPopup2(this);
                    // The negative x offset of 90dp moves the dropdown left so it lines up under
                    // the right-hand toolbar button.
                    taskDetailPopup.showAsDropDown(mRightBtn, -UIUtils.dip2px(90), 0);
                } else {
                    TaskDetailPopup taskDetailPopup = new TaskDetailPopup(this);
                    taskDetailPopup.showAsDropDown(mRightBtn, -UIUtils.dip2px(90), 0);
                }
                break;
        }
    }

    @Override
    public void shoucangListener(VarListEntity item, int type) {
        // Stored for every action type, but only the delete path reads it back.
        deleteItem = item;
        if (type == 1) {
            // Type 1 bookmarks the reply, using the reply's own pubtype as the store type.
            add_store(SpUtils.getInstance(this).getUserId(), item.getId(), item.getPubtype() + "", AppConfig.Url.ADD_STORE);
        } else if (type == 2) {
            del_join(SpUtils.getInstance(this).getUserId(), item.getId(), item.getTaskid(), AppConfig.Url.DEL_JOIN);
        }else{
            // Any type other than 1 or 2 opens the report screen for the reply, with tasktype "2".
            // Whole-task reports use "1".
            Intent intent = new Intent(this, ReportActivity.class);
            intent.putExtra("task_id", item.Id);
            intent.putExtra("tasktype", "2");
            intent.putExtra("userid", item.userid);
            startActivity(intent);
        }
    }

    /**
     * Example: page 1 loaded, so mlist is set and the pull asks for page 2. If page 1 had failed,
     * mlist is null and the pull asks for page 1 again.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        //根据人员id 以及任务id 获得任务详情的信息
        if (mlist != null) {//第一页还没有加载成功时重新加载第一页
            pageno++;
        }
        taskDetailController.loadTaskDetailData(taskId, SpUtils.getInstance(this).getUserId(), myjoin, pageno, 10);
    }

    /**
     * 功能：从服务器返回值
     *
     * @param data 数据
     */
    @Override
    public void returnTaskDetailData(TaskDetailEntity data) {
        //加载完成后关闭对话框
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();

        }
        // The header data is refreshed on every page response, so later pages also overwrite the
        // header fields.
        transfer = data.transfer;
        fabuUserId = data.transfer.userid;
        // Later pages are appended to mlist, while page 1 replaces it with the response list
        // itself.
        if (pageno != 1) {
            mlist.addAll(data.varList);
        } else {//显示
            mlist = data.varList;
        }
        //根据类型显示对应的样式
        x.image().bind(headPhoto_ri, transfer.avatar);
        // An empty nick leaves the previous or default text in place.
        if (!TextUtils.isEmpty(transfer.nick)) {
            nick_tv.setText(transfer.nick);
        }
        pubtime_tv.setText(transfer.pubtime);
        totalmoney_tv.setText(transfer.totalmoney + "");
        perprice_tv.setText(String.format(UIUtils.getString(R.string.jin_e_mei_tiao), transfer.perprice));
        content_tv.setText(transfer.content);
        cyrs_tv.setText(transfer.joinnum + "");
        cdzs_tv.setText(transfer.reqnum + "");
        // Example: reqnum 10 and joinnum 3 show 7 remaining, and the bar below has max 10 and
        // progress 3.
        sy_tv.setText((transfer.reqnum - transfer.joinnum) + "");
        task_pb.setMax(transfer.reqnum);
        task_pb.setProgress(transfer.joinnum);
        // Any pubtype other than 1, 2 or 3 leaves type_tv unchanged.
        switch (transfer.pubtype) {
            case 1://语音
                type_tv.setText(R.string.voice);
                break;
            case 2://图片
                type_tv.setText(R.string.picture);
                break;
            case 3://视频
                type_tv.setText(R.string.video);
                break;
        }
        // Only page 1 passes the whole response to the adapter; later pages only extend mlist
        // here.
        if (pageno == 1) {
            taskDetailReplyAdapter.setData(data);
        }
        // Ends the pull-to-load animation whether or not new rows arrived.
        mListView.onRefreshComplete();//关闭刷新
    }

    @Override
    public void onFailure(String failureMsg) {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        // Example: a failed load of page 3 sets pageno back to 2, so the next pull retries page 3.
        // A failed page 1 stays at 1.
        if (pageno != 1) {//加载下一页失败，页码退回
            pageno--;
        }
        mListView.onRefreshComplete();
        UIUtils.ToastMessage(this, failureMsg);
    }

    @Override
    public void commitToServerFail(String msg) {

    }

    @Override
    public void commitToServerSuccess(int fileType) {

    }

    /**
     * EventBus calls this for each posted SetTopEvent while the activity is registered.
     */
    public void onEvent(SetTopEvent event) {
        setTop(event.postiton);
    }

    private void setTop(final int postiton) {
        RequestParams params = new RequestParams(AppConfig.Url.TOPREPLY);
        // The position indexes mlist directly, so mlist must be loaded and hold that index.
        params.addBodyParameter("replyid", mlist.get(postiton).getId());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                LogUtils.d("========onSuccess=========" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a result field equal to "1" counts as success; any other value shows
                    // the failure toast.
                    if (object.optString("result").equals("1")) {
                        // Example: mlist [A,B,C] with position 2 leaves mlist as [A,B] and builds
                        // toppedList [C,A,B], which the adapter then receives.
                        List<VarListEntity> toppedList = new ArrayList<VarListEntity>();
                        VarListEntity entity = mlist.get(postiton);
                        mlist.remove(postiton);
                        toppedList.add(0, entity);
                        LogUtils.d(entity.getNick() + "===========" + mlist.size());
                        toppedList.addAll(mlist);
                        UIUtils.ToastMessage(TaskDetailActivity2.this, "置顶成功！");
                        taskDetailReplyAdapter.addItem(toppedList);
                        taskDetailReplyAdapter.notifyDataSetChanged();
                    } else {
                        UIUtils.ToastMessage(TaskDetailActivity2.this, "置顶失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=======onError========" + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //添加到收藏夹
    private void add_store(String userid, String storeid, String type, String url) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("storeid", storeid);
        params.addBodyParameter("type", type);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Any response that parses is treated as handled, and the server's own message is
                // shown whether or not it reports success.
                AddStoreBean bean = new Gson().fromJson(result, AddStoreBean.class);
                Toast.makeText(TaskDetailActivity2.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or server errors show a fixed failure message; nothing is retried.
                Toast.makeText(TaskDetailActivity2.this, "收藏失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void del_join(String userid, String Id,String taskid, String url) {
        final VarListEntity item = deleteItem;//应答到来前 deleteItem 可能已换成别的回复
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("Id", Id);
        params.addBodyParameter("taskid", taskid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AddStoreBean bean = new Gson().fromJson(result, AddStoreBean.class);
                // The reply is removed locally only when the server result is "1"; the server
                // message is shown in either case.
                if("1".equals(bean.getResult())){
                    // updateData removes whatever deleteItem holds, so it is set back to the reply
                    // this request was made for.
                    deleteItem = item;
                    updateData();
                }
                Toast.makeText(TaskDetailActivity2.this, bean.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(TaskDetailActivity2.this, "删除失败", Toast.LENGTH_SHORT).show();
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
     * Handles the TaskDetailPopup2 menu: 1 bookmarks the whole task with store type "4", 2 reports
     * the task.
     */
    @Override
    public void taskListener2(int position) {
        switch (position) {
            case 1:
                //收藏
                add_store(SpUtils.getInstance(this).getUserId(), taskId, "4", AppConfig.Url.ADD_STORE);
                break;
            case 2:
                //举报
                if (transfer != null) {
                    Intent intent = new Intent(this, ReportActivity.class);
                    intent.putExtra("task_id", transfer.Id);
                    intent.putExtra("tasktype", "1");
                    intent.putExtra("userid", transfer.userid);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void showShareListener2() {
        if (transfer != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            Bundle b = new Bundle();
            // Hands the whole loaded task to ShareActivity as a Serializable extra.
            b.putSerializable("transfer", transfer);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    /**
     * Handles the TaskDetailPopup menu with the same two actions and codes as taskListener2.
     */
    @Override
    public void taskListener(int position) {
        switch (position) {
            case 1:
                //收藏
                add_store(SpUtils.getInstance(this).getUserId(), taskId, "4", AppConfig.Url.ADD_STORE);
                break;
            case 2:
                //举报
                if (transfer != null) {
                    Intent intent = new Intent(this, ReportActivity.class);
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
            b.putSerializable("transfer", transfer);
            intent.putExtras(b);
            startActivity(intent);
        }
    }
}
