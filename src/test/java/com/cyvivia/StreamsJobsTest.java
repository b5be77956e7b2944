/*
 * Exercises the task lists, search and the personal homepage through real activities and
 * fragments, after seeding data by posting to the backend. Each test registers users, funds them,
 * publishes tasks with pub and joins them with join. It then builds MainActivity or another screen
 * and waits until the list rows match the expected task Ids in order. Fragments are found by the
 * tags their containers give them, lists through the pull-to-refresh widget, and row Ids by
 * serializing adapter items with Gson. Lists load ten rows per page, so expected lists are built
 * with pick from the publication order.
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
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvivia.activity.GoPassTaskDetailActivity;
import com.cyvivia.activity.MainActivity;
import com.cyvivia.activity.PersonalHomepageActivity;
import com.cyvivia.activity.SearchActivity;
import com.cyvivia.activity.TaskDetailActivity2;
import com.cyvivia.domain.UserSearch;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.fragment.GoPassFragment;
import com.cyvivia.fragment.GoSquareFragment;
import com.cyvivia.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务列表（去传递、广场、我的任务）、搜索与个人主页：经真实页面和后台替身
 */
public class StreamsJobsTest extends AppTestCase {

    /**
     * Shared by ids, loginAs and homepage, both to turn JSON into app beans and to turn adapter
     * items back into JSON.
     */
    private final Gson gson = new Gson();

