/*
 * Drives the sign-up screen: phone, verification code, password twice and a sex choice are
 * collected here and handed to two presenters, which answer through the IRegistView and
 * IGetVcodeView callbacks below. Asking for a code disables its button and starts a one-second
 * countdown on a main-thread Handler. The countdown ends when it runs out or when getVCodeFailure
 * fires, and onDestroy cancels it. A successful registration opens the login screen with the phone
 * number and closes this one.
 */
package com.cyvivia.activity;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivia.AppContext;
import com.cyvivia.R;
import com.cyvivia.presenter.impl.GetVcodePresenterImpl;
import com.cyvivia.presenter.impl.RegistPresenterImpl;
import com.cyvivia.utils.StringUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.view.IGetVcodeView;
import com.cyvivia.view.IRegistView;
import com.cyvivia.widget.DialogProgress;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_regist)
public class RegistActivity extends BaseActivity implements View.OnClickListener,
        IRegistView, IGetVcodeView, RadioGroup.OnCheckedChangeListener {

    @ViewInject(R.id.user_phone_et)
    private EditText user_phone_et;

    @ViewInject(R.id.vcode_et)
    private EditText vcode_et;

    @ViewInject(R.id.get_vcode_btn)
    private Button get_vcode_btn;

    @ViewInject(R.id.user_pwd_et)
    private EditText user_pwd_et;

    @ViewInject(R.id.user_confirm_pwd_et)
    private EditText user_confirm_pwd_et;

    @ViewInject(R.id.commit_btn)
    private Button commit_btn;

    @ViewInject(R.id.rg_sex)
    private RadioGroup rg_sex;

    @ViewInject(R.id.rb_man)
    private RadioButton rb_man;

    @ViewInject(R.id.rb_female)
    private RadioButton rb_female;

    @ViewInject(R.id.tv_privacy_policy)
    private TextView tv_privacy_policy;

    @ViewInject(R.id.tv_user_agreement)
    private TextView tv_user_agreement;

    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;

    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mReturnBtn;

    // 性别， 1为男，2位女
    private int sex = 1;

    /**
     * Both presenters are built in initData with this activity as their view, so their results
     * come back through registSuccess, showError, returnVCode and getVCodeFailure.
     */
    private RegistPresenterImpl registPresenter;
    private GetVcodePresenterImpl commonPresenter;

    private DialogProgress dialogProgress;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mTitle.setText(R.string.regist);
        mReturnBtn.setOnClickListener(this);
        get_vcode_btn.setOnClickListener(this);
        commit_btn.setOnClickListener(this);
        tv_privacy_policy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        rg_sex.setOnCheckedChangeListener(this);
        // Checking the male button fires onCheckedChanged, which keeps the radio state and the sex
        // field in step from the start.
        rg_sex.check(R.id.rb_man);
    }

    @Override
    protected void initData() {
        commonPresenter = new GetVcodePresenterImpl(this);
        registPresenter = new RegistPresenterImpl(this, this);
    }

    @Override
    public void onClick(View v) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;

            case R.id.get_vcode_btn:
                // A code is requested only for a non-empty phone that StringUtils.isMobileNO
                // accepts; otherwise a toast names the problem and the button stays enabled.
                String phone = user_phone_et.getText().toString().trim();
                if (!TextUtils.isEmpty(phone)) {
                    if (StringUtils.isMobileNO(phone)) {
                        commonPresenter.getVcode(phone, "1");
                        // Disabling the button before the countdown starts blocks a second
                        // request, and post queues the first tick with no delay, taking 60 to 59.
                        get_vcode_btn.setEnabled(false);
                        handlerForTimeLimit.post(runnable);
                    } else {
                        UIUtils.ToastMessage(this, R.string.not_phone_format);
                    }
                } else {
                    UIUtils.ToastMessage(this, R.string.phone_is_null);
                }

                break;

            case R.id.commit_btn:
                String phoneNum = user_phone_et.getText().toString().trim();
                String vcode = vcode_et.getText().toString().trim();
                String pwd = user_pwd_et.getText().toString().trim();
                String confirm_pwd = user_confirm_pwd_et.getText().toString().trim();
                // Fields are trimmed and passed as typed, and no check happens here. Sex goes as
                // "1" or "2", and the city comes from AppContext.mCity.
                registPresenter.regist(phoneNum, pwd, confirm_pwd, vcode, AppContext.mCity, sex + "");
                break;
            case R.id.tv_privacy_policy:
                startActivity(new Intent(RegistActivity.this, UserAgreementActivity.class));
                break;
            case R.id.tv_user_agreement:
                startActivity(new Intent(RegistActivity.this, UserAgreementActivity.class));
                break;
        }
    }

    @Override
    public void showLoading() {
        // A new dialog is built on every call; hideLoading and showError act on the latest one.
        dialogProgress = new DialogProgress(this);
        dialogProgress.setMessage("注册中...");
        dialogProgress.show();
    }

    @Override
    public void hideLoading() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }

    @Override
    public void showError(String errorMsg) {
        // The null check covers an error reported before showLoading ever ran.
        if (dialogProgress != null)
            dialogProgress.dismissWithFailure(errorMsg);
    }

    @Override
    public void registSuccess(String phone) {
        // The phone travels under the "phone" extra, and finish keeps Back from returning to the
        // form.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("phone", phone);
        startActivity(intent);
        finish();
    }


    @Override
    public void returnVCode(String vcode) {

    }

    @Override
    public void getVCodeFailure(String errorMsg) {
        // Stopping the countdown and resetting it to 60 lets the next tap start a full cycle with
        // the button usable again.
        handlerForTimeLimit.removeCallbacks(runnable);
        timeLimt = 60;
        get_vcode_btn.setText("重新获取");
        get_vcode_btn.setEnabled(true);
        UIUtils.ToastMessage(this, errorMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps the runnable from touching the button after the activity
        // is gone.
        handlerForTimeLimit.removeCallbacks(runnable);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_man:
                sex = 1;
                break;
            case R.id.rb_female:
                sex = 2;
                break;
        }
    }

    /**
     * Seconds left in the countdown; the runnable and getVCodeFailure both put it back to 60.
     */
    private int timeLimt = 60;
    private Handler handlerForTimeLimit = new Handler();
    // 验证码倒计时，每秒刷新按钮文字
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Trace: the first run makes 59 and shows "重新获取59", and each second lowers it. The run
            // that takes 1 to 0 restores the plain label, re-enables the button and resets to 60,
            // so the label counts from 59 down to 1.
            timeLimt--;
            if (timeLimt >= 1) {
                get_vcode_btn.setText("重新获取" + (timeLimt));
                handlerForTimeLimit.postDelayed(this, 1000);
            } else {
                handlerForTimeLimit.removeCallbacks(runnable);
                get_vcode_btn.setText("重新获取");
                get_vcode_btn.setEnabled(true);
                timeLimt = 60;
            }
        }
    };

}
