/*
 * Turns a button into a press-and-hold voice recorder that writes AMR-NB audio to a file. Pressing
 * starts recording and shows a hint dialog, and dragging up past a threshold switches the hint to
 * cancel mode. Lifting the finger keeps or discards the recording. Cancelled recordings,
 * recordings whose stop fails and recordings under one second are deleted, and kept ones go to the
 * listener with their length and path. The touch handler, startRecord and finishRecord share the
 * recorder, file path, start time and the recording and cancel flags.
 */
package com.cyvivia.record.voice;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.utils.UIUtils;

import java.io.File;

/**
 * 按住录音按钮：按住说话，上滑取消，松开结束
 */
public class AudioRecordButton extends Button {

    /**
     * Converted with dip2px, so at density 2 this is 100 px above the button's top edge.
     */
    private static final int DISTANCE_Y_CANCEL = 50; // 上滑取消距离(dp)

    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private String mFilePath;
    private long mStartTime;
    /**
     * isRecording turns true only after start succeeds. isCancel follows the finger position and
     * is reset at each start and finish.
     */
    private boolean isRecording;
    private boolean isCancel;
    private Dialog mDialog;
    private TextView mHintTv;

    public AudioRecordButton(Context context) {
        super(context);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AudioRecordButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button gets default handling and never records.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 防止父控件(ScrollView)拦截滑动
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRecording) {
                    // Y is relative to the button, so negative values lie above it. At density 2,
                    // y = -120 cancels and y = -80 does not.
                    boolean cancel = event.getY() < -UIUtils.dip2px(DISTANCE_Y_CANCEL);
                    // The hint is redrawn only when the state flips, not on every move.
                    if (cancel != isCancel) {
                        isCancel = cancel;
                        showHint();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Keeps or drops the recording according to the last cancel state.
                finishRecord(isCancel);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken away by a parent or the system always discards the recording.
                finishRecord(true);
                break;
        }
        // Consuming every event, including DOWN, is what makes MOVE and UP reach this view.
        return true;
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // Uses the app-specific voice directory, or the internal cache when external storage is
        // unavailable.
        File dir = getContext().getExternalFilesDir("voice");
        if (dir == null) {
            dir = getContext().getCacheDir();
        }
        dir.mkdirs();
        mFilePath = new File(dir, "voice_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        try {
            mRecorder = new MediaRecorder();
            // The setters follow MediaRecorder's required order: source, then format, then encoder
            // and output file, then prepare and start.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(mFilePath);
            mRecorder.prepare();
            mRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure isRecording stays false, so later MOVE and UP events are ignored.
            releaseRecorder();
            new File(mFilePath).delete();
            Toast.makeText(getContext(), "无法录音，请检查录音权限", Toast.LENGTH_SHORT).show();
            return;
        }
        mStartTime = System.currentTimeMillis();
        isRecording = true;
        isCancel = false;
        showHint();
    }

    /**
     * 结束录音
     *
     * @param cancel 是否取消
     */
    private void finishRecord(boolean cancel) {
        // Ignores the event when startRecord failed or the recording already ended.
        if (!isRecording) {
            return;
        }
        isRecording = false;
        isCancel = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Float seconds, e.g. 2450 ms gives 2.45, passed to the listener unrounded.
        float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
        boolean ok = true;
        try {
            // stop throws when nothing usable was recorded, such as after a very quick release.
            // That counts as a failed recording.
            mRecorder.stop();
        } catch (Exception e) {
            ok = false;
        }
        releaseRecorder();

        // The file is deleted when the recording was cancelled, failed or lasted under one second.
        // Only the non-cancel cases show the too-short toast, e.g. a 0.6 s tap.
        if (cancel || !ok || seconds < 1) {
            new File(mFilePath).delete();
            if (!cancel) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (mListener != null) {
            // The listener is optional, and without one a kept file simply stays on disk.
            mListener.onFinished(seconds, mFilePath);
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 显示录音提示框
     */
    private void showHint() {
        // The dialog and its text view are built once and reused across recordings.
        if (mDialog == null) {
            mHintTv = new TextView(getContext());
            mHintTv.setTextColor(Color.WHITE);
            mHintTv.setBackgroundColor(0xaa000000);
            mHintTv.setGravity(Gravity.CENTER);
            int padding = UIUtils.dip2px(20);
            mHintTv.setPadding(padding, padding, padding, padding);
            mDialog = new Dialog(getContext());
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mHintTv);
            // Not cancelable, so back does not close it mid-recording; finishRecord dismisses it.
            mDialog.setCancelable(false);
        }
        // Red background with release-to-cancel text while in cancel mode, dark background with
        // swipe-up text otherwise.
        if (isCancel) {
            mHintTv.setText("松开手指，取消发送");
            mHintTv.setBackgroundColor(0xaacc3333);
        } else {
            mHintTv.setText("手指上滑，取消发送");
            mHintTv.setBackgroundColor(0xaa000000);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }


    public interface AudioFinishRecorderListener {
        /**
         * Called only for kept recordings, so seconds is at least 1.
         */
        void onFinished(float seconds, String filePath);
    }
}
