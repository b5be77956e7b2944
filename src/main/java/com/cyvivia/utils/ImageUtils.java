/*
 * Compresses a bitmap to JPEG and returns the bytes as Base64 text.
 */
package com.cyvivia.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * Bitmap压缩为JPEG后转Base64
     */
    public static String bitmap2Base64(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            // A null bitmap yields an empty string rather than an exception.
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // The DEFAULT flag inserts line breaks into the encoded text.
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