    @Test
    public void goPassStream() throws Exception {
        // Two accounts: a publishes every task, and b only joins one so that it gains a
        // participant.
        String a = register("13800000001", "secret1"), b = register("13800000002", "secret2");
        server.addMoney(a, 100);
        List<String> t = new ArrayList<>(); // t0..t9 语音，t10 图片，t11 视频
        for (int i = 0; i < 12; i++) {
            // pubtype 2 for t10, 3 for t11 and 1 for the rest; square flag 0 keeps them all off
            // the square.
            t.add(pub(a, i == 10 ? 2 : i == 11 ? 3 : 1, 0, "任务" + i));
        }
        join(b, t.get(0), "1"); // 有人参与，最热排第一
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment gp = tab(main, 0);
        ListView all = list(sub(gp, 0));
        // The first page holds ten rows. t0 leads as the only joined task, followed by t11 down to
        // t3, newest first; t2 and t1 wait for page two.
        waitIds(all, pick(t, 0, 11, 10, 9, 8, 7, 6, 5, 4, 3));
        // 上拉加载下一页
        ((PullToRefreshBase.OnRefreshListener) sub(gp, 0)).onRefresh(ptr(sub(gp, 0).getView()));
        // Page two appends the remaining t2 and t1, giving all 12 tasks.
        waitIds(all, pick(t, 0, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        // 下拉刷新回到第一页，新发布的任务出现
        t.add(pub(a, 1, 0, "任务12"));
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) sub(gp, 0)).onRefresh();
        // Pull-down resets to page one: ten rows again, with the new t12 right after t0 and t3
        // pushed off.
        waitIds(all, pick(t, 0, 12, 11, 10, 9, 8, 7, 6, 5, 4));
        // 排序：最新
        sortNewest(gp);
        // Newest order drops the joined-first rule: t12 down to t3.
        waitIds(all, pick(t, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3));
        // 语音、图片、视频 tab 只显示该类任务
        tap(gp.getView(), R.id.fragment_sub_voice_rb);
        // The voice page lists the eleven voice tasks newest first, ten per page: t12, then t9
        // down to t1, with t0 left for page two.
        waitIds(list(sub(gp, 1)), pick(t, 12, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        tap(gp.getView(), R.id.fragment_sub_pic_rb);
        waitIds(list(sub(gp, 2)), pick(t, 10));
        tap(gp.getView(), R.id.fragment_sub_video_rb);
        waitIds(list(sub(gp, 3)), pick(t, 11));
        // 点一行进入任务详情
        Intent next = tapRow(main, list(sub(gp, 3)), 0);
        assertEquals(GoPassTaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(t.get(11), next.getStringExtra("task_id"));
        tap(gp.getView(), R.id.fragment_sub_all_rb);
        waitIds(list(sub(gp, 0)), pick(t, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3));
        // Switching back to all first makes sure page 0 has a view, which closeAd reads.
        closeAd(gp);
        assertFalse(GoPassFragment.isShowAd);
    }

    @Test
    public void typePagesShowTheirOwnType() throws Exception {
        String a = register("13800000001", "secret1");
        server.addMoney(a, 100);
        // Twenty-two tasks fill three pages of the all list: 10, 10 and 2.
        List<String> t = new ArrayList<>(); // t0..t20 语音，t21 图片，都同步到广场
        for (int i = 0; i < 22; i++) {
            t.add(pub(a, i == 21 ? 2 : 1, 1, "任务" + i));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.main_tab_gopass_rb, R.id.main_tab_square_rb};
        for (int i = 0; i < 2; i++) { // 去传递、广场
            tap(main.getWindow().getDecorView(), tabs[i]);
            Fragment tab = tab(main, i);
            ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.fragment_sub_pager);
            // 滑动（不点）到语音页：只显示语音任务
            pager.setCurrentItem(1, true);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            waitIds(list(sub(tab, 1)), pick(t, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11));
            pager.setCurrentItem(0, true);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // 全部上拉到第三页，去图片页再回来：重新显示第一页，没有加载失败
            ListView all = list(sub(tab, 0));
            // Each pull-up adds one page: 10 → 20 → 22.
            for (int n : new int[]{20, 22}) {
                ((PullToRefreshBase.OnRefreshListener) sub(tab, 0)).onRefresh(ptr(sub(tab, 0).getView()));
                waitUntil(() -> ids(all).size() == n);
            }
            tap(tab.getView(), R.id.fragment_sub_pic_rb);
            waitIds(list(sub(tab, 2)), pick(t, 21));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // With no drawing pass, the test calls computeScroll to finish the smooth scroll to
            // the picture page; only then does the pager destroy page 0's view, as the assertNull
            // below checks.
            pager.computeScroll(); // 没有绘制，由测试推动滚动的最后两帧：全部页的视图被销毁
            pager.computeScroll();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertNull(sub(tab, 0).getView());
            tap(tab.getView(), R.id.fragment_sub_all_rb);
            // The fixed wait stops late answers to the earlier page requests from landing after
            // the check.
            Thread.sleep(300); // 让这次发出的请求都应答完
            // Back on all, the rebuilt view must show page one again (t21 down to t12), not the
            // old three-page list, and the failure layout must stay hidden.
            waitIds(list(sub(tab, 0)), pick(t, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12));
            assertEquals(View.GONE, sub(tab, 0).getView().findViewById(R.id.load_failure_layout).getVisibility());
        }
    }

    @Test
    public void goPassEmptyAnswerShowsReload() throws Exception {
        // No tasks exist yet, so the first answer is empty and the all page shows its failure
        // layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment all = sub(tab(main, 0), 0);
        View failure = all.getView().findViewById(R.id.load_failure_layout);
        waitUntil(() -> failure.getVisibility() == View.VISIBLE);
        String a = register("13800000001", "secret1");
        server.addMoney(a, 100);
        String t0 = pub(a, 2, 0, "任务");
        // Reload hides the failure layout at once, then loads the single task published in the
        // meantime.
        all.getView().findViewById(R.id.re_load_tv).performClick();
        assertEquals(View.GONE, failure.getVisibility());
        waitIds(list(all), Arrays.asList(t0));
    }

    @Test
    public void goSquareStream() throws Exception {
        String a = register("13800000001", "secret1"), b = register("13800000002", "secret2");
        server.addMoney(a, 100);
        // t11 is not synced, so the square holds eleven tasks.
        List<String> t = new ArrayList<>(); // t0..t9 语音、t10 视频同步到广场，t11 图片不同步
        for (int i = 0; i < 12; i++) {
            t.add(pub(a, i == 10 ? 3 : i == 11 ? 2 : 1, i == 11 ? 0 : 1, "任务" + i));
        }
        join(b, t.get(0), "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.getWindow().getDecorView(), R.id.main_tab_square_rb);
        Fragment sq = tab(main, 1);
        ListView all = list(sub(sq, 0));
        // t0 leads as the joined task, followed by t10 down to t2: ten of the eleven square tasks.
        waitIds(all, pick(t, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2));
        // Position getHeaderViewsCount() is the first task row, t0, whose price shown comes from
        // perprice 1.
        View row = all.getAdapter().getView(all.getHeaderViewsCount(), null, all);
        assertEquals("￥1.0", ((TextView) row.findViewById(R.id.item_joinmoney_tv)).getText().toString());
        ((PullToRefreshBase.OnRefreshListener) sub(sq, 0)).onRefresh(ptr(sub(sq, 0).getView()));
        waitIds(all, pick(t, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        sortNewest(sq);
        // Newest order after the reset: ten rows from t10 down to t1, with t0 pushed to page two.
        waitIds(all, pick(t, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        tap(sq.getView(), R.id.fragment_sub_voice_rb); // 切到广场时已预先加载过的子页
        // The square's voice page shows the ten voice tasks t9 down to t0; t10 is video.
        waitIds(list(sub(sq, 1)), pick(t, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0));
        tap(sq.getView(), R.id.fragment_sub_video_rb);
        waitIds(list(sub(sq, 3)), pick(t, 10));
        Intent next = tapRow(main, list(sub(sq, 3)), 0);
        assertEquals(TaskDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(t.get(10), next.getStringExtra("task_id"));
        // Square rows open TaskDetailActivity2 with TYPE 1.
        assertEquals(1, next.getIntExtra("TYPE", 0));
        closeAd(sq);
        assertFalse(GoSquareFragment.isShowAd);
    }

    @Test
    public void myTasks() throws Exception {
        // 未登录：切到任务 tab 弹出登录提示
        MainActivity out = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Closes dialogs shown at start-up, so that any prompt still showing when loginPromptShown
        // checks isShowing came from the tab tap.
        dismissDialogs();
        tap(out.getWindow().getDecorView(), R.id.main_tab_task_rb);
        assertTrue(loginPromptShown());

        String a = register("13800000001", "secret1"), b = register("13800000002", "secret2");
        server.addMoney(a, 100);
        server.addMoney(b, 100);
        String a0 = pub(a, 1, 0, "甲的任务"), a1 = pub(a, 2, 0, "甲的任务");
        List<String> mine = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            mine.add(pub(b, 1, 0, "我的任务" + i));
        }
        // b joins both of a's tasks, a1 last, and the joined list shows a1 before a0.
        join(b, a0, "1");
        join(b, a1, "0");
        loginAs("13800000002", "secret2");
        dismissDialogs();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.getWindow().getDecorView(), R.id.main_tab_task_rb);
        Fragment tl = tab(main, 2);
        TextView fc = (TextView) tl.getView().findViewById(R.id.fragment_task_list_fc_rb);
        TextView cy = (TextView) tl.getView().findViewById(R.id.fragment_task_list_cy_rb);
        // The tab labels carry counts: 11 tasks published by b and 2 joined.
        waitUntil(() -> fc.getText().toString().equals("发出的任务(11)") && cy.getText().toString().equals("参与的任务(2)"));
        ListView pubList = list(tasks(tl, 0));
        waitIds(pubList, pick(mine, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        ((PullToRefreshBase.OnRefreshListener) tasks(tl, 0)).onRefresh(ptr(tasks(tl, 0).getView()));
        waitIds(pubList, pick(mine, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0));
        Intent next = tapRow(main, pubList, 0);
        assertEquals(TaskDetailActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(mine.get(10), next.getStringExtra("task_id"));
        // Rows from the published list carry no myjoin extra; the joined row below carries "0".
        assertNull(next.getStringExtra("myjoin"));
        tap(tl.getView(), R.id.fragment_task_list_cy_rb);
        waitIds(list(tasks(tl, 1)), Arrays.asList(a1, a0));
        next = tapRow(main, list(tasks(tl, 1)), 0);
        assertEquals(a1, next.getStringExtra("task_id"));
        assertEquals("0", next.getStringExtra("myjoin"));
        // Logged in, the task tab must raise no login prompt.
        assertFalse(loginPromptShown());
    }

    @Test
    public void failedPullsStopAndReloadHidesFailure() throws Exception {
        String a = register("13800000001", "secret1");
        server.addMoney(a, 100);
        for (int i = 0; i < 11; i++) {
            pub(a, 1, 1, "任务" + i);
        }
        // a is saved as the current user and has eleven tasks, and b adds eleven more, so each of
        // the three lists has more than ten tasks and page one fills to 10.
        loginAs("13800000001", "secret1"); // 去传递不显示自己的任务：再注册一个发布者
        String b = register("13800000002", "secret2");
        server.addMoney(b, 100);
        for (int i = 0; i < 11; i++) {
            pub(b, 1, 1, "乙的任务" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.main_tab_gopass_rb, R.id.main_tab_square_rb, R.id.main_tab_task_rb};
        for (int i = 0; i < 3; i++) { // 去传递、广场、我的任务
            tap(main.getWindow().getDecorView(), tabs[i]);
            Fragment f = i < 2 ? sub(tab(main, i), 0) : tasks(tab(main, 2), 0);
            ListView lv = list(f);
            waitUntil(() -> ids(lv).size() == 10);
            // 断网时上拉、下拉都失败：两个刷新控件复位，显示加载失败
            setOnline(false);
            PullToRefreshListView up = ptr(f.getView());
            android.support.v4.widget.SwipeRefreshLayout down = (android.support.v4.widget.SwipeRefreshLayout)
                    f.getView().findViewById(R.id.fragment_sub_pull_down_layout);
            View failure = f.getView().findViewById(R.id.load_failure_layout);
            // The pull-up widget is set idle and the swipe layout marked refreshing; the wait
            // below proves the failure path resets both.
            up.setRefreshing(false);
            ((PullToRefreshBase.OnRefreshListener) f).onRefresh(up);
            down.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            waitUntil(() -> failure.getVisibility() == View.VISIBLE && !up.isRefreshing() && !down.isRefreshing());
            // 联网后下拉成功：收起加载失败
            setOnline(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) f).onRefresh();
            // Back online, a single pull-down restores page one and hides the failure layout.
            waitUntil(() -> failure.getVisibility() == View.GONE && ids(lv).size() == 10);
            if (i < 2) { // 点广告头、底部加载行：不进详情
                // Position 1 and the last position are not task rows, so no activity may start
                // from either.
                lv.performItemClick(null, 1, 0);
                lv.performItemClick(null, lv.getAdapter().getCount() - 1, 0);
                assertNull(shadowOf(main).getNextStartedActivity());
            }
        }
    }

    @Test
    public void search() throws Exception {
        String a = register("13800000001", "secret1"), b = register("13800000002", "secret2");
        // Gives a the nickname that the user search looks for later.
        post("user_update", "userid", a, "nick", "阿明");
        server.addMoney(a, 100);
        pub(a, 1, 0, "唱一首歌");
        String cat = pub(a, 2, 0, "拍一张猫");
        // Seeds search history: b searched 猫 once and a searched 歌 twice, so b's recent list holds
        // only 猫 and the hot list ranks 歌 (2) before 猫 (1).
        post("search", "keyword", "猫", "Id", b, "querytype", "1", "pageno", "1");
        post("search", "keyword", "歌", "Id", a, "querytype", "1", "pageno", "1");
        post("search", "keyword", "歌", "Id", a, "querytype", "1", "pageno", "1");
        loginAs("13800000002", "secret2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = null;
        int[] tabs = {R.id.main_tab_gopass_rb, R.id.main_tab_square_rb, R.id.main_tab_task_rb};
        for (int i = 0; i < 3; i++) { // 去传递、广场、任务 三个 tab 的搜索按钮
            tap(main.getWindow().getDecorView(), tabs[i]);
            tab(main, i).getView()
                    .findViewById(R.id.toolbar_search_ib).performClick();
            // Each tab's search button must open SearchActivity; the intent from the last tab is
            // reused to build it.
            open = shadowOf(main).getNextStartedActivity();
            assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        }
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
        ViewGroup recent = (ViewGroup) s.findViewById(R.id.tagcontainerLayout1);
        ViewGroup hot = (ViewGroup) s.findViewById(R.id.tagcontainerLayout2);
        waitUntil(() -> recent.getChildCount() == 1 && hot.getChildCount() == 2);
        assertEquals("猫", ((TextView) recent.getChildAt(0)).getText().toString());
        assertEquals("歌", ((TextView) hot.getChildAt(0)).getText().toString());
        assertEquals("猫", ((TextView) hot.getChildAt(1)).getText().toString());
        // 空词不搜
        s.findViewById(R.id.toolbar_right_tv).performClick();
        assertEquals("请输入关键字！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, s.findViewById(R.id.fragment_top).getVisibility());
        // 点标签搜索主题，点结果进任务详情
        recent.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.fragment_top).getVisibility());
        ListView themes = lv(s.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView());
        waitIds(themes, Arrays.asList(cat));
        Intent next = tapRow(s, themes, 0);
        assertEquals(GoPassTaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cat, next.getStringExtra("task_id"));
        // 没有结果
        ((EditText) s.findViewById(R.id.edit_word)).setText("没有的词");
        s.findViewById(R.id.toolbar_right_tv).performClick();
        waitUntil(() -> "没有找到相关内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ids(themes).size());
        // 输入昵称搜人物，点结果进个人主页
        ((ViewGroup) s.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) s.findViewById(R.id.edit_word)).setText("阿明");
        s.findViewById(R.id.toolbar_right_tv).performClick();
        ListView users = null;
        // The user results live in whichever fragment is not hidden.
        for (Fragment f : s.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                users = lv(f.getView());
            }
        }
        waitIds(users, Arrays.asList(a));
        next = tapRow(s, users, 0);
        assertEquals(PersonalHomepageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(a, ((UserSearch.DataEntity.UinfoEntity.VarListEntity) next.getBundleExtra("Bundle")
                .getSerializable("UserInfo")).getId());
        // 后台记下了 B 的搜索词
        JSONArray words = post("searchpage", "Id", b).getJSONObject("data").getJSONArray("userword");
        assertEquals("阿明", words.getJSONObject(0).getString("word"));
        assertEquals(3, words.length());
    }

    @Test
    public void homepage() throws Exception {
        String a = register("13800000001", "secret1");
        // The voice value set here is what the two labels tv_v1 and tv_v2 are checked against
        // below.
        post("user_update", "userid", a, "nick", "阿明", "voice", "1,2");
        server.addMoney(a, 100);
        List<String> t = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            // pubtype cycles 1, 2, 3, so the homepage lists tasks of every type.
            t.add(pub(a, 1 + i % 3, 0, "任务" + i));
        }
        // 搜索人物结果里的这一行，就是应用传给个人主页的
        JSONObject row = post("search", "keyword", "阿明", "querytype", "2", "pageno", "1")
                .getJSONObject("data").getJSONObject("uinfo").getJSONArray("varList").getJSONObject(0);
        Bundle bundle = new Bundle();
        bundle.putSerializable("UserInfo", gson.fromJson(row.toString(), UserSearch.DataEntity.UinfoEntity.VarListEntity.class));
        PersonalHomepageActivity home = Robolectric.buildActivity(PersonalHomepageActivity.class,
                new Intent().putExtra("Bundle", bundle)).setup().get();
        assertEquals("阿明", ((TextView) home.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("普通话", ((TextView) home.findViewById(R.id.tv_v1)).getText().toString());
        assertEquals("粤语", ((TextView) home.findViewById(R.id.tv_v2)).getText().toString());
        ListView list = lv(home.getWindow().getDecorView());
        waitIds(list, pick(t, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1));
        // The homepage activity is itself the pull-up listener; the second page adds t0.
        home.onRefresh(ptr(home.getWindow().getDecorView()));
        waitIds(list, pick(t, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0));
        assertEquals("发出的任务(11)", ((TextView) home.findViewById(R.id.fragment_task_list_fc_rb)).getText().toString());
        Intent next = tapRow(home, list, 0);
        assertEquals(GoPassTaskDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(t.get(10), next.getStringExtra("task_id"));
    }

    // ---------- 帮助 ----------

    /** 经后台发布任务（余额支付），返回任务 Id */
    private String pub(String uid, int pubtype, int square, String content) throws Exception {
        // Fills every field the backend takes, asking for three takers at 1 each paid from balance
        // (yue 3, pay 0), and returns data.Id from the answer.
        return post("transfer_pub", "userid", uid, "pubtype", "" + pubtype, "content", content, "reqnum", "3",
                "perprice", "1", "totalmoney", "3", "reqsex", "0", "issynsquare", "" + square, "paytype", "2",
                "yue", "3", "pay", "0", "regionid", "北京").getJSONObject("data").getString("Id");
    }

    private void join(String uid, String taskid, String filetype) throws Exception {
        // Fails the test at once unless the backend answers result 1.
        assertEquals(1, post("transfer_join", "userid", uid, "taskid", taskid, "filetype", filetype,
                "attachment", "http://app.example/transfer/upload/image/a.jpg", "secends", "3", "thumb", "")
                .getInt("result"));
    }

    /** 像登录页那样把 user_login 的用户存下 */
    private void loginAs(String phone, String pwd) throws Exception {
        JSONObject user = post("user_login", "phone", phone, "password", pwd).getJSONObject("data");
        // Stores the login answer as the current user, so screens built afterwards start logged in
        // as this user.
        SpUtils.getInstance(RuntimeEnvironment.getApplication())
                .saveUserInfo(gson.fromJson(user.toString(), UserInfoEntity.class));
    }

    private static Fragment frag(FragmentManager fm, int pagerId, int i) {
        // FragmentPagerAdapter tags its pages android:switcher:<pager id>:<position>; a page that
        // was never created gives null.
        return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + i);
    }

    private static Fragment tab(MainActivity main, int i) {
        // MainActivity's tab fragments are tagged by their index; the tests use 0 for go-pass, 1
        // for square and 2 for tasks.
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
    }

    private static Fragment sub(Fragment tab, int i) {
        return frag(tab.getChildFragmentManager(), R.id.fragment_sub_pager, i);
    }

    private static Fragment tasks(Fragment tab, int i) {
        return frag(tab.getChildFragmentManager(), R.id.fragment_task_list_pager, i);
    }

    private static PullToRefreshListView ptr(View root) {
        View v = root.findViewById(R.id.fragment_sub_list_lv);
        // Falls back to lv_listview when the tree has no fragment_sub_list_lv.
        return (PullToRefreshListView) (v != null ? v : root.findViewById(R.id.lv_listview));
    }

    private static ListView lv(View root) {
        return ptr(root).getRefreshableView();
    }

    private static ListView list(Fragment f) {
        return lv(f.getView());
    }

    /** 列表里各行任务/用户的 Id */
    private List<String> ids(ListView lv) {
        List<String> ids = new ArrayList<>();
        ListAdapter ad = lv.getAdapter();
        // Skips header and footer views so that index 0 of the result is the first data row,
        // matching the order pick builds.
        for (int i = lv.getHeaderViewsCount(); i < ad.getCount() - lv.getFooterViewsCount(); i++) {
            // Gson serializes any item type, so task beans and user beans both work as long as
            // they carry Id or id.
            JsonObject o = gson.toJsonTree(ad.getItem(i)).getAsJsonObject();
            ids.add((o.has("Id") ? o.get("Id") : o.get("id")).getAsString());
        }
        return ids;
    }

    private void waitIds(ListView lv, List<String> want) throws Exception {
        try {
            waitUntil(() -> ids(lv).equals(want));
        } catch (AssertionError e) {
            // On timeout the comparison is repeated as an assertion so the failure message shows
            // the expected and actual Id lists.
            assertEquals(want, ids(lv));
        }
    }

    private static List<String> pick(List<String> t, int... idx) {
        List<String> r = new ArrayList<>();
        for (int i : idx) {
            r.add(t.get(i));
        }
        return r;
    }

    /** 点一下，再让主线程跑完（ViewPager 切页在下一次布局时才建好子页） */
    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Intent tapRow(Activity host, ListView lv, int row) {
        // Adding the header count makes row 0 the first data row.
        lv.performItemClick(null, lv.getHeaderViewsCount() + row, 0);
        return shadowOf(host).getNextStartedActivity();
    }

    private static void sortNewest(Fragment tab) {
        tab.getView().findViewById(R.id.toolbar_sort_ib).performClick();
        // The sort menu is a popup window, reached through the application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_newest_layout).performClick();
    }

    /** 广告头显示四张图，点关闭后各子页都不再显示 */
    private static void closeAd(Fragment tab) {
        ListView all = list(sub(tab, 0));
        // Two headers while the ad shows; closing it must leave one on every page that still has a
        // view.
        assertEquals(2, all.getHeaderViewsCount());
        View ad = all.getAdapter().getView(1, null, all);
        // The ad pager is the first child of mail_list_ad_pager.
        assertEquals(4, ((ViewPager) ((ViewGroup) ad.findViewById(R.id.mail_list_ad_pager)).getChildAt(0))
                .getAdapter().getCount());
        ad.findViewById(R.id.mail_list_close_ad_ib).performClick();
        for (int i = 0; i < 4; i++) {
            // Pages never created, or whose view was destroyed, are skipped.
            if (sub(tab, i) != null && sub(tab, i).getView() != null) {
                assertEquals(1, list(sub(tab, i)).getHeaderViewsCount());
            }
        }
    }

    private static void dismissDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
    }

    private static boolean loginPromptShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView msg = (TextView) d.findViewById(R.id.alert_msg_tv);
            // isShowing filters out dialogs closed earlier, such as those closed by
            // dismissDialogs; the prompt is recognised by the start of its message.
            if (d.isShowing() && msg != null && msg.getText().toString().startsWith("您还没登录")) {
                return true;
            }
        }
        return false;
    }
}
