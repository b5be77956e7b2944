/*
 * Loads one transfer task by the "task_id" extra and shows its details. It lets the signed-in user
 * answer the task with a voice clip, a picture or a video, then shows that answer as the user's
 * own entry. initData asks TaskDetailController for the data. returnTaskDetailData fills the
 * header and reveals only the section that matches pubtype. Voice and picture files go through
 * asyncPutObjectFromLocalFile, which reports back through mHandler, and on success the remote path
 * is passed to commitToServer, whose success callback fills the matching entry. Videos come back
 * from MediaRecorderActivity already handled, and the MediaPlayer lives only between onResume and
 * onPause.
 */
package com.cyvivia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.controller.TaskDetailController;
import com.cyvivia.domain.AddStoreBean;
import com.cyvivia.entities.TaskDetailEntity;
import com.cyvivia.entities.TransferEntity;
import com.cyvivia.popup.TaskDetailPopup;
import com.cyvivia.record.video.LocalVideoPlayerActivity;
import com.cyvivia.record.video.MediaRecorderActivity;
import com.cyvivia.record.video.ToastUtils;
import com.cyvivia.record.voice.AudioRecordButton;
import com.cyvivia.utils.DateUtils;
import com.cyvivia.utils.FileUtils;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.PhotoUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.RoundImage;
import com.google.gson.Gson;

import java.io.IOException;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_go_pass_task_detail)
public class GoPassTaskDetailActivity extends BaseActivity implements View.OnClickListener, TaskDetailController.ITaskDetailView, TaskDetailPopup.OnTaskListener {

    private static final String TAG = GoPassTaskDetailActivity.class.getSimpleName();
    @ViewInject(R.id.load_failure_layout)
    private LinearLayout mLoadFailureLayout;
    @ViewInject(R.id.re_load_tv)
    private TextView mReLoadBtn;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mReturnBtn;
    @ViewInject(R.id.toolbar_right_tv)
    private TextView mRightBtn;

    @ViewInject(R.id.voice_commit_btn_btn)
    private Button voice_commit_btn_btn;

    @ViewInject(R.id.pic_gallery_layout)
    private LinearLayout pic_gallery_layout;
    @ViewInject(R.id.pic_take_photo_layout)
    private LinearLayout pic_take_photo_layout;

    @ViewInject(R.id.pic_gallery_iv)
    private ImageView pic_gallery_iv;
    @ViewInject(R.id.pic_take_photo_iv)
    private ImageView pic_take_photo_iv;

    @ViewInject(R.id.item_cyrs_tv)
    private TextView item_cyrs_tv;
    @ViewInject(R.id.item_cdzs_tv)
    private TextView item_cdzs_tv;
    @ViewInject(R.id.item_sy_tv)
    private TextView item_sy_tv;
    @ViewInject(R.id.item_task_pb)
    private ProgressBar item_task_pb;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;
    @ViewInject(R.id.task_detail_scorllview)
    private ScrollView mScrollView;
    @ViewInject(R.id.task_detal_head_photo_ri)
    private RoundImage task_detal_head_photo_ri;
    @ViewInject(R.id.task_detal_nick_tv)
    private TextView task_detal_nick_tv;
    @ViewInject(R.id.task_detal_pubtime_tv)
    private TextView task_detal_pubtime_tv;
    @ViewInject(R.id.task_detal_type_tv)
    private TextView task_detal_type_tv;
    @ViewInject(R.id.task_detal_totalmoney_tv)
    private TextView task_detal_totalmoney_tv;
    @ViewInject(R.id.task_detal_perprice_tv)
    private TextView task_detal_perprice_tv;
    @ViewInject(R.id.task_detal_content_tv)
    private TextView task_detal_content_tv;

    /**********voice***********/

