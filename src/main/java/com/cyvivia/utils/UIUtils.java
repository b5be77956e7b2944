/*
 * Collects helpers tied to the application context: a lazily created main-thread Handler, resource
 * lookups, dp-to-pixel conversion, the status bar height and short toasts.
 */
package com.cyvivia.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.cyvivia.AppContext;

/**
 * UI相关工具类
 */
public class UIUtils {

    private static Handler mMainHandler;

    public static Context getContext() {
        return AppContext.getContext();
    }

    /**
     * 主线程Handler
     */
    public static synchronized Handler getMainHandler() {
        // synchronized ensures the handler is created only once, even when the first calls come
        // from several threads.
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }

    public static boolean postDelayed(Runnable r, long delayMillis) {
        // The runnable always runs on the main thread, whichever thread posts it.
        return getMainHandler().postDelayed(r, delayMillis);
    }

    public static String getString(int resId) {
        return getContext().getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    /**
     * dp转px
     */
    public static int dip2px(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 25 dp at density 2.625 gives
        // 66.125, so 66 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStatusBarHeight() {
        int id = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the system dimen is missing, and 25 dp is used in that
        // case.
        if (id > 0) {
            return getContext().getResources().getDimensionPixelSize(id);
        }
        return dip2px(25);
    }

    public static void ToastMessage(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void ToastMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
