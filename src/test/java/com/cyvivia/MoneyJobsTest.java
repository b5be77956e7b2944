/*
 * Robolectric tests for the money pages: publishing a paid task from balance, Alipay or WeChat,
 * the balance page and its load failures, withdrawing with an SMS code or after binding a phone,
 * the withdrawal records, adding, editing and deleting payout accounts, and the bills list with
 * paging. Each test logs in a user through AppTestCase, funds it with server.addMoney, drives
 * activities, dialogs and PaymentPopup by clicks, and checks server state through post, wrapped by
 * list and money. The helpers at the end open started activities, hand results back between
 * separately built activities, show the payment popup, wait for toasts and read list rows as text.
 */
package com.cyvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cyvivia.activity.AddAliPayActivity;
import com.cyvivia.activity.AddBankCardActivity;
import com.cyvivia.activity.ApplyWithdrawActivity;
import com.cyvivia.activity.BillsActivity;
import com.cyvivia.activity.LoginActivity;
import com.cyvivia.activity.MainActivity;
import com.cyvivia.activity.MyBalanceActivity;
import com.cyvivia.activity.PostTaskActivity;
import com.cyvivia.activity.SelectAccountActivity;
import com.cyvivia.activity.SelectBankActivity;
import com.cyvivia.activity.WithdrawRecordActivity;
import com.cyvivia.activity.WithdrawalsDescActivity;
import com.cyvivia.dialog.BindPhoneDialog;
import com.cyvivia.dialog.CaptchaDialog;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.fragment.PersonalCenterFragment;
import com.cyvivia.popup.PaymentPopup;
import com.cyvivia.utils.SpUtils;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 钱：发布任务并支付、余额、提现、提现记录、收款账户、账单
 */
public class MoneyJobsTest extends AppTestCase {

    /**
     * The paid flags are set through static calls, so they go back to unpaid after every test and
     * cannot leak into the next one.
     */
    @After
    public void unpaid() {
        PayTask.setPaidForTest(false);
        WXAPIFactory.setPaidForTest(false);
    }

    @Test
    public void publishTaskPaidFromBalance() throws Exception {
        // login registers the phone and stores the user, so MainActivity sees someone logged in.
        String uid = login("13800000001");
        server.addMoney(uid, 100);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_post_task_btn).performClick();
        // open asserts the started intent targets PostTaskActivity and builds that page from it.
        PostTaskActivity post = open(main, PostTaskActivity.class);
        // A picture task wanting 3 items at 2.5 each.
        fill(post, R.id.post_type_pic_rb, "拍一张日落", "3", "2.5");
        post.findViewById(R.id.post_sex_female_rb).performClick();
        post.findViewById(R.id.post_square_cb).performClick();
        // The total is reqnum times price: 3 × 2.5 = 7.50.
        assertEquals("合计：7.50元", text(post.findViewById(R.id.post_total_tv)));

        View popup = showPayment(post);
        assertEquals("金额：7.50元", text(popup.findViewById(R.id.popup_payment_money_tv)));
        // The popup shows the balance the server holds, 100.
        assertEquals("100.0", text(popup.findViewById(R.id.popup_payment_yue_tv)));
        // Ticking the balance box pays the whole 7.50 from balance, so no third-party payment is
        // involved.
        popup.findViewById(R.id.popup_payment_cb).performClick();
        popup.findViewById(R.id.popup_payment_confirm_btn).performClick();
        expectToast("发布成功");
        // A successful publish closes the page.
        assertTrue(post.isFinishing());