    @ViewInject(R.id.go_pass_task_detail_voice_layout)
    private LinearLayout voiceLayout;
    @ViewInject(R.id.pressed_record_voice_ib)
    private AudioRecordButton pressed_record_voice_ib;
    @ViewInject(R.id.voice_duration_tv)
    private TextView voice_duration_tv;
    /**
     * Preview of the recording that has not been submitted yet. The recorder listener shows it,
     * and resetVoiceItem hides it again once the answer is accepted.
     */
    @ViewInject(R.id.play_record_voice_layout)
    private LinearLayout play_record_voice_layout;
    @ViewInject(R.id.voice_head_photo_ri)
    private RoundImage voice_head_photo_ri;
    /******item*********/
    @ViewInject(R.id.item_task_detail_voice_layout)
    private RelativeLayout item_task_detail_voice_layout;
    @ViewInject(R.id.voice_pubtime_tv)
    private TextView voice_pubtime_tv;
    @ViewInject(R.id.voice_duration_tv_my)
    private TextView voice_duration_tv_my;
    @ViewInject(R.id.voice_nick_tv)
    private TextView voice_nick_tv;
    /**
     * Play control inside the submitted voice entry. It plays the same recordVoicePath as the
     * preview, through the same player.
     */
    @ViewInject(R.id.play_record_voice_layout_my)
    private LinearLayout play_record_voice_layout_my;
    @ViewInject(R.id.play_record_voice_iv_my)
    private ImageView play_record_voice_iv_my;
    @ViewInject(R.id.play_record_voice_iv)
    private ImageView play_record_voice_iv;

    /**
     * Created in initData with this activity as both context and view. Its results come back
     * through the ITaskDetailView callbacks below.
     */
    private TaskDetailController taskDetailController;
    /**
     * Read from the "task_id" extra. It is used for reloads, for favorites and by the video
     * recorder. When it is empty, nothing is loaded at all.
     */
    private String taskId;
    /**
     * Recreated on every onResume and released in onPause. The play handlers therefore always use
     * a player created since the last resume.
     */
    private MediaPlayer mp;
    /**
     * Local file of the latest finished recording. Both play buttons and the commit button read
     * it, and while it is empty they do nothing.
     */
    private String recordVoicePath;

    /**
     * Attached only for voice tasks. The label shows one decimal while voiceDuration keeps whole
     * seconds, so 3.46 seconds shows as "3.5'" but is stored as 3.
     */
    private AudioRecordButton.AudioFinishRecorderListener mAudioFinishRecorderListener = new AudioRecordButton.AudioFinishRecorderListener() {
        @Override
        public void onFinished(float seconds, String filePath) {
            pressed_record_voice_ib.setBackgroundResource(R.mipmap.re_speaking);
            voice_duration_tv.setText(String.format("%.1f", seconds) + "'");
            play_record_voice_layout.setVisibility(View.VISIBLE);
            voice_commit_btn_btn.setVisibility(View.VISIBLE);

            // Keeping the path here is what enables playback and the commit button.
            recordVoicePath = filePath;
            // The cast truncates toward zero, so any recording shorter than one second is stored
            // as 0.
            voiceDuration = (int) seconds;
        }
    };
    /*********************图片******************************/
    @ViewInject(R.id.item_task_detail_pic_layout)
    private RelativeLayout item_task_detail_pic_layout;
    @ViewInject(R.id.pic_head_photo_ri_m)
    private RoundImage pic_head_photo_ri_m;
    @ViewInject(R.id.pic_nick_tv_m)
    private TextView pic_nick_tv_m;
    @ViewInject(R.id.pic_pubtime_tv)
    private TextView pic_pubtime_tv;
    @ViewInject(R.id.pic_pub_image_iv)
    private ImageView pic_pub_image_iv;
    @ViewInject(R.id.go_pass_task_detail_pic_layout)
    private LinearLayout picLayout;
    /**
     * Absolute path of the picked or photographed image. It is sent to the upload, then bound into
     * the submitted entry and passed to the picture browser.
     */
    private String mImagePath;
    /**
     * Stays null until the first successful load. It is then used for the owner check in onResume,
     * the reward toasts, report and share.
     */
    private TransferEntity transfer;
    /***************video*************************/
    @ViewInject(R.id.go_pass_task_detail_video_layout)
    private LinearLayout videoLayout;

