/*
 * Loads one page of a user's tasks, either the ones they issued or the ones they joined. It posts
 * form fields through xUtils and parses the reply with Gson. The outcome reaches the ITaskListView
 * as data tagged with the requested querytype, or as a failure message.
 */
package com.cyvivia.controller;

import com.cyvivia.AppConfig;
import com.cyvivia.entities.TransferListEntity;
import com.cyvivia.entities.TransferListResult;
import com.cyvivia.utils.LogUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 任务列表——发出的任务 / 参与的任务
 */
public class TaskListController {

    private ITaskListView taskListView;
    private Gson gson;

    public TaskListController(ITaskListView taskListView) {
        this.taskListView = taskListView;
        gson = new Gson();
    }

    /**
     * @param querytype 1 发出的任务, 2 参与的任务
     */
    public void transferAndOwner(String userId, final int querytype, int pageno, int pagesize) {
        RequestParams params = new RequestParams(AppConfig.Url.TRANSFER_OWNER_URL);
        params.addBodyParameter("userid", userId);
        // Sent as a string and also captured by the callback. That way a view that requests both
        // list types can tell which list each reply belongs to.
        params.addBodyParameter("querytype", querytype + "");
        params.addBodyParameter("pageno", pageno + "");
        params.addBodyParameter("pagesize", pagesize + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("--->任务列表--数据:" + result);
                TransferListResult listResult = null;
                try {
                    // Parse errors are swallowed, and the null result then takes the failure
                    // branch.
                    listResult = gson.fromJson(result, TransferListResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success needs result code 1 and non-null data. Otherwise the view gets the
                // server's msg, or "加载失败" when nothing could be parsed.
                if (listResult != null && listResult.result == 1 && listResult.data != null) {
                    taskListView.returnTaskListData(querytype, listResult.data);
                } else {
                    taskListView.onFailure(listResult != null ? listResult.msg : "加载失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("--->请求失败");
                // Network or server errors use the same fixed text as an unparseable reply.
                taskListView.onFailure("加载失败");
            }

            // A cancelled request reports nothing to the view.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public interface ITaskListView {
        void returnTaskListData(int querytype, TransferListEntity data);

        void onFailure(String msg);
    }
}
