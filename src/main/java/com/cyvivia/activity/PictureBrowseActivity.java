/*
 * Shows one image full screen and lets the user save it to shared storage. initView reads the
 * "URL" extra into imageUrl, loads it with Glide into the zoomable view, and wires two taps:
 * tapping the image closes the screen, and the save button calls downloadPicture. downloadPicture
 * names the target file after the last segment of the URL's path and places it under
 * DCIM/cdi/image. It refuses any target outside that folder, then downloads with xUtils, showing
 * the progress bar while the request runs and asking the media scanner to index the saved file.
 */
package com.cyvivia.activity;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cyvivia.R;
import com.cyvivia.swipbackhelper.SwipeBackHelper;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.widget.Info;
import com.cyvivia.widget.PhotoView;

import java.io.File;
import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_picture_browse)
public class PictureBrowseActivity extends BaseActivity {

    @ViewInject(R.id.iv_image)
    private PhotoView photoView;
    @ViewInject(R.id.save_photo_btn_layout)
    private RelativeLayout savePhoto;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Replaced by the "URL" extra in initView; both the Glide load and the download read this same
     * value.
     */
    private String imageUrl = "";

    @Override
    protected void setLayoutPadding() {

    }

    @Override
    protected void initView() {
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        if (getIntent() != null) {
            imageUrl = getIntent().getStringExtra("URL");
        }

        Glide.with(PictureBrowseActivity.this).load(imageUrl).into(photoView);
        photoView.enable();
        Info info = photoView.getInfo();
        photoView.animaFrom(info);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        savePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPicture();
            }
        });
    }

    @Override
    protected void initData() {

    }


    private void downloadPicture() {
        RequestParams params = new RequestParams(imageUrl);
        LogUtils.d("========ImgUrl============" + imageUrl);
        final String path = Environment.getExternalStorageDirectory().toString() + "/DCIM/cdi/image/";
        // file name: the last part of the URL or local path, without the query string
        final File saveFile = new File(path + new File(imageUrl.split("\\?")[0]).getName());
        // Canonical paths resolve ".." and links, so a name of ".." resolves to .../DCIM/cdi and
        // fails this check; the download is then skipped with no toast or log.
        if (!isInsideFolder(new File(path), saveFile)) {
            return;
        }
        // xUtils writes the response body to this exact path.
        params.setSaveFilePath(saveFile.getPath());
        x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                LogUtils.d("=========onWaiting=========");
            }

            @Override
            public void onStarted() {
                // Hidden again in onFinished, which xUtils calls after success, error or
                // cancellation alike.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtils.d(total + "=======进度==========" + current);
            }

            @Override
            public void onSuccess(File result) {
                LogUtils.d("=========onSuccess=========" + result.getPath());
                Toast.makeText(PictureBrowseActivity.this, "图片保存成功！", Toast.LENGTH_LONG).show();
                // Indexing the new file lets gallery apps list it; the listener only prints the
                // scanned path.
                MediaScannerConnection.scanFile(PictureBrowseActivity.this, new String[]{result.getPath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        System.out.println("Finished scanning " + path);
                    }
                });
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure shows this same toast, and ex is neither logged nor shown.
                Toast.makeText(PictureBrowseActivity.this, "图片保存失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LogUtils.d("=========onFinished=========");
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator stops a sibling folder such as .../image2 from passing as a
            // prefix match of .../image.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder, so no download starts.
            return false;
        }
    }

}
