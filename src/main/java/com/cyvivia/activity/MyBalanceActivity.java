/*
 * Fetches the balance of the user whose id is kept in SpUtils and offers three paths out of the
 * screen: the withdrawal explanation, a withdrawal application, and the withdrawal history.
 * initView shows a progress dialog, and only onFinished of the single POST in initData dismisses
 * it, after success or failure. The JSON reply is unpacked by hand into the shared goWithdraw
 * field. The click handlers read that field later: the explanation screen gets its URL, and the
 * apply screen gets the whole object. If the reply reports a pending withdrawal, or the load
 * fails, the withdraw button is disabled and given the black background.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.domain.GoWithdraw;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的余额
 */
@ContentView(R.layout.activity_my_balance)
public class MyBalanceActivity extends BaseActivity {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton back;
    @ViewInject(R.id.toolbar_right_tv)
    private TextView withdrawRecord;
    @ViewInject(R.id.btn_withdraw)
    private Button btnWithdraw;//申请提现
    @ViewInject(R.id.iv_desc)
    private ImageView ivDesc;//说明
    @ViewInject(R.id.tv_money)
    private TextView tvMoney;
    @ViewInject(R.id.tv_hastixian)
    private TextView tvHastixian;

    /**
     * Created up front, so a click that comes before the reply arrives still finds a non-null
     * object; until the reply is parsed, its data is unset.
     */
    private GoWithdraw goWithdraw = new GoWithdraw();

    @Override
    protected void setLayoutPadding() {
        // Top padding equal to the status bar height keeps the root layout from drawing under the
        // status bar.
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

        ivDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBalanceActivity.this, WithdrawalsDescActivity.class);
                // With no reply parsed yet, the intent carries no "URL" extra, and the description
                // screen must cope with that.
                if (goWithdraw.getData() != null) {
                    intent.putExtra("URL", goWithdraw.getData().getExplainUrl());
                }
                startActivity(intent);
            }
        });

        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBalanceActivity.this, ApplyWithdrawActivity.class);
                Bundle bundle = new Bundle();
                // The object sits in an inner Bundle under "GO", and that Bundle is itself stored
                // under "GO", so the receiver has to read
                // getBundleExtra("GO").getSerializable("GO"). It is sent in whatever state it has
                // at click time.
                bundle.putSerializable("GO", goWithdraw);
                intent.putExtra("GO", bundle);
                startActivity(intent);
            }
        });

        withdrawRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyBalanceActivity.this, WithdrawRecordActivity.class));
            }
        });

        dialogProgress.setMessage("加载中...");
        dialogProgress.show();
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams(AppConfig.Url.GO_WITHDRAW);
        // The user id is the only body parameter the server receives.
        params.addBodyParameter("Id", SpUtils.getInstance(this).getUserId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("===============" + result);
                try {
                    JSONObject object = new JSONObject(result);
                    Gson mGson = new Gson();

                    // getJSONObject throws if "data" is absent, which skips every setter below, so
                    // msg, result and data keep their earlier values.
                    JSONObject jobjs = object.getJSONObject("data");
                    // optJSONObject returns null when the key is missing, and the matching entity
                    // is then simply left unset on data.
                    JSONObject jobj = jobjs.optJSONObject("account");
                    JSONObject obj = jobjs.optJSONObject("userinfo");
                    GoWithdraw.DataEntity data = new GoWithdraw.DataEntity();

                    if (jobj != null) {
                        GoWithdraw.DataEntity.AccountEntity accountEntity = mGson.fromJson(jobj.toString(), GoWithdraw.DataEntity.AccountEntity.class);
                        data.setAccount(accountEntity);
                    }

                    if (obj != null) {
                        GoWithdraw.DataEntity.UserinfoEntity userinfoEntity = mGson.fromJson(obj.toString(), GoWithdraw.DataEntity.UserinfoEntity.class);
                        data.setUserinfo(userinfoEntity);
                        LogUtils.d("=======ID========" + userinfoEntity.getId());
                    }

                    // optString defaults to "" here, so a missing field turns into an empty string
                    // instead of null.
                    goWithdraw.setMsg(object.optString("msg", ""));
                    goWithdraw.setResult(object.optString("result", ""));

                    data.setExplainUrl(jobjs.optString("explainUrl", ""));
                    data.setHaswaitcash(jobjs.optString("haswaitcash", ""));
                    data.setId(jobjs.optString("Id", ""));
                    goWithdraw.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The balance is shown only when result is exactly "1" and userinfo was present.
                // In any other case the else branch runs instead.
                if ("1".equals(goWithdraw.getResult()) && goWithdraw.getData().getUserinfo() != null) {
                    tvMoney.setText("￥" + goWithdraw.getData().getUserinfo().getMoney());
                    // haswaitcash defaults to "" and so is never null here. "1" means a withdrawal
                    // is in progress: the button is locked and the notice is shown. Any other
                    // value only hides the notice.
                    if (goWithdraw.getData().getHaswaitcash().equals("1")) {
                        LogUtils.d("========有正在提现============");
                        btnWithdraw.setEnabled(false);
                        btnWithdraw.setBackgroundResource(R.drawable.btn_shape_bg_black);
                        tvHastixian.setVisibility(View.VISIBLE);
                    } else {
                        tvHastixian.setVisibility(View.GONE);
                    }

                } else {
                    LogUtils.d("======查询失败！========" + goWithdraw.getMsg());
                    // Reuses the network failure path with a null throwable, so a server-side
                    // failure shows the same toast and disables the button. onError never reads
                    // ex.
                    onError(null, false);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=======onError========");
                Toast.makeText(MyBalanceActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                btnWithdraw.setEnabled(false);
                btnWithdraw.setBackgroundResource(R.drawable.btn_shape_bg_black);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success and after error alike, so the dialog opened in initView is closed
            // on both paths.
            @Override
            public void onFinished() {
                if (dialogProgress.isShowing()) {
                    dialogProgress.dismiss();
                }
            }
        });
    }


}
