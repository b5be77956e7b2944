/*
 * Validates the registration form and sends valid input to RegistModelImpl, relaying the outcome
 * to IRegistView. Validation shows a toast for the first failing field and stops there. The
 * loading indicator is shown before the request and hidden only in registSuccess, which also hands
 * the view the registered phone number.
 */
package com.cyvivia.presenter.impl;

import android.content.Context;
import android.text.TextUtils;

import com.cyvivia.R;
import com.cyvivia.listener.OnRegistListener;
import com.cyvivia.model.impl.RegistModelImpl;
import com.cyvivia.presenter.IRegistPresenter;
import com.cyvivia.utils.StringUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.view.IRegistView;

/**
 * Description: 注册
 */
public class RegistPresenterImpl implements IRegistPresenter, OnRegistListener {
    private IRegistView mRegistView;
    private Context mContext;
    private final RegistModelImpl registModel;

    public RegistPresenterImpl(Context ctx, IRegistView view) {
        this.mRegistView = view;
        this.mContext = ctx;
        this.registModel = new RegistModelImpl();
    }

    @Override
    public void regist(String phone, String password, String pwd_confirm, String code, String regionid, String sex) {
        // Order: empty phone, phone format, empty code, empty password, empty confirmation,
        // mismatch, then length. For example, "abc12" typed twice passes the match check but fails
        // length with pwd_length_hint.
        if (TextUtils.isEmpty(phone)) {
            UIUtils.ToastMessage(mContext, R.string.phone_is_null);
        } else if (!StringUtils.isMobileNO(phone)) {
            UIUtils.ToastMessage(mContext, R.string.not_phone_format);
        } else if (TextUtils.isEmpty(code)) {
            UIUtils.ToastMessage(mContext, R.string.vcode_is_null);
        } else if (TextUtils.isEmpty(password)) {
            UIUtils.ToastMessage(mContext, R.string.pwd_is_null);
        } else if (TextUtils.isEmpty(pwd_confirm)) {
            UIUtils.ToastMessage(mContext, R.string.confim_pwd_is_null);
        } else if (!password.equals(pwd_confirm)) {
            UIUtils.ToastMessage(mContext, R.string.entered_passwords_differ);
        } else if (password.length() < 6 || password.length() > 20) {
            UIUtils.ToastMessage(mContext, R.string.pwd_length_hint);
        } else {
            mRegistView.showLoading();
            // pwd_confirm is only used for the match check above and is not sent to the model.
            registModel.regist(phone, password, code, regionid, sex,this);
        }
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String errorMsg) {
        // Passes the message to the view without hiding the loading indicator.
        mRegistView.showError(errorMsg);
    }

    @Override
    public void registSuccess(String phone) {
        // Hides loading first, then reports the phone number the model returned.
        mRegistView.hideLoading();
        mRegistView.registSuccess(phone);
    }
}
