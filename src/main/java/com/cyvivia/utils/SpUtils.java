/*
 * Stores and reads the logged-in user's profile in one private preferences file. Each getInstance
 * call builds a new wrapper, but all of them open the same named file through the application
 * context, so they see the same data and hold no activity. saveUserInfo writes the fields, three
 * getters read values back with an empty-string default, and clear removes the login keys on
 * logout.
 */
package com.cyvivia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvivia.AppConfig;
import com.cyvivia.entities.UserInfoEntity;

/**
 * 登录用户信息存储(CDI_CONFIG)
 */
public class SpUtils {

    private static final String SP_NAME = "CDI_CONFIG";
    private SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public String getUserId() {
        // Returns an empty string when no user is saved, e.g. after clear.
        return sp.getString(AppConfig.UserInfo.ID, "");
    }

    public String getAvatar() {
        return sp.getString(AppConfig.UserInfo.AVATAR, "");
    }

    public String getUserName() {
        return sp.getString(AppConfig.UserInfo.USER_NAME, "");
    }

    /**
     * 保存登录用户信息
     */
    public void saveUserInfo(UserInfoEntity user) {
        // commit writes synchronously, so the values can be read as soon as it returns. Money and
        // storesum are saved in their string form.
        sp.edit()
                .putString(AppConfig.UserInfo.ID, user.Id)
                .putString(AppConfig.UserInfo.PHONE, user.phone)
                .putString(AppConfig.UserInfo.USER_NAME, user.nick)
                .putString(AppConfig.UserInfo.AVATAR, user.avatar)
                .putInt(AppConfig.UserInfo.SEX, user.sex)
                .putString(AppConfig.UserInfo.MONEY, String.valueOf(user.money))
                .putString(AppConfig.UserInfo.STORESUM, String.valueOf(user.storesum))
                .putInt(AppConfig.UserInfo.ISLOCK, user.islock)
                .commit();
    }

    /**
     * 退出登录:清除用户信息,保留首次安装标记
     */
    public void clear() {
        // Only the listed keys are removed, and any other key in the file survives.
        sp.edit()
                .remove(AppConfig.UserInfo.ID)
                .remove(AppConfig.UserInfo.PHONE)
                .remove(AppConfig.UserInfo.USER_NAME)
                .remove(AppConfig.UserInfo.AVATAR)
                .remove(AppConfig.UserInfo.SEX)
                .remove(AppConfig.UserInfo.MONEY)
                .remove(AppConfig.UserInfo.STORESUM)
                .remove(AppConfig.UserInfo.ISLOCK)
                .remove(AppConfig.UserInfo.PASSWORD)
                .commit();
    }

    public void setFirstInstall(boolean isFirst) {
        sp.edit().putBoolean(AppConfig.IS_FIRST_INSTALL, isFirst).commit();
    }
}
