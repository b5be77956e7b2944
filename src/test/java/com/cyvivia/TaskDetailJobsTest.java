/*
 * Robolectric tests that drive the task-detail screens against the backend that `post` reaches,
 * checking both what each screen shows and what the server then stores. Each test funds and
 * publishes tasks through `publish` and often joins them straight through the backend. It then
 * opens `GoPassTaskDetailActivity`, `TaskDetailActivity2` or `TaskDetailActivity` and acts where
 * hardware would be: it writes the recorder's file, feeds results for picker and camera intents,
 * and advances the main looper. The `Gallery` provider and the test share the static
 * `Gallery.path`, so it must be set before a content URI from the media authority is read.
 * `TaskDetailActivity2` tests set the static `TaskListFragment.mCurrentPosition` before building
 * the activity.
 */
package com.cyvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cyvivia.activity.GoPassTaskDetailActivity;
import com.cyvivia.activity.PictureBrowseActivity;
import com.cyvivia.activity.ReportActivity;
import com.cyvivia.activity.ShareActivity;
import com.cyvivia.activity.TaskDetailActivity;
import com.cyvivia.activity.TaskDetailActivity2;
import com.cyvivia.adapter.TaskDetailReplyAdapter;
import com.cyvivia.entities.TransferEntity;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.fragment.TaskListFragment;
import com.cyvivia.popup.TaskDetailPopup2;
import com.cyvivia.record.video.LocalVideoPlayerActivity;
import com.cyvivia.record.video.MediaRecorderActivity;
import com.cyvivia.record.voice.AudioRecordButton;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.widget.PhotoView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * 任务详情与参与：打开任务，语音/图片/视频回复，未登录与任务已满，任务菜单，我的任务详情，旧详情页
 */
public class TaskDetailJobsTest extends AppTestCase {

    /** 测试扮演系统媒体库（相册与媒体扫描）：content://media/... 都对应 path 这一个文件 */
    public static class Gallery extends ContentProvider {
        /**
         * The one file that every media URI resolves to, whatever the URI says. `call` writes it
         * during a media scan, `replyFromGallery` writes it before a picked result, and `query`
         * and `openFile` read it. Being static, it keeps its value from one test to the next.
         */
        static String path;

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so the resolver can use it at once.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has a single DATA column with one row holding `path`, so a path lookup on
            // any content URI returns the current file. While `path` is still null, that row holds
            // null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /** 媒体扫描：拍照前系统把 file 地址换成 content 地址 */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Storing the scanned path here is what lets the later `openOutputStream` on the
            // returned content URI write into that same file. The camera test relies on this.
            path = arg; // 要扫描的文件路径
            Bundle out = new Bundle();
            // The URI returned is fixed, and none of this provider's other methods look at URI
            // contents, so every scan maps to the same address.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Modes such as "w" or "r" are parsed into file-descriptor flags. Opening a missing
            // file for reading throws `FileNotFoundException` back through the resolver.
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, matching the bitmaps the tests write with `png`.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not modelled: `insert` returns null, and `delete` and `update` report
            // zero rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void openTaskShowsHeaderAndPanelOfItsType() throws Exception {
        // The publisher and the viewer are different accounts, so the page treats the task as
        // someone else's and enables the reply panel.
        String pub = register("13800000001", "123456");
        String me = login("13800000002");
        // Type 1 with 3 required replies at 0.5 each gives a total of 1.5, matching the total and
        // per-price texts checked below.
        String voice = publish(pub, 1, 3);
        GoPassTaskDetailActivity a = openTask(voice);
        // The nickname is the publisher's phone number with its middle four digits masked.
        assertEquals("138****0001", text(a, R.id.task_detal_nick_tv));
        assertEquals(detail(voice).getJSONObject("transfer").getString("pubtime"), text(a, R.id.task_detal_pubtime_tv));
        assertEquals("读这段话", text(a, R.id.task_detal_content_tv));
        assertEquals("1.5", text(a, R.id.task_detal_totalmoney_tv));
        assertEquals("0.50元/条", text(a, R.id.task_detal_perprice_tv));
        assertEquals("语音", text(a, R.id.task_detal_type_tv));
        // Participants, required and remaining: 0 joined out of 3 leaves 3.
        assertEquals(Arrays.asList("0", "3", "3"), Arrays.asList(text(a, R.id.item_cyrs_tv), text(a, R.id.item_cdzs_tv),
                text(a, R.id.item_sy_tv)));
        // The progress bar's maximum follows the required count.
        assertEquals(3, ((ProgressBar) a.findViewById(R.id.item_task_pb)).getMax());
        // Task type 1 shows only the voice panel, and the picture panel stays hidden.
        assertTrue(a.findViewById(R.id.go_pass_task_detail_voice_layout).isShown());
        assertFalse(a.findViewById(R.id.go_pass_task_detail_pic_layout).isShown());
        assertTrue(a.findViewById(R.id.pressed_record_voice_ib).isEnabled());

