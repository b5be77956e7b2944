/*
 * Contract for requesting a verification code for a phone number, with the reply delivered to a
 * listener.
 */
package com.cyvivia.model;

import com.cyvivia.listener.OnGetVcodeListener;

/**
 * 获取验证码
 */
public interface IGetVcodeModel {
    void getVcode(String phone, String type, OnGetVcodeListener onGetVcodeListener);
}
