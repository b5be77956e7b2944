/*
 * Fetches one page of transfer list entries by posting filter, sort and paging values, all as
 * strings, to the transfer list URL. The reply is parsed with Gson into TransferListResult. Result
 * 1 hands its data to onSuccess, other codes hand the server msg to onFailure, and transport
 * errors send a fixed load-failed text.
 */
package com.cyvivia.model.impl;

import com.cyvivia.AppConfig;
import com.cyvivia.entities.TransferListResult;
import com.cyvivia.listener.OnTransferListListener;
import com.cyvivia.model.ITransferListModel;
import com.cyvivia.utils.LogUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 去传递——获取数据
 */
public class TransferListModel implements ITransferListModel {

    private Gson gson;

    public TransferListModel() {
        gson = new Gson();
    }

    @Override
    public void getTransferList(String pubtype, String userid, String querytype, String ordertype, String pageno, String pagesize, final OnTransferListListener onTransferListListener) {
        RequestParams params = new RequestParams(AppConfig.Url.TRANSFER_LIST_URL);
        params.addBodyParameter("pubtype", pubtype);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("querytype", querytype);
        params.addBodyParameter("ordertype", ordertype);
        params.addBodyParameter("pageno", pageno);
        params.addBodyParameter("pagesize", pagesize);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("--->去传递--数据:" + result);
                TransferListResult goPassResult = gson.fromJson(result, TransferListResult.class);
                // Only a result of exactly 1 delivers data; for any other code data is not read at
                // all.
                if (goPassResult.result == 1) {
                    onTransferListListener.onSuccess(goPassResult.data);

                } else {
                    onTransferListListener.onFailure(goPassResult.msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The listener is told before the log line, and the exception itself is not passed
                // on.
                onTransferListListener.onFailure("加载失败");
                LogUtils.d("--->请求失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
