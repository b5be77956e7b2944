/*
 * Callbacks the login flow drives on its screen: loading on and off, success, showChooseSex with
 * the user entity, and errors.
 */
package com.cyvivia.view;

import com.cyvivia.entities.UserInfoEntity;

/**
 * 登录页面View
 */
public interface ILoginView {

    void showLoading();

    void hideLoading();

    void loginSuccess();

    void showChooseSex(UserInfoEntity entity);

    void showError(String msg);
}
