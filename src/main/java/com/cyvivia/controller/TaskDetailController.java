/*
 * Talks to the server for one task's detail screen: it loads the detail with a page of replies,
 * uploads a local file, and submits participation. Each call posts form fields through xUtils and
 * reports back asynchronously. Loading and submitting report through the ITaskDetailView
 * callbacks, while the upload reports progress, success and failure as Handler messages. The
 * upload's success message carries a file address and file type, the same values commitToServer
 * takes. Gson parses the load and submit replies; the upload reply is read as raw JSON.
 */
package com.cyvivia.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvivia.AppConfig;
import com.cyvivia.entities.CommitToServerResult;
import com.cyvivia.entities.TaskDetailEntity;
import com.cyvivia.entities.TaskDetailResult;
import com.cyvivia.utils.LogUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 任务详情——加载详情、上传文件、提交参与
 */
public class TaskDetailController {

    /**
     * Receives every outcome of loadTaskDetailData and commitToServer.
     */
    private ITaskDetailView taskDetailView;
    /**
     * One Gson instance shared by both parsing callbacks.
     */
    private Gson gson;

    /**
     * The context is not kept.
     */
    public TaskDetailController(Context context, ITaskDetailView taskDetailView) {
        this.taskDetailView = taskDetailView;
        gson = new Gson();
    }

    /**
     * 加载任务详情及回复列表
     */
    public void loadTaskDetailData(String taskId, String userId, String myjoin, int pageno, int pagesize) {
        RequestParams params = new RequestParams(AppConfig.Url.TRANSFER_DETAIL_URL);
        params.addBodyParameter("taskid", taskId);
        params.addBodyParameter("userid", userId);
        // A null myjoin is sent as an empty string, so the field is always present.
        params.addBodyParameter("myjoin", myjoin == null ? "" : myjoin);
        // Numbers go out as decimal strings; for example, pageno 2 becomes "2".
        params.addBodyParameter("pageno", pageno + "");
        params.addBodyParameter("pagesize", pagesize + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("--->任务详情--数据:" + result);
                // Stays null when parsing throws, which sends the flow to the failure branch
                // below.
                TaskDetailResult detailResult = null;
                try {
                    detailResult = gson.fromJson(result, TaskDetailResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Success needs result code 1 and non-null data. Anything else reports the
                // server's msg, which may itself be null, or "加载失败" when the reply could not be
                // parsed.
                if (detailResult != null && detailResult.result == 1 && detailResult.data != null) {
                    taskDetailView.returnTaskDetailData(detailResult.data);
                } else {
                    taskDetailView.onFailure(detailResult != null ? detailResult.msg : "加载失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("--->请求失败");
                // Network and server errors get the same fixed text as an unparseable reply.
                taskDetailView.onFailure("加载失败");
            }

            // Cancellation and completion do nothing, so a cancelled load never reaches the view.
            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 上传本地文件，进度/结果通过 handler 返回：
     * 0xf1 进度(arg1 百分比)，0xf2 成功(arg1 文件类型，obj 文件地址)，0xf3 失败
     *
     * @param objectKey 文件名，形如 "/xxx.jpg"
     * @param fileType  0 图片, 1 语音, 2 视频
     */
    public void asyncPutObjectFromLocalFile(String objectKey, String localPath, final int fileType, final Handler handler) {
        String name = objectKey;
        // Strips only one leading slash; for example, "/abc.jpg" becomes "abc.jpg". A null key
        // stays null.
        if (name != null && name.startsWith("/")) {
            name = name.substring(1);
        }
        RequestParams params = new RequestParams(AppConfig.Url.UPLOAD);
        // Multipart encoding is needed to send the file part next to the plain form fields.
        params.setMultipart(true);
        params.addBodyParameter("name", name);
        params.addBodyParameter("type", String.valueOf(fileType));
        params.addBodyParameter("file", new File(localPath));
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // 第三个参数为 true 时是在读取响应，此处只报上传进度
                if (!isDownloading && total > 0) {
                    Message msg = handler.obtainMessage(0xf1);
                    // Multiplies before dividing, in long, so small fractions are not lost. For
                    // example, 512000 of 2048000 gives 25.
                    msg.arg1 = (int) (current * 100 / total);
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d("--->上传--返回:" + result);
                // Stays null unless the reply has result 1. A missing data object throws inside
                // the try and leaves it null.
                String url = null;
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optInt("result") == 1) {
                        url = json.getJSONObject("data").optString("url");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An empty string counts as failure, so a missing url (optString returns "") sends
                // 0xf3.
                if (url != null && url.length() > 0) {
                    Message msg = handler.obtainMessage(0xf2);
                    // Echoes the fileType passed in, so the receiver knows which kind of file
                    // finished.
                    msg.arg1 = fileType;
                    msg.obj = url;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(0xf3);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("--->上传失败");
                // Errors send the same 0xf3 as a bad reply. Cancellation sends no message at all.
                handler.sendEmptyMessage(0xf3);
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
     * 提交参与（承包优转）
     *
     * @param fileUrl  上传后的文件地址
     * @param fileType 0 图片, 1 语音, 2 视频
     * @param duration 时长(秒)
     * @param extra    视频缩略图地址，其他为 ""
     */
    public void commitToServer(String userId, String taskId, String fileUrl, final int fileType, int duration, String extra) {
        RequestParams params = new RequestParams(AppConfig.Url.TRANSFER_JOIN_URL);
        params.addBodyParameter("userid", userId);
        params.addBodyParameter("taskid", taskId);
        params.addBodyParameter("attachment", fileUrl);
        params.addBodyParameter("filetype", fileType + "");
        // The duration is sent as a decimal string under the field name "secends".
        params.addBodyParameter("secends", duration + "");
        // A null extra is sent as an empty string.
        params.addBodyParameter("thumb", extra == null ? "" : extra);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("--->承包--返回:" + result);
                CommitToServerResult commitResult = null;
                try {
                    commitResult = gson.fromJson(result, CommitToServerResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only result code 1 counts as success. Unlike the detail load, no data object is
                // required.
                if (commitResult != null && commitResult.result == 1) {
                    // Passes back the fileType captured from the call, not a value from the reply.
                    taskDetailView.commitToServerSuccess(fileType);
                } else {
                    taskDetailView.commitToServerFail(commitResult != null ? commitResult.msg : "提交失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("--->提交失败");
                taskDetailView.commitToServerFail("提交失败");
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
     * loadTaskDetailData reports through returnTaskDetailData or onFailure, and commitToServer
     * through commitToServerSuccess or commitToServerFail. The upload uses a Handler instead of
     * this interface.
     */
    public interface ITaskDetailView {
        void returnTaskDetailData(TaskDetailEntity data);

        void onFailure(String msg);

        void commitToServerFail(String msg);

        void commitToServerSuccess(int fileType);
    }
}
