/*
 * Drives the favourites, feedback, messages, report, share, recommend-friend and Alipay H5
 * authorization screens through Robolectric, seeding data first by posting to the backend with the
 * inherited register, login and post helpers. Each test builds real activities, finds views by id,
 * and checks both what the screen shows and what the backend holds afterwards. Asynchronous work
 * is awaited through until, which advances the main looper by 50 ms on each poll, or through
 * settle, which advances it by 300 ms. List checks go through rows and row, so header and footer
 * views are never counted. The Alipay test also runs a helper thread that waits on the same
 * monitor the screen is expected to notify.
 */
package com.cyvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.H5AuthActivity;
import com.alipay.sdk.app.p;
import com.cyvivia.activity.CollectActivity;
import com.cyvivia.activity.FeedbackActivity;
import com.cyvivia.activity.FeedbackDetailsActivity;
import com.cyvivia.activity.GroomFriendActivity;
import com.cyvivia.activity.MainActivity;
import com.cyvivia.activity.MessageActivity;
import com.cyvivia.activity.MyFeedbackActivity;
import com.cyvivia.activity.PictureBrowseActivity;
import com.cyvivia.activity.ReportActivity;
import com.cyvivia.activity.ShareActivity;
import com.cyvivia.domain.Feedback;
import com.cyvivia.entities.TransferEntity;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.record.video.LocalVideoPlayerActivity;
import com.cyvivia.utils.SpUtils;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * 收藏、反馈、举报、分享与推荐、支付宝 H5 授权页：经真实页面和后台替身走通
 */
public class MoreScreensJobsTest extends AppTestCase {

    /**
     * Prefix for every seeded media URL and for the expected share link, so that what the screens
     * show can be compared as plain strings.
     */
    private static final String BASE = AppConfig.Url.BASEURL;
    /**
     * Turns a published task's JSON into the TransferEntity extra that ShareActivity receives;
     * Gson maps by field name, so the JSON keys must match the entity's fields.
     */
    private final Gson gson = new Gson();