        // 已参与的任务：面板不可用
        String video = publish(pub, 3, 2);
        // Joining through the backend before the page opens makes the viewer a participant
        // already. The page then shows 1 joined, 1 left out of 2, and disables recording.
        post("transfer_join", "userid", me, "taskid", video, "attachment", fileUrl("video/v.mp4"), "filetype", "2",
                "secends", "4", "thumb", fileUrl("image/v.jpg"));
        a = openTask(video);
        assertEquals("1", text(a, R.id.item_cyrs_tv));
        assertEquals("1", text(a, R.id.item_sy_tv));
        assertTrue(a.findViewById(R.id.go_pass_task_detail_video_layout).isShown());
        assertFalse(a.findViewById(R.id.video_record_ib).isEnabled());

        // 自己的任务：回到页面时关闭
        server.addMoney(me, 1);
        // The viewer publishes this task, so it is the viewer's own. The page closes itself on the
        // pause/resume cycle below once its detail has loaded.
        ActivityController<GoPassTaskDetailActivity> own = Robolectric.buildActivity(GoPassTaskDetailActivity.class,
                new Intent().putExtra("task_id", publish(me, 2, 2))).setup();
        // Waiting for the required-count text ensures the detail has arrived before resuming, so
        // the own-task check has data to compare.
        waitUntil(() -> text(own.get(), R.id.item_cdzs_tv).length() > 0);
        own.pause().resume();
        assertTrue(own.get().isFinishing());

        // 加载失败：显示重新加载
        GoPassTaskDetailActivity bad = Robolectric.buildActivity(GoPassTaskDetailActivity.class,
                new Intent().putExtra("task_id", "9999")).setup().get();
        waitUntil(() -> bad.findViewById(R.id.load_failure_layout).isShown());
        assertEquals("重新加载", text(bad, R.id.re_load_tv));
        // Reloading hides the failure layout at once and then fails again, which is why it shows
        // up a second time.
        bad.findViewById(R.id.re_load_tv).performClick();
        assertFalse(bad.findViewById(R.id.load_failure_layout).isShown());
        waitUntil(() -> bad.findViewById(R.id.load_failure_layout).isShown());
        // With no detail loaded, the report entry must start no activity.
        menu(bad, R.id.popup_ju_bao_layout); // 详情没有加载：举报不崩溃
        assertNull(shadowOf(bad).getNextStartedActivity());
    }

    @Test
    public void replyWithVoiceUploadsAndEarns() throws Exception {
        String pub = register("13800000001", "123456");
        String me = login("13800000002");
        String task = publish(pub, 1, 2);
        GoPassTaskDetailActivity a = openTask(task);
        // `recordVoice` holds the button for a bit over 3 seconds, so the duration reads "3."
        // followed by one digit and a prime mark.
        String path = recordVoice(a);
        assertTrue(text(a, R.id.voice_duration_tv).matches("3\\.\\d'"));
        assertTrue(a.findViewById(R.id.play_record_voice_layout).isShown());

        // 点播放行：播放录下的文件
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        a.findViewById(R.id.play_record_voice_layout).performClick();
        // The page's player lives in a private field and is read by reflection.
        MediaPlayer mp = ReflectionHelpers.getField(a, "mp");
        assertTrue(mp.isPlaying());
        assertTrue(((android.widget.ImageView) a.findViewById(R.id.play_record_voice_iv)).getDrawable()
                instanceof AnimationDrawable);

        // Commit uploads the recording; the "my reply" voice layout appears once the join has
        // succeeded.
        a.findViewById(R.id.voice_commit_btn_btn).performClick();
        waitUntil(() -> a.findViewById(R.id.item_task_detail_voice_layout).isShown());
        // The reward in the toast equals the task's per-reply price of 0.5.
        assertEquals("获得奖金0.5元", ShadowToast.getTextOfLatestToast());
        assertTrue(((ProgressDialog) ReflectionHelpers.getField(a, "uploadProgressDialog")).getProgress() > 0);
        assertEquals(text(a, R.id.voice_duration_tv), text(a, R.id.voice_duration_tv_my));
        assertEquals("138****0002", text(a, R.id.voice_nick_tv));
        assertFalse(a.findViewById(R.id.pressed_record_voice_ib).isEnabled());

        // On the server the join count is now 1, and the seconds field holds "3", the whole
        // seconds of the 3.x recording.
        JSONObject detail = detail(task);
        assertEquals(1, detail.getJSONObject("transfer").getInt("joinnum"));
        JSONObject reply = detail.getJSONArray("varList").getJSONObject(0);
        assertEquals(me, reply.getString("userid"));
        assertEquals("3", reply.getString("secends"));
        assertTrue(reply.getString("attachment").contains("/upload/voice/"));
        // The uploaded file must match the local recording byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()), get(reply.getString("attachment"))));
        // The viewer's balance now equals the one reward of 0.5.
        assertEquals(0.5, post("user_info", "Id", me).getJSONObject("data").getDouble("money"), 0.001);
    }

