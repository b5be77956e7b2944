/*
 * Collects a feedback text and a phone number, checks them, and posts them with the user id to the
 * add-feedback URL. The toolbar's right-hand text opens the list of earlier feedback. A progress
 * dialog inherited from BaseActivity shows from submit until the response or error arrives. On
 * success both input fields are cleared.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.AppContext;
import com.cyvivia.R;
import com.cyvivia.domain.AddFeedbackBean;
import com.cyvivia.utils.IsPhoneNum;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;

    @ViewInject(R.id.toolbar_right_tv)
    private TextView toolbar_right_tv;

    @ViewInject(R.id.feedback_but)
    private Button feedback_but;

    @ViewInject(R.id.feedback_massage_et)
    private EditText feedback_massage_et;

    @ViewInject(R.id.feedback_phone_et)
    private EditText feedback_phone_et;



    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0,
                UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        toolbar_title_tv.setText(R.string.yi_jian_fan_kui);
        // The right-hand toolbar text is made visible and labelled here; taps on it open
        // MyFeedbackActivity.
        toolbar_right_tv.setVisibility(View.VISIBLE);
        toolbar_right_tv.setText(R.string.my_feedback);
        toolbar_left_ib.setOnClickListener(this);
        toolbar_right_tv.setOnClickListener(this);
        feedback_but.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The inherited progress dialog gets its submit message once; add_feedback only shows and
        // hides it.
        dialogProgress.setMessage("提交中...");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.toolbar_right_tv:
                //初始化跳转页面
                Intent intent = new Intent(FeedbackActivity.this, MyFeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.feedback_but:
                String feedback = feedback_massage_et.getText().toString();
                String phone = feedback_phone_et.getText().toString();
                // The checks run in order and stop at the first failure: empty feedback, empty
                // phone, then the phone format test in IsPhoneNum; the dialog shows and the
                // request goes out only when all of them pass.
                if (TextUtils.isEmpty(feedback)) {
                    Toast.makeText(this, getResources().getString(R.string.feedback_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(phone)){
                    Toast.makeText(AppContext.getContext(), getResources().getString(R.string.phone_not_null), Toast.LENGTH_SHORT).show();
                } else if (!IsPhoneNum.checkMobileNumber(phone)){
                    Toast.makeText(AppContext.getContext(), getResources().getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
                } else {
                    dialogProgress.show();
                    // fbid is sent as an empty string.
                    add_feedback(SpUtils.getInstance(this).getUserId(), feedback, phone, "", AppConfig.Url.ADD_FEEDBACK);
                }
                break;
        }
    }

    /**
     * 提交意见反馈
     */
    private void add_feedback(String userid, String content, String phone, String fbid, String url) {
        // Posts the four values as form fields; the result handlers close the dialog themselves,
        // because onFinished does nothing.
        final RequestParams params = new RequestParams(url);
        params.addBodyParameter("userid", userid);
        params.addBodyParameter("content", content);
        params.addBodyParameter("phone", phone);
        params.addBodyParameter("fbid", fbid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Logs the raw response body before parsing.
                LogUtils.d("================" + result);
                AddFeedbackBean FeedbackBean = new Gson().fromJson(result, AddFeedbackBean.class);
                // Only a result of "1" counts as added; any other value keeps the typed text so it
                // can be sent again.
                if ("1".equals(FeedbackBean.getResult())) {
                    feedback_massage_et.setText("");
                    feedback_phone_et.setText("");
                    Toast.makeText(FeedbackActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FeedbackActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                }
                dialogProgress.dismiss();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure also keeps the typed text and closes the dialog.
                Toast.makeText(FeedbackActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                dialogProgress.dismiss();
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