        JSONArray mine = list("transfer_owner", "userid", uid);
        assertEquals(1, mine.length());
        JSONObject task = mine.getJSONObject(0);
        assertEquals("拍一张日落", task.getString("content"));
        // Picture tasks are stored with pubtype 2; the voice task further down is stored with 1.
        assertEquals(2, task.getInt("pubtype"));
        assertEquals(3, task.getInt("reqnum"));
        // The female choice is stored as reqsex 2.
        assertEquals(2, task.getInt("reqsex"));
        // The square checkbox sets issynsquare to 1.
        assertEquals(1, task.getInt("issynsquare"));
        assertEquals(7.5, task.getDouble("totalmoney"), 0.001);
        // The new task is the first entry both in the general list and in the square list.
        assertEquals(task.getString("Id"), list("transfer_list").getJSONObject(0).getString("Id"));
        assertEquals(task.getString("Id"), list("transfer_list", "querytype", "square").getJSONObject(0).getString("Id"));
        // 100 − 7.5 = 92.5 is left on the balance.
        assertEquals(92.5, money(uid), 0.001);
    }

    @Test
    public void publishRefusesMissingEntriesAndPayment() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_post_task_btn).performClick();
        // Without a logged-in user the publish button opens nothing and shows a login prompt
        // instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("您还没登录,请先登录!"));
        prompt.findViewById(R.id.alert_pos_btn).performClick();
        // The prompt's positive button leads to the login page.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String uid = login("13800000002");
        PostTaskActivity post = Robolectric.buildActivity(PostTaskActivity.class).setup().get();
        View confirm = post.findViewById(R.id.post_confirm_btn);
        // The checks run in a fixed order: task type, content, item count, then price; a count of
        // 0 is treated as missing.
        confirm.performClick();
        expectToast("请选择任务类型");
        post.findViewById(R.id.post_type_voice_rb).performClick();
        confirm.performClick();
        expectToast("请输入任务内容");
        setText(post, R.id.post_content_et, "读一句绕口令");
        setText(post, R.id.post_reqnum_et, "0");
        confirm.performClick();
        expectToast("请输入需要的条数");
        setText(post, R.id.post_reqnum_et, "2");
        confirm.performClick();
        expectToast("请输入每条金额");

        // 余额为 0：余额选项不可用，不选第三方支付则余额太少
        setText(post, R.id.post_perprice_et, "2.5");
        View popup = showPayment(post);
        // With a balance of 0 the balance box is disabled, and confirming without a third-party
        // choice is refused as too little balance.
        assertFalse(popup.findViewById(R.id.popup_payment_cb).isEnabled());
        popup.findViewById(R.id.popup_payment_confirm_btn).performClick();
        expectToast("余额太少");
        popup.findViewById(R.id.popup_payment_cancel_btn).performClick();
        // Cancel closes the popup.
        assertFalse(PaymentPopup.instance.isShowing());

        server.addMoney(uid, 100);
        popup = showPayment(post);
        // The popup reads the balance again each time it opens, so the money added above appears
        // without a new page.
        assertEquals("100.0", text(popup.findViewById(R.id.popup_payment_yue_tv)));
        popup.findViewById(R.id.popup_payment_confirm_btn).performClick();
        // Having balance is not enough; with nothing ticked the user must pick a payment type, and
        // nothing is published.
        expectToast("请选择支付类型");
        assertEquals(0, list("transfer_owner", "userid", uid).length());
    }

    @Test
    public void publishPaidWithAlipayOrWeChat() throws Exception {
        String uid = login("13800000003");
        server.addMoney(uid, 3);
        PostTaskActivity post = Robolectric.buildActivity(PostTaskActivity.class).setup().get();
        // A video task of 2 × 2.5 = 5; the balance of 3 covers part and Alipay the remaining 2.
        fill(post, R.id.post_type_video_rb, "拍一段街景", "2", "2.5");
        // 余额 3 元 + 支付宝 2 元：替身默认未支付
        payWith(post, R.id.popup_payment_cb, R.id.popup_payment_alipay_cb);
        // While Alipay reports unpaid, nothing is published and the balance stays at 3.
        expectToast("支付未完成，任务未发布");
        assertEquals(0, list("transfer_owner", "userid", uid).length());
        assertEquals(3, money(uid), 0.001);

        // With Alipay reporting paid, the whole balance of 3 is used and the task is stored with
        // its full total of 5.
        PayTask.setPaidForTest(true);
        payWith(post, R.id.popup_payment_cb, R.id.popup_payment_alipay_cb);
        expectToast("发布成功");
        assertEquals(0, money(uid), 0.001);
        assertEquals(5, list("transfer_owner", "userid", uid).getJSONObject(0).getDouble("totalmoney"), 0.001);

        // 余额为 0，全部用微信支付
        post = Robolectric.buildActivity(PostTaskActivity.class).setup().get();
        // A new page for a voice task of 1 × 4, paid entirely with WeChat since the balance is now
        // 0.
        fill(post, R.id.post_type_voice_rb, "唱一句家乡话", "1", "4");
        payWith(post, R.id.popup_payment_weixin_cb);
        expectToast("支付未完成，任务未发布");
        // The unpaid attempt adds nothing; the single task is still the earlier video task.
        assertEquals(1, list("transfer_owner", "userid", uid).length());
        WXAPIFactory.setPaidForTest(true);
        payWith(post, R.id.popup_payment_weixin_cb);
        expectToast("发布成功");
        // The paid WeChat task is now first in the owner list.
        JSONObject task = list("transfer_owner", "userid", uid).getJSONObject(0);
        assertEquals("唱一句家乡话", task.getString("content"));
        assertEquals(1, task.getInt("pubtype"));
        // The balance stays 0 because WeChat paid the whole amount.
        assertEquals(0, money(uid), 0.001);
    }

    @Test
    public void withdrawToChosenAccountWithSmsCode() throws Exception {
        final String phone = "13800000004";
        String uid = login(phone);
        server.addMoney(uid, 50);
        // The account is added straight through the server as the default Alipay-type account.
        post("add_account", "userid", uid, "isdefault", "1", "type", "1", "account", "zs@example.com", "name", "张三");
        final MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        // The page shows the balance once its load finishes.
        waitUntil(() -> "￥50.0".equals(text(balance.findViewById(R.id.tv_money))));
        balance.findViewById(R.id.iv_desc).performClick();
        Intent desc = shadowOf(balance).getNextStartedActivity();
        assertEquals(WithdrawalsDescActivity.class.getName(), desc.getComponent().getClassName());
        // The description page gets the explain.html address under the base URL as its "URL"
        // extra.
        assertEquals(AppConfig.Url.BASEURL + "explain.html", desc.getStringExtra("URL"));
        balance.findViewById(R.id.toolbar_right_tv).performClick();
        assertEquals(WithdrawRecordActivity.class.getName(),
                shadowOf(balance).getNextStartedActivity().getComponent().getClassName());
        balance.findViewById(R.id.btn_withdraw).performClick();
        ApplyWithdrawActivity apply = open(balance, ApplyWithdrawActivity.class);
        assertEquals("￥50.0", text(apply.findViewById(R.id.tv_money)));

        // The withdrawal checks run in order: missing amount, amount over the 50 available, then
        // missing account.
        View commit = apply.findViewById(R.id.btn_commit);
        commit.performClick();
        expectToast("请输入提现金额！");
        setText(apply, R.id.edit_money, "60");
        commit.performClick();
        expectToast("提现金额需小于可提现金额！");
        setText(apply, R.id.edit_money, "20");
        commit.performClick();
        expectToast("请选择提现账户！");

        apply.findViewById(R.id.ll_account).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(apply).getNextStartedActivityForResult();
        // The account choice is started for a result with this request code.
        assertEquals(0x101, choose.requestCode);
        SelectAccountActivity select = Robolectric.buildActivity(SelectAccountActivity.class, choose.intent).setup().get();
        final ListView accounts = (ListView) select.findViewById(R.id.lv_listview);
        // Waits for the account list to load its single row.
        waitUntil(() -> rows(accounts) == 1);
        assertTrue(rowText(accounts, 0).contains("zs@example.com"));
        accounts.performItemClick(null, 0, 0);
        assertTrue(select.isFinishing());
        // Separately built activities are not linked, so the chosen account's result is handed
        // back to the withdraw page by hand.
        shadowOf(apply).receiveResult(choose.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("zs@example.com", text(apply.findViewById(R.id.tv_alipaya)));

        // 验证码错误被拒，再用绑定手机收到的验证码
        commit.performClick();
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha instanceof CaptchaDialog);
        // The code dialog is filled with the logged-in user's phone.
        assertEquals(phone, text(captcha.findViewById(R.id.et_phonenum)));
        captcha.findViewById(R.id.tv_getCode).performClick();
        // Type "3" is the withdrawal code.
        waitUntil(() -> server.smsCode(phone, "3") != null);
        ((EditText) captcha.findViewById(R.id.et_code)).setText("1");
        captcha.findViewById(R.id.positiveButton).performClick();
        // A wrong code is refused; committing again opens a fresh code dialog.
        expectToast("验证码错误");
        commit.performClick();
        captcha = ShadowDialog.getLatestDialog();
        ((EditText) captcha.findViewById(R.id.et_code)).setText(server.smsCode(phone, "3"));
        captcha.findViewById(R.id.positiveButton).performClick();
        expectToast("提现成功！");
        assertTrue(apply.isFinishing());
        // 50 − 20 = 30 remains and one record of 20 exists.
        assertEquals(30, money(uid), 0.001);
        JSONArray records = list("withdraw_list", "userid", uid);
        assertEquals(1, records.length());
        assertEquals(20, records.getJSONObject(0).getInt("money"));
    }

    @Test
    public void withdrawBindsPhoneFirstWhenNoneBound() throws Exception {
        // A third-party account has no bound phone, and saveLogin stores only its id.
        String uid = post("thd_login", "ttype", "1", "tuid", "qq-7", "nick", "小Q", "avatar", "", "sex", "1")
                .getJSONObject("data").getString("Id");
        saveLogin(uid);
        server.addMoney(uid, 10);
        post("add_account", "userid", uid, "isdefault", "1", "type", "1", "account", "q@example.com", "name", "小Q");
        final MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        waitUntil(() -> "￥10.0".equals(text(balance.findViewById(R.id.tv_money))));
        balance.findViewById(R.id.btn_withdraw).performClick();
        ApplyWithdrawActivity apply = open(balance, ApplyWithdrawActivity.class);
        apply.findViewById(R.id.ll_account).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(apply).getNextStartedActivityForResult();
        SelectAccountActivity select = Robolectric.buildActivity(SelectAccountActivity.class, choose.intent).setup().get();
        final ListView accounts = (ListView) select.findViewById(R.id.lv_listview);
        waitUntil(() -> rows(accounts) == 1);
        accounts.performItemClick(null, 0, 0);
        shadowOf(apply).receiveResult(choose.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        setText(apply, R.id.edit_money, "5");

        final String phone = "13900000006";
        // 校验验证码时断网、应答坏了：进度框都要关掉
        server.answerOnce("checkcode", "{bad json");
        for (boolean online : new boolean[] {false, true}) {
            setOnline(online);
            apply.findViewById(R.id.btn_commit).performClick();
            Dialog bind = ShadowDialog.getLatestDialog();
            ((EditText) bind.findViewById(R.id.et_phonenum)).setText(phone);
            ((EditText) bind.findViewById(R.id.et_code)).setText("1");
            bind.findViewById(R.id.positiveButton).performClick();
            // Whatever the failure, the latest dialog must end up hidden rather than left
            // spinning.
            waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        }

        apply.findViewById(R.id.btn_commit).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        // Without a bound phone, committing opens the bind dialog instead of the code dialog.
        assertTrue(bind instanceof BindPhoneDialog);
        ((EditText) bind.findViewById(R.id.et_phonenum)).setText(phone);
        bind.findViewById(R.id.tv_getCode).performClick();
        // Type "4" is the phone-binding code.
        waitUntil(() -> server.smsCode(phone, "4") != null);
        ((EditText) bind.findViewById(R.id.et_code)).setText(server.smsCode(phone, "4"));
        bind.findViewById(R.id.positiveButton).performClick();
        expectToast("绑定成功！");
        // The server now stores the phone as the account's bound phone.
        assertEquals(phone, post("user_info", "Id", uid).getJSONObject("data").getString("bindphone"));

        // 绑定后再提交：短信验证发往新绑定的手机
        apply.findViewById(R.id.btn_commit).performClick();
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha instanceof CaptchaDialog);
        // After binding, the withdrawal code dialog shows the newly bound phone.
        assertEquals(phone, text(captcha.findViewById(R.id.et_phonenum)));
    }

    @Test
    public void balanceLoadFailureShownAndWithdrawBlocked() throws Exception {
        login("13800000010");
        // 断网、坏 JSON、缺 result、缺 data、缺 userinfo
        for (String answer : new String[] {null, "{bad json", "{\"data\":{}}", "{\"result\":\"1\"}",
                "{\"result\":\"1\",\"data\":{}}"}) {
            // A null answer means the round runs offline; every other round is online with one
            // canned bad reply for go_withdraw.
            setOnline(answer != null);
            if (answer != null) {
                server.answerOnce("go_withdraw", answer);
            }
            MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
            // Each failure shows the load-failed toast and leaves the withdraw button disabled.
            expectToast("加载失败");
            assertFalse(balance.findViewById(R.id.btn_withdraw).isEnabled());
        }
    }

    @Test
    public void withdrawalRecordsPageAndPendingWithdrawalBlocksAnother() throws Exception {
        String uid = login("13800000005");
        server.addMoney(uid, 50);
        String accountid = post("add_account", "userid", uid, "isdefault", "1", "type", "1", "account", "w@example.com",
                "name", "王五").getJSONObject("data").getString("accountid");
        // A withdrawal of 12 made straight through the server leaves 38 and stays pending.
        post("user_withdraw", "Id", uid, "accountid", accountid, "money", "12");
        final MyBalanceActivity balance = Robolectric.buildActivity(MyBalanceActivity.class).setup().get();
        waitUntil(() -> "￥38.0".equals(text(balance.findViewById(R.id.tv_money))));
        // A pending withdrawal disables the button and shows the pending notice.
        assertFalse(balance.findViewById(R.id.btn_withdraw).isEnabled());
        assertEquals(View.VISIBLE, balance.findViewById(R.id.tv_hastixian).getVisibility());

        balance.findViewById(R.id.toolbar_right_tv).performClick();
        WithdrawRecordActivity records = open(balance, WithdrawRecordActivity.class);
        final PullToRefreshListView ptr = (PullToRefreshListView) records.findViewById(R.id.lv_listview);
        final ListView list = ptr.getRefreshableView();
        waitUntil(() -> rows(list) == 1);
        String row = rowText(list, 0);
        // The single record row shows the account and the amount 12.
        assertTrue(row, row.contains("w@example.com") && row.contains("[12]"));
        // 上拉加载第 2 页（空），下拉刷新回到第 1 页
        ptr.setRefreshing(false);
        // With refreshing cleared, this call loads the next page; page 2 is empty, so the count
        // stays 1 once refreshing stops.
        records.onRefresh(ptr);
        waitUntil(() -> !ptr.isRefreshing());
        assertEquals(1, rows(list));
        records.onRefresh();
        waitUntil(() -> rows(list) == 1);
    }

    @Test
    public void accountsAddChooseModifyDelete() throws Exception {
        String uid = login("13800000007");
        SelectAccountActivity select = Robolectric.buildActivity(SelectAccountActivity.class).setup().get();
        final ListView accounts = (ListView) select.findViewById(R.id.lv_listview);
        // A new user has no accounts; the wait ends when the loading dialog closes.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows(accounts));

        select.findViewById(R.id.ll_addAlipay).performClick();
        ShadowActivity.IntentForResult add = shadowOf(select).getNextStartedActivityForResult();
        AddAliPayActivity alipay = Robolectric.buildActivity(AddAliPayActivity.class, add.intent).setup().get();
        View btn = alipay.findViewById(R.id.btn_add);
        btn.performClick();
        // Alipay checks run in order: account name, then account.
        expectToast("请输入支付宝账户名！");
        setText(alipay, R.id.edit_name, "张三");
        btn.performClick();
        expectToast("请输入支付宝账号！");
        setText(alipay, R.id.edit_account, "zs@example.com");
        // Ticking this box makes the Alipay account the default, which is why it is listed first
        // further down.
        alipay.findViewById(R.id.cb_isSelct).performClick();
        btn.performClick();
        expectToast("添加成功！");
        // returnResult requires the add page to have finished and hands its result back to the
        // account list, which then reloads.
        returnResult(select, add, alipay);
        waitUntil(() -> rows(accounts) == 1);

        select.findViewById(R.id.ll_addbankCard).performClick();
        add = shadowOf(select).getNextStartedActivityForResult();
        AddBankCardActivity card = Robolectric.buildActivity(AddBankCardActivity.class, add.intent).setup().get();
        btn = card.findViewById(R.id.btn_add);
        btn.performClick();
        // Bank card checks start with the account name and only then ask for a bank.
        expectToast("请输入银行卡账户名！");
        setText(card, R.id.edit_name, "李四");
        setText(card, R.id.edit_account, "6222000011112222");
        setText(card, R.id.edit_branch, "中关村支行");
        btn.performClick();
        expectToast("请选择银行！");
        card.findViewById(R.id.ll_selectBank).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(card).getNextStartedActivityForResult();
        // The bank choice is started for a result with request code 7.
        assertEquals(7, pick.requestCode);
        SelectBankActivity banks = Robolectric.buildActivity(SelectBankActivity.class, pick.intent).setup().get();
        final ListView bankList = ((PullToRefreshListView) banks.findViewById(R.id.lv_listview)).getRefreshableView();
        waitUntil(() -> rows(bankList) > 0);
        // The name of bank row 1 is read from the adapter before clicking it, so the card page can
        // be compared against it.
        String bankName = text(bankList.getAdapter().getView(1, null, bankList).findViewById(R.id.tv_bankName));
        bankList.performItemClick(null, 1, 0);
        returnResult(card, pick, banks);
        assertEquals(bankName, text(card.findViewById(R.id.tv_bankid)));
        btn.performClick();
        expectToast("添加成功！");
        returnResult(select, add, card);
        waitUntil(() -> rows(accounts) == 2);
        // 默认账户在前
        assertTrue(rowText(accounts, 0).contains("zs@example.com"));
        // The bank card row shows both the chosen bank name and the card number.
        assertTrue(rowText(accounts, 1).contains(bankName) && rowText(accounts, 1).contains("6222000011112222"));

        // 左滑银行卡一行 → 修改
        swipeMenu(accounts, 1, 1);
        ShadowActivity.IntentForResult modify = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(AddBankCardActivity.class.getName(), modify.intent.getComponent().getClassName());
        card = Robolectric.buildActivity(AddBankCardActivity.class, modify.intent).setup().get();
        // Editing reuses AddBankCardActivity with an edit title and the saved branch filled in.
        assertEquals("修改银行卡", text(card.findViewById(R.id.toolbar_title_tv)));
        assertEquals("中关村支行", text(card.findViewById(R.id.edit_branch)));
        setText(card, R.id.edit_branch, "上地支行");
        card.findViewById(R.id.btn_add).performClick();
        expectToast("更新成功！");
        returnResult(select, modify, card);
        waitUntil(() -> rowText(accounts, 1).contains("上地支行"));

        // 左滑支付宝一行 → 删除
        swipeMenu(accounts, 0, 0);
        expectToast("删除成功！");
        assertEquals(1, rows(accounts));
        // The server keeps only the bank card, with the updated branch.
        JSONArray left = post("get_account", "userid", uid).getJSONObject("data").getJSONArray("accList");
        assertEquals(1, left.length());
        assertEquals("上地支行", left.getJSONObject(0).getString("branch"));
    }

    @Test
    public void billsListMoneyMovementsWithPaging() throws Exception {
        String publisher = login("13800000008");
        server.addMoney(publisher, 10);
        // The publisher pays 5 from balance for a task of 5 items at 1 each.
        String taskid = publish(publisher, "5").getString("Id");
        String uid = login("13800000009");
        // Joining the task earns uid 1.0, which shows as the oldest bill row.
        post("transfer_join", "userid", uid, "taskid", taskid, "attachment",
                AppConfig.Url.BASEURL + "upload/image/a.jpg", "filetype", "0", "secends", "", "thumb", "");
        server.addMoney(uid, 20);
        String accountid = post("add_account", "userid", uid, "isdefault", "1", "type", "1", "account", "b@example.com",
                "name", "赵六").getJSONObject("data").getString("accountid");
        post("user_withdraw", "Id", uid, "accountid", accountid, "money", "3");
        for (int i = 0; i < 10; i++) {
            // Ten publishes of 1 each give ten bill rows of −1.0; together with the withdrawal of
            // 3 and the reward, 12 rows are expected, while server.addMoney adds none to this
            // count.
            publish(uid, "1");
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_personal_rb).performClick();
        // One second of looper time lets the personal tab's fragment attach before it is searched
        // for.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        PersonalCenterFragment center = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonalCenterFragment) {
                center = (PersonalCenterFragment) f;
            }
        }
        center.getView().findViewById(R.id.toolbar_right_tv).performClick();
        BillsActivity bills = open(main, BillsActivity.class);
        final PullToRefreshListView ptr = (PullToRefreshListView) bills.findViewById(R.id.lv_listview);
        final ListView list = ptr.getRefreshableView();
        // The first page holds the ten newest rows, all publishes.
        waitUntil(() -> rows(list) == 10);
        // The header shows the current month in Chinese year-month form.
        assertEquals(new SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new Date()),
                text(bills.findViewById(R.id.title_month_tv)));
        assertTrue(rowText(list, 0), rowText(list, 0).contains("[发布任务]") && rowText(list, 0).contains("[-1.0]"));
        // 断网时上拉加载失败要提示，再上拉仍取第 2 页
        setOnline(false);
        ptr.setRefreshing(false);
        bills.onRefresh(ptr);
        expectToast("加载失败");
        setOnline(true);
        ptr.setRefreshing(false);
        bills.onRefresh(ptr);
        waitUntil(() -> rows(list) == 12);
        // Page 2 adds the withdrawal and then the task reward, in that order.
        assertTrue(rowText(list, 10), rowText(list, 10).contains("[提现]") && rowText(list, 10).contains("[-3.0]"));
        // The reward row names the publisher by a masked phone number.
        assertTrue(rowText(list, 11), rowText(list, 11).contains("[接受138****0008发布的任务]")
                && rowText(list, 11).contains("[1.0]"));
    }

    // ---------- 辅助 ----------


    private void saveLogin(String uid) {
        // Only the id is set, as for a third-party login with no phone.
        UserInfoEntity user = new UserInfoEntity();
        user.Id = uid;
        SpUtils.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);
    }

    private JSONObject publish(String uid, String total) throws Exception {
        // Publishes a picture task of total items at 1 each, paid fully from balance (yue equal to
        // the total, pay 0), and returns the reply's data object.
        return post("transfer_pub", "userid", uid, "pubtype", "2", "content", "晒一张", "reqnum", total, "perprice", "1",
                "totalmoney", total, "reqsex", "0", "issynsquare", "0", "paytype", "2", "yue", total, "pay", "0",
                "regionid", "").getJSONObject("data");
    }

    private JSONArray list(String action, String... kv) throws Exception {
        // List actions return their rows under data.varList.
        return post(action, kv).getJSONObject("data").getJSONArray("varList");
    }

    private double money(String uid) throws Exception {
        // Reads the user's current balance from the server.
        return post("user_info", "Id", uid).getJSONObject("data").getDouble("money");
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails at once if the click started a different page.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity callee) {
        // A page that has not finished has no result to return yet.
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private void fill(Activity post, int typeId, String content, String reqnum, String perprice) {
        post.findViewById(typeId).performClick();
        setText(post, R.id.post_content_et, content);
        setText(post, R.id.post_reqnum_et, reqnum);
        setText(post, R.id.post_perprice_et, perprice);
    }

    /** 点确认发布，等支付方式窗口出来 */
    private View showPayment(Activity post) throws Exception {
        // Clearing the static instance makes the wait below see only the popup opened by this
        // click.
        PaymentPopup.instance = null;
        post.findViewById(R.id.post_confirm_btn).performClick();
        waitUntil(() -> PaymentPopup.instance != null && PaymentPopup.instance.isShowing());
        return PaymentPopup.instance.getContentView();
    }

    private void payWith(Activity post, int... choices) throws Exception {
        View popup = showPayment(post);
        for (int id : choices) {
            popup.findViewById(id).performClick();
        }
        // Clearing toasts before confirming leaves only toasts from this payment for the
        // expectToast that follows.
        ShadowToast.reset();
        popup.findViewById(R.id.popup_payment_confirm_btn).performClick();
    }

    private void expectToast(final String text) throws Exception {
        try {
            // On timeout, assertEquals fails with the expected and the actual toast text; the
            // reset afterwards keeps a matched toast from satisfying the next expectation.
            waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Gathers all texts under the view into one string, which the callers search with
        // contains.
        StartTest.collectTexts(view, out);
        return out.toString();
    }

    private static int rows(ListView list) {
        // Header and footer views are not data rows, e.g. those of a pull-to-refresh list.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String rowText(ListView list, int i) {
        // Builds a fresh row view from the adapter, shifted past the header views, so rows off
        // screen can be read too.
        return texts(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
    }

    /** 把一行向左滑开，点菜单第 index 项（0 删除，1 修改） */
    private void swipeMenu(ListView list, int position, int index) throws Exception {
        // A short idle lets the list lay out its rows before their positions are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // getChildAt counts only visible rows, so the position is made relative to the first
        // visible one.
        ViewGroup row = (ViewGroup) list.getChildAt(position - list.getFirstVisiblePosition());
        // The swipe starts 10 pixels from the right edge, at the row's vertical middle.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        // Down, a 50-pixel move left, a move to x = 10 and up form a left swipe across nearly the
        // whole width.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 50, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y, 0));
        // The row's second child is the swipe menu.
        ViewGroup menu = (ViewGroup) row.getChildAt(1);
        // The menu is fully open when the row has scrolled by exactly its width.
        assertEquals(menu.getWidth(), row.getScrollX());
        menu.getChildAt(index).performClick();
    }
}