    /**
     * Seeds 8 favourited tasks (type 4) and 3 favourited replies, one per media type, for 11
     * favourites. The personal centre shows 11, the first page lists 10 and the second page adds
     * the 11th. Deleting one row leaves 10 both on screen and in the backend.
     */
    @Test
    public void favouritesPageDeleteAndOpenItems() throws Exception {
        String author = register("13800000001", "123456");
        String replier = register("13800000002", "123456");
        String me = login("13800000003");
        for (int i = 1; i <= 8; i++) {
            post("add_store", "userid", me, "storeid", publish(author, 1, "任务" + i).getString("Id"), "type", "4");
        }
        // Indexed by type minus 1: type 1 is a voice reply, 2 an image and 3 a video, matching the
        // pubtype each reply's task is published with.
        String[] media = {BASE + "upload/voice/v.amr", BASE + "upload/image/p.png", BASE + "upload/video/m.mp4"};
        for (int type = 1; type <= 3; type++) {
            post("add_store", "userid", me, "storeid", reply(replier, publish(author, type, "回复" + type), media[type - 1]),
                    "type", String.valueOf(type));
        }
        // 个人中心显示收藏数
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The count is read only after switching to the personal tab, and until keeps ticking the
        // looper because the number arrives asynchronously.
        main.get().findViewById(R.id.main_tab_personal_rb).performClick();
        settle();
        TextView count = (TextView) main.get().findViewById(R.id.personal_center_shou_cang_tv);
        until(() -> "11".equals(count.getText().toString()));

        CollectActivity collect = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = (ListView) collect.findViewById(R.id.collect_lv);
        until(() -> rows(list) == 10);
        // 滑到底松手：断网时提示失败；恢复后再松手加载的仍是第 2 页，接在第 1 页后面，列表不跳回顶部
        list.setSelection(10);
        settle();
        // Reused for both releases, so the retry sends the identical gesture; after the failed
        // attempt, page 2 must still be requested, which gives 11 rows rather than a skipped page.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        setOnline(false);
        list.dispatchTouchEvent(up);
        until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        setOnline(true);
        list.dispatchTouchEvent(up);
        until(() -> rows(list) == 11);
        settle();
        // A first visible position above 0 shows the list kept its scroll after appending. Row 10
        // is built fresh by the adapter to check that its bottom layout is shown.
        assertTrue(list.getFirstVisiblePosition() > 0);
        assertEquals(View.VISIBLE, row(list, 10).findViewById(R.id.item_collect_bot_ll).getVisibility());

        // 最新的在前：视频、图片、语音回复
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records the shadow of every MediaPlayer the screen creates, in creation order, so index
        // 0 belongs to the first click and index 1 to the second.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers media[0], the voice URL, with a 5000 ms duration and no preparation delay, so
        // the shadow player knows that source; the row shows 5000 ms as "5".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media[0]), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Rows come newest first: index 0 is the video reply favourited last, 1 the image and 2
        // the voice.
        View voice = row(list, 2);
        assertEquals("5", ((TextView) voice.findViewById(R.id.item_collect_audio_tv)).getText().toString());
        voice.findViewById(R.id.item_collect_audio_ll).performClick();
        assertEquals(ShadowMediaPlayer.State.PREPARING, players.get(0).getState()); // 不在主线程上同步准备
        settle();
        // settle lets the queued preparation complete, after which the screen must have started
        // playback.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // 再点一次：上一个停止并释放，只放新的
        voice.findViewById(R.id.item_collect_audio_ll).performClick();
        settle();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        row(list, 1).findViewById(R.id.item_collect_pic_iv).performClick();
        // getNextStartedActivity pops the launch intent, so each click is checked against its own
        // intent.
        Intent picture = shadowOf(collect).getNextStartedActivity();
        assertEquals(PictureBrowseActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(media[1], picture.getStringExtra("URL"));
        row(list, 0).findViewById(R.id.item_collect_video_iv).performClick();
        Intent video = shadowOf(collect).getNextStartedActivity();
        assertEquals(LocalVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(media[2], video.getStringExtra("output"));

        // 回到顶部，左滑第一行，点删除
        list.setSelection(0);
        settle();
        // Within a row, child 1 is taken to be the menu revealed by the swipe, and its first child
        // the delete button.
        ViewGroup first = (ViewGroup) list.getChildAt(0);
        // Starts 20 px from the right edge at the row's vertical middle and drags 200 px left in
        // two 100 px steps over 90 ms. This horizontal swipe must scroll the row's content rather
        // than the list.
        float x = list.getWidth() - 20, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x - 200, y, 0));
        assertTrue("菜单没有露出", first.getScrollX() > 0);
        ((ViewGroup) first.getChildAt(1)).getChildAt(0).performClick();
        // Deleting the top row, the video reply, drops the count from 11 to 10; the backend query
        // with pagesize 20 confirms the removal was stored and not only hidden.
        until(() -> rows(list) == 10);
        assertEquals(10, post("store_list", "userid", me, "pageno", "1", "pagesize", "20")
                .getJSONObject("data").getInt("listcount"));

        // 重新打开：视频那条没有了；个人中心的数减一
        CollectActivity again = Robolectric.buildActivity(CollectActivity.class).setup().get();
        // A new activity reloads from the backend, so its first row is now the image reply.
        ListView list2 = (ListView) again.findViewById(R.id.collect_lv);
        until(() -> rows(list2) == 10);
        assertEquals(View.VISIBLE, row(list2, 0).findViewById(R.id.item_collect_pic_iv).getVisibility());
        // Pausing and resuming MainActivity must fetch the count again, which falls from 11 to 10.
        main.pause().resume();
        until(() -> "10".equals(count.getText().toString()));
    }

