/*
 * Keeps the application context in a static field for getContext and initializes xUtils with debug
 * output off when the process starts.
 */
package com.cyvivia;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

/**
 * 全局Application
 */
public class AppContext extends Application {

    private static Context mContext;

    // 当前城市(注册时作为regionid)
    public static String mCity = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // getContext returns null until this line has run.
        mContext = getApplicationContext();
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    public static Context getContext() {
        return mContext;
    }
}
