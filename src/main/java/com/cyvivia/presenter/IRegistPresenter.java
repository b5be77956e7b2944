/*
 * Contract for registering a new account from form input.
 */
package com.cyvivia.presenter;

public interface IRegistPresenter {
    /**注册*/
    void regist(String phone,String password,String pwd_confirm,String code,String regionid,String sex);
}
