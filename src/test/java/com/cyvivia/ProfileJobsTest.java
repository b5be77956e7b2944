/*
 * Drives the personal-center screens end to end under Robolectric. Each test registers and logs in
 * a user through HTTP posts to the test backend, stores the returned user the way the login page
 * does, then builds real activities and clicks their views. Results are checked on screen (texts,
 * drawables, toasts, dialogs, started intents) and again by reading the user record back from the
 * backend. Helpers at the bottom wrap the shared steps: logging in, finding the personal-center
 * fragment view, waiting for a toast, answering for-result requests, the crop-and-upload round
 * trip and synthetic drag gestures. Real view drawing, which the paging test switches on, is
 * switched off again after each test.
 */
package com.cyvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.activity.AboutCDActivity;
import com.cyvivia.activity.BillsActivity;
import com.cyvivia.activity.CollectActivity;
import com.cyvivia.activity.CropPhotoActivity;
import com.cyvivia.activity.FeedbackActivity;
import com.cyvivia.activity.GroomFriendActivity;
import com.cyvivia.activity.LoginActivity;
import com.cyvivia.activity.MainActivity;
import com.cyvivia.activity.MessageActivity;
import com.cyvivia.activity.ModifyPwdActivity;
import com.cyvivia.activity.MyBalanceActivity;
import com.cyvivia.activity.SelectLanuageActivity;
import com.cyvivia.activity.TaskHelpActivity;
import com.cyvivia.activity.UserAgreementActivity;
import com.cyvivia.activity.UserInfoActivity;
import com.cyvivia.activity.WithdrawalsDescActivity;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.fragment.PersonalCenterFragment;
import com.cyvivia.utils.SpUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/**
 * 个人中心、编辑资料、消息、说明页：经真实页面和后台替身走通
 */
public class ProfileJobsTest extends AppTestCase {

    /**
     * Clickable rows of the personal center, paired by index with SCREENS: clicking ROWS[i] must
     * start SCREENS[i], so both arrays must keep the same length and order. The about row must
     * stay last, because the logged-out test loops over every entry but the last one, and about
     * opens even without a login.
     */
    private static final int[] ROWS = {R.id.toolbar_right_tv, R.id.personal_center_edit_info_rl, R.id.rl_balance,
            R.id.personal_center_shou_cang_rl, R.id.personal_center_feedback_rl, R.id.personal_center_message_rl,
            R.id.personal_center_groomfriend_rl, R.id.personal_center_about_rl};
    /**
     * Expected target activity for each entry of ROWS, at the same index; for example, the
     * toolbar's right text opens the bills screen.
     */
    private static final Class<?>[] SCREENS = {BillsActivity.class, UserInfoActivity.class, MyBalanceActivity.class,
            CollectActivity.class, FeedbackActivity.class, MessageActivity.class, GroomFriendActivity.class,
            AboutCDActivity.class};

