/*
 * Checks three rules the pages share, against real app classes under Robolectric. The feedback
 * list adapter must append pages into a list of its own. The saved login user must outlive a fresh
 * SpUtils instance, and logout must keep the first-install flag. A phone number must be eleven
 * digits starting with 1. Each test builds its own inputs and depends on no other.
 */
package com.cyvivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyvivia.adapter.MyFeedbackAdapter;
import com.cyvivia.domain.MyFeedbackBean;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.StringUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * 各页面共同依赖的规则：列表追加、登录用户的保存与退出、手机号校验
 */
public class RulesTest extends AppTestCase {

    @Test
    public void adapterAppendsPagesAndKeepsItsOwnCopy() {
        Context context = RuntimeEnvironment.getApplication();
        MyFeedbackBean bean = new Gson().fromJson("{result:'1',data:{varList:[{content:'第一条',logtime:'t1',answer:''},"
                + "{content:'第二条',logtime:'t2',answer:'已处理'}]}}", MyFeedbackBean.class);
        List<MyFeedbackBean.Data.VarList> page = new ArrayList<>(bean.getData().getVarList());
        MyFeedbackAdapter adapter = new MyFeedbackAdapter(context);
        adapter.addItem(page);
        // Appending the same two-row page twice gives 2 + 2 = 4 rows, so addItem appends rather
        // than replaces.
        adapter.addItem(page);
        assertEquals(4, adapter.getCount());
        // 调用方先 clear 再把自己累积的列表加回来：适配器不能和调用方共用同一个列表
        adapter.clear();
        adapter.addItem(page);
        // Emptying the caller's list afterwards must leave both rows in the adapter, which only
        // holds if addItem copied the rows.
        page.clear();
        assertEquals(2, adapter.getCount());
        // A null page is ignored and the count stays at 2.
        adapter.addItem((List<MyFeedbackBean.Data.VarList>) null);
        assertEquals(2, adapter.getCount());
        // Row 1 is the second entry, whose answer field is the text expected in the reply view.
        TextView answer = adapter.getView(1, null, new FrameLayout(context)).findViewById(R.id.item_msgdetails_data_tv);
        assertEquals("已处理", answer.getText().toString());
    }

    @Test
    public void loggedInUserSurvivesRestartAndLogoutKeepsInstallFlag() {
        Context context = RuntimeEnvironment.getApplication();
        UserInfoEntity user = new Gson().fromJson("{Id:'7',nick:'小明',phone:'13800000000',sex:2,money:12.5,storesum:3}",
                UserInfoEntity.class);
        SpUtils.getInstance(context).saveUserInfo(user);
        SpUtils again = SpUtils.getInstance(context);
        assertEquals("7", again.getUserId());
        assertEquals("小明", again.getUserName());
        // 其他页面直接读写同一个 CDI_CONFIG，类型要一致
        android.content.SharedPreferences sp = context.getSharedPreferences("CDI_CONFIG", Context.MODE_PRIVATE);
        // money is stored as a string and sex as an int, so reading either with another getter
        // type would fail.
        assertEquals("12.5", sp.getString("money", ""));
        assertEquals(2, sp.getInt("sex", 0));
        again.clear();
        // clear runs first, so the install flag written afterwards is the value that must remain.
        again.setFirstInstall(false);
        assertEquals("", SpUtils.getInstance(context).getUserId());
        assertFalse(sp.getBoolean(AppConfig.IS_FIRST_INSTALL, true));
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(StringUtils.isMobileNO("13800138000"));
        assertFalse(StringUtils.isMobileNO("1380013800"));
        assertFalse(StringUtils.isMobileNO("23800138000"));
        assertFalse(StringUtils.isMobileNO("1380013800a"));
        assertFalse(StringUtils.isMobileNO(""));
    }
}