    @Test
    public void replyWithPictureFromGalleryAndCamera() throws Exception {
        String pub = register("13800000001", "123456");
        login("13800000002");
        // Mounted external storage and the `Gallery` provider under authority "media" let the
        // picker and camera URIs resolve.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Gallery.class, "media");

        // 相册
        String task = publish(pub, 2, 2);
        GoPassTaskDetailActivity a = openTask(task);
        // A 40×30 PNG in the cache directory serves as the picture picked from the album.
        File image = new File(a.getCacheDir(), "gallery.png");
        try (OutputStream out = new FileOutputStream(image)) {
            png(out);
        }
        // 图库不返回结果：不崩溃，不上传
        a.findViewById(R.id.pic_gallery_layout).performClick();
        // Authority "none" has no provider, so this picked result cannot be resolved. No upload
        // starts and the progress dialog stays hidden.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://none/images/7")));
        assertFalse(((ProgressDialog) ReflectionHelpers.getField(a, "uploadProgressDialog")).isShowing());
        replyFromGallery(a, image);
        assertEquals("获得奖金0.5元", ShadowToast.getTextOfLatestToast());
        // Once the picture reply is done, the album button is disabled.
        assertFalse(a.findViewById(R.id.pic_gallery_layout).isEnabled());
        JSONObject reply = detail(task).getJSONArray("varList").getJSONObject(0);
        String galleryUrl = reply.getString("attachment");
        assertTrue(galleryUrl.contains("/upload/image/"));
        byte[] galleryBytes = Files.readAllBytes(image.toPath());
        assertTrue(Arrays.equals(galleryBytes, get(galleryUrl)));

        // 点我的图片：看图页显示并可缩放
        a.findViewById(R.id.pic_pub_image_iv).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(image.getPath(), browse.getStringExtra("URL"));
        PictureBrowseActivity b = Robolectric.buildActivity(PictureBrowseActivity.class, browse).setup().get();
        PhotoView photo = (PhotoView) b.findViewById(R.id.iv_image);
        // The image matrix is meaningful only after layout has given the view a size and the
        // drawable is set.
        waitUntil(() -> photo.getWidth() > 0);
        waitUntil(() -> photo.getDrawable() != null);
        float before = scale(photo);
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // Two taps of 50 ms each, 150 ms apart, form a double tap, which scales the picture to 2.5
        // times its fitted size.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(before * 2.5f, scale(photo), 0.01);
        // 保存：本地图片也能保存
        b.findViewById(R.id.save_photo_btn_layout).performClick();
        waitUntil(() -> "图片保存成功！".equals(ShadowToast.getTextOfLatestToast()));

        // 拍照：相机把照片写到应用给的地址
        String task2 = publish(pub, 2, 2);
        GoPassTaskDetailActivity c = openTask(task2);
        // Take-photo launches `ACTION_IMAGE_CAPTURE` with request code 1 and a content
        // `EXTRA_OUTPUT` obtained through the media scan in `Gallery.call`. Writing to that URI
        // writes to `Gallery.path`.
        c.findViewById(R.id.pic_take_photo_layout).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = c.getContentResolver().openOutputStream(output)) {
            png(out);
        }
        // The path is taken now because the next gallery reply reassigns `Gallery.path`.
        File photoFile = new File(Gallery.path);
        // The camera returns no data intent, so the page must use the output address it supplied
        // itself.
        shadowOf(c).receiveResult(capture.intent, Activity.RESULT_OK, null);
        waitUntil(() -> c.findViewById(R.id.item_task_detail_pic_layout).isShown());
        reply = detail(task2).getJSONArray("varList").getJSONObject(0);
        assertTrue(reply.getString("attachment").contains("/upload/image/"));
        assertTrue(Arrays.equals(Files.readAllBytes(photoFile.toPath()), get(reply.getString("attachment"))));