    @Test
    public void personalCenterShowsUserAndOpensEachRow() throws Exception {
        // The user is saved as logged in before MainActivity is built, so the personal center has
        // a user id to load from.
        String id = loginAs("13800000001", "secret1");
        // Balance, one collected task, nickname and sex are set on the backend first. The center
        // should then show the balance as ￥12.5 and a collection count of 1, and sex value 2
        // should appear as the female icon.
        server.addMoney(id, 12.5);
        post("add_store", "userid", id, "storeid", pubTask(id), "type", "4");
        post("user_update", "userid", id, "nick", "小明", "sex", "2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View center = center(main);
        // The nickname is the first sign that the backend answer has reached the screen; the
        // assertions after it expect the balance and count to be shown by then.
        waitUntil(() -> "小明".equals(text(center, R.id.personal_nickname_tv)));
        assertEquals("￥12.5", text(center, R.id.personal_center_yu_e_tv));
        assertEquals("1", text(center, R.id.personal_center_shou_cang_tv));
        ImageView sex = center.findViewById(R.id.iv_sex);
        assertEquals(R.mipmap.female, shadowOf(sex.getDrawable()).getCreatedFromResId());
        // The center also writes the fetched nickname back into the shared preferences.
        assertEquals("小明", SpUtils.getInstance(main).getUserName());

        // getNextStartedActivity consumes the intent, so on each pass the click must have started
        // exactly the matching screen and nothing else.
        for (int i = 0; i < ROWS.length; i++) {
            center.findViewById(ROWS[i]).performClick();
            assertEquals(SCREENS[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // 联系客服：呼叫拨号，取消只关闭
        center.findViewById(R.id.personal_center_contact_rl).performClick();
        // The contact dialog shows the service phone number as its title.
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("010-55501234", text(call.findViewById(R.id.tv_title)));
        // In this dialog the negative button is the one that dials: it starts ACTION_CALL with a
        // tel: URI and also closes the dialog.
        call.findViewById(R.id.negativeButton).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:010-55501234", dial.getDataString());
        assertFalse(call.isShowing());
        // When the dialog is opened again, the positive button only dismisses it; the null next
        // intent shows that nothing was dialled.
        center.findViewById(R.id.personal_center_contact_rl).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.positiveButton).performClick();
        assertFalse(again.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void logoutClearsUserAndCenterAsksToLogIn() throws Exception {
        // No nickname is set here, so the center shows the phone number masked: first three
        // digits, four stars, then the last four digits.
        loginAs("13800000002", "secret1");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View center = center(main);
        waitUntil(() -> "138****0002".equals(text(center, R.id.personal_nickname_tv)));

        // Logout is triggered from the profile page, a separate activity, while MainActivity stays
        // alive in its controller.
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_loginout).performClick();
        // Logging out empties the stored user id, opens LoginActivity and finishes the profile
        // page.
        assertEquals("", SpUtils.getInstance(info).getUserId());
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        assertTrue(info.isFinishing());

        // After a pause and resume, the center reads the now empty preferences again: a
        // placeholder name, and dashes in place of the balance and collection count.
        controller.pause().resume();
        assertEquals("传递", text(center, R.id.personal_nickname_tv));
        assertEquals("￥----", text(center, R.id.personal_center_yu_e_tv));
        assertEquals("----", text(center, R.id.personal_center_shou_cang_tv));
        // Every row except the last (about) must show the login prompt instead of starting a
        // screen. Dismissing each prompt ensures the next getLatestDialog call returns a fresh
        // one.
        for (int i = 0; i < ROWS.length - 1; i++) {
            center.findViewById(ROWS[i]).performClick();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            assertEquals("您还没登录,请先登录!", text(prompt.findViewById(R.id.alert_msg_tv)));
            assertNull(shadowOf(main).getNextStartedActivity());
            prompt.dismiss();
        }
        // The contact row also needs a login; the positive button of its prompt opens
        // LoginActivity.
        center.findViewById(R.id.personal_center_contact_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_pos_btn).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // About is the one row that opens without a login.
        center.findViewById(R.id.personal_center_about_rl).performClick();
        assertEquals(AboutCDActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void avatarFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        String id = loginAs("13800000003", "secret1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // 相册：返回测试做的图片；没有存储卡时拒绝
        Intent pick = chooseAvatar(info, R.id.btn_button2, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked image is an 80x40 PNG in the cache directory; the crop step should take a
        // 40x40 square, the shorter side.
        Intent picked = new Intent().setData(Uri.fromFile(picture(new File(info.getCacheDir(), "g.png"), 80, 40)));
        // With storage removed, the pick result is refused with a toast. Storage is then mounted
        // again and the same result is delivered once more.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("SD卡不可用,请检查", toast(() -> shadowOf(info).receiveResult(pick, Activity.RESULT_OK, picked)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, picked);
        cropAndUpload(info, 40);
        // The backend stores the upload and answers with an avatar URL under its upload/image/
        // path; reading one byte checks that the file is really served.
        String first = userInfo(id).getString("avatar");
        assertTrue(first.startsWith(AppConfig.Url.BASEURL + "upload/image/"));
        assertTrue(new URL(first).openStream().read() >= 0); // 后台存下了图片

        // 相机：测试替相机把照片写到应用给的位置（启动相机前系统先请媒体库扫描该文件）
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Button 1 is the camera, with request code 1; its EXTRA_OUTPUT must be the content URI
        // that MediaScanner returned.
        Intent capture = chooseAvatar(info, R.id.btn_button1, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals(MediaScanner.OUTPUT, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Plays the camera: writes a 30x60 picture to the recorded path, so the expected crop side
        // is 30.
        picture(MediaScanner.scanned, 30, 60);
        // A camera result carries no data intent, so the page has to read the file it named
        // itself.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        cropAndUpload(info, 30);
        // The second upload must replace the stored avatar URL with a different one.
        assertFalse(first.equals(userInfo(id).getString("avatar")));
    }

    @Test
    public void nicknamePhoneBirthdayAreSavedAndShownAgain() throws Exception {
        // Logs in through a third-party account with a nickname, female sex and no phone, saving
        // the answer as the login page would.
        String id = save(post("thd_login", "ttype", "1", "tuid", "qq-1", "nick", "阿青", "avatar", "", "sex", "2"));
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> "阿青".equals(text(info, R.id.tv_username)));
        assertEquals("女", text(info, R.id.tv_sex));
        // Sex is locked once chosen, so clicking its row only shows a toast.
        assertEquals("性别选定之后不能修改！", toast(() -> info.findViewById(R.id.rl_sex).performClick()));
        // An empty nickname is rejected with a failure toast; a non-empty one is accepted.
        assertEquals("修改失败！", toast(() -> edit(info, R.id.rl_edit_username, "")));
        assertEquals("修改成功！", toast(() -> edit(info, R.id.rl_edit_username, "青青")));
        // A phone can be bound once through the edit dialog; after that, clicking the row only
        // says the phone cannot be changed.
        assertEquals("修改成功！", toast(() -> edit(info, R.id.rl_changePhone, "13900000003")));
        assertEquals("手机号不能更换！", toast(() -> info.findViewById(R.id.rl_changePhone).performClick()));
        info.findViewById(R.id.rl_birthday).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(1990, 4, 9);
        // As in the edit dialogs, the negative button is the one that saves.
        assertEquals("修改成功！", toast(() -> picker.findViewById(R.id.negativeButton).performClick()));

        // All three edits are checked in three places: the backend record, the local preferences,
        // and a freshly built profile page that loads them again.
        JSONObject user = userInfo(id);
        assertEquals("青青", user.getString("nick"));
        assertEquals("13900000003", user.getString("bindphone"));
        assertEquals("1990-05-09", user.getString("birthday"));
        assertEquals("青青", SpUtils.getInstance(info).getUserName());
        UserInfoActivity reopened = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> "青青".equals(text(reopened, R.id.tv_username)));
        assertEquals("13900000003", text(reopened, R.id.tv_phone));
        assertEquals("1990-05-09", text(reopened, R.id.tv_bir));
    }

    @Test
    public void atMostThreeAccentsAreChosenAndSaved() throws Exception {
        String id = loginAs("13800000004", "secret1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.rl_lanuage).performClick();
        // The accent row starts the chooser for result with request code 4; the same intent is
        // then used to build the chooser.
        Intent select = forResult(info, 4);
        SelectLanuageActivity chooser = Robolectric.buildActivity(SelectLanuageActivity.class, select).setup().get();
        GridView grid = (GridView) chooser.findViewById(R.id.mGridView);
        // The grid items come from the backend, so the test waits until at least four are laid
        // out.
        waitUntil(() -> grid.getChildCount() >= 4);
        // Four picks are tried in a row; the fourth goes over the limit of three, so its tick
        // stays invisible.
        for (int i : new int[]{0, 1, 2, 3}) {
            grid.getChildAt(i).findViewById(R.id.tv_text).performClick();
        }
        assertEquals(View.INVISIBLE, grid.getChildAt(3).findViewById(R.id.iv_select).getVisibility());
        // Deselecting item 1 frees a slot, and item 3 can then be chosen, which leaves items 0, 2
        // and 3 selected.
        grid.getChildAt(1).findViewById(R.id.tv_text).performClick(); // 取消一个后可再选
        grid.getChildAt(3).findViewById(R.id.tv_text).performClick();
        // The toolbar back button returns the chosen ids as a comma-terminated list: ids 1, 3 and
        // 4 for positions 0, 2 and 3.
        chooser.findViewById(R.id.toolbar_left_ib).performClick();
        Intent chosen = shadowOf(chooser).getResultIntent();
        assertEquals("1,3,4,", chosen.getStringExtra("lanuageId"));
        // A used row is passed as convertView to check that the tick follows the item, not the
        // reused view: position 5 is not chosen and position 3 is.
        View reused = grid.getAdapter().getView(5, grid.getChildAt(0), grid); // 行被复用：勾选随口音
        assertEquals(View.INVISIBLE, reused.findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(3, reused, grid).findViewById(R.id.iv_select).getVisibility());
        // Delivering the result saves the accents, and the row then lists their names, each
        // preceded by a tab.
        assertEquals("修改成功！", toast(() -> shadowOf(info).receiveResult(select, Activity.RESULT_OK, chosen)));
        assertEquals("\t普通话\t四川话\t东北话", text(info, R.id.tv_lanuage));

        // The backend keeps the three accents in id order, so the third is the last one chosen.
        JSONArray voice = userInfo(id).getJSONArray("voice");
        assertEquals(3, voice.length());
        assertEquals("东北话", voice.getJSONObject(2).getString("name"));
        UserInfoActivity reopened = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        waitUntil(() -> text(reopened, R.id.tv_lanuage).endsWith("普通话\t四川话\t东北话"));
    }

    @Test
    public void changePasswordRefusesBadEntriesThenNewOneLogsIn() throws Exception {
        String id = loginAs("13800000005", "oldpw1");
        ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        // Each row holds old, new and confirm values plus the expected toast, in the order the
        // form checks them: empty fields, mismatch, length outside 6 to 20, wrong old password,
        // then success. Only the last row changes the password and finishes the page.
        String[][] cases = {{"", "", "", "原密码不能为空"}, {"oldpw1", "", "", "密码不能为空"},
                {"oldpw1", "newpw1", "", "确认密码不能为空"}, {"oldpw1", "newpw1", "newpw2", "两次输入的密码不一致"},
                {"oldpw1", "123", "123", "密码长度为6-20位"}, {"wrong1", "newpw1", "newpw1", "原密码错误"},
                {"oldpw1", "newpw1", "newpw1", "修改成功"}};
        for (String[] c : cases) {
            ((EditText) modify.findViewById(R.id.old_pwd_et)).setText(c[0]);
            ((EditText) modify.findViewById(R.id.new_pwd_et)).setText(c[1]);
            ((EditText) modify.findViewById(R.id.confirm_pwd_et)).setText(c[2]);
            assertEquals(c[3], toast(() -> modify.findViewById(R.id.modify_commit_btn).performClick()));
        }
        assertTrue(modify.isFinishing());
        // The preference file must not gain a password key after the change.
        assertFalse(modify.getSharedPreferences("CDI_CONFIG", 0).contains("password")); // 不保存明文密码
        // The old password must now get result 0 from the backend login.
        assertEquals(0, post("user_login", "phone", "13800000005", "password", "oldpw1").getInt("result"));

        // Clearing the preferences logs the test user out, so the real login page can be driven
        // with the new password; the page finishes once login succeeds and stores the same user
        // id.
        SpUtils.getInstance(modify).clear();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.user_phone_et)).setText("13800000005");
        ((EditText) login.findViewById(R.id.user_pwd_et)).setText("newpw1");
        login.findViewById(R.id.login_btn).performClick();
        waitUntil(login::isFinishing);
        assertEquals(id, SpUtils.getInstance(login).getUserId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messagesArePagedAndRefreshedNewestFirst() throws Exception {
        // Twelve reports are filed by the second user against a task published by the first; each
        // one should appear as a message to the reporter, newest first.
        String task = pubTask(register("13800000006", "secret1"));
        String id = loginAs("13800000007", "secret1");
        for (int i = 1; i <= 12; i++) {
            post("add_report", "informerid", id, "taskid", task, "tasktype", "1", "reason", "欺诈", "content", "第" + i + "条");
        }
        ShadowView.setUseRealViewAnimations(true); // 下拉圈的动画要真的逐帧绘制，结束时才通知刷新
        // Real draw traversals are needed as well; the @After method switches both flags off
        // again.
        ShadowView.setUseRealDrawTraversals(true);
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        PullToRefreshListView pull = (PullToRefreshListView) messages.findViewById(R.id.message_lv);
        ListView list = pull.getRefreshableView();
        // The first page holds 10 of the 12 messages; rows leaves out the list's header and footer
        // views.
        waitUntil(() -> rows(list) == 10);
        assertEquals("举报已受理", text(row(list, 0), R.id.item_msgdetails_nickname_tv));
        // The newest report, number 12, is on top, and its text ends with the reason and the
        // content.
        assertTrue(text(row(list, 0), R.id.item_msgdetails_data_tv).endsWith("欺诈 第12条"));
        assertEquals(View.GONE, messages.findViewById(R.id.collect_nodata_rl).getVisibility());

        // 滑到底后上拉：第二页接在后面
        list.setSelection(list.getCount() - 2);
        // Scrolling near the end and letting the looper run settles the list, so the pull-up
        // gesture starts from the bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An upward drag from y 400 to 0 loads page two, which appends the remaining 2 messages;
        // the oldest ends up last, at index 11.
        drag(pull, 400, 0);
        waitUntil(() -> rows(list) == 12);
        assertTrue(text(row(list, 11), R.id.item_msgdetails_data_tv).endsWith("第1条"));

        // 有新消息，回到顶部下拉：重新取第一页，最新的在最上
        post("add_report", "informerid", id, "taskid", task, "tasktype", "1", "reason", "", "content", "第13条");
        // The outer swipe layout is enabled only when the list is at its top, so up to five
        // downward drags scroll back until it is.
        View swipe = messages.findViewById(R.id.message_pull_down_layout);
        for (int i = 0; i < 5 && !swipe.isEnabled(); i++) {
            drag(swipe, 50, 450); // 先往下滑回到顶部
        }
        // One more downward drag refreshes the list. It reloads only the first page, so there are
        // 10 rows again, with the new report 13 on top.
        drag(swipe, 50, 450);
        waitUntil(() -> rows(list) == 10 && text(row(list, 0), R.id.item_msgdetails_data_tv).endsWith("第13条"));
    }

    @Test
    public void informationPagesShowTheirContentAndClose() throws Exception {
        AboutCDActivity about = Robolectric.buildActivity(AboutCDActivity.class).setup().get();
        assertEquals("关于传递", text(about, R.id.toolbar_title_tv));
        assertEquals("V1.1", text(about, R.id.about_version_tv));
        TaskHelpActivity help = Robolectric.buildActivity(TaskHelpActivity.class).setup().get();
        assertEquals("任务帮助", text(help, R.id.toolbar_title_tv));
        // The help page's WebView must load the fixed help address, which the test then opens
        // itself.
        String helpUrl = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("http://www.taskapp.example/help/help.html", helpUrl);
        try (InputStream in = new URL(helpUrl).openStream()) { // 经代理到替身
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("参与赚奖金"));
        }
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
        assertEquals("隐私政策", text(agreement, R.id.toolbar_title_tv));
        // The agreement page loads a bundled asset, so its content is checked by opening the same
        // asset.
        assertEquals("file:///android_asset/user_agreement.html", shadowOf(
                (WebView) agreement.findViewById(R.id.wv_agreement)).getLastLoadedUrl());
        try (InputStream in = agreement.getAssets().open("user_agreement.html")) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("传递用户协议"));
        }
        // 提现说明：余额页把后台给的说明地址交给它
        loginAs("13800000008", "secret1");
        // The balance page shows a dialog while it loads; once that dialog is gone, the
        // description address from the backend has arrived.
        MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        balance.findViewById(R.id.iv_desc).performClick();
        // The intent the balance page started builds the description page, so the address travels
        // the same way it does in the app.
        WithdrawalsDescActivity desc = Robolectric.buildActivity(WithdrawalsDescActivity.class,
                shadowOf(balance).getNextStartedActivity()).setup().get();
        assertEquals(AppConfig.Url.BASEURL + "explain.html", shadowOf(
                (WebView) desc.findViewById(R.id.mWebView)).getLastLoadedUrl());

        // Each information page must finish from its toolbar back button; the class name labels a
        // failing assertion.
        for (Activity page : new Activity[]{about, help, agreement, desc}) {
            page.findViewById(R.id.toolbar_left_ib).performClick();
            assertTrue(page.getClass().getSimpleName(), page.isFinishing());
        }
    }

    // ---------- 辅助 ----------

    @After
    public void realDrawingOff() {
        // Resets the real-drawing flags that the paging test turns on, so later tests run with the
        // default shadow drawing.
        if (ShadowView.useRealGraphics()) {
            ShadowView.setUseRealDrawTraversals(false);
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** 媒体库替身：扫描文件后给出 content 地址，相机写入的就是该文件 */
    public static class MediaScanner extends ContentProvider {
        /**
         * Content URI handed back from call; the test expects it as the camera's EXTRA_OUTPUT.
         */
        static final Uri OUTPUT = Uri.parse("content://media/external/images/media/1");
        /**
         * Path from the last call. It is static so the test can write the camera photo there,
         * which also means it is shared by every test in the run.
         */
        static File scanned;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name is handled the same way: arg is taken as a file path and recorded,
            // and the fixed URI is returned under EXTRA_STREAM.
            scanned = new File(arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, OUTPUT);
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The remaining operations are not used by the tests and return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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

    /** 注册并登录，像登录页一样保存用户 */
    private String loginAs(String phone, String pwd) throws Exception {
        register(phone, pwd);
        return save(post("user_login", "phone", phone, "password", pwd));
    }

    private String save(JSONObject answer) throws Exception {
        // The data object of the answer is mapped onto UserInfoEntity with Gson, so its JSON keys
        // must match the entity's fields, Id included.
        UserInfoEntity user = new Gson().fromJson(answer.getJSONObject("data").toString(), UserInfoEntity.class);
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);
        return user.Id;
    }

    private JSONObject userInfo(String id) throws Exception {
        // Reads the stored user record directly from the backend, without going through the app.
        return post("user_info", "Id", id).getJSONObject("data");
    }

    /** 用第三方支付发布一个任务，返回任务 Id */
    private String pubTask(String userId) throws Exception {
        // Publishes a task for one person at a price of 1, with paytype 3 and no balance used, and
        // returns the new task's Id from the answer.
        return post("transfer_pub", "userid", userId, "pubtype", "1", "content", "读一段话", "reqnum", "1",
                "perprice", "1", "totalmoney", "1", "reqsex", "0", "issynsquare", "0", "paytype", "3",
                "yue", "0", "pay", "1", "regionid", "").getJSONObject("data").getString("Id");
    }

    private View center(MainActivity main) {
        // Selecting the personal tab and then idling the main looper lets the fragment transaction
        // run before the fragment list is searched.
        main.findViewById(R.id.main_tab_personal_rb).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalCenterFragment) {
                return f.getView();
            }
        }
        // Fails the test if the tab did not add a PersonalCenterFragment.
        throw new AssertionError("没有个人中心");
    }

    /** 执行操作，等到出现新的 Toast，返回其文字 */
    private String toast(Runnable action) throws Exception {
        // The count is taken before the action, so an earlier toast with the same text cannot
        // satisfy the wait.
        int shown = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private void edit(Activity info, int row, String value) {
        // Opens the row's edit dialog, fills its text field and confirms with the negative button,
        // which is the save button in these dialogs.
        info.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(value);
        dialog.findViewById(R.id.negativeButton).performClick();
    }

    private Intent chooseAvatar(UserInfoActivity info, int button, int requestCode) {
        // Opens the head-photo dialog, presses the given source button and returns the intent the
        // page started for result, once its request code has been checked.
        info.findViewById(R.id.rl_head_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return forResult(info, requestCode);
    }

    private Intent forResult(Activity activity, int requestCode) {
        // Consumes the next started-for-result intent and checks its request code, so each call
        // must come right after the step that starts that activity.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /** 在裁剪页（中间取 side×side）点确定，把结果交回资料页，等上传成功 */
    private void cropAndUpload(UserInfoActivity info, int side) throws Exception {
        // The page asks CropPhotoActivity for a result with request code 2.
        Intent crop = forResult(info, 2);
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        CropPhotoActivity cropper = Robolectric.buildActivity(CropPhotoActivity.class, crop).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) cropper.findViewById(R.id.crop_photo_iv))
                .getDrawable()).getBitmap();
        // The crop page shows a square with the shorter side: 80x40 gives 40, and 30x60 gives 30.
        assertEquals(side, shown.getWidth());
        assertEquals(side, shown.getHeight());
        cropper.findViewById(R.id.crop_photo_ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        // Returning the crop result uploads the avatar; the success toast marks the end of the
        // upload.
        assertEquals("修改成功！", toast(() -> shadowOf(info).receiveResult(crop, Activity.RESULT_OK, cropped)));
        ImageView head = (ImageView) info.findViewById(R.id.item_head_photo_ri); // 资料页显示裁剪后的头像
        // The head view should end up showing the cropped bitmap, which is recognised by its
        // width.
        waitUntil(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == side);
    }

    private static File picture(File file, int width, int height) throws Exception {
        // Creates the parent directory first, because the recorded camera path may point into a
        // directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An empty ARGB bitmap compressed as PNG gives a valid image of the wanted size; PNG
            // is lossless, so the quality value of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static int rows(ListView list) {
        // Counts data rows only, because the pull-to-refresh list wraps its adapter with header
        // and footer views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh view for a data position, shifted past the headers, so the row need not
        // be on screen; a null convertView forces a new view.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** 手指从 fromY 分十步滑到 toY 后抬起 */
    private static void drag(View view, float fromY, float toY) {
        // All events share one down time, and each step is 20 ms after the one before.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Sends twelve events: a down at fromY, ten moves in equal steps with the last one at
            // toY, then an up at toY, since min caps the step at 10. For fromY 400 and toY 0, y
            // runs 400, 360, and so on down to 0, then 0.
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, 100, fromY + (toY - fromY) * Math.min(i, 10) / 10, 0);
            view.dispatchTouchEvent(e);
            // Recycled because obtain takes events from a shared pool.
            e.recycle();
        }
        // Two seconds of main looper time let the animations and the refresh or load they trigger
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static String text(View view) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if no
        // view has that id.
        return ((TextView) view).getText().toString();
    }
}
