/*
 * Decodes an image passed in the intent as a content URI or a file path, downsampled so its long
 * side is at most MAX_SIZE, and cuts out the centered square for display. On confirm the square is
 * written as JPEG to a new crop file, and its absolute path is returned in the "path" result
 * extra. A decode or save failure shows a toast and finishes without a result.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cyvivia.R;
import com.cyvivia.utils.PhotoUtils;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 功能：裁剪图片(取中间正方形),返回 "path"
 */
@ContentView(R.layout.activity_crop_photo)
public class CropPhotoActivity extends BaseActivity implements View.OnClickListener {

    private static final int MAX_SIZE = 600;

    @ViewInject(R.id.crop_photo_iv)
    private ImageView crop_photo_iv;
    @ViewInject(R.id.crop_photo_ok_btn)
    private Button crop_photo_ok_btn;

    private Bitmap mBitmap;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        crop_photo_ok_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // When both extras are present, the "uri" extra takes precedence over "path" (see
        // decodeStream).
        Bitmap src = decode(getIntent().getStringExtra("uri"), getIntent().getStringExtra("path"));
        if (src == null) {
            UIUtils.ToastMessage(this, R.string.crop_photo_fail);
            finish();
            return;
        }
        int size = Math.min(src.getWidth(), src.getHeight());
        // Example: a 600x400 bitmap gives size 400, an x offset of 100 and a y offset of 0, so
        // columns 100 to 499 are kept.
        mBitmap = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
        crop_photo_iv.setImageBitmap(mBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_photo_ok_btn:
                File file = PhotoUtils.newCropFile();
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Quality is 90 of 100; close runs in finally, so the stream is released
                        // even if compress throws.
                        mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                } catch (Exception e) {
                    UIUtils.ToastMessage(this, R.string.crop_photo_fail);
                    finish();
                    return;
                }
                // Reached only after the file was written, because the catch above returns first.
                setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 按采样率解码(长边不超过MAX_SIZE)
     */
    private Bitmap decode(String uri, String path) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass only fills outWidth and outHeight without allocating pixels; a
            // non-positive size means the data could not be read.
            opts.inJustDecodeBounds = true;
            decodeStream(uri, path, opts);
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            // The sample doubles until the long side divided by it is at most 600. For 3000x2000:
            // 3000/2=1500 and 3000/4=750 are too large, 3000/8=375 fits, so the sample is 8.
            while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            return decodeStream(uri, path, opts);
        } catch (Exception e) {
            return null;
        }
    }

    private Bitmap decodeStream(String uri, String path, BitmapFactory.Options opts) throws Exception {
        if (uri != null) {
            // Each pass opens a fresh stream, because the bounds pass has already consumed the
            // previous one.
            InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
            try {
                return BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }
        }
        return BitmapFactory.decodeFile(path, opts);
    }
}
