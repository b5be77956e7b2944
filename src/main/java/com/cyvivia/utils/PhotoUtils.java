/*
 * Starts the gallery picker, the camera and the crop screen for results, and manages the
 * timestamped JPEG files they use in one cache directory. takePicture returns the path it asked
 * the camera to write, which the caller later passes to cropPhoto. newCropFile supplies the crop
 * output, and deleteImageFile removes both kinds of file afterwards.
 */
package com.cyvivia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.cyvivia.AppContext;
import com.cyvivia.activity.CropPhotoActivity;

import java.io.File;

/**
 * 拍照/相册/裁剪工具类
 * 请求码: 0 相册, 1 拍照, 2 裁剪(返回 "path")
 */
public class PhotoUtils {

    private static final String PHOTO_PREFIX = "photo_";
    private static final String CROP_PREFIX = "crop_";

    /**
     * 打开相册
     */
    public static void selectPhoto(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked image's Uri comes back in the result data under request code 0.
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 打开相机,返回照片保存路径
     */
    public static String takePicture(Activity activity) {
        File file = newImageFile(PHOTO_PREFIX);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to this file, so the caller must keep the returned
        // path to find it.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, 1);
        return file.getAbsolutePath();
    }

    /**
     * 裁剪图片(相册的uri或拍照的path,二选一)
     */
    public static void cropPhoto(Context context, Activity activity, Uri uri, String path) {
        Intent intent = new Intent(context, CropPhotoActivity.class);
        // A null uri becomes a null extra, so the crop screen can tell which of the two sources
        // was given.
        intent.putExtra("uri", uri == null ? null : uri.toString());
        intent.putExtra("path", path);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * 新建裁剪结果文件
     */
    public static File newCropFile() {
        return newImageFile(CROP_PREFIX);
    }

    public static Bitmap getBitmapFromFile(String path) {
        // Returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 删除缓存的拍照/裁剪图片
     */
    public static void deleteImageFile() {
        File[] files = getImageDir().listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only files with the two prefixes are removed, and other cache files stay.
            if (f.getName().startsWith(PHOTO_PREFIX) || f.getName().startsWith(CROP_PREFIX)) {
                f.delete();
            }
        }
    }

    private static File newImageFile(String prefix) {
        // Millisecond timestamps make the names distinct, e.g. photo_<ms>.jpg.
        return new File(getImageDir(), prefix + System.currentTimeMillis() + ".jpg");
    }

    // 图片缓存目录:优先外部缓存(相机可写入)
    private static File getImageDir() {
        Context context = AppContext.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir;
    }
}
