/*
 * Lets a user request a withdrawal of part of their balance to a payout account they pick. The
 * balance comes in the launching intent as a serialized GoWithdraw. The account comes back from
 * SelectAccountActivity through onActivityResult into selectAcc. Submitting checks the amount and
 * the account, then branches on the bound phone. With no bound phone it runs CheckCodeBindPhone
 * then UpadeUserInfo, which records the phone. With a bound phone it runs CheckCode then
 * applyWithdraw. The dialogProgress inherited from BaseActivity is shown before each request chain
 * and dismissed from the request callbacks.
 */
package com.cyvivia.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.dialog.BindPhoneDialog;
import com.cyvivia.dialog.CaptchaDialog;
import com.cyvivia.domain.AccountList;
import com.cyvivia.domain.GoWithdraw;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_apply_withdraw)
public class ApplyWithdrawActivity extends BaseActivity {

    @ViewInject(R.id.tv_username)
    private TextView tvUsername;
    @ViewInject(R.id.ll_noSelect)
    private LinearLayout llNoSelect;
    @ViewInject(R.id.tv_naemtext)
    private TextView tvNaemtext;
    @ViewInject(R.id.btn_commit)
    private Button btn_commit;

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;
    @ViewInject(R.id.ll_account)
    private LinearLayout llAccount;
    @ViewInject(R.id.tv_bankUserName)
    private TextView tvBankUserName;
    @ViewInject(R.id.tv_money)
    private TextView tvMoney;

    @ViewInject(R.id.edit_money)
    private EditText editMoney;

    @ViewInject(R.id.tv_alipaya)
    private TextView tvAlipaya;
    @ViewInject(R.id.tv_banka)
    private TextView tvBanka;

    @ViewInject(R.id.iv_image)
    private ImageView iv_image;
    @ViewInject(R.id.ll_alipay)
    LinearLayout llAlipay;
    @ViewInject(R.id.rl_bank)
    RelativeLayout rlBank;

    /**
     * Filled from the intent in initView and read by every later step for the balance and bound
     * phone. UpadeUserInfo writes the newly bound phone back into it, so the next submit takes the
     * verify path instead of the bind path.
     */
    private GoWithdraw goWithdraw;

    /**
     * Stays null until an account result arrives. Submit refuses to continue while it is null or
     * its account id is null.
     */
    private AccountList.DataEntity.AccListEntity selectAcc = null;

    private AlertDialog alertDialog;

    @Override
    protected void setLayoutPadding() {
        // Pushes the content below the status bar. BaseActivity calls this only on API 19 to 22,
        // where it also makes the status bar translucent.
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        if (getIntent() != null) {
            // Expects a bundle extra keyed "GO" that holds a serializable under the same key "GO".
            goWithdraw = (GoWithdraw) getIntent().getBundleExtra("GO").getSerializable("GO");
        }
        if (goWithdraw.getData() != null) {
            tvMoney.setText("￥" + goWithdraw.getData().getUserinfo().getMoney());
        }


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        llAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult does not check this request code, so any RESULT_OK result
                // carrying data is read as an account pick.
                startActivityForResult(new Intent(ApplyWithdrawActivity.this, SelectAccountActivity.class), 0X101);
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editMoney.getText().toString().isEmpty()) {
                    // Only a strictly larger amount is rejected, so the full balance passes. With
                    // a balance of 100.0, an input of 100 continues and 100.01 is stopped.
                    double  inputMoney = Double.parseDouble(editMoney.getText().toString());
                    double  balance = goWithdraw.getData().getUserinfo().getMoney();
                    if (inputMoney > balance) {
                        Toast.makeText(ApplyWithdrawActivity.this, "提现金额需小于可提现金额！", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        if (selectAcc != null) {
                            if (selectAcc.getAccountid() == null) {
                                Toast.makeText(ApplyWithdrawActivity.this, "请选择提现账户！", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // An empty bound phone opens the bind dialog. The bind path ends after
                            // storing the phone and never calls applyWithdraw, so the user has to
                            // submit again to withdraw.
                            if (goWithdraw.getData().getUserinfo().getBindphone().isEmpty()) {
                                bindPhoneDialog();
                            } else {
                                showDialog();
                            }
                        } else {
                            Toast.makeText(ApplyWithdrawActivity.this, "请选择提现账户！", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(ApplyWithdrawActivity.this, "请输入提现金额！", Toast.LENGTH_LONG).show();
                }
            }
        });
        editMoney.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point. For "12.345", indexOf gives 2 and 6 -
                // 1 - 2 = 3 > 2, so the text is cut to "12.34" and the cursor moves to its end.
                // setText fires this watcher again with the rewritten text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editMoney.setText(s);
                        editMoney.setSelection(s.length());
                    }
                }
                // A lone "." is rewritten to "0." with the cursor placed after the point.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editMoney.setText(s);
                    editMoney.setSelection(2);
                }

