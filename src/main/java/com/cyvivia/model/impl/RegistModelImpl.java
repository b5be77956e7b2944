/*
 * Submits a registration form and reports the outcome through OnRegistListener. The reply is
 * parsed as a LoginResult. Result 1 passes the registered phone from the returned data to
 * registSuccess. Anything else goes to onError with the server text, and a transport error goes to
 * onError with a fixed localized string.
 */
package com.cyvivia.model.impl;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.entities.LoginResult;
import com.cyvivia.listener.OnRegistListener;
import com.cyvivia.model.IRegistModel;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册Modle实现
 */
public class RegistModelImpl implements IRegistModel {

    private Gson gson;

    public RegistModelImpl() {
        gson = new Gson();
    }

    @Override
    public void regist(String phoneNum, String password, String yzm, String address, String gender, final OnRegistListener onRegistListener) {
        RequestParams params = new RequestParams(AppConfig.Url.REGIST_URL);
        params.addBodyParameter("phone", phoneNum);
        params.addBodyParameter("password", password);
        params.addBodyParameter("code", yzm);
        params.addBodyParameter("sex", gender);
        params.addBodyParameter("regionid", address);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                LoginResult loginResult = gson.fromJson(result, LoginResult.class);
                if (loginResult.result == 1) {
                    // Success requires data to be present in the reply, because its phone field is
                    // read directly.
                    onRegistListener.registSuccess(loginResult.data.phone);
                } else {
                    onRegistListener.onError(loginResult.msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // No server text exists on a transport error, so the regist_fail resource string
                // is reported instead.
                onRegistListener.onError(UIUtils.getString(R.string.regist_fail));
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
