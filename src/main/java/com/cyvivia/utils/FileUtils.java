/*
 * Reports whether external storage is mounted for writing; a read-only mount returns false.
 */
package com.cyvivia.utils;

import android.os.Environment;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * SD卡是否可用
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
