/*
 * Loading dialog with a spinner and a message that cannot be closed by touching outside it. show()
 * cancels any pending auto-dismiss and brings the spinner back. dismissWithFailure() hides the
 * spinner, shows the text and closes the dialog after 1000 ms through a shared Handler runnable. A
 * later show() cancels that runnable.
 */
package com.cyvivia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivia.R;

/**
 * 加载中对话框
 */
public class DialogProgress extends Dialog {

    private ProgressBar progressBar;
    private TextView tvMessage;
    private Handler handler = new Handler();

    /**
     * Checks isShowing() so that a dialog already closed by other code is not dismissed a second
     * time.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

    public DialogProgress(Context context) {
        super(context, R.style.transparentFrameWindowStyle);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
        progressBar = (ProgressBar) findViewById(R.id.dialog_progress_pb);
        tvMessage = (TextView) findViewById(R.id.dialog_progress_tv);
    }

    /**
     * 设置提示文字
     */
    public void setMessage(String msg) {
        tvMessage.setText(msg);
    }

    @Override
    public void show() {
        // Drops a pending failure dismiss so that an earlier dismissWithFailure() cannot close the
        // dialog after it is shown again.
        handler.removeCallbacks(dismissRunnable);
        progressBar.setVisibility(View.VISIBLE);
        super.show();
    }

    /**
     * 显示失败信息，约1秒后关闭
     */
    public void dismissWithFailure(String msg) {
        handler.removeCallbacks(dismissRunnable);
        progressBar.setVisibility(View.GONE);
        tvMessage.setText(msg);
        // Shows the dialog if it is not already open, so the failure text is seen even when show()
        // was never called.
        if (!isShowing()) {
            super.show();
        }
        handler.postDelayed(dismissRunnable, 1000);
    }
}
