/*
 * Contract for logging in by phone and password or by a third-party identity, with results
 * reported through OnLoginListener.
 */
package com.cyvivia.model;

import com.cyvivia.listener.OnLoginListener;

/**
 * 访问服务器的业务
 */
public interface ILoginModel {
    void login(String name, String password, OnLoginListener loginListener);

    void openIdLogin(String ttype, String tuid, String avatar, String nick, String sex, OnLoginListener loginListener);
}
