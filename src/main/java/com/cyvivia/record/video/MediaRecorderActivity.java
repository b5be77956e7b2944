/*
 * Records a video clip of at most ten seconds from the default camera, writes a JPEG thumbnail
 * beside it, uploads both and submits them for the task named in the launching intent. The surface
 * callbacks open and release the camera preview, and the button toggles startRecord and
 * stopRecord, which share the camera, recorder, recording flag and start time. After a good stop,
 * the upload runs as a chain through mHandler: video first, then thumbnail, then commitToServer.
 * Its success callback hands the local paths and duration back to the caller and finishes the
 * activity.
 */
package com.cyvivia.record.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.activity.BaseActivity;
import com.cyvivia.activity.GoPassTaskDetailActivity;
import com.cyvivia.controller.TaskDetailController;
import com.cyvivia.entities.TaskDetailEntity;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 功能：录制短视频(最长10秒)，生成缩略图，上传并提交参与
 */
@ContentView(R.layout.activity_media_recorder)
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        TaskDetailController.ITaskDetailView {

    /**
     * Passed to setMaxDuration. Divided by 1000 it also sets the bound stopRecord accepts when
     * stop fails: 10 - 1 = 9 seconds.
     */
    private static final int MAX_DURATION = 10 * 1000; // 最长录制时间(毫秒)

    @ViewInject(R.id.media_recorder_sv)
    private SurfaceView mSurfaceView;
    @ViewInject(R.id.media_recorder_time_tv)
    private TextView mTimeTv;
    @ViewInject(R.id.media_recorder_btn)
    private Button mRecordBtn;

    private SurfaceHolder mHolder;
    private Camera mCamera;
    private MediaRecorder mRecorder;
    /**
     * True only from a successful recorder start until stopRecord or surfaceDestroyed. It gates
     * the timer, the button toggle and stopRecord.
     */
    private boolean isRecording;
    /**
     * Wall-clock start in milliseconds. Both the timer display and the fallback duration are
     * derived from it.
     */
    private long mStartTime;

    private TaskDetailController taskDetailController;
    private String taskId;
    /**
     * Both paths are built together in startRecord from one timestamped base name, so a clip and
     * its thumbnail pair up, e.g. video_<ms>.mp4 and video_<ms>.jpg.
     */
    private String mVideoPath;
    private String mThumbPath;
    /**
     * Set when the video upload reports back and read only when the thumbnail result triggers the
     * commit, so the video upload must finish first.
     */
    private String mVideoUrl;
    /**
     * Clip length in whole seconds, taken from the file metadata or else from elapsed time. It is
     * sent with the commit and in the result intent.
     */
    private int mDuration;

    // 录制计时
    private Runnable mTimeRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable stops rescheduling itself once recording ends, and stopRecord also
            // removes any pending post.
            if (isRecording) {
                // Integer division floors, so 7.9 s shows 00:07. The display ends near 00:10
                // because the recorder stops at the limit.
                int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
                mTimeTv.setText(String.format("00:%02d", seconds));
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    // 异步处理上传：先传视频，再传缩略图，最后提交
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On an upload result, obj holds the uploaded location as a String. An arg1 of 2
                // matches the value stopRecord passes with the video, and any other value is taken
                // as the thumbnail result.
                case 0xf2:
                    if (msg.arg1 == 2) {
                        mVideoUrl = (String) msg.obj;
                        // The thumbnail upload starts only after the video succeeds. It passes 0
                        // so its result lands in the other branch.
                        taskDetailController.asyncPutObjectFromLocalFile(
                                "/" + new File(mThumbPath).getName(), mThumbPath, 0, mHandler);
                    } else {
                        String thumbUrl = (String) msg.obj;
                        String userId = SpUtils.getInstance(MediaRecorderActivity.this).getUserId();
                        // Final step: the user id from preferences, the stored video URL and this
                        // thumbnail URL go to the server. The controller answers through
                        // commitToServerSuccess or commitToServerFail.
                        taskDetailController.commitToServer(userId, taskId, mVideoUrl, 2, mDuration, thumbUrl);
                    }
                    break;
                case 0xf3:
                    // Any upload failure ends the chain here. The recorded files stay on disk and
                    // nothing is committed.
                    dismissProgress();
                    Toast.makeText(MediaRecorderActivity.this, "上传失败!", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void setLayoutPadding() {
        // Offsets the root layout by the status bar height so the content starts below it.
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mRecordBtn.setOnClickListener(this);
        mHolder = mSurfaceView.getHolder();
        mHolder.addCallback(this);
        // Older platform versions need the push-buffer type for a surface that shows a camera
        // preview.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    protected void initData() {
        // The task id is read from the launching intent and used only in the final commit.
        taskId = getIntent().getStringExtra(AppConfig.TaskDetail.TASK_ID);
        taskDetailController = new TaskDetailController(this, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.media_recorder_btn) {
            if (isRecording) {
                stopRecord();
            } else {
                startRecord();
            }
        }
    }

    /**
     * 打开相机预览
     */
    private void openCamera() {
        // Both surfaceCreated and startRecord call this, so an already open camera is reused
        // rather than opened twice.
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            // Rotates the preview 90 degrees for portrait, and startRecord writes the matching
            // orientation hint into the file.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure leaves mCamera null, which startRecord checks before recording.
            releaseCamera();
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            try {
                // stopPreview can throw on a camera whose setup failed midway, and the release
                // below must still run.
                mCamera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            // reset returns the recorder to idle before release, and nulling it tells later checks
            // there is no recorder.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            try {
                // startRecord unlocked the camera for the recorder. Locking it back returns
                // control to this activity for the next recording or for release.
                mCamera.lock();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        // Opens the camera if the surface callback has not already done so. Without a camera there
        // is nothing to record.
        openCamera();
        if (mCamera == null) {
            return;
        }
        // Uses the app-specific movies directory, falling back to the internal cache when external
        // storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getCacheDir();
        }
        dir.mkdirs();
        String name = "video_" + System.currentTimeMillis();
        mVideoPath = new File(dir, name + ".mp4").getAbsolutePath();
        mThumbPath = new File(dir, name + ".jpg").getAbsolutePath();
        try {
            // The camera must be unlocked before the recorder can take it over, and
            // releaseRecorder locks it again.
            mCamera.unlock();
            mRecorder = new MediaRecorder();
            mRecorder.setCamera(mCamera);
            // Sources must be set before setProfile, which then applies the chosen profile's
            // output format, encoders and frame size.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses 480p when the device offers that profile, otherwise the lowest profile.
            int quality = CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.QUALITY_480P : CamcorderProfile.QUALITY_LOW;
            mRecorder.setProfile(CamcorderProfile.get(quality));
            // Tags the file as rotated 90 degrees so players show it in the same portrait
            // orientation as the preview.
            mRecorder.setOrientationHint(90);
            mRecorder.setMaxDuration(MAX_DURATION);
            mRecorder.setOutputFile(mVideoPath);
            mRecorder.setPreviewDisplay(mHolder.getSurface());
            // When the limit fires, the recorder may already have stopped itself, which is why
            // stopRecord tolerates an exception from stop.
            mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecord();
                    }
                }
            });
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // Undoes a partial setup: the recorder is released, the camera relocked and any empty
            // output file removed. isRecording stays false.
            releaseRecorder();
            new File(mVideoPath).delete();
            Toast.makeText(this, "录制失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // State is updated only after start succeeded, so a failed start leaves the button in its
        // start mode.
        isRecording = true;
        mStartTime = System.currentTimeMillis();
        mRecordBtn.setText(R.string.record_stop);
        mTimeTv.setText("00:00");
        // Starts the once-a-second display update immediately.
        mHandler.post(mTimeRunnable);
    }

    /**
     * 停止录制并上传
     */
    private void stopRecord() {
        // Guards against a second stop, e.g. a button tap racing the max-duration callback.
        if (!isRecording) {
            return;
        }
        isRecording = false;
        mHandler.removeCallbacks(mTimeRunnable);
        mRecordBtn.setText(R.string.record_start);
        // Elapsed whole seconds, used both for the stop-failure check and as the fallback
        // duration.
        int elapsed = (int) ((System.currentTimeMillis() - mStartTime) / 1000);
        boolean ok = true;
        try {
            // If stop throws, the clip is kept only near the limit. A failure at 9.4 s (elapsed 9,
            // bound 9) keeps it, and one at 3 s discards it as too short.
            mRecorder.stop();
        } catch (Exception e) {
            // 到达最长时间时录制器可能已自动停止
            ok = elapsed >= MAX_DURATION / 1000 - 1;
        }
        // Released before the checks so the camera is relocked whatever happens next.
        releaseRecorder();
        // An empty file means nothing was written even if stop succeeded. In either case the clip
        // is deleted and not uploaded.
        if (!ok || new File(mVideoPath).length() == 0) {
            new File(mVideoPath).delete();
            Toast.makeText(this, "录制时间太短", Toast.LENGTH_SHORT).show();
            return;
        }
        mDuration = getDuration(mVideoPath, elapsed);
        // A thumbnail file must exist before uploading, because the second upload step reads
        // mThumbPath.
        if (!saveThumbnail(mVideoPath, mThumbPath)) {
            Toast.makeText(this, "生成缩略图失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Shows progress, then uploads the video under its file name with a leading slash. The 2
        // passed here lets mHandler tell the video result from the thumbnail result.
        dialogProgress.setMessage("上传中...");
        dialogProgress.show();
        taskDetailController.asyncPutObjectFromLocalFile(
                "/" + new File(mVideoPath).getName(), mVideoPath, 2, mHandler);
    }

    /**
     * 视频时长(秒)，读取失败用录制时间
     */
    private int getDuration(String path, int fallback) {
        // Reads the duration from the file itself, which is preferred over the wall-clock elapsed
        // time.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                // The metadata is milliseconds as text, and rounding gives the nearest second:
                // 9480 becomes 9 and 9600 becomes 10.
                int seconds = Math.round(Long.parseLong(d) / 1000f);
                // A clip under half a second rounds to 0 and falls through to the fallback.
                if (seconds > 0) {
                    return seconds;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever's resources are freed on every path.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Never below 1, so an elapsed time of 0 still reports 1 second.
        return Math.max(fallback, 1);
    }

    /**
     * 保存缩略图，取不到时写一张空白图
     */
    private boolean saveThumbnail(String videoPath, String thumbPath) {
        Bitmap bitmap = null;
        try {
            // MINI_KIND frame grab. It may return null or throw when no frame can be decoded.
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLACK);
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(thumbPath);
            // JPEG at quality 80. A true result means opening the file and compressing threw
            // nothing.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void dismissProgress() {
        // Checks that the dialog exists and is showing, so any failure or success path can call
        // this.
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview starts as soon as the surface exists, and startRecord opens the camera
        // itself if this has not run.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface mid-recording aborts it: the timer and button are reset and the
        // partial clip is deleted without upload.
        if (isRecording) {
            isRecording = false;
            mHandler.removeCallbacks(mTimeRunnable);
            mRecordBtn.setText(R.string.record_start);
            releaseRecorder();
            new File(mVideoPath).delete();
        }
        // The camera is released here in every case, and surfaceCreated reopens it when the
        // surface returns.
        releaseCamera();
    }

    @Override
    public void returnTaskDetailData(TaskDetailEntity data) {

    }

    @Override
    public void onFailure(String msg) {

    }

    @Override
    public void commitToServerFail(String msg) {
        dismissProgress();
        // Shows the server's failure message after closing the progress dialog.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void commitToServerSuccess(int fileType) {
        dismissProgress();
        // Hands the server's file type, the duration and both local paths back to the launching
        // screen with UPLOAD_OK, then closes.
        Intent intent = new Intent();
        intent.putExtra(AppConfig.TaskDetail.FILE_TYPE, fileType);
        intent.putExtra(AppConfig.TaskDetail.VIDEO_DURATION, mDuration);
        intent.putExtra(AppConfig.TaskDetail.VIDEO_PATH, mVideoPath);
        intent.putExtra(AppConfig.TaskDetail.VIDEO_THUMBPATH, mThumbPath);
        setResult(GoPassTaskDetailActivity.UPLOAD_OK, intent);
        finish();
    }
}
