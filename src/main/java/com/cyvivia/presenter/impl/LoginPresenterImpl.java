/*
 * Validates login input, drives the loading indicator, and relays LoginModelImpl's outcome to
 * ILoginView. Password login stops at the first failing check with a toast; only valid input
 * reaches the model. Third-party login skips validation, and a first-time registration result is
 * sent to the view's sex-choice screen.
 */
package com.cyvivia.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivia.R;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.listener.OnLoginListener;
import com.cyvivia.model.impl.LoginModelImpl;
import com.cyvivia.presenter.ILoginPresenter;
import com.cyvivia.utils.StringUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.view.ILoginView;

public class LoginPresenterImpl implements ILoginPresenter, OnLoginListener {
    private ILoginView mLoginView;
    private Context mContext;
    private LoginModelImpl mLoginModel;

    public LoginPresenterImpl(Context ctx, ILoginView view) {
        this.mLoginView = view;
        this.mContext = ctx;
        this.mLoginModel = new LoginModelImpl();
    }

    @Override
    public void login(String username, String password) {
        // Checks run in order: empty phone, phone format, empty password, then length. For
        // example, "12345" fails the length check and shows pwd_length_hint, while any length from
        // 6 to 20 passes.
        if (TextUtils.isEmpty(username)) {
            UIUtils.ToastMessage(mContext, R.string.phone_is_null);
        } else if (!StringUtils.isMobileNO(username)) {
            UIUtils.ToastMessage(mContext, R.string.not_phone_format);
        } else if (TextUtils.isEmpty(password)) {
            UIUtils.ToastMessage(mContext, R.string.pwd_is_null);
        } else if (password.length() < 6 || password.length() > 20) {
            UIUtils.ToastMessage(mContext, R.string.pwd_length_hint);
        } else {
            // Loading appears only once input is valid, so failed validation never shows the
            // indicator.
            mLoginView.showLoading();
            mLoginModel.login(username, password, this);
        }
    }
    @Override
    public void openIdLogin(String ttype, String tuid, String avatar_url, String nickname, String sex) {
        // No local checks here; the third-party fields go straight to the model.
        mLoginView.showLoading();
        mLoginModel.openIdLogin(ttype,tuid,avatar_url,nickname,sex,this);
    }

    @Override
    public void onSuccess() {
        mLoginView.hideLoading();
        mLoginView.loginSuccess();
    }

    @Override
    public void onError(String errorMsg) {
        // Only forwards the message; hideLoading is not called on this path.
        mLoginView.showError(errorMsg);
    }

    @Override
    public void isFirstReg(UserInfoEntity data) {
        // Sent instead of onSuccess, when the model reports a first registration, so the view can
        // ask for sex with the returned user data.
        mLoginView.showChooseSex(data);
    }
}
