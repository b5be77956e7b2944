/*
 * Robolectric tests for the account pages: password login, back on the splash page, third-party
 * login, registration with an SMS code countdown, and password reset. Each test builds the real
 * activities, types into their views and clicks, then pumps the main looper through waitUntil
 * until the page finishes or a toast or dialog appears. Results are checked in the UI, in the
 * "CDI_CONFIG" shared preferences, in SpUtils and on the local server through post, server.smsCode
 * and server.userIdByPhone from AppTestCase. The helper login here shadows the one-argument login
 * of the base class by taking a password and going through the page.
 */
package com.cyvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cyvivia.activity.ChooseSexActivity;
import com.cyvivia.activity.FindPwdActivity;
import com.cyvivia.activity.LoginActivity;
import com.cyvivia.activity.RegistActivity;
import com.cyvivia.activity.UserAgreementActivity;
import com.cyvivia.activity.WelcomeActivity;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.listener.ShareLoginOnClickListener;
import com.cyvivia.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;

/**
 * 账号：登录、第三方登录、注册、找回密码，经真实页面和后台替身
 */
public class AccountJobsTest extends AppTestCase {

    /**
     * Every test reuses this number; each test starts its own server in AppTestCase before it
     * registers the phone.
     */
    private static final String PHONE = "13800000001";

    /**
     * Sets the text directly on the view, without key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String str(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * Appending "" turns a missing key into the string "null", which loginKeepsUserAndCloses
     * compares against to show no password was written.
     */
    private static String storedPref(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CDI_CONFIG", Context.MODE_PRIVATE)
                .getAll().get(key) + "";
    }

