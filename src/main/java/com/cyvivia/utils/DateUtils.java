/*
 * Formats the current time in two fixed patterns. Each call builds a fresh formatter, so no
 * SimpleDateFormat instance is shared between threads.
 */
package com.cyvivia.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * 当前时间 yyyy-MM-dd HH:mm
     */
    public static String getCurrentDate2() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 当前年月 yyyy年MM月
     */
    public static String getDateYD() {
        return new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date());
    }
}