    @ViewInject(R.id.video_head_photo_ri)
    private RoundImage video_head_photo_ri;
    @ViewInject(R.id.video_nick_tv)
    private TextView video_nick_tv;
    @ViewInject(R.id.video_pubtime_tv)
    private TextView video_pubtime_tv;
    @ViewInject(R.id.video_show_iv)
    private ImageView video_show_iv;
    @ViewInject(R.id.video_record_ib)
    private ImageButton video_record_ib;
    /**
     * Request code for the video recorder. It has to differ from 0 and 1, which onActivityResult
     * treats as gallery and camera.
     */
    private static final int REQUEST_TAKE_VIDEO = 0xb1;
    private String mVideoPath;
    @ViewInject(R.id.item_task_detail_video_layout)
    private RelativeLayout item_task_detail_video_layout;
    /**
     * Sent with every commitToServer call from mHandler, whatever the file type. A picture upload
     * therefore carries the last voice duration, or 0 if there was none.
     */
    private int voiceDuration;
    /**
     * The only result code from the video request that onActivityResult accepts as success before
     * it reads the video extras.
     */
    public static final int UPLOAD_OK = 0xb2;
    /**
     * Shared by voice and picture uploads. The 0xf1 messages advance it, and the failure message,
     * commitToServerFail or commitToServerSuccess dismisses it.
     */
    private ProgressDialog uploadProgressDialog;
    // 异步处理上传
    private Handler mHandler = new Handler() {
        // Created with no looper, so it binds to the thread that builds the activity. The upload
        // messages are: 0xf1 progress in arg1, 0xf2 success with file type in arg1 and remote path
        // in obj, 0xf3 failure.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // 文件上传完成
                case 0xf2:
                    // 获取上传成功的文件的路径
                    int fileType = msg.arg1;
                    // The remote path replaces the local file path from here on. It is what the
                    // server is given for the answer.
                    String downUrl = (String) msg.obj;
                    LogUtils.d("上传成功!'");
                    // 将文件的路径传给服务器端
                    String userId = SpUtils.getInstance(GoPassTaskDetailActivity.this).getUserId();
                    // Second half of a submission. The dialog stays open until
                    // commitToServerSuccess or commitToServerFail dismisses it.
                    taskDetailController.commitToServer(userId, taskId, downUrl, fileType, voiceDuration,"");
                    break;
                // 上传进度
                case 0xf1:
                    // arg1 is taken as a percentage, which matches setMax(100) in initView.
                    uploadProgressDialog.setProgress(msg.arg1);
                    break;
                case 0xf3:
                    // The dialog can already be gone, for example if the server step finished
                    // first, so dismiss only when it is showing.
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                        uploadProgressDialog.dismiss();
                    }
                    UIUtils.ToastMessage(GoPassTaskDetailActivity.this,"上传失败!");
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }

        ;
    };

    @Override
    protected void setLayoutPadding() {
        // Pushes the root layout below the status bar by exactly its height.
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mRightBtn.setVisibility(View.VISIBLE);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to its minimum size first.
        Drawable rightDrawble = getResources().getDrawable(R.mipmap.renwu1);
        rightDrawble.setBounds(0, 0, rightDrawble.getMinimumWidth(), rightDrawble.getMinimumHeight());
        mRightBtn.setCompoundDrawables(rightDrawble, null, null, null);
        mRightBtn.setCompoundDrawablePadding(UIUtils.dip2px(5));

        mReturnBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        mReLoadBtn.setOnClickListener(this);
        play_record_voice_layout.setOnClickListener(this);
        play_record_voice_layout_my.setOnClickListener(this);
        voice_commit_btn_btn.setOnClickListener(this);

        pic_gallery_layout.setOnClickListener(this);
        pic_take_photo_layout.setOnClickListener(this);
        pic_pub_image_iv.setOnClickListener(this);
        video_record_ib.setOnClickListener(this);
        video_show_iv.setOnClickListener(this);

        mTitle.setText(R.string.task_detail);
        // All three answer sections start hidden. returnTaskDetailData reveals the one that
        // matches the task's type.
        voiceLayout.setVisibility(View.GONE);
        picLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);

        uploadProgressDialog = new ProgressDialog(this);
        uploadProgressDialog.setIndeterminate(false);
        uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot close the dialog while an upload is still sending
        // progress.
        uploadProgressDialog.setCancelable(false);
        uploadProgressDialog.setMax(100);
        uploadProgressDialog.setMessage("正在上传...");
    }

    @Override
    protected void initData() {
        taskDetailController = new TaskDetailController(this, this);
        taskId = getIntent().getStringExtra("task_id");
        // An empty id skips the load, which leaves the screen blank and the loading dialog
        // unshown.
        if (!TextUtils.isEmpty(taskId))
            loadTaskDetailData(taskId);
    }

    private void loadTaskDetailData(String taskId) {
        // dialogProgress comes from the base activity. returnTaskDetailData or onFailure dismisses
        // it.
        dialogProgress.setMessage("加载中...");
        dialogProgress.show();
        String userId = SpUtils.getInstance(this).getUserId();
        taskDetailController.loadTaskDetailData(taskId, userId, "", 1, 0);
    }

    @Override
    public void onClick(View v) {
        // Every handled view plays the click sound before its own action.
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.toolbar_right_tv:
                // The activity is passed as the context and as the OnTaskListener it implements.
                TaskDetailPopup taskDetailPopup = new TaskDetailPopup(this);
                taskDetailPopup.show(v);
                break;

            case R.id.play_record_voice_layout:
                // Playback needs a recording made on this screen. This branch and the one for
                // play_record_voice_layout_my differ only in which icon they animate.
                if (!TextUtils.isEmpty(recordVoicePath)) {
                    //初始化播放
                    play_record_voice_iv.clearAnimation();
                    // The static frame is set first, then the animation resource. getDrawable then
                    // returns the animation, and the cast relies on voice_play_anim being an
                    // animation list.
                    play_record_voice_iv.setImageResource(R.mipmap.yuyin3);
                    play_record_voice_iv.setImageResource(R.anim.voice_play_anim);
                    AnimationDrawable voiceAnimation = (AnimationDrawable) play_record_voice_iv.getDrawable();
                    voiceAnimation.start();

                    // Stops a clip that is already playing so that reset and the new source start
                    // cleanly.
                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    // reset puts the player back to idle, which is required before setDataSource
                    // after a previous clip. prepare is synchronous on the local file.
                    try {
                        //重置
                        mp.reset();
                        mp.setDataSource(recordVoicePath);
                        //准备
                        mp.prepare();
                        //播放
                        mp.start();
                    } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                        e.printStackTrace();
                        // On failure, the static icon replaces the running animation so it does
                        // not keep looping.
                        play_record_voice_iv.setImageResource(R.mipmap.yuyin3);
                        UIUtils.ToastMessage(this, "播放失败");
                    }

                    // The listener is replaced on every tap. When a clip ends, the icon that is
                    // reset is the one from the most recently tapped entry.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            play_record_voice_iv.setImageResource(R.mipmap.yuyin3);
                        }
                    });
                }
                break;
            case R.id.re_load_tv:
                // Retry hides the failure view and reloads the same taskId, which shows the
                // loading dialog again.
                mLoadFailureLayout.setVisibility(View.GONE);
                loadTaskDetailData(taskId);
                break;


            case R.id.pic_pub_image_iv:
                Intent intent = new Intent(GoPassTaskDetailActivity.this, PictureBrowseActivity.class);
                intent.putExtra("URL", mImagePath);
                startActivity(intent);
                break;
            case R.id.pic_gallery_layout:
                String userId = SpUtils.getInstance(this).getUserId();
                // A missing user id means nobody is signed in. The base activity's alertDialog is
                // shown, and return skips the action. The camera and video branches repeat this
                // check.
                if (TextUtils.isEmpty(userId)) {
                    alertDialog.show();
                    return;
                }
                // The picked image comes back in onActivityResult under request code 0.
                PhotoUtils.selectPhoto(this);
                break;
            case R.id.pic_take_photo_layout:
                String userId1 = SpUtils.getInstance(this).getUserId();
                if (TextUtils.isEmpty(userId1)) {
                    alertDialog.show();
                    return;
                }
                // The target path is stored before the camera opens. Case 1 of onActivityResult
                // uploads that file when the camera reports RESULT_OK.
                mImagePath = PhotoUtils.takePicture(this);
                break;
            case R.id.video_show_iv:
                Intent localIntent = new Intent(this, LocalVideoPlayerActivity.class);
                localIntent.putExtra("output", mVideoPath);
                this.startActivity(localIntent);
                break;
            case R.id.video_record_ib:
                String userId2 = SpUtils.getInstance(this).getUserId();
                if (TextUtils.isEmpty(userId2)) {
                    alertDialog.show();
                    return;
                }

                // The recorder receives the task id and answers under REQUEST_TAKE_VIDEO. Only an
                // UPLOAD_OK result updates this screen.
                Intent intent2 = new Intent(GoPassTaskDetailActivity.this, MediaRecorderActivity.class);
                intent2.putExtra("task_id", taskId);
                startActivityForResult(intent2, REQUEST_TAKE_VIDEO);

                break;

            /******item*********/
            case R.id.play_record_voice_layout_my:
                // Same steps as the preview player, but animating the icon in the submitted entry.
                if (!TextUtils.isEmpty(recordVoicePath)) {
                    //初始化播放
                    play_record_voice_iv_my.clearAnimation();
                    play_record_voice_iv_my.setImageResource(R.mipmap.yuyin3);
                    play_record_voice_iv_my.setImageResource(R.anim.voice_play_anim);
                    AnimationDrawable voiceAnimation = (AnimationDrawable) play_record_voice_iv_my.getDrawable();
                    voiceAnimation.start();

                    if (mp.isPlaying()) {
                        mp.stop();
                    }
                    try {
                        //重置
                        mp.reset();
                        mp.setDataSource(recordVoicePath);
                        //准备
                        mp.prepare();
                        //播放
                        mp.start();
                    } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                        e.printStackTrace();
                        play_record_voice_iv_my.setImageResource(R.mipmap.yuyin3);
                        UIUtils.ToastMessage(this, "播放失败");
                    }

                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            play_record_voice_iv_my.setImageResource(R.mipmap.yuyin3);
                        }
                    });
                }
                break;

            case R.id.voice_commit_btn_btn:
                // The upload name keeps the leading slash: "/sdcard/rec/a.amr" gives "/a.amr".
                // File type 1 leads to resetVoiceItem on success.
                if (!TextUtils.isEmpty(recordVoicePath)) {
                    uploadProgressDialog.show();
                    int startIndex = recordVoicePath.lastIndexOf("/");
                    String name = recordVoicePath.substring(startIndex);
                    taskDetailController.asyncPutObjectFromLocalFile(name, recordVoicePath, 1, mHandler);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh player is needed because onPause released the previous one.
        mp = new MediaPlayer();

        // Once details are loaded, coming back to this screen as the task's own user
        // (transfer.userid equals the signed-in id) closes it.
        if (transfer != null) {
            String userid = transfer.userid;
            String id = SpUtils.getInstance(this).getUserId();
            if (userid.equals(id)) {
                finish();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mp != null) {
            // After release the field still points at the released player until the next onResume
            // replaces it.
            mp.release();
        }
    }

    @Override
    public void returnTaskDetailData(TaskDetailEntity data) {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        // Kept for the owner check, the reward toasts, report and share.
        transfer = data.transfer;

        x.image().bind(task_detal_head_photo_ri, transfer.avatar);
        if (!TextUtils.isEmpty(transfer.nick)) {
            task_detal_nick_tv.setText(transfer.nick);
        }

        task_detal_pubtime_tv.setText(transfer.pubtime);
        task_detal_totalmoney_tv.setText(transfer.totalmoney + "");
        task_detal_perprice_tv.setText(String.format(UIUtils.getString(R.string.jin_e_mei_tiao), transfer.perprice));
        task_detal_content_tv.setText(transfer.content);

        // Joined count, required count and their difference: 10 required and 4 joined shows 6
        // remaining. The bar then shows 4 of 10, which is 40 percent.
        item_cyrs_tv.setText(transfer.joinnum + "");
        item_cdzs_tv.setText(transfer.reqnum + "");
        item_sy_tv.setText((transfer.reqnum - transfer.joinnum) + "");
        item_task_pb.setMax(transfer.reqnum);
        item_task_pb.setProgress(transfer.joinnum);

        // Types 1, 2 and 3 are voice, picture and video. Any other value leaves all three answer
        // sections hidden.
        switch (transfer.pubtype) {
            //vioce=1;img=2;v=3;
            case 1:
                task_detal_type_tv.setText(R.string.voice);
                voiceLayout.setVisibility(View.VISIBLE);
                pressed_record_voice_ib.setAudioFinishRecorderListener(mAudioFinishRecorderListener);

                // A user who already joined gets the section shown but its inputs disabled, and
                // the same "used" icons resetVoiceItem applies.
                if (transfer.isjoin) {//是否已参与该任务
                    pressed_record_voice_ib.setEnabled(false);
                    pressed_record_voice_ib.setBackgroundResource(R.mipmap.press_speaking);
                }

                break;
            case 2:
                task_detal_type_tv.setText(R.string.picture);
                picLayout.setVisibility(View.VISIBLE);

                // Same already-joined state that resetPicItem sets after a successful picture
                // answer.
                if (transfer.isjoin) {
                    pic_gallery_layout.setEnabled(false);
                    pic_take_photo_layout.setEnabled(false);
                    pic_gallery_iv.setImageResource(R.mipmap.gallery);
                    pic_take_photo_iv.setImageResource(R.mipmap.camera);
                }
                break;
            case 3:
                task_detal_type_tv.setText(R.string.video);
                videoLayout.setVisibility(View.VISIBLE);
                // Same disabled state that resetVideoItem sets after a successful video.
                if (transfer.isjoin) {//是否已参与该任务
                    video_record_ib.setEnabled(false);
                    video_record_ib.setImageResource(R.mipmap.video);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void taskListener(int position) {
        // Position 1 adds the task to favorites with type "4". Position 2 opens the report screen
        // with tasktype "1". Other positions do nothing.
        switch (position) {
            case 1:
                String id = SpUtils.getInstance(this).getUserId();
                add_store(id, taskId, "4", AppConfig.Url.ADD_STORE);

                break;
            case 2:
                // The report needs the loaded task's id and user id, so nothing happens before
                // data arrives.
                if (transfer != null) {
                    Intent intent = new Intent(this, ReportActivity.class);
                    intent.putExtra("task_id", transfer.Id);
                    intent.putExtra("tasktype","1");
                    intent.putExtra("userid", transfer.userid);
                    startActivity(intent);
                }
                break;
        }

    }

    @Override
    public void showShareListener() {
        // The whole task object goes to the share screen as a Serializable extra.
        if (transfer != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("transfer", transfer);
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    @Override
    public void onFailure(String failureMsg) {
        // A failed load swaps the content for the retry view that re_load_tv handles.
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
        mLoadFailureLayout.setVisibility(View.VISIBLE);
        mReLoadBtn.setText("重新加载");
    }

    @Override
    public void commitToServerFail(String msg) {
        if (uploadProgressDialog!=null && uploadProgressDialog.isShowing()){
            uploadProgressDialog.dismiss();
        }
        UIUtils.ToastMessage(this, msg);
    }

    @Override
    public void commitToServerSuccess(int fileType) {
        if (uploadProgressDialog!=null && uploadProgressDialog.isShowing()){
            uploadProgressDialog.dismiss();
        }
        // The reward shown is the task's per-item price from the loaded data.
        ToastUtils.showToast("获得奖金" + transfer.perprice + "元");
        SpUtils sp = SpUtils.getInstance(this);
        String avatar = sp.getAvatar();
        String nick = sp.getUserName();
        switch (fileType) {
            case 0:
                resetPicItem(avatar, nick);
                break;
            case 1:
                resetVoiceItem(avatar, nick);
                break;
        }
    }

    /**
     * Puts the picture section into its answered state and builds the user's entry. It uses the
     * locally stored avatar and nickname, today's date and the local mImagePath rather than the
     * uploaded copy.
     */
    private void resetPicItem(String avatar, String nick) {
        pic_gallery_layout.setEnabled(false);
        pic_take_photo_layout.setEnabled(false);
        pic_gallery_iv.setImageResource(R.mipmap.gallery);
        pic_take_photo_iv.setImageResource(R.mipmap.camera);

        x.image().bind(pic_head_photo_ri_m, avatar);
        if (!TextUtils.isEmpty(nick)) {
            pic_nick_tv_m.setText(nick);
        }
        pic_pubtime_tv.setText(DateUtils.getCurrentDate2());
        x.image().bind(pic_pub_image_iv, mImagePath);
        item_task_detail_pic_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the voice section into its answered state. INVISIBLE hides the preview and the commit
     * button but keeps their space in the layout.
     */
    private void resetVoiceItem(String avatar, String nick) {
        pressed_record_voice_ib.setEnabled(false);
        pressed_record_voice_ib.setBackgroundResource(R.mipmap.press_speaking);
        play_record_voice_layout.setVisibility(View.INVISIBLE);
        voice_commit_btn_btn.setVisibility(View.INVISIBLE);

        x.image().bind(voice_head_photo_ri, avatar);
        if (!TextUtils.isEmpty(nick)) {
            voice_nick_tv.setText(nick);
        }
        voice_pubtime_tv.setText(DateUtils.getCurrentDate2());
        // Copies the preview label text, for example "3.5'", so the entry shows the same rounded
        // duration.
        voice_duration_tv_my.setText(voice_duration_tv.getText());
        item_task_detail_voice_layout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 0 and 1 are the gallery and the camera, both uploaded as file type 0.
        // REQUEST_TAKE_VIDEO only refreshes the screen.
        switch (requestCode) {
            case 0:    //收集相册返回的数据
                // The gallery can cancel or return no URI. Each case skips the upload without any
                // message.
                if (data != null && resultCode == RESULT_OK && data.getData() != null) {
                    if (FileUtils.isSDCardAvailable()) {
                        Uri selectImageUri = data.getData();
                        String[] pojo = {MediaStore.Images.Media.DATA};
                        // managedQuery ties the cursor to the activity's lifecycle, so it is not
                        // closed here.
                        Cursor cursor = managedQuery(selectImageUri, pojo, null, null, null);
                        //图库可能不返回结果或没有路径列
                        if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || !cursor.moveToFirst()) {
                            // A provider with no cursor, no DATA column or no row ends the gallery
                            // case silently.
                            break;
                        }
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        // mImagePath用于保存照片的绝对路径名
                        mImagePath = cursor.getString(columnIndex);
                        // A row with an empty path also ends without an upload.
                        if (!TextUtils.isEmpty(mImagePath)) {
                            uploadProgressDialog.show();
                            int startIndex = mImagePath.lastIndexOf("/");
                            String name = mImagePath.substring(startIndex);
                            taskDetailController.asyncPutObjectFromLocalFile(name, mImagePath, 0, mHandler);
                        }
                    } else {
                        UIUtils.ToastMessage(this, "SD卡不可用,请检查");
                    }
                }
                break;
             /*拍照返回*/
            case 1:
                // The camera result carries no path. The upload relies on the mImagePath stored
                // when the camera was started.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(mImagePath)) {
                    LogUtils.d("=======拍照=========" + mImagePath);
                    uploadProgressDialog.show();
                    int startIndex = mImagePath.lastIndexOf("/");
                    String name = mImagePath.substring(startIndex);
                    taskDetailController.asyncPutObjectFromLocalFile(name, mImagePath, 0, mHandler);
                }
                break;

            case REQUEST_TAKE_VIDEO:   //拍摄视频
                // The video branch reads data without a null check. It is entered only when the
                // recorder returns UPLOAD_OK.
                if (resultCode == UPLOAD_OK) {
                    // The defaults apply when extras are missing: 2 for the file type and 0 for
                    // the duration.
                    int fileType = data.getIntExtra("file_type", 2);
                    int duration = data.getIntExtra("video_duration", 0);
                    String videoPath = data.getStringExtra("video_path");
                    String videoThumbpath = data.getStringExtra("video_thumbpath");
                    resetVideoItem(fileType, duration, videoThumbpath, videoPath);
                }
                break;
        }
    }

    /**
     * Marks the video answer as done: reward toast, disabled record button and a filled entry.
     * Avatar and thumbnail are bound only when non-empty.
     */
    private void resetVideoItem(int fileType, int duration, String videoThumbpath, String videoPath) {
        SpUtils sp = SpUtils.getInstance(this);
        String avatar = sp.getAvatar();
        String nick = sp.getUserName();
        if (!TextUtils.isEmpty(avatar)) {
            x.image().bind(video_head_photo_ri, avatar);
        }
        if (!TextUtils.isEmpty(nick)) {
            video_nick_tv.setText(nick);
        }
        ToastUtils.showToast("获得奖金"+transfer.perprice+"元");
        // Stored so that tapping the thumbnail plays this file in LocalVideoPlayerActivity.
        mVideoPath = videoPath;
        video_pubtime_tv.setText(DateUtils.getCurrentDate2());

        video_record_ib.setEnabled(false);
        video_record_ib.setImageResource(R.mipmap.video);

        if (!TextUtils.isEmpty(videoThumbpath))
            x.image().bind(video_show_iv, videoThumbpath);
        item_task_detail_video_layout.setVisibility(View.VISIBLE);
    }
    /**
     * Posts userid, storeid and type as form fields to the given URL on the xUtils HTTP client.
     */
    private void add_store(String userid, String storeid, String type, String url) {
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("userid", userid);
        requestParams.addBodyParameter("storeid", storeid);
        requestParams.addBodyParameter("type", type);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(userid + "========收藏==========" + result);
                // The reply is parsed as JSON into AddStoreBean, and its message is shown as is,
                // whether the server accepted or refused.
                AddStoreBean addStoreBean = new Gson().fromJson(result, AddStoreBean.class);
                Toast.makeText(GoPassTaskDetailActivity.this, addStoreBean.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network or parse errors end up here as a fixed "favorite failed" toast.
                Toast.makeText(GoPassTaskDetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
            }

            // Cancellation and completion need no handling, because no dialog is shown for this
            // request.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

}