    /**
     * Checks the send button's refusals in order (empty text, empty phone, malformed phone), then
     * one accepted send, an answered thread among 11 feedbacks split over two pages, and a
     * follow-up message in that thread.
     */
    @Test
    public void feedbackRefusalsThreadPagingAndReply() throws Exception {
        String me = login("13800000011");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText content = (EditText) feedback.findViewById(R.id.feedback_massage_et);
        EditText phone = (EditText) feedback.findViewById(R.id.feedback_phone_et);
        View send = feedback.findViewById(R.id.feedback_but);
        send.performClick();
        assertEquals(feedback.getString(R.string.feedback_not_null), ShadowToast.getTextOfLatestToast());
        content.setText("提现太慢");
        send.performClick();
        assertEquals(feedback.getString(R.string.phone_not_null), ShadowToast.getTextOfLatestToast());
        phone.setText("12345");
        send.performClick();
        assertEquals(feedback.getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
        // None of the refused sends reached the backend.
        assertEquals(0, myFeedback(me).getInt("listcount"));
        phone.setText("13800000011");
        send.performClick();
        until(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // An accepted send clears the message field.
        assertEquals("", content.getText().toString());
        String fbid = myFeedback(me).getJSONArray("varList").getJSONObject(0).getString("fbid");
        // The first feedback is answered before 10 newer ones are posted, so it ends up 11th and
        // appears only on page 2.
        server.answerFeedback(fbid, "已加快处理");
        for (int i = 0; i < 10; i++) {
            post("add_feedback", "userid", me, "content", "其他" + i, "phone", "13800000011", "fbid", "");
        }

        // 我的反馈：第 1 页 10 条，上拉加载第 2 页
        feedback.findViewById(R.id.toolbar_right_tv).performClick();
        // The intent started by the toolbar button is used to build the next screen, so its extras
        // are the ones under test.
        MyFeedbackActivity mine = Robolectric.buildActivity(MyFeedbackActivity.class,
                shadowOf(feedback).getNextStartedActivity()).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.myfeedback_lv);
        ListView list = pull.getRefreshableView();
        until(() -> rows(list) == 10);
        // The drag is repeated on every poll until the 11th row appears, so the check does not
        // depend on how many ticks the list needs before it accepts a pull-up.
        until(() -> {
            dragUp(pull);
            return rows(list) == 11;
        });
        View oldest = row(list, 10);
        assertEquals("提现太慢", ((TextView) oldest.findViewById(R.id.item_msgdetails_nickname_tv)).getText().toString());
        assertEquals("已加快处理", ((TextView) oldest.findViewById(R.id.item_msgdetails_data_tv)).getText().toString());
        // ListView positions include header views, so data index 10 is offset by their count.
        list.performItemClick(oldest, 10 + list.getHeaderViewsCount(), 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(fbid, open.getStringExtra("fbid"));

        // 详情：我的话和客服的回答；再发一条
        FeedbackDetailsActivity details = Robolectric.buildActivity(FeedbackDetailsActivity.class, open).setup().get();
        ListView thread = (ListView) details.findViewById(R.id.myfeedback_lv);
        // Two entries: the original message and the staff answer.
        until(() -> thread.getAdapter().getCount() == 2);
        View answer = thread.getAdapter().getView(1, null, thread);
        // The answer row hides the send layout and carries the answer text in tv_location.
        assertEquals(View.GONE, answer.findViewById(R.id.feedback_send_rl).getVisibility());
        assertEquals("已加快处理", ((TextView) answer.findViewById(R.id.tv_location)).getText().toString());
        ((EditText) details.findViewById(R.id.myfeedback_text_et)).setText("谢谢");
        details.findViewById(R.id.myfeedback_but).performClick();
        // The new message is appended on screen, and the backend thread also grows to 3 with the
        // new message last.
        until(() -> thread.getAdapter().getCount() == 3);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("谢谢", ((Feedback) thread.getAdapter().getItem(2)).getContent());
        JSONArray items = post("feedbackdetail", "fbid", fbid).getJSONObject("data").getJSONArray("feedback");
        assertEquals(3, items.length());
        assertEquals("谢谢", items.getJSONObject(2).getString("content"));
    }

    @Test
    public void messagesPullUpAgainAfterNetworkError() throws Exception {
        String task = publish(register("13800000041", "123456"), 1, "读一段").getString("Id");
        String me = login("13800000042");
        for (int i = 1; i <= 12; i++) {
            post("add_report", "informerid", me, "taskid", task, "tasktype", "1", "reason", "欺诈", "content", "第" + i + "条");
        }
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.message_lv);
        ListView list = pull.getRefreshableView();
        until(() -> rows(list) == 10);
        // 断网时上拉：提示失败；恢复后上拉取到的仍是第 2 页
        setOnline(false);
        // Each poll drags again until the failure toast shows, because the toast is the only sign
        // that the request was attempted.
        until(() -> {
            dragUp(pull);
            return "获取失败".equals(ShadowToast.getTextOfLatestToast());
        });
        setOnline(true);
        // Reaching 12 means page 2 was requested again after the failure and appended to page 1.
        until(() -> {
            dragUp(pull);
            return rows(list) == 12;
        });
    }

    @Test
    public void reportTaskAndReplyRefusalsAndMutedUser() throws Exception {
        String owner = register("13800000021", "123456");
        String replier = register("13800000022", "123456");
        String me = login("13800000023");
        JSONObject task = publish(owner, 2, "拍一张猫");
        // The reply carries an image attachment; only its Id is used for reporting.
        String replyId = reply(replier, task, BASE + "upload/image/cat.png");

        // Task reports use tasktype 1 with the owner as userid; reply reports use 2 with the
        // replier.
        ReportActivity report = openReport(task.getString("Id"), "1", owner);
        View submit = report.findViewById(R.id.report_tijiao_but);
        submit.performClick();
        assertEquals("举报内容不能为空", ShadowToast.getTextOfLatestToast());
        chooseReason(report, 1);
        assertEquals("广告骚扰", ((Button) report.findViewById(R.id.choose_reason_btn)).getText().toString());
        ((EditText) report.findViewById(R.id.report_qita_et)).setText("发小广告");
        submit.performClick();
        until(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));

        ReportActivity onReply = openReport(replyId, "2", replier);
        chooseReason(onReply, 0);
        onReply.findViewById(R.id.report_tijiao_but).performClick();
        // Messages come newest first: index 0 is the reply report with only its reason, and index
        // 1 the task report with its reason and extra text joined by a space.
        until(() -> messages(me).length() == 2);
        assertTrue(messages(me).getJSONObject(0).getString("content").contains("回复的举报已受理：色情低俗"));
        assertTrue(messages(me).getJSONObject(1).getString("content").contains("任务的举报已受理：广告骚扰 发小广告"));

        // 被禁言（user_info 的 islock 为 3）：不能提交
        server.setIslock(me, 3);
        ReportActivity muted = openReport(task.getString("Id"), "1", owner);
        View mutedSubmit = muted.findViewById(R.id.report_tijiao_but);
        // Clicks are retried until the muted toast appears, because the user state has to reach
        // the screen first.
        until(() -> {
            mutedSubmit.performClick();
            return "用户已被禁言".equals(ShadowToast.getTextOfLatestToast());
        });
        // Choosing a reason must not lift the refusal; the message count staying at 2 shows
        // nothing was sent.
        chooseReason(muted, 2);
        mutedSubmit.performClick();
        settle();
        assertEquals("用户已被禁言", ShadowToast.getTextOfLatestToast());
        assertEquals(2, messages(me).length());
    }