    /** 在登录页输入手机号和密码并点登录，等到页面关闭或出现提示 */
    private LoginActivity login(String phone, String pwd) throws Exception {
        // setup runs the activity through create, start and resume, so its views and click
        // handlers are ready.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Clearing toasts first means the wait below can only end on a toast from this attempt.
        ShadowToast.reset();
        type(a, R.id.user_phone_et, phone);
        type(a, R.id.user_pwd_et, pwd);
        a.findViewById(R.id.login_btn).performClick();
        // The wait ends on either outcome, a closed page or a message, so callers assert which one
        // happened.
        waitUntil(() -> a.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
        return a;
    }

    @Test
    public void loginKeepsUserAndCloses() throws Exception {
        String id = register(PHONE, "secret1");
        LoginActivity a = login(PHONE, "secret1");
        assertTrue(a.isFinishing());
        // On success the user id returned by the server is the one kept by SpUtils.
        assertEquals(id, SpUtils.getInstance(a).getUserId());
        assertEquals(PHONE, storedPref("phone"));
        assertEquals("null", storedPref("password")); // 不保存明文密码
    }

    @Test
    public void backOnSplashOpensNothing() throws Exception {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Back is pressed before the splash page's delay runs out and the page is then destroyed;
        // idling three seconds runs any delayed work, and no next activity may have been started.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void loginRefusals() throws Exception {
        register(PHONE, "secret1");
        LoginActivity a = login(PHONE, "wrong12");
        // A wrong password shows the server's message, keeps the page open and leaves the stored
        // user id empty.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("", SpUtils.getInstance(a).getUserId());

        // 本地检查不通过时不发请求（不出现“登录中”）
        String[][] cases = {{"", "secret1", str(R.string.phone_is_null)},
                {"1380000", "secret1", str(R.string.not_phone_format)},
                {PHONE, "123", str(R.string.pwd_length_hint)}};
        // Each case fails a local check: empty phone, a phone too short, a password too short.
        // Resetting ShadowDialog first means a null latest dialog proves no progress dialog was
        // shown for this attempt.
        for (String[] c : cases) {
            ShadowDialog.reset();
            a = login(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void thirdPartyLogin() throws Exception {
        // 首次 QQ 登录 → 选择性别
        Platform.setUserId("qq1");
        // With the platform user id set to "qq1" above, the first login with this id has no
        // account yet, so login continues to the sex choice page.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.qq_login_ib).performClick();
        waitUntil(a::isFinishing);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ChooseSexActivity.class.getName(), next.getComponent().getClassName());
        String id = SpUtils.getInstance(a).getUserId();
        // The account is created and stored before the sex is chosen.
        assertFalse(id.isEmpty());

        // Building the page from the started intent passes along whatever extras login put in it.
        ChooseSexActivity sex = Robolectric.buildActivity(ChooseSexActivity.class, next).setup().get();
        sex.findViewById(R.id.rb_female).performClick();
        sex.findViewById(R.id.commit_btn).performClick();
        waitUntil(sex::isFinishing);
        // Female is stored as 2 both on the server and in the stored preference.
        assertEquals(2, post("user_info", "Id", id).getJSONObject("data").getInt("sex"));
        assertEquals("2", storedPref("sex"));

        // 再次登录：直接关闭
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second login with the same platform id finds the account and closes without opening
        // the sex page.
        a.findViewById(R.id.qq_login_ib).performClick();
        waitUntil(a::isFinishing);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(id, SpUtils.getInstance(a).getUserId());

        // 微信取消、微博失败
        a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The next authorization ends in cancel, which must show the cancel message and nothing
        // else.
        Platform.setNextResult(Platform.RESULT_CANCEL);
        ShadowToast.reset();
        a.findViewById(R.id.wechat_login_ib).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
        Platform.setNextResult(Platform.RESULT_ERROR);
        ShadowToast.reset();
        a.findViewById(R.id.sina_login_ib).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(str(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        // Neither a cancel nor an error closes the login page.
        assertFalse(a.isFinishing());

        // 平台资料里没有性别：照常完成
        UserInfoEntity[] got = new UserInfoEntity[1];
        // The handler captures the UserInfoEntity the listener posts, so the test can read it
        // without any activity.
        Handler h = new Handler(Looper.getMainLooper(), m -> {
            got[0] = (UserInfoEntity) m.obj;
            return true;
        });
        // An empty map stands for platform profile data that has no sex entry at all.
        new ShareLoginOnClickListener(a, h).onComplete(new QQ(), Platform.ACTION_USER_INFOR, new HashMap<>());
        shadowOf(Looper.getMainLooper()).idle();
        // Even without a sex entry, the posted user carries sex 2.
        assertEquals(2, got[0].sex);
    }

    @Test
    public void registerThenLogin() throws Exception {
        RegistActivity r = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The agreement link opens UserAgreementActivity, which loads the bundled HTML file from
        // assets into its WebView.
        r.findViewById(R.id.tv_user_agreement).performClick();
        Intent agreement = shadowOf(r).getNextStartedActivity();
        assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup().get();
        assertEquals("file:///android_asset/user_agreement.html",
                shadowOf((WebView) page.findViewById(R.id.wv_agreement)).getLastLoadedUrl());

        // 获取验证码：60 秒倒计时
        Button getCode = (Button) r.findViewById(R.id.get_vcode_btn);
        type(r, R.id.user_phone_et, PHONE);
        getCode.performClick();
        // Type "1" is the registration code, the same type AppTestCase.register requests; the code
        // exists once the request reached the server.
        waitUntil(() -> server.smsCode(PHONE, "1") != null);
        // The countdown shows 59 right after the first tick and the button is disabled.
        assertEquals("重新获取59", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(57));
        // After 57 more seconds the count is between 1 and 3, leaving room for tick timing.
        assertTrue(getCode.getText().toString().matches("重新获取[1-3]"));
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // At 60 seconds in total the button is reset and enabled again.
        assertEquals("重新获取", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // 验证码错误：显示后台的提示
        type(r, R.id.user_pwd_et, "secret1");
        type(r, R.id.user_confirm_pwd_et, "secret1");
        // A made-up code; the server's refusal text is shown in the progress dialog rather than as
        // a toast.
        type(r, R.id.vcode_et, "12345");
        r.findViewById(R.id.commit_btn).performClick();
        waitUntil(() -> "验证码错误".equals(dialogText()));
        // No account may exist after a refused code.
        assertNull(server.userIdByPhone(PHONE));

        type(r, R.id.vcode_et, server.smsCode(PHONE, "1"));
        r.findViewById(R.id.commit_btn).performClick();
        waitUntil(r::isFinishing);
        Intent next = shadowOf(r).getNextStartedActivity();
        // After registering, the page closes and opens login with the phone already filled in.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(PHONE, text(login, R.id.user_phone_et));
        // The new password is accepted by the server.
        assertTrue(post("user_login", "phone", PHONE, "password", "secret1").getInt("result") == 1);

        // 已注册的手机号：取验证码被拒
        r = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(r, R.id.user_phone_et, PHONE);
        ShadowToast.reset();
        r.findViewById(R.id.get_vcode_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        // A refused request must not start the countdown, so the button stays enabled.
        assertTrue(r.findViewById(R.id.get_vcode_btn).isEnabled());
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or it is hidden, so waitUntil keeps polling until the
        // dialog shows the expected text.
        return d == null || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.dialog_progress_tv)).getText().toString();
    }

    @Test
    public void findPasswordThenLoginWithNewOne() throws Exception {
        register(PHONE, "oldpass1");
        FindPwdActivity f = Robolectric.buildActivity(FindPwdActivity.class).setup().get();
        type(f, R.id.find_enter_phonenum, PHONE);
        f.findViewById(R.id.find_get_vcode).performClick();
        // Type "2" is the password-reset code, kept apart from registration codes.
        waitUntil(() -> server.smsCode(PHONE, "2") != null);
        type(f, R.id.find_enter_vcode, server.smsCode(PHONE, "2"));
        type(f, R.id.find_enter_pwd, "newpass2");
        ShadowToast.reset();
        f.findViewById(R.id.find_finish_bt).performClick();
        waitUntil(f::isFinishing);
        assertEquals("成功", ShadowToast.getTextOfLatestToast());

        // The old password no longer works after the reset; the new one logs in and stores the
        // same user id the server has for this phone.
        assertFalse(login(PHONE, "oldpass1").isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login(PHONE, "newpass2").isFinishing());
        assertEquals(server.userIdByPhone(PHONE), SpUtils.getInstance(f).getUserId());
    }
}
