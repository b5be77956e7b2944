/*
 * Plays one video, whose local path or network address arrives in the "output" intent extra. It
 * uses a system MediaController and a back button, and shows a toast when the path is missing or
 * playback fails. xUtils fills the annotated views, and the protected overrides are BaseActivity
 * hooks for padding, view setup and data.
 */
package com.cyvivia.record.video;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyvivia.R;
import com.cyvivia.activity.BaseActivity;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 功能：播放视频(本地路径或网络地址，extra "output")
 */
@ContentView(R.layout.activity_local_video_player)
public class LocalVideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.local_video_vv)
    private VideoView mVideoView;
    @ViewInject(R.id.local_video_back_btn)
    private Button mBackBtn;

    @Override
    protected void setLayoutPadding() {
        // Top padding equal to the status bar height keeps the content below the status bar.
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mBackBtn.setOnClickListener(this);
        MediaController controller = new MediaController(this);
        // Anchoring to the video view makes the controls overlay it.
        controller.setAnchorView(mVideoView);
        mVideoView.setMediaController(controller);
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(LocalVideoPlayerActivity.this, "视频无法播放", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled. VideoView then skips its own error
                // dialog, and the completion listener is not called.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        String path = getIntent().getStringExtra("output");
        // A null or empty path shows a toast and skips playback; the activity stays open.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(this, "视频地址为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Accepts either a file path or a URL.
        mVideoView.setVideoPath(path);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.local_video_back_btn) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and releases the underlying MediaPlayer when the activity goes away.
        mVideoView.stopPlayback();
    }
}
