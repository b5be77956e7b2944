/*
 * Contract for registering an account with phone, password, code, region and sex.
 */
package com.cyvivia.model;

import com.cyvivia.listener.OnRegistListener;

/**
 * 注册
 */
public interface IRegistModel {
    void regist(String phone, String password, String yzm, String regionid, String sex, OnRegistListener onRegistListener);
}
