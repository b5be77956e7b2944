/*
 * Carries msg and int result, with a UserInfoEntity as data.
 */
package com.cyvivia.entities;

public class LoginResult {

    public String msg;
    public int result;
    public UserInfoEntity data;
}