    /**
     * NATIVE graphics gives real pixel data, which the QR decode below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareTaskAndRecommendApp() throws Exception {
        String owner = register("13800000031", "123456");
        String me = login("13800000032");
        JSONObject task = publish(owner, 1, "读一段绕口令");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShareActivity.class).putExtra("transfer", gson.fromJson(task.toString(), TransferEntity.class))).setup().get();
        assertEquals(task.getString("nick"), ((TextView) share.findViewById(R.id.item_nickname_tv)).getText().toString());
        // Expects 5, the value publish sets for both reqnum and totalmoney.
        assertEquals("5", ((TextView) share.findViewById(R.id.item_sy_tv)).getText().toString());
        // The link carries the task Id and the viewer's user Id, not the owner's.
        String link = BASE + "share.html?taskid=" + task.getString("Id") + "&uid=" + me;
        // Retried until ShareSDK's last recorded share carries the link; earlier clicks may record
        // nothing or a different URL.
        until(() -> {
            share.findViewById(R.id.ib_share_to_wei_xin).performClick();
            return ShareSDK.getLastShared() != null && link.equals(ShareSDK.getLastShared().getUrl());
        });
        until(() -> ((android.widget.ImageView) share.findViewById(R.id.iv_click_to_download)).getDrawable()
                instanceof BitmapDrawable);
        // 显示的二维码扫出来就是分享链接
        Bitmap qr = ((BitmapDrawable) ((android.widget.ImageView) share.findViewById(R.id.iv_click_to_download))
                .getDrawable()).getBitmap();
        // Pixels are copied out as ARGB ints row by row, the layout RGBLuminanceSource takes, then
        // binarized and decoded; the decoded text must equal the link exactly.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals(link, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
        for (int id : new int[]{R.id.ib_share_to_peng_you_quan, R.id.ib_share_to_qq, R.id.ib_share_to_qzone}) {
            // The identity comparison shows each click records a new params object, so a stale
            // share cannot pass the checks that follow.
            Platform.ShareParams before = ShareSDK.getLastShared();
            share.findViewById(id).performClick();
            assertTrue(before != ShareSDK.getLastShared());
            assertEquals(link, ShareSDK.getLastShared().getTitleUrl());
            assertEquals(share.getString(R.string.share_title), ShareSDK.getLastShared().getTitle());
        }
        share.findViewById(R.id.ib_share_to_sina).performClick();
        // The sina button gets title, CRLF and link in one text field instead of a separate title
        // URL.
        assertEquals(share.getString(R.string.share_title) + "\r\n" + link, ShareSDK.getLastShared().getText());

        // 任务已不存在：提示后台的话
        TransferEntity gone = gson.fromJson(task.toString(), TransferEntity.class);
        // An Id the backend never issued, so the screen must show the backend's own message.
        gone.Id = "999999";
        Robolectric.buildActivity(ShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("transfer", gone)).setup();
        until(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));

        // 推荐给朋友：分享应用的链接
        GroomFriendActivity groom = Robolectric.buildActivity(GroomFriendActivity.class).setup().get();
        groom.findViewById(R.id.ib_share_to_qq).performClick();
        // Recommending the app shares the share_url resource rather than a task link.
        assertEquals(groom.getString(R.string.share_url), ShareSDK.getLastShared().getTitleUrl());
        groom.findViewById(R.id.ib_share_to_sina).performClick();
        assertEquals(groom.getString(R.string.share_title) + "\r\n" + groom.getString(R.string.share_url),
                ShareSDK.getLastShared().getText());
    }

    /**
     * Covers four cases: an alipays URL finishing at once, a quit URL carrying a result with end
     * code 9000, a bare quit URL, and the back button. In each of the last three the screen must
     * finish, and p.a must equal p.a called with matching arguments.
     */
    @Test
    public void alipayH5AuthScreen() throws Exception {
        // A URL with the alipays scheme is not loaded; the screen finishes straight away.
        assertTrue(openAuth("alipays://platformapi/startApp").isFinishing());

        String url = "https://app.example/transfer/auth.html";
        H5AuthActivity auth = openAuth(url);
        assertFalse(auth.isFinishing());
        // webView walks a fixed view path, so a change to H5AuthActivity's view nesting breaks
        // this lookup.
        WebView web = webView(auth);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // 等待授权结果的线程在 finish 时被唤醒
        CountDownLatch waiting = new CountDownLatch(1);
        // -1 marks that the waiter never finished waiting; otherwise the slot holds the elapsed
        // milliseconds.
        long[] waited = {-1};
        Thread waiter = new Thread(() -> {
            synchronized (AuthTask.a) {
                // countDown runs while the monitor is held, and wait releases it. Any notify needs
                // the same monitor, so it cannot slip in before the waiter is actually waiting.
                waiting.countDown();
                long start = System.currentTimeMillis();
                try {
                    // Times out after 10 s; a measured wait under 5 s below means a notify woke
                    // the thread.
                    AuthTask.a.wait(10000);
                } catch (InterruptedException ignored) {
                }
                waited[0] = System.currentTimeMillis() - start;
            }
        });
        waiter.start();
        waiting.await();
        String result = "success=\"true\"&auth_code=A1";
        // The result is URL-encoded so its quotes, ampersand and equals signs travel as one query
        // parameter; the client must claim the URL by returning true.
        assertTrue(client.shouldOverrideUrlLoading(web,
                "sdklite://h5quit?result=" + URLEncoder.encode(result, "UTF-8") + "&end_code=9000"));
        // The bounded join makes a missed notify fail the assertion instead of hanging the test.
        waiter.join(10000);
        assertTrue("锁没有被通知", waited[0] >= 0 && waited[0] < 5000);
        assertEquals(p.a(9000, "处理成功", result), p.a);
        assertTrue(auth.isFinishing());

        // Cleared before each case so a value left by the previous case cannot satisfy the next
        // assertion.
        p.a = null;
        H5AuthActivity quit = openAuth(url);
        client = shadowOf(webView(quit)).getWebViewClient();
        client.shouldOverrideUrlLoading(webView(quit), "sdklite://h5quit");
        assertEquals(p.a(), p.a);
        assertTrue(quit.isFinishing());

        p.a = null;
        H5AuthActivity back = openAuth(url);
        back.onBackPressed();
        assertEquals(p.a(), p.a);
        assertTrue(back.isFinishing());
    }

