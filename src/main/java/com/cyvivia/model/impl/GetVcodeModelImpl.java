/*
 * Posts a phone number and a type to the verification code URL and turns the reply into a
 * callback. The reply body is parsed with Gson into a common result object. A result of 1 counts
 * as success; any other value, or a transport error, reaches the failure callback.
 */
package com.cyvivia.model.impl;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.entities.CommEntities;
import com.cyvivia.listener.OnGetVcodeListener;
import com.cyvivia.model.IGetVcodeModel;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 获取验证码
 */
public class GetVcodeModelImpl implements IGetVcodeModel {


    /**
     * One Gson instance per model, reused for every reply.
     */
    private Gson gson;

    public GetVcodeModelImpl() {
        gson = new Gson();
    }

    public void getVcode(String phone, String type, final OnGetVcodeListener onGetVcodeListener) {
        RequestParams params = new RequestParams(AppConfig.Url.REGMSG_URL);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("type", type);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("请求验证码结果: " + result);
                CommEntities commEntities = gson.fromJson(result, CommEntities.class);
                // Only a result code of exactly 1 is success; the server's msg text is handed on
                // in both branches.
                if (commEntities.result == 1) {
                    onGetVcodeListener.onGetVCodeSuccess(commEntities.msg);
                } else {
                    onGetVcodeListener.onGetVCodeFailure(commEntities.msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors carry no server message, so a fixed localized string is sent
                // instead and the exception itself is dropped.
                onGetVcodeListener.onGetVCodeFailure(UIUtils.getString(R.string.get_vcode_fail));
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
