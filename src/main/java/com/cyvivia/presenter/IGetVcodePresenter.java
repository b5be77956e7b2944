/*
 * Contract for requesting a verification code for a phone number.
 */
package com.cyvivia.presenter;

public interface IGetVcodePresenter {
    /**获取验证码*/
    void getVcode(String phone,String type);
}