    // ---------- 工具 ----------


    /** 用余额发布一个 5 人、每条 1 元的任务，返回任务 */
    private JSONObject publish(String userId, int pubtype, String content) throws Exception {
        // Adds exactly what the task costs: 5 places at 1 each, 5 in total, paid wholly from the
        // balance (yue 5, pay 0).
        server.addMoney(userId, 5);
        return post("transfer_pub", "userid", userId, "pubtype", String.valueOf(pubtype), "content", content,
                "reqnum", "5", "perprice", "1", "totalmoney", "5", "reqsex", "0", "issynsquare", "1",
                "paytype", "2", "yue", "5", "pay", "0", "regionid", "").getJSONObject("data");
    }

    /** 参与任务，返回回复的 Id */
    private String reply(String userId, JSONObject task, String attachment) throws Exception {
        // secends 5 is sent with every reply. The reply Id is then read from the first row of the
        // task's detail list, queried with this user's id.
        post("transfer_join", "userid", userId, "taskid", task.getString("Id"), "attachment", attachment,
                "secends", "5", "thumb", "");
        return post("transfer_detail", "taskid", task.getString("Id"), "userid", userId, "pageno", "1", "pagesize", "10")
                .getJSONObject("data").getJSONArray("varList").getJSONObject(0).getString("Id");
    }

