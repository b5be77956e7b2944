/*
 * Shows the user's saved withdrawal accounts, fetched from the server, and lets the user return
 * one to the caller, delete or modify one by swiping its row, or add an Alipay account or a bank
 * card. `getData` parses the response into `accList` and fills the adapter from its account list.
 * List positions from the click and menu handlers index straight into that list, so adapter and
 * `accList` must stay in step. Any child screen that returns `RESULT_OK` triggers `getData` again,
 * which reloads the whole list.
 */
package com.cyvivia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.adapter.WithdrawAccountAdapter;
import com.cyvivia.domain.AccountList;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.LeftslipList.SwipeMenu;
import com.cyvivia.widget.LeftslipList.SwipeMenuCreator;
import com.cyvivia.widget.LeftslipList.SwipeMenuItem;
import com.cyvivia.widget.LeftslipList.SwipeMenuListView;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择账户界面
 */

@ContentView(R.layout.activity_select_account)
public class SelectAccountActivity extends BaseActivity {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;
    @ViewInject(R.id.lv_listview)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.ll_addAlipay)
    private LinearLayout addAlipay;
    @ViewInject(R.id.ll_addbankCard)
    private LinearLayout addBankCard;
    @ViewInject(R.id.toolbar_right_tv)
    private TextView toolbar_right_tv;
    /**
     * Rows are rebuilt from `accList` after each load or delete, using `clear` and then `addItem`.
     */
    private WithdrawAccountAdapter mAdapter;
    /**
     * Last parsed server response. It is null until the first successful `getData`; the click and
     * menu handlers read it by row position.
     */
    private AccountList accList;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code `0x10`. `onActivityResult` ignores the request code, so this
                // result is handled like every other one: a reload on `RESULT_OK`.
                startActivityForResult(new Intent(SelectAccountActivity.this, AddAliPayActivity.class)
                        .putExtra("TYPE", "Add"), 0x10);
            }
        });
        addBankCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SelectAccountActivity.this, AddBankCardActivity.class).putExtra("TYPE", "Add"), 0x10);

            }
        });

        // The chosen account goes back to the caller serialized under "SelectAcc" inside a bundle
        // stored as extra "Select"; the caller must unwrap both keys.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选择账户返回
                LogUtils.d(accList.getData().getAccList().get(position).getAccount());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("SelectAcc", accList.getData().getAccList().get(position));
                intent.putExtra("Select", bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        mAdapter = new WithdrawAccountAdapter(this);
        mListView.setAdapter(mAdapter);

        // Each row gets two swipe items in a fixed order: delete at index 0, then modify at index
        // 1. The menu click handler switches on this index, so reordering the items changes which
        // action runs.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                deleteItem.setWidth(UIUtils.dip2px(80));
                deleteItem.setTitle(getResources().getString(R.string.del));
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

                SwipeMenuItem editItem = new SwipeMenuItem(getApplicationContext());
                editItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                editItem.setWidth(UIUtils.dip2px(80));
                editItem.setTitle(getResources().getString(R.string.modify));
                editItem.setTitleSize(15);
                editItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(editItem);
            }
        };
        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
                // Type 1 opens the Alipay editor and any other type opens the bank card editor.
                // Delete behaves the same for both.
                if (accList.getData().getAccList().get(position).getType() == 1) { //1,支付宝 2，银行卡
                    switch (index) {
                        case 0:
                            LogUtils.d("========删除============");
                            delAccount(position);
                            break;
                        case 1:
                            LogUtils.d("===========修改=========");
                            Intent intent = new Intent(SelectAccountActivity.this, AddAliPayActivity.class);
                            intent.putExtra("TYPE", "Modify");
                            Bundle bundle = new Bundle();
                            // The editor gets the existing account under "Entity" in a bundle
                            // stored as "Bundle", with "TYPE" set to "Modify" rather than "Add".
                            bundle.putSerializable("Entity", accList.getData().getAccList().get(position));
                            intent.putExtra("Bundle", bundle);
                            // Request code 8; the result is handled the same way as an add.
                            startActivityForResult(intent, 8);
                            break;
                    }
                } else {
                    switch (index) {
                        case 0:
                            LogUtils.d("========删除============");
                            delAccount(position);
                            break;
                        case 1:
                            LogUtils.d("===========修改=========");
                            Intent intent = new Intent(SelectAccountActivity.this, AddBankCardActivity.class);
                            intent.putExtra("TYPE", "Modify");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("Entity", accList.getData().getAccList().get(position));
                            intent.putExtra("Bundle", bundle);
                            startActivityForResult(intent, 8);
                            break;

                    }
                }

            }
        });
    }

    /**
     * Posts the account id of the row at `position`. On a result of 1 it removes that entry from
     * `accList` by the same position and refills the adapter from the local list, with no new
     * fetch from the server.
     */
    private void delAccount(final int position) {
        RequestParams params = new RequestParams(AppConfig.Url.DEL_ACCOUNT);
        params.addBodyParameter("accountid", accList.getData().getAccList().get(position).getAccountid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.optInt("result") == 1) {
                        accList.getData().getAccList().remove(position);
                        // The adapter is cleared before re-adding the shortened list so rows are
                        // not duplicated.
                        mAdapter.clear();
                        mAdapter.addItem(accList.getData().getAccList());
                        Toast.makeText(SelectAccountActivity.this, "删除成功！", Toast.LENGTH_LONG).show();
                    } else {
                        // Any result other than 1 shows the server's "msg", or an empty toast if
                        // there is none.
                        Toast.makeText(SelectAccountActivity.this, jobj.optString("msg", ""), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("==========onError===========" + ex.getMessage());
                Toast.makeText(SelectAccountActivity.this, "删除失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    protected void initData() {

        getData();
    }

    /**
     * Shows the progress dialog, posts the stored user id, and replaces `accList` with the Gson
     * parse of the response. `onFinished` closes the dialog after either success or error.
     */
    private void getData() {
        dialogProgress.show();
        RequestParams params = new RequestParams(AppConfig.Url.GET_ACCOUNT);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getUserId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("======onSuccess========" + result);
                Gson mGson = new Gson();
                accList = null;
                // Clears old rows first so a reload after add or modify shows the fresh list only
                // once.
                mAdapter.clear();
                accList = mGson.fromJson(result, AccountList.class);
                mAdapter.addItem(accList.getData().getAccList());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("======onError======" + ex.getMessage());
                Toast.makeText(SelectAccountActivity.this, "加载失败", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any `RESULT_OK`, from adding (`0x10`) or modifying (8), refetches the full list.
        if (resultCode == Activity.RESULT_OK) {
            LogUtils.d("========刷新数据=========");
            getData();
        }
    }
}
