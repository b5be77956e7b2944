/*
 * Builds a paid task post from the form: type, content, number of items, price per item, sex
 * requirement and whether to sync to the square. The total is the item count times the price.
 * Confirming validates the form, fetches the balance into the static yu_e, and opens a
 * PaymentPopup. Its callback payListener picks balance-only, Alipay or WeChat payment. Each path
 * ends in transferPub once the payment is reported done, which posts the form values together with
 * the amounts split between balance and external payment.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.cyvivia.AppConfig;
import com.cyvivia.AppContext;
import com.cyvivia.R;
import com.cyvivia.popup.PaymentPopup;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发布任务页面
 */
@ContentView(R.layout.activity_post_task)
public class PostTaskActivity extends BaseActivity implements View.OnClickListener,
        PaymentPopup.OnPayListener, IWXAPIEventHandler {

    /**
     * Used both to create and register the WeChat API object and as req.appId.
     */
    private static final String WX_APP_ID = "wx_app_id";

    //用户余额，支付方式窗口读取
    public static String yu_e = "0";

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;
    @ViewInject(R.id.post_type_rg)
    private RadioGroup post_type_rg;
    @ViewInject(R.id.post_content_et)
    private EditText post_content_et;
    @ViewInject(R.id.post_reqnum_et)
    private EditText post_reqnum_et;
    @ViewInject(R.id.post_perprice_et)
    private EditText post_perprice_et;
    @ViewInject(R.id.post_sex_rg)
    private RadioGroup post_sex_rg;
    @ViewInject(R.id.post_square_cb)
    private CheckBox post_square_cb;
    @ViewInject(R.id.post_total_tv)
    private TextView post_total_tv;
    @ViewInject(R.id.post_help_tv)
    private TextView post_help_tv;
    @ViewInject(R.id.post_confirm_btn)
    private Button post_confirm_btn;

    /**
     * Recomputed by the text watcher on every edit and again on confirm; transferPub sends it as
     * totalmoney.
     */
    private float total;
    //微信支付进行中的金额
    private float wxPay;
    /**
     * Saved together with wxPay for onResp, because the WeChat result arrives later through a
     * separate callback that carries no amounts.
     */
    private float wxYue;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        toolbar_title_tv.setText(R.string.post_task);
        toolbar_left_ib.setOnClickListener(this);
        post_help_tv.setOnClickListener(this);
        post_confirm_btn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An unparsable field counts as 0, so the total stays 0 until both fields are
                // valid; e.g. 5 items at 1.5 give 7.5.
                total = getReqnum() * getPerprice();
                post_total_tv.setText(String.format(getResources().getString(R.string.post_total), total));
            }
        };
        post_reqnum_et.addTextChangedListener(watcher);
        post_perprice_et.addTextChangedListener(watcher);
        // Text shown before any edit, formatted with a total of 0.
        post_total_tv.setText(String.format(getResources().getString(R.string.post_total), 0f));
    }

    private int getReqnum() {
        try {
            // Empty or non-integer text such as "3.5" yields 0, which confirm then rejects.
            return Integer.parseInt(post_reqnum_et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private float getPerprice() {
        try {
            return Float.parseFloat(post_perprice_et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //任务类型 1 语音 2 图片 3 视频
    private int getPubtype() {
        switch (post_type_rg.getCheckedRadioButtonId()) {
            case R.id.post_type_voice_rb:
                return 1;
            case R.id.post_type_pic_rb:
                return 2;
            case R.id.post_type_video_rb:
                return 3;
            default:
                // 0 means no type was chosen, and confirm refuses to go on.
                return 0;
        }
    }

    //性别要求 0 不限 1 男 2 女
    private int getReqsex() {
        switch (post_sex_rg.getCheckedRadioButtonId()) {
            case R.id.post_sex_man_rb:
                return 1;
            case R.id.post_sex_female_rb:
                return 2;
            default:
                // With no button checked, the request falls back to 0.
                return 0;
        }
    }

    private static String money(float f) {
        // Locale.US forces a dot as the decimal separator and two decimal places, e.g. 7.5f
        // becomes "7.50".
        return String.format(Locale.US, "%.2f", f);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.post_help_tv:
                startActivity(new Intent(this, TaskHelpActivity.class));
                break;
            case R.id.post_confirm_btn:
                // The first failing check is toasted and stops the rest; a count or price of zero
                // or less is rejected.
                if (getPubtype() == 0) {
                    Toast.makeText(this, "请选择任务类型", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(post_content_et.getText().toString().trim())) {
                    Toast.makeText(this, "请输入任务内容", Toast.LENGTH_SHORT).show();
                } else if (getReqnum() <= 0) {
                    Toast.makeText(this, "请输入需要的条数", Toast.LENGTH_SHORT).show();
                } else if (getPerprice() <= 0) {
                    Toast.makeText(this, "请输入每条金额", Toast.LENGTH_SHORT).show();
                } else {
                    // Recomputed here so the total matches the fields at the moment of confirming,
                    // even without a fresh watcher event.
                    total = getReqnum() * getPerprice();
                    getBalance();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取余额后弹出支付方式
     */
    private void getBalance() {
        dialogProgress.setMessage("加载中...");
        dialogProgress.show();
        RequestParams params = new RequestParams(AppConfig.Url.USER_INFO);
        params.addBodyParameter("Id", SpUtils.getInstance(this).getUserId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("======获取余额======" + result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.optInt("result") == 1) {
                        // A money value that is not a valid float is replaced with "0", so yu_e
                        // only ever holds a parsable number.
                        String money = jobj.optJSONObject("data").optString("money", "0");
                        try {
                            Float.parseFloat(money);
                            yu_e = money;
                        } catch (NumberFormatException e) {
                            yu_e = "0";
                        }
                        // The popup receives the total and this activity, which as an
                        // OnPayListener provides payListener.
                        new PaymentPopup(PostTaskActivity.this, total).show(post_confirm_btn);
                    } else {
                        Toast.makeText(PostTaskActivity.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PostTaskActivity.this, "获取余额失败", Toast.LENGTH_SHORT).show();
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

    /**
     * 支付方式：2 余额 3 支付宝(+余额) 4 微信(+余额)
     */
    @Override
    public void payListener(int type, final float pay, final float yue) {
        // The static popup instance is dismissed before acting on the choice; onDestroy clears the
        // reference.
        if (PaymentPopup.instance != null) {
            PaymentPopup.instance.dismiss();
        }
        switch (type) {
            case 2:
                // Balance-only payment covers everything with yue, so transferPub sends pay as
                // "0.00".
                transferPub(2, yue, 0);
                break;
            case 3:
                alipay(pay, yue);
                break;
            case 4:
                wxpay(pay, yue);
                break;
            // Any other type does nothing.
            default:
                break;
        }
    }

    /**
     * 支付宝支付，成功后发布
     */
    private void alipay(final float pay, final float yue) {
        // The order string carries the subject and the externally paid amount to two decimals,
        // e.g. total_amount=7.50.
        final String orderInfo = "subject=" + getString(R.string.post_task) + "&total_amount=" + money(pay);
        // payV2 blocks until the payment flow ends, so it runs on a worker thread; the outcome is
        // handed back to the UI thread, where the views and the publish request are used.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(PostTaskActivity.this);
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a resultStatus of "9000" publishes; any other status, or none,
                        // shows the not-published toast.
                        if ("9000".equals(result.get("resultStatus"))) {
                            transferPub(3, yue, pay);
                        } else {
                            Toast.makeText(PostTaskActivity.this, "支付未完成，任务未发布", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 微信支付，结果在onResp
     */
    private void wxpay(float pay, float yue) {
        // Stored for onResp, which receives only the response.
        wxPay = pay;
        wxYue = yue;
        IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        // The nonce and the timestamp both come from the current clock, in milliseconds and in
        // seconds respectively.
        req.nonceStr = String.valueOf(System.currentTimeMillis());
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        // When sendReq returns false the request did not go out, so nothing is published.
        if (!api.sendReq(req)) {
            Toast.makeText(this, "支付未完成，任务未发布", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK publishes, using paytype 4 and the amounts saved by wxpay; any other code
        // shows the toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            transferPub(4, wxYue, wxPay);
        } else {
            Toast.makeText(this, "支付未完成，任务未发布", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发布任务
     */
    private void transferPub(int paytype, float yue, float pay) {
        // The form fields are read again here rather than saved at confirm time; totalmoney uses
        // the stored total.
        dialogProgress.setMessage("提交中...");
        dialogProgress.show();
        RequestParams params = new RequestParams(AppConfig.Url.TRANSFER_PUB);
        params.addBodyParameter("userid", SpUtils.getInstance(this).getUserId());
        params.addBodyParameter("pubtype", getPubtype() + "");
        params.addBodyParameter("content", post_content_et.getText().toString().trim());
        params.addBodyParameter("reqnum", getReqnum() + "");
        // Amounts are sent as two-decimal strings through money, e.g. perprice "1.50" and yue
        // "0.00".
        params.addBodyParameter("perprice", money(getPerprice()));
        params.addBodyParameter("totalmoney", money(total));
        params.addBodyParameter("reqsex", getReqsex() + "");
        params.addBodyParameter("issynsquare", post_square_cb.isChecked() ? "1" : "0");
        params.addBodyParameter("paytype", paytype + "");
        params.addBodyParameter("yue", money(yue));
        params.addBodyParameter("pay", money(pay));
        // The region id is the static city from AppContext.
        params.addBodyParameter("regionid", AppContext.mCity);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogUtils.d("======发布任务======" + result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    Toast.makeText(PostTaskActivity.this, jobj.optString("msg"), Toast.LENGTH_SHORT).show();
                    // The screen closes only when result is 1; otherwise it stays open with the
                    // server message shown.
                    if (jobj.optInt("result") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(PostTaskActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static popup reference so it no longer points at a popup built for this
        // destroyed activity.
        PaymentPopup.instance = null;
    }
}