                // Strips a redundant leading zero from the first two characters: "00" becomes "0"
                // and "05" becomes "5", while "0." is left alone because its second character is
                // the point.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        if ("0".equals(s.toString().substring(1, 2))) {
                            editMoney.setText(s.subSequence(0, 1));
                            editMoney.setSelection(1);
                        } else {
                            editMoney.setText(s.toString().substring(1, 2));
                            editMoney.setSelection(1);
                        }
                        return;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only warns here; the submit handler repeats the same comparison and is what
                // actually blocks an oversized amount.
                if (!editMoney.getText().toString().isEmpty()) {
                    double  inputMoney = Double.parseDouble(editMoney.getText().toString());
                    double  balance = goWithdraw.getData().getUserinfo().getMoney();
                    if (inputMoney > balance) {
                        Toast.makeText(ApplyWithdrawActivity.this, "提现金额需小于可提现金额！", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == RESULT_OK) {
            // Expects a bundle extra "Select" holding a serializable under "SelectAcc".
            selectAcc = (AccountList.DataEntity.AccListEntity) data.getBundleExtra("Select").getSerializable("SelectAcc");
            LogUtils.d("======选银行卡返回=======" + selectAcc.getName());
            // Type 1 fills the name and account into the alipay row with a fixed icon. Any other
            // type fills the bank name, branch, account and holder into the bank row and loads its
            // pic through the xUtils image loader.
            if (selectAcc.getType() == 1) {
                tvNaemtext.setText("姓名");
                tvUsername.setText(selectAcc.getName());
                tvAlipaya.setText(selectAcc.getAccount());
                llNoSelect.setVisibility(View.VISIBLE);
                tvBankUserName.setVisibility(View.INVISIBLE);
                rlBank.setVisibility(View.GONE);
                llAlipay.setVisibility(View.VISIBLE);
                iv_image.setImageResource(R.mipmap.alipay_ic);
            } else {
                tvNaemtext.setText("" + selectAcc.getBname());
                tvUsername.setText(selectAcc.getBranch());
                tvBanka.setText(selectAcc.getAccount());
                tvBankUserName.setText(selectAcc.getName());
                llNoSelect.setVisibility(View.VISIBLE);
                tvBankUserName.setVisibility(View.VISIBLE);
                rlBank.setVisibility(View.VISIBLE);
                llAlipay.setVisibility(View.GONE);
                x.image().bind(iv_image, "" + selectAcc.getPic());
            }
        }
    }


    private void showDialog() {
        final CaptchaDialog.Builder builder = new CaptchaDialog.Builder(this);
        builder.setTitle("验证手机");
        // The dialog content at index 0 is the entered verification code.
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (builder.getContent()[0].isEmpty()) {
                    Toast.makeText(ApplyWithdrawActivity.this, "请输入验证码！", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    // Shown before the request. The CheckCode callbacks dismiss it on every
                    // outcome through onFinished.
                    dialogProgress.show();
                    CheckCode(builder.getContent()[0]);
                }
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
        builder.setPhoneNum(goWithdraw.getData().getUserinfo().getBindphone());
    }

    private void bindPhoneDialog() {
        final BindPhoneDialog.Builder builder = new BindPhoneDialog.Builder(this);
        builder.setTitle("绑定手机");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 of the dialog content is passed to CheckCodeBindPhone as the code and
                // index 1 as the phone number.
                if (builder.getContent()[0].isEmpty()) {
                    Toast.makeText(ApplyWithdrawActivity.this, "请输入手机号！", Toast.LENGTH_LONG).show();
                } else {
                    dialog.dismiss();
                    dialogProgress.show();
                    CheckCodeBindPhone(builder.getContent()[0], builder.getContent()[1]);
                    LogUtil.d(builder.getContent()[0] + "================" + builder.getContent()[1]);
                }
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Posts the user id and new phone. When the result is 1, it updates the in-memory bound phone
     * and stores the server's returned data.phone in the "CDI_CONFIG" preferences under "phone".
     * commit writes that value synchronously.
     */
    private void UpadeUserInfo( final String phoneStr) {
        RequestParams params = new RequestParams(AppConfig.Url.UPDATE_USER);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getUserId());
        params.addBodyParameter("phone", phoneStr);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("=======onSuccess=======" + result);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result);
                    // Reads result as an int here. The check-code handlers compare
                    // optString("result") with "1" instead; optString turns a numeric 1 into "1",
                    // so both accept the same reply.
                    if (jobj.optInt("result") == 1) {
                        LogUtils.d("=======onSuccess=======" + jobj.toString());
                        Toast.makeText(ApplyWithdrawActivity.this, "绑定成功！", Toast.LENGTH_LONG).show();

                        goWithdraw.getData().getUserinfo().setBindphone(phoneStr);
                        JSONObject obj = jobj.optJSONObject("data");
                        SharedPreferences sp = getSharedPreferences("CDI_CONFIG", MODE_PRIVATE);
                        SharedPreferences.Editor mEdit = sp.edit();
                        mEdit.putString("phone", obj.optString("phone"));
                        mEdit.commit();

                    } else {
                        Toast.makeText(ApplyWithdrawActivity.this, "绑定失败！", Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON is routed to onError, which shows the same
                    // failure toast as a network error.
                    onError(e, false);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=====onError=======");
                Toast.makeText(ApplyWithdrawActivity.this, "修改失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success and after failure alike, ending the progress started in the
                // bind dialog.
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }
        });
    }

    /**
     * Verifies the code against the newly entered phone, not the stored one. On success it hands
     * off to UpadeUserInfo, whose onFinished dismisses the progress. Because this callback's
     * onFinished is empty, each failure branch dismisses the progress itself.
     */
    private void CheckCodeBindPhone( final String code, final String phoneNum) {

        RequestParams params = new RequestParams(AppConfig.Url.CHECKCODE);
        params.addBodyParameter("phone", phoneNum);
        params.addBodyParameter("code", code);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(code+"========onSuccess==========" + result);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result);
                    // The code is accepted only when result equals "1"; any other value shows the
                    // server's msg.
                    if (jobj.optString("result").equals("1")) {
                        LogUtils.d("==============" + jobj.optString("msg"));
                        UpadeUserInfo(phoneNum);

                    } else {
                        Toast.makeText(ApplyWithdrawActivity.this, jobj.optString("msg"), Toast.LENGTH_LONG).show();
                        if (dialogProgress.isShowing()) {
                            dialogProgress.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("========onError==========" + ex.getMessage());
                Toast.makeText(ApplyWithdrawActivity.this, "验证失败！", Toast.LENGTH_LONG).show();
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {


            }

            @Override
            public void onFinished() {


            }
        });
    }

    /**
     * Verifies the code against the phone already bound in goWithdraw.
     */
    private void CheckCode( final String code) {

        RequestParams params = new RequestParams(AppConfig.Url.CHECKCODE);
        params.addBodyParameter("phone", goWithdraw.getData().getUserinfo().getBindphone());
        params.addBodyParameter("code", code);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d(code+"========onSuccess==========" + result);
                JSONObject jobj = null;
                try {
                    jobj = new JSONObject(result);
                    if (jobj.optString("result").equals("1")) {
                        LogUtils.d("==============" + jobj.optString("msg"));
                        // Reads the amount field at the moment verification succeeds, so that text
                        // is what gets sent.
                        applyWithdraw(editMoney.getText().toString());

                    } else {
                        Toast.makeText(ApplyWithdrawActivity.this, jobj.optString("msg"), Toast.LENGTH_LONG).show();
                        if (dialogProgress.isShowing()) {
                            dialogProgress.dismiss();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    onError(e, false);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("========onError==========" + ex.getMessage());
                Toast.makeText(ApplyWithdrawActivity.this, "验证失败！", Toast.LENGTH_LONG).show();

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }

            }
        });
    }

    /**
     * Posts the user id, the chosen account id and the amount string exactly as typed. A result of
     * 1 closes the screen; any other result shows the server's msg.
     */
    private void applyWithdraw(String money) {

        RequestParams params = new RequestParams(AppConfig.Url.USER_WITHDRAW);
        params.addBodyParameter("Id", SpUtils.getInstance(this).getUserId());
        LogUtils.d(money + "===============" + selectAcc.getAccountid());
        params.addBodyParameter("accountid", selectAcc.getAccountid());
        params.addBodyParameter("money", money);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("=========onSuccess===========" + result);
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    if (obj.optInt("result") == 1) {
                        Toast.makeText(ApplyWithdrawActivity.this, "提现成功！", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(ApplyWithdrawActivity.this, "" + obj.optString("msg"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply falls through to onError, showing the generic failure
                    // toast instead of crashing.
                    onError(e, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=========onError=======");
                Toast.makeText(ApplyWithdrawActivity.this, "提现失败！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismisses the progress whether the withdrawal succeeded or failed.
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }

            }
        });

    }

}
