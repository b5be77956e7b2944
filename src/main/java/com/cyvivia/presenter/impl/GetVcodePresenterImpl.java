/*
 * Connects a verification-code view to its model: getVcode passes the request to GetVcodeModelImpl
 * with this presenter as the callback, and the two callbacks forward the result or the error
 * message to the view. The model is created in the constructor, and each presenter owns its own
 * instance.
 */
package com.cyvivia.presenter.impl;

import com.cyvivia.listener.OnGetVcodeListener;
import com.cyvivia.model.impl.GetVcodeModelImpl;
import com.cyvivia.presenter.IGetVcodePresenter;
import com.cyvivia.view.IGetVcodeView;

/**
 * 获取验证码
 */
public class GetVcodePresenterImpl implements IGetVcodePresenter, OnGetVcodeListener {
    private IGetVcodeView mGetVcodeView;
    private GetVcodeModelImpl mGetVcodeModel;

    public GetVcodePresenterImpl(IGetVcodeView view) {
        this.mGetVcodeView = view;
        this.mGetVcodeModel = new GetVcodeModelImpl();
    }

    @Override
    public void getVcode(String phone, String type) {
        // Passing this makes the success and failure methods below receive the model's answer.
        mGetVcodeModel.getVcode(phone, type, this);
    }

    @Override
    public void onGetVCodeSuccess(String result) {
        mGetVcodeView.returnVCode(result);
    }

    @Override
    public void onGetVCodeFailure(String errorMsg) {
        mGetVcodeView.getVCodeFailure(errorMsg);
    }
}
