/*
 * Offers two login paths that share one Gson parser and the same reply handling: phone plus
 * password, and a third-party login keyed by type and id with profile fields. Each path posts form
 * fields with xUtils and parses the reply as a LoginResult. On result 1 it saves the returned user
 * data through SpUtils; other codes pass the server message to onError. The third-party path also
 * splits success on the isreg flag, so a caller can treat a first-time account differently.
 */
package com.cyvivia.model.impl;

import com.cyvivia.AppConfig;
import com.cyvivia.entities.LoginResult;
import com.cyvivia.listener.OnLoginListener;
import com.cyvivia.model.ILoginModel;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登陆
 */
public class LoginModelImpl implements ILoginModel {

    private final Gson gson;

    public LoginModelImpl() {
        gson = new Gson();
    }

    @Override
    public void login(String phone, String password, final OnLoginListener loginListener) {
        RequestParams params = new RequestParams(AppConfig.Url.LOGIN_URL);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("password", password);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("登陆返回的结果:" + result);
                LoginResult loginResult = gson.fromJson(result, LoginResult.class);
                if (loginResult.result == 1) {//登陆成功
                    // The listener hears onSuccess before saveUserInfo runs for this reply, so
                    // code inside onSuccess runs before this login's data is stored.
                    loginListener.onSuccess();
                    SpUtils.getInstance(UIUtils.getContext()).saveUserInfo(loginResult.data);
                } else {
                    loginListener.onError(loginResult.msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure is reported with the same fixed wrong-credentials text,
                // not a message taken from the exception.
                loginListener.onError("账号或密码错误");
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
    public void openIdLogin(String ttype, String tuid, String avatar, String nick, String sex, final OnLoginListener loginListener) {
        RequestParams params = new RequestParams(AppConfig.Url.THD_LOGIN_URL);
        params.addBodyParameter("ttype", ttype);
        params.addBodyParameter("tuid", tuid);
        params.addBodyParameter("avatar", avatar);
        params.addBodyParameter("nick", nick);
        params.addBodyParameter("sex", sex);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("登陆返回的结果:" + result);

                LoginResult loginResult = gson.fromJson(result, LoginResult.class);
                if (loginResult.result == 1) {//登陆成功
                    // An isreg of 0 sends the parsed data to isFirstReg instead of onSuccess; any
                    // other value is treated as a normal login.
                    if (loginResult.data.isreg == 0) {
                        loginListener.isFirstReg(loginResult.data);
                    } else {
                        loginListener.onSuccess();
                    }
                    // User info is saved in both branches, after the listener call.
                    SpUtils.getInstance(UIUtils.getContext()).saveUserInfo(loginResult.data);
                } else {
                    loginListener.onError(loginResult.msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loginListener.onError("登陆失败");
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
