/*
 * Two callbacks for a code request: one receives the returned message and one the failure message.
 */
package com.cyvivia.view;

/**
 * 获取验证码View
 */
public interface IGetVcodeView {

    void returnVCode(String msg);

    void getVCodeFailure(String msg);
}
