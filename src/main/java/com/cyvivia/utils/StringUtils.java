/*
 * Validates mobile numbers with a single regular expression.
 */
package com.cyvivia.utils;

import android.text.TextUtils;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 是否为手机号(1开头11位)
     */
    public static boolean isMobileNO(String mobile) {
        // A null or empty value returns false before matches runs. For example, 12345678901 passes
        // and a number with a +86 prefix fails.
        return !TextUtils.isEmpty(mobile) && mobile.matches("^1\\d{10}$");
    }
}
