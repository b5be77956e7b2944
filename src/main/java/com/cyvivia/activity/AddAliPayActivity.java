/*
 * Creates or edits an Alipay account for the logged-in user. initData reads the TYPE extra. For
 * "Modify" it takes the serialized account from the intent bundle, fills the form and sets
 * accEntity, and that field later decides whether the add button posts to the add or the update
 * endpoint. Both requests run asynchronously through xUtils. When the server answers with result 1
 * they return RESULT_OK to the caller and finish; otherwise the server's message or a failure
 * toast is shown and the form stays open.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.domain.AccountList;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 添加支付宝账号
 */
@ContentView(R.layout.activity_add_ali_pay)
public class AddAliPayActivity extends BaseActivity {

    @ViewInject(R.id.edit_account)
    private EditText editAccount;
    @ViewInject(R.id.edit_name)
    private EditText editName;
    @ViewInject(R.id.btn_add)
    private Button btnAdd;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;
    @ViewInject(R.id.cb_isSelct)
    private CheckBox cbIsSelct;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;

    /**
     * Mode passed in through the TYPE extra; only "Modify" changes behaviour.
     */
    private String type = "";
    /**
     * Account being edited; it stays null in add mode, which is what routes the button to
     * addAccount.
     */
    private AccountList.DataEntity.AccListEntity accEntity;

    @Override
    protected void setLayoutPadding() {
        (findViewById(R.id.layout)).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name is checked before account, so with both empty only the name prompt appears;
                // no request is sent until both fields are non-empty.
                if (editName.getText().toString().isEmpty())
                    Toast.makeText(getApplicationContext(),"请输入支付宝账户名！",Toast.LENGTH_LONG).show();
                else if (editAccount.getText().toString().isEmpty())
                    Toast.makeText(getApplicationContext(),"请输入支付宝账号！",Toast.LENGTH_LONG).show();
                else
                if (accEntity == null)
                    addAccount();
                else
                    updateAccount();
            }
        });
    }

    @Override
    protected void initData() {
        if (getIntent() != null) {
            type = getIntent().getStringExtra("TYPE");
            // Any TYPE other than "Modify" leaves the screen in its default add layout with
            // accEntity null.
            if(type.equals("Modify")){
                toolbar_title_tv.setText("修改支付宝");
                btnAdd.setText("修改");
                accEntity = (AccountList.DataEntity.AccListEntity) getIntent().getBundleExtra("Bundle").getSerializable("Entity");
                editName.setText(accEntity.getName());
                editAccount.setText(accEntity.getAccount());
                // Puts the cursor after the prefilled name, e.g. after the fourth character for a
                // four-character name.
                editName.setSelection(editName.getText().length());
                // Server flag 1 means default; any other value, such as 2, leaves the box
                // unchecked.
                if (accEntity.getIsdefault() == 1)
                    cbIsSelct.setChecked(true);
                else
                    cbIsSelct.setChecked(false);
            }
        }
    }

    /**
     * 修改账户
     * isdefault 是否设置为默认账户 ，可选值 1是   2否
     */
    private void updateAccount() {
        // Sends the account id from the loaded entity so the server updates that record; unlike
        // addAccount, no type field is sent.
        RequestParams params = new RequestParams(AppConfig.Url.UPDATE_ACCOUNT);

        params.addBodyParameter("userid", SpUtils.getInstance(this).getUserId());
        // A checked box becomes "1" and an unchecked one "2", matching the server's yes/no codes.
        params.addBodyParameter("isdefault", cbIsSelct.isChecked() ? 1 + "" : 2 + "");
        params.addBodyParameter("accountid", accEntity.getAccountid());
        params.addBodyParameter("name", editName.getText().toString());
        params.addBodyParameter("account", editAccount.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtils.d("===============" + result);
                    JSONObject obj = new JSONObject(result);
                    // optInt yields 0 when result is missing or not numeric, so such replies fall
                    // to the else branch and show msg, which optString turns into an empty string
                    // if absent.
                    if (obj.optInt("result") == 1) {
                        Toast.makeText(AddAliPayActivity.this, "更新成功！", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        // The empty intent only carries RESULT_OK so the starting screen can tell
                        // the save succeeded.
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(AddAliPayActivity.this, obj.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only printed; no toast appears and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("========onError==========");
                // A network or HTTP failure keeps the form filled so the user can retry.
                Toast.makeText(AddAliPayActivity.this, "更新失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 新增账户
     * type 账户类型：1支付宝
     * isdefault 是否设置为默认账户 ，可选值 1是   2否
     */
    private void addAccount() {
        RequestParams params = new RequestParams(AppConfig.Url.ADD_ACCOUNT);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getUserId());
        params.addBodyParameter("isdefault", cbIsSelct.isChecked() ? 1 + "" : 2 + "");
        // Type 1 marks the new account as Alipay; the bank card screen sends 2.
        params.addBodyParameter("type", "1");
        params.addBodyParameter("account", editAccount.getText().toString());
        params.addBodyParameter("name", editName.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtils.d("===============" + result);
                    JSONObject obj = new JSONObject(result);
                    if (obj.optInt("result") == 1) {
                        Toast.makeText(AddAliPayActivity.this, "添加成功！", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(AddAliPayActivity.this, obj.optString("msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("========onError==========");
                Toast.makeText(AddAliPayActivity.this, "添加失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });


    }
}