        // 再从相册选一张同名（内容不同）的图片：存在自己的地址，第一张不被覆盖
        String task3 = publish(pub, 2, 2);
        // Same file name, new content: a 30×40 bitmap compresses to different bytes than the 40×30
        // one.
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        replyFromGallery(openTask(task3), image);
        String otherUrl = detail(task3).getJSONArray("varList").getJSONObject(0).getString("attachment");
        assertTrue(Arrays.equals(Files.readAllBytes(image.toPath()), get(otherUrl)));
        // The first upload still returns its original bytes, so each upload gets its own server
        // address instead of overwriting by name.
        assertTrue(Arrays.equals(galleryBytes, get(galleryUrl)));
    }

    @Test
    public void replyWithVideoRecordsUploadsAndPlays() throws Exception {
        String pub = register("13800000001", "123456");
        String me = login("13800000002");
        String task = publish(pub, 3, 2);
        GoPassTaskDetailActivity a = openTask(task);
        // Recording starts `MediaRecorderActivity` for a result and passes the task id to it.
        a.findViewById(R.id.video_record_ib).performClick();
        ShadowActivity.IntentForResult rec = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(task, rec.intent.getStringExtra("task_id"));

        // 设备：一个后置摄像头和它的录像参数
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW,
                ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_LOW, 2, 2, 1000, 15, 176, 144, 3, 12200,
                        8000, 1));
        MediaRecorderActivity m = Robolectric.buildActivity(MediaRecorderActivity.class, rec.intent).setup().get();
        // The first click starts recording and fixes `mVideoPath`, and the test writes the file
        // the recorder would produce.
        m.findViewById(R.id.media_recorder_btn).performClick();
        String videoPath = ReflectionHelpers.getField(m, "mVideoPath");
        Files.write(new File(videoPath).toPath(), "fake mp4 data".getBytes("UTF-8"));
        // Four real seconds with the looper advanced each second bring the timer to "00:04".
        hold(4);
        assertEquals("00:04", text(m, R.id.media_recorder_time_tv));
        // The second click stops recording, uploads the video and its thumbnail, then finishes
        // with `UPLOAD_OK` and the extras checked below.
        m.findViewById(R.id.media_recorder_btn).performClick();
        waitUntil(m::isFinishing);
        assertEquals(GoPassTaskDetailActivity.UPLOAD_OK, shadowOf(m).getResultCode());
        Intent result = shadowOf(m).getResultIntent();
        // File type 2 marks a video; the duration is the 4 whole seconds recorded.
        assertEquals(2, result.getIntExtra("file_type", -1));
        assertEquals(4, result.getIntExtra("video_duration", 0));
        assertEquals(videoPath, result.getStringExtra("video_path"));
        assertTrue(new File(result.getStringExtra("video_thumbpath")).length() > 0);

        // The server stores the video under /upload/video/ and its thumbnail under /upload/image/.
        JSONObject reply = detail(task).getJSONArray("varList").getJSONObject(0);
        assertEquals(me, reply.getString("userid"));
        assertEquals("4", reply.getString("secends"));
        assertTrue(reply.getString("attachment").contains("/upload/video/"));
        assertTrue(reply.getString("thumb").contains("/upload/image/"));
        assertEquals("fake mp4 data", new String(get(reply.getString("attachment")), "UTF-8"));

        // The recorder's result is handed back to the detail page, which then shows the video
        // reply and the reward.
        shadowOf(a).receiveResult(rec.intent, GoPassTaskDetailActivity.UPLOAD_OK, result);
        assertTrue(a.findViewById(R.id.item_task_detail_video_layout).isShown());
        assertEquals("获得奖金0.5元", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.video_record_ib).isEnabled());
        // Tapping the thumbnail plays the local recording in `LocalVideoPlayerActivity`, which
        // starts playback on setup.
        a.findViewById(R.id.video_show_iv).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(videoPath, play.getStringExtra("output"));
        LocalVideoPlayerActivity p = Robolectric.buildActivity(LocalVideoPlayerActivity.class, play).setup().get();
        VideoView vv = (VideoView) p.findViewById(R.id.local_video_vv);
        assertEquals(videoPath, shadowOf(vv).getVideoPath());
        assertTrue(vv.isPlaying());
    }

    @Test
    public void loggedOutGetsLoginPromptAndFullTaskIsRefused() throws Exception {
        String pub = register("13800000001", "123456");
        // Nobody logs in here; only the publisher is registered.
        GoPassTaskDetailActivity a = openTask(publish(pub, 2, 1));
        GoPassTaskDetailActivity v = openTask(publish(pub, 3, 1));
        // Each picture and video entry point shows the login dialog and starts no activity.
        for (View button : new View[]{a.findViewById(R.id.pic_gallery_layout), a.findViewById(R.id.pic_take_photo_layout),
                v.findViewById(R.id.video_record_ib)}) {
            button.performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            StringBuilder texts = new StringBuilder();
            // `StartTest.collectTexts` gathers the text of every view in the dialog's window, so
            // the prompt is found wherever it sits.
            StartTest.collectTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
            assertTrue(texts.toString(), texts.indexOf("您还没登录,请先登录!") >= 0);
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(shadowOf(v).getNextStartedActivity());
        // 语音没有登录检查：录音、上传后由后台拒绝并提示
        GoPassTaskDetailActivity w = openTask(publish(pub, 1, 1));
        recordVoice(w);
        w.findViewById(R.id.voice_commit_btn_btn).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        // 任务已满：后台拒绝，显示它的提示，不出现我的回复
        String full = publish(pub, 1, 1);
        String other = register("13800000003", "123456");
        post("transfer_join", "userid", other, "taskid", full, "attachment", fileUrl("voice/o.amr"), "filetype", "1",
                "secends", "2", "thumb", "");
        String me = login("13800000002");
        GoPassTaskDetailActivity f = openTask(full);
        recordVoice(f);
        f.findViewById(R.id.voice_commit_btn_btn).performClick();
        waitUntil(() -> "任务已满".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(f.findViewById(R.id.item_task_detail_voice_layout).isShown());
        // A refused join leaves the count at 1 and the viewer's balance at 0.
        assertEquals(1, detail(full).getJSONObject("transfer").getInt("joinnum"));
        assertEquals(0, post("user_info", "Id", me).getJSONObject("data").getDouble("money"), 0.001);
    }

    @Test
    public void taskMenuCollectsReportsShares() throws Exception {
        String pub = register("13800000001", "123456");
        String me = login("13800000002");
        String task = publish(pub, 1, 2);
        GoPassTaskDetailActivity a = openTask(task);
        // `menu` opens the toolbar popup and clicks one entry in it.
        menu(a, R.id.popup_shou_cang_layout);
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject store = post("store_list", "userid", me, "pageno", "1").getJSONObject("data")
                .getJSONArray("varList").getJSONObject(0);
        // A task collected from this page is stored with type 4.
        assertEquals(4, store.getInt("type"));
        menu(a, R.id.popup_ju_bao_layout);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // A report of the task carries the task id, task type "1" and the publisher's id.
        assertEquals(Arrays.asList(task, "1", pub), Arrays.asList(report.getStringExtra("task_id"),
                report.getStringExtra("tasktype"), report.getStringExtra("userid")));
        menu(a, R.id.popup_share_layout);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // Share receives the whole task as a serialized `TransferEntity`.
        assertEquals(task, ((TransferEntity) share.getSerializableExtra("transfer")).Id);
    }

    @Test
    public void myTaskDetailPagesPinsDeletesAndReplyMenu() throws Exception {
        String pub = login("13800000001");
        // 12 required and 11 joins below leave 1 remaining.
        String task = publish(pub, 1, 12);
        String[] users = new String[11];
        for (int i = 0; i < 11; i++) {
            // Phone numbers run from 13900000010 to 13900000020, and user i records i+1 seconds.
            users[i] = register("139000000" + (10 + i), "123456");
            post("transfer_join", "userid", users[i], "taskid", task, "attachment", fileUrl("voice/r" + i + ".amr"),
                    "filetype", "1", "secends", String.valueOf(i + 1), "thumb", "");
        }
        // Position 0 must be set before `setup`, because the activity reads this static when it is
        // built.
        TaskListFragment.mCurrentPosition = 0; // 从“发出的任务”打开
        ActivityController<TaskDetailActivity2> c = Robolectric.buildActivity(TaskDetailActivity2.class,
                new Intent().putExtra("task_id", task)).setup();
        TaskDetailActivity2 a = c.get();
        TaskDetailReplyAdapter adapter = replies(a);
        // The first page holds 10 of the 11 replies, newest first. Row 0 is the last joiner, whose
        // recording is 11 seconds.
        waitUntil(() -> adapter.getCount() == 10);
        assertEquals("11", text(a, R.id.item_cyrs_tv));
        assertEquals("1", text(a, R.id.item_sy_tv));
        assertEquals("语音", text(a, R.id.task_detal_type_tv));
        assertEquals("11", ((TextView) row(a, 0).findViewById(R.id.voice_duration_tv)).getText().toString());

        // 上拉加载第 2 页；断网失败时提示并收起，页码不前进
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.task_detail_list_view);
        // Offline, `setRefreshing(false)` puts the list into the pull-up refreshing state. The
        // failed load then shows a toast, stops refreshing and keeps the count at 10.
        setOnline(false);
        list.setRefreshing(false); // 上拉松手：进入刷新状态，再回调 onRefresh
        a.onRefresh(list);
        waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isRefreshing());
        setOnline(true);
        // Online again, the same page-2 request succeeds and appends the oldest reply, the first
        // joiner's, at index 10.
        a.onRefresh(list); // 上拉手势识别后的回调
        waitUntil(() -> adapter.getCount() == 11);
        assertEquals(users[0], adapter.getItem(10).userid);

        // 置顶第 3 行
        String pinned = adapter.getItem(3).Id;
        // Pinning row 3 moves that reply to the top both in the adapter and in the server's order.
        row(a, 3).findViewById(R.id.ib_zhi_ding).performClick();
        waitUntil(() -> "置顶成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(pinned, adapter.getItem(0).Id);
        assertEquals(pinned, detail(task).getJSONArray("varList").getJSONObject(0).getString("Id"));

        // 删除第 1 行（我发布的任务才有删除）
        String deleted = adapter.getItem(1).Id;
        // The reply menu shows delete because the viewer published the task.
        View menu = replyMenu(a, 1);
        assertTrue(menu.findViewById(R.id.popup_del_mbtn).getVisibility() == View.VISIBLE);
        menu.findViewById(R.id.popup_del_mbtn).performClick();
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting one reply leaves 10 in the list and lowers the server's join count to 10.
        assertEquals(10, adapter.getCount());
        assertFalse(detail(task).toString().contains("\"Id\":\"" + deleted + "\""));
        assertEquals(10, detail(task).getJSONObject("transfer").getInt("joinnum"));

        // 收藏、举报一条回复
        replyMenu(a, 0).findViewById(R.id.popup_shou_cang_mbtn).performClick();
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject store = post("store_list", "userid", pub, "pageno", "1").getJSONObject("data")
                .getJSONArray("varList").getJSONObject(0);
        assertEquals(1, store.getInt("type"));
        replyMenu(a, 0).findViewById(R.id.popup_ju_bao_mbtn).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // A report of a reply carries the reply's Id as the task id, type "2", and the replier's
        // id.
        assertEquals(Arrays.asList(pinned, "2", adapter.getItem(0).userid), Arrays.asList(
                report.getStringExtra("task_id"), report.getStringExtra("tasktype"), report.getStringExtra("userid")));

        // 播放语音回复（地址由播放器直接读取，在后台准备，主线程不等）；页面暂停后回来仍能播放
        String url = adapter.getItem(0).attachment;
        // The clip lasts 2000 ms and takes 500 ms to prepare. The click must return without the
        // clock moving, and only after 500 ms of idling is the player playing.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 500));
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            row(a, 0).findViewById(R.id.play_record_voice_layout).performClick();
            assertEquals(now, SystemClock.uptimeMillis());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            MediaPlayer mp = ReflectionHelpers.getField(adapter, "mp");
            assertTrue(mp.isPlaying());
            assertEquals(DataSource.toDataSource(url), shadowOf(mp).getDataSource());
            // After `EMULATE` is set, calls made in a wrong player state behave as on a device.
            // The second pass then checks that playback still works after pause and resume.
            shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // 像真机那样检查状态
            c.pause().resume();
        }

        // 任务菜单（TaskDetailPopup2）：收藏、举报、分享
        a.findViewById(R.id.toolbar_right_tv).performClick();
        PopupWindow popup = popup();
        assertTrue(popup instanceof TaskDetailPopup2);
        popup.getContentView().findViewById(R.id.popup_shou_cang_layout).performClick();
        waitUntil(() -> post("store_list", "userid", pub, "pageno", "1").getJSONObject("data").getInt("listcount") == 2);
        a.findViewById(R.id.toolbar_right_tv).performClick();
        popup().getContentView().findViewById(R.id.popup_ju_bao_layout)
                .performClick();
        report = shadowOf(a).getNextStartedActivity();
        // Reporting the whole task from here passes the task id and type "1".
        assertEquals(Arrays.asList(task, "1"), Arrays.asList(report.getStringExtra("task_id"),
                report.getStringExtra("tasktype")));
        a.findViewById(R.id.toolbar_right_tv).performClick();
        popup().getContentView().findViewById(R.id.popup_share_layout)
                .performClick();
        assertEquals(task, ((TransferEntity) shadowOf(a).getNextStartedActivity().getSerializableExtra("transfer")).Id);
    }

    @Test
    public void joinedTaskDetailOpensPictureAndVideoReplies() throws Exception {
        String pub = register("13800000001", "123456");
        String me = login("13800000002");
        String pic = publish(pub, 2, 2);
        String picUrl = fileUrl("image/p.png");
        post("transfer_join", "userid", me, "taskid", pic, "attachment", picUrl, "filetype", "0", "secends", "0", "thumb", "");
        // Position 1 with `myjoin` "0" opens the page as a participant, not as the publisher.
        TaskListFragment.mCurrentPosition = 1; // 从“参与的任务”打开
        ActivityController<TaskDetailActivity2> ca = Robolectric.buildActivity(TaskDetailActivity2.class,
                new Intent().putExtra("task_id", pic).putExtra("myjoin", "0")).setup();
        TaskDetailActivity2 a = ca.get();
        waitUntil(() -> replies(a).getCount() == 1);
        View row = row(a, 0);
        // A participant gets neither the pin button nor the delete entry.
        assertEquals(View.GONE, row.findViewById(R.id.ib_zhi_ding).getVisibility());
        assertEquals(View.GONE, replyMenu(a, 0).findViewById(R.id.popup_del_mbtn).getVisibility());
        row.findViewById(R.id.iv_image).performClick();
        Intent browse = shadowOf(a).getNextStartedActivity();
        assertEquals(PictureBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // A picture reply opens the browser with its server URL.
        assertEquals(picUrl, browse.getStringExtra("URL"));

        String video = publish(pub, 3, 2);
        String videoUrl = fileUrl("video/v.mp4");
        post("transfer_join", "userid", me, "taskid", video, "attachment", videoUrl, "filetype", "2", "secends", "5",
                "thumb", fileUrl("image/t.jpg"));
        ActivityController<TaskDetailActivity2> cb = Robolectric.buildActivity(TaskDetailActivity2.class,
                new Intent().putExtra("task_id", video).putExtra("myjoin", "0")).setup();
        TaskDetailActivity2 b = cb.get();
        waitUntil(() -> replies(b).getCount() == 1);
        // A video reply opens the player with its server URL, and the player starts on setup.
        row(b, 0).findViewById(R.id.iv_play_video).performClick();
        Intent play = shadowOf(b).getNextStartedActivity();
        assertEquals(videoUrl, play.getStringExtra("output"));
        VideoView vv = (VideoView) Robolectric.buildActivity(LocalVideoPlayerActivity.class, play).setup().get()
                .findViewById(R.id.local_video_vv);
        assertEquals(videoUrl, shadowOf(vv).getVideoPath());
        assertTrue(vv.isPlaying());
        ca.pause().stop(); // 退出 EventBus，免得别的测试的置顶事件送到这里
        cb.pause().stop();
    }

    @Test
    public void olderTaskDetailShowsTaskAndReplies() throws Exception {
        // `TaskDetailActivity` reads the id from the "taskid" extra rather than "task_id".
        String pub = register("13800000001", "123456");
        String me = login("13800000002");
        String task = publish(pub, 2, 4);
        post("transfer_join", "userid", me, "taskid", task, "attachment", fileUrl("image/p.png"), "filetype", "0",
                "secends", "0", "thumb", "");
        TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class,
                new Intent().putExtra("taskid", task)).setup().get();
        waitUntil(() -> text(a, R.id.item_cdzs_tv).length() > 0);
        assertEquals("138****0001", text(a, R.id.task_detal_nick_tv));
        assertEquals("图片", text(a, R.id.task_detal_type_tv));
        // Type 2 with 4 required at 0.5 gives "2.0"; one join leaves 3 of 4.
        assertEquals("2.0", text(a, R.id.task_detal_totalmoney_tv));
        assertEquals(Arrays.asList("1", "4", "3"), Arrays.asList(text(a, R.id.item_cyrs_tv), text(a, R.id.item_cdzs_tv),
                text(a, R.id.item_sy_tv)));
        waitUntil(() -> replies(a).getCount() == 1);
        assertEquals("138****0002", ((TextView) row(a, 0).findViewById(R.id.tv_username)).getText().toString());

        // 任务菜单：收藏、举报、分享
        menu(a, R.id.popup_shou_cang_layout);
        waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        menu(a, R.id.popup_ju_bao_layout);
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(Arrays.asList(task, "1", pub), Arrays.asList(report.getStringExtra("task_id"),
                report.getStringExtra("tasktype"), report.getStringExtra("userid")));
        menu(a, R.id.popup_share_layout);
        assertEquals(task, ((TransferEntity) shadowOf(a).getNextStartedActivity().getSerializableExtra("transfer")).Id);
    }

    @Test
    public void myTaskDetailLoadFailureIsToldAndRecovers() throws Exception {
        // The publisher logs in, so this page opens in publisher mode with position 0.
        String pub = login("13800000001");
        String task = publish(pub, 1, 2);
        post("transfer_join", "userid", register("13800000002", "123456"), "taskid", task, "attachment",
                fileUrl("voice/r.amr"), "filetype", "1", "secends", "2", "thumb", "");
        TaskListFragment.mCurrentPosition = 0;
        // Loading while offline shows the failure toast, and the loading dialog must not stay
        // open.
        setOnline(false);
        ActivityController<TaskDetailActivity2> c = Robolectric.buildActivity(TaskDetailActivity2.class,
                new Intent().putExtra("task_id", task)).setup();
        TaskDetailActivity2 a = c.get();
        waitUntil(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 详情没有加载：举报不崩溃
        menu(a, R.id.popup_ju_bao_layout);
        assertNull(shadowOf(a).getNextStartedActivity());
        // 恢复网络后上拉：加载第一页
        setOnline(true);
        // Because the failed load never advanced the page, the first pull-up after reconnecting
        // loads page 1 with the single reply.
        a.onRefresh((PullToRefreshListView) a.findViewById(R.id.task_detail_list_view));
        waitUntil(() -> replies(a).getCount() == 1);
        assertEquals("2", ((TextView) row(a, 0).findViewById(R.id.voice_duration_tv)).getText().toString());
        c.pause().stop();
    }

    // ---------- 帮助 ----------

    private static String fileUrl(String file) {
        // Files named under the server's upload directory; joins made through the backend use
        // these as attachment and thumbnail addresses.
        return AppConfig.Url.BASEURL + "upload/" + file;
    }


    /** 发布者用余额发布任务（每条 0.5 元），返回任务 Id */
    private String publish(String userId, int pubtype, int reqnum) throws Exception {
        // The total is the required count times 0.5, for example 3 gives "1.5". The publisher is
        // credited exactly that and pays all of it from balance, with nothing left to pay.
        String total = String.valueOf(reqnum * 0.5);
        server.addMoney(userId, reqnum * 0.5);
        return post("transfer_pub", "userid", userId, "pubtype", String.valueOf(pubtype), "content", "读这段话",
                "reqnum", String.valueOf(reqnum), "perprice", "0.5", "totalmoney", total, "reqsex", "0",
                "issynsquare", "1", "paytype", "2", "yue", total, "pay", "0", "regionid", "")
                .getJSONObject("data").getString("Id");
    }

    private JSONObject detail(String taskId) throws Exception {
        // The first page of up to 20 replies plus the task itself, read from the server to check
        // what the screens changed.
        return post("transfer_detail", "taskid", taskId, "userid", "", "pageno", "1", "pagesize", "20")
                .getJSONObject("data");
    }

    private GoPassTaskDetailActivity openTask(String taskId) throws Exception {
        GoPassTaskDetailActivity a = Robolectric.buildActivity(GoPassTaskDetailActivity.class,
                new Intent().putExtra("task_id", taskId)).setup().get();
        // The required-count text is filled only when the detail has loaded, so callers get a
        // populated page.
        waitUntil(() -> text(a, R.id.item_cdzs_tv).length() > 0);
        return a;
    }

    /** 点相册，选中 image，等我的图片回复显示 */
    private void replyFromGallery(GoPassTaskDetailActivity a, File image) throws Exception {
        a.findViewById(R.id.pic_gallery_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(0, pick.requestCode);
        // `Gallery.path` is set before the result arrives so the provider's query resolves the
        // picked URI to this image.
        Gallery.path = image.getPath();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The "my picture" layout appears only after the upload and join succeed.
        waitUntil(() -> a.findViewById(R.id.item_task_detail_pic_layout).isShown());
    }

    /** 按住录音 3 秒再松开；测试扮演麦克风，写下录音机要写的文件 */
    private String recordVoice(GoPassTaskDetailActivity a) throws Exception {
        AudioRecordButton button = (AudioRecordButton) a.findViewById(R.id.pressed_record_voice_ib);
        // `ACTION_DOWN` starts recording and sets `mFilePath`. The test writes the file there
        // because no microphone records under Robolectric.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        String path = ReflectionHelpers.getField(button, "mFilePath");
        Files.write(new File(path).toPath(), "#!AMR\n voice data".getBytes("UTF-8"));
        hold(3);
        // Releasing after the hold stops recording; the event times stay 0 because the button
        // times with real time.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        return path;
    }

    /** 录音/录像计时用真实时间：按秒睡眠并推进主线程时钟 */
    private static void hold(int seconds) throws Exception {
        // Each second sleeps on the wall clock and advances the main looper by the same amount, so
        // `hold(4)` takes about 4 real seconds.
        for (int i = 0; i < seconds; i++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private void menu(Activity a, int entry) {
        a.findViewById(R.id.toolbar_right_tv).performClick();
        popup().getContentView().findViewById(entry).performClick();
    }

    private static PopupWindow popup() {
        // The latest popup shown anywhere in the application, which is the one the previous click
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static TaskDetailReplyAdapter replies(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.task_detail_list_view)).getRefreshableView();
        // The pull-to-refresh list adds header views, so its adapter is a `HeaderViewListAdapter`
        // and the reply adapter sits inside it.
        return (TaskDetailReplyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** 列表第 position 条回复的行 */
    private static View row(Activity a, int position) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.task_detail_list_view)).getRefreshableView();
        // A fresh row is built with no view to recycle; its click handlers come from the same
        // adapter as the rows on screen.
        return replies(a).getView(position, null, list);
    }

    /** 点一条回复的“更多”，返回弹出的菜单 */
    private static View replyMenu(Activity a, int position) {
        // The row's "more" button opens the reply menu as the latest popup.
        row(a, position).findViewById(R.id.ib_show_popup).performClick();
        return popup().getContentView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static float scale(PhotoView photo) {
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        // The x scale lies in the `MSCALE_X` slot of the nine matrix values; with uniform scaling
        // it stands for the zoom.
        return values[Matrix.MSCALE_X];
    }

    private static void png(OutputStream out) {
        // The 40×30 bitmap is written as PNG, which is lossless, so the quality argument has no
        // effect on it.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    /** 经代理取后台存储的文件 */
    private static byte[] get(String url) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            // Reads 4096-byte chunks until `read` returns -1 at end of stream, collecting the
            // whole body.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        return bytes.toByteArray();
    }
}
