/*
 * Contract for password login and third-party account login.
 */
package com.cyvivia.presenter;

public interface ILoginPresenter {
    /**登录*/
    void login(String username, String password);
    /**第三方登录*/
    void openIdLogin(String ttype, String tuid,String avatar_url,String nickname,String sex);
}
