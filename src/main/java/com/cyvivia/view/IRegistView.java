/*
 * Callbacks for the registration screen: loading on and off, success with the phone number, and
 * errors.
 */
package com.cyvivia.view;

/**
 * 注册页面View
 */
public interface IRegistView {

    void showLoading();

    void hideLoading();

    void registSuccess(String phone);

    void showError(String msg);
}
