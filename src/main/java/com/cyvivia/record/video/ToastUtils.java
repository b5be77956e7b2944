package com.cyvivia.record.video;

import android.widget.Toast;

import com.cyvivia.AppContext;

/**
 * Toast工具类
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(AppContext.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
