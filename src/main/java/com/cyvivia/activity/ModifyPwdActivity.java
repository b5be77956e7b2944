/*
 * Collects the old password, the new one and its confirmation, checks them locally, and posts a
 * change request with the stored user id. On a reply that parses as JSON, the server's msg is
 * toasted and the screen closes only when result is 1. The progress dialog inherited from
 * BaseActivity is shown before the request and dismissed in onFinished.
 */
package com.cyvivia.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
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
 * 修改登录密码
 */
@ContentView(R.layout.activity_modify_pwd)
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;
    @ViewInject(R.id.old_pwd_et)
    private EditText old_pwd_et;
    @ViewInject(R.id.new_pwd_et)
    private EditText new_pwd_et;
    @ViewInject(R.id.confirm_pwd_et)
    private EditText confirm_pwd_et;
    @ViewInject(R.id.modify_commit_btn)
    private Button modify_commit_btn;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        toolbar_title_tv.setText(R.string.modify_pwd);
        toolbar_left_ib.setOnClickListener(this);
        modify_commit_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.modify_commit_btn:
                // All three fields are trimmed, so leading and trailing spaces are neither checked
                // nor sent.
                String oldpwd = old_pwd_et.getText().toString().trim();
                String npwd = new_pwd_et.getText().toString().trim();
                String confirm = confirm_pwd_et.getText().toString().trim();
                // Checks run in this order and only the first failure is toasted: empty old, empty
                // new, empty confirm, mismatch, then length.
                if (TextUtils.isEmpty(oldpwd)) {
                    UIUtils.ToastMessage(this, R.string.old_pwd_is_null);
                } else if (TextUtils.isEmpty(npwd)) {
                    UIUtils.ToastMessage(this, R.string.pwd_is_null);
                } else if (TextUtils.isEmpty(confirm)) {
                    UIUtils.ToastMessage(this, R.string.confim_pwd_is_null);
                } else if (!npwd.equals(confirm)) {
                    UIUtils.ToastMessage(this, R.string.entered_passwords_differ);
                } else if (npwd.length() < 6 || npwd.length() > 20) {
                    UIUtils.ToastMessage(this, R.string.pwd_length_hint);
                } else {
                    // Only the old and new values are sent; the confirmation is checked only on
                    // the device.
                    changepwd(oldpwd, npwd);
                }
                break;
            default:
                break;
        }
    }

    private void changepwd(String oldpwd, final String npwd) {
        // Dismissed in onFinished, which xUtils calls after success, error or cancel.
        dialogProgress.setMessage("提交中...");
        dialogProgress.show();
        RequestParams params = new RequestParams(AppConfig.Url.CHANGE_PWD);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getUserId());
        params.addBodyParameter("oldpwd", oldpwd);
        params.addBodyParameter("npwd", npwd);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("======修改密码======" + result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    // optString yields an empty string when msg is absent.
                    Toast.makeText(ModifyPwdActivity.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                    // optInt yields 0 when result is missing or not numeric, so such replies keep
                    // the screen open.
                    if (jobj.optInt("result") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON only prints the stack trace: no toast is shown and
                    // the screen stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network and HTTP errors show a fixed failure toast and leave the fields filled
                // for a retry.
                Toast.makeText(ModifyPwdActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                dialogProgress.dismiss();
            }
        });
    }
}
