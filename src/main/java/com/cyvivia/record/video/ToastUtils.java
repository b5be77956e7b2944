/*
 * Shows a short toast through the application context, so callers need no context of their own.
 */
package com.cyvivia.record.video;

import com.cyvivia.AppContext;
import com.cyvivia.utils.UIUtils;

/**
 * Toast工具类
 */
public class ToastUtils {

    public static void showToast(String msg) {
        UIUtils.ToastMessage(AppContext.getContext(), msg);
    }
}