    private JSONObject myFeedback(String userId) throws Exception {
        // Reads page 1 with 10 entries; callers use listcount and the first entry.
        return post("my_feedback", "userid", userId, "pageno", "1", "pagesize", "10").getJSONObject("data");
    }

    private JSONArray messages(String userId) throws Exception {
        // Page 1 with 10 entries, newest first, as the report test relies on.
        return post("repmsg_list", "userid", userId, "pageno", "1", "pagesize", "10").getJSONObject("data")
                .getJSONArray("varList");
    }

    private ReportActivity openReport(String taskId, String tasktype, String owner) {
        // task_id is the reported task or reply, tasktype says which of the two it is, and userid
        // is its author.
        return Robolectric.buildActivity(ReportActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReportActivity.class).putExtra("task_id", taskId).putExtra("tasktype", tasktype).putExtra("userid", owner))
                .setup().get();
    }

    /** 点“选择原因”，在弹出的列表里点第 index 个（reporttitle 回来前列表是空的） */
    private void chooseReason(Activity activity, int index) throws Exception {
        // Retries the whole open-and-pick cycle. When the list has index entries or fewer, the
        // reasons have not loaded yet, so the popup is dismissed and reopened on the next poll.
        // Success means the item click closed the popup.
        until(() -> {
            activity.findViewById(R.id.choose_reason_btn).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView reasons = (ListView) popup.getContentView().findViewById(R.id.popup_choose_reson_lv);
            if (reasons.getAdapter().getCount() <= index) {
                popup.dismiss();
                return false;
            }
            // Position and id are both the index; no row view is passed.
            reasons.performItemClick(null, index, index);
            return !popup.isShowing();
        });
    }

    private H5AuthActivity openAuth(String url) {
        return Robolectric.buildActivity(H5AuthActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                H5AuthActivity.class).putExtra("url", url)).setup().get();
    }

    private static WebView webView(Activity activity) {
        // Assumes the content's first child is a ViewGroup whose first child is the WebView.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    /** 列表里的数据行数（不算头尾） */
    private static int rows(ListView list) {
        // With no adapter there are no rows; otherwise headers and footers are subtracted, so 12
        // adapter items with 1 header and 1 footer give 10 rows.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 第 index 条数据行的视图（由列表自己的适配器生成） */
    private static View row(ListView list, int index) {
        // Builds a new view on each call (no convertView), so it reflects the data at that moment
        // rather than an on-screen child.
        return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
    }

    /** 手指从下往上划：列表滚到底后再划就是上拉加载 */
    private static void dragUp(View view) {
        // ACTION_DOWN at y 400, then 15 moves of 20 px each up to y 100 over 300 ms, then
        // ACTION_UP at 400 ms: a 300 px upward drag at the horizontal centre.
        float x = view.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        for (int dy = 20; dy <= 300; dy += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, 400 - dy, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 100, 0));
    }

    /** 让主线程跑一会儿（含布局与动画帧） */
    private static void settle() {
        // Advances the paused main looper's clock by 300 ms, running every message due within that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** 像 waitUntil，但每轮推进时钟，布局和延时消息也会执行 */
    private void until(Callable<Boolean> condition) throws Exception {
        // Each poll first advances 50 ms so that delayed messages and layout passes run. The
        // condition may itself act, as the drag and click retries do.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }
}
