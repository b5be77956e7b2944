/*
 * Resets a forgotten password in two steps: asking for a verification code for a phone number,
 * then posting the phone, code and new password. The code request goes through
 * GetVcodePresenterImpl, which reports failure back through getVCodeFailure. Meanwhile runnable,
 * driven by handlerForTimeLimit, counts down on the code button once a second and keeps it
 * disabled until the count runs out. The finish button checks all three fields in turn before
 * newpwd posts them and shows the progress dialog, and a "1" result closes the screen. onDestroy
 * stops the countdown.
 */
package com.cyvivia.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.domain.AddStoreBean;
import com.cyvivia.presenter.impl.GetVcodePresenterImpl;
import com.cyvivia.utils.StringUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.view.IGetVcodeView;
import com.cyvivia.widget.DialogProgress;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_pwd)
public class FindPwdActivity extends BaseActivity implements View.OnClickListener,IGetVcodeView{

    @ViewInject(R.id.find_enter_phonenum)
    private EditText find_enter_phonenum;
    @ViewInject(R.id.find_enter_vcode)
    private EditText find_enter_vcode;
    @ViewInject(R.id.find_enter_pwd)
    private EditText find_enter_pwd;
    @ViewInject(R.id.find_get_vcode)
    private Button find_get_vcode;
    @ViewInject(R.id.find_finish_bt)
    private Button find_finish_bt;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mReturnBtn;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;

    private GetVcodePresenterImpl commonPresenter;

    /**
     * Seconds left on the resend countdown; reset to 60 whenever the countdown ends or the code
     * request fails, so each new request starts from the full count.
     */
    private int timeLimt = 60;
    private Handler handlerForTimeLimit = new Handler();
    /**
     * The first post runs at once, so the label shows 59 straight away and then 58, 57 and so on
     * each second. On the tick that takes the count to 0 the button is enabled again, about 59
     * seconds after the click.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeLimt--;
            if(timeLimt>=1){
                find_get_vcode.setText("重新获取"+timeLimt);
                handlerForTimeLimit.postDelayed(this,1000);
            }else{
                // This branch posts no new tick, so the call only makes sure nothing is left
                // queued.
                handlerForTimeLimit.removeCallbacks(runnable);
                find_get_vcode.setText("重新获取");
                find_get_vcode.setEnabled(true);
                timeLimt = 60;
            }

        }
    };

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        mTitle.setText(R.string.forget_pwd_text);
        mReturnBtn.setOnClickListener(this);
        find_get_vcode.setOnClickListener(this);
        find_finish_bt.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        commonPresenter = new GetVcodePresenterImpl(this);
        // Created here but shown only when a reset is submitted; newpwd's onFinished dismisses it.
        dialogProgress = new DialogProgress(this);
        dialogProgress.setMessage("更新中...");
    }

    @Override
    public void onClick(View v) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()){
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.find_get_vcode:
                String phoneNum = find_enter_phonenum.getText().toString().trim();
                // Trimmed input is checked for emptiness first, then against
                // StringUtils.isMobileNO; each failure shows its own toast and sends nothing.
                if(!TextUtils.isEmpty(phoneNum)){
                    if(StringUtils.isMobileNO(phoneNum)){

                        commonPresenter.getVcode(phoneNum,"2");
                        // Disabling the button before the countdown starts blocks repeat taps
                        // until the count ends or getVCodeFailure enables it again.
                        find_get_vcode.setEnabled(false);
                        handlerForTimeLimit.post(runnable);
                    }else {
                        UIUtils.ToastMessage(this,R.string.not_phone_format);
                    }
                }else{
                    UIUtils.ToastMessage(this,R.string.phone_is_null);
                }
                break;
            case R.id.find_finish_bt:
                String phoneNum1 = find_enter_phonenum.getText().toString().trim();
                String vcode = find_enter_vcode.getText().toString().trim();
                String pwd = find_enter_pwd.getText().toString().trim();
                // Checks run in a fixed order (phone present, phone format, code present, password
                // present, password length), and only the first failing one is reported.
                if(!TextUtils.isEmpty(phoneNum1)){
                    if(StringUtils.isMobileNO(phoneNum1)) {
                        if(TextUtils.isEmpty(vcode)){
                            UIUtils.ToastMessage(this,R.string.vcode_is_null);
                        }else {
                            if(TextUtils.isEmpty(pwd)){
                                UIUtils.ToastMessage(this,R.string.pwd_is_null);
                            }else {
                                // The trimmed password must be 6 to 20 characters inclusive:
                                // "12345" is rejected and "123456" passes.
                                if(pwd.length()<6||pwd.length()>20){
                                    UIUtils.ToastMessage(this,R.string.pwd_length_hint);
                                }else {
                                    dialogProgress.show();
                                    newpwd(phoneNum1, pwd, vcode, AppConfig.Url.NEWPWD);
                                }
                            }
                        }
                    }else {
                        UIUtils.ToastMessage(this,R.string.not_phone_format);
                    }
                }else {
                    UIUtils.ToastMessage(this,R.string.phone_is_null);
                }
                break;
        }
    }

    /**
     * Nothing is done with a returned code; the code field is filled in by the user.
     */
    @Override
    public void returnVCode(String vcode) {

    }

    @Override
    public void getVCodeFailure(String errorMsg) {
        // Stops the countdown and restores the button at once, so the user can retry without
        // waiting.
        handlerForTimeLimit.removeCallbacks(runnable);
        timeLimt = 60;
        find_get_vcode.setText("重新获取");
        find_get_vcode.setEnabled(true);
        UIUtils.ToastMessage(this,errorMsg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick keeps runnable from updating the button after the screen is
        // destroyed.
        handlerForTimeLimit.removeCallbacks(runnable);
    }
    /**
     *重置密码
     * @param phone 手机号
     *@param npwd 新密码
     *@param code 验证码
     *@param url
     */
    private void newpwd(String phone, String npwd,String code,String url)
    {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("npwd",npwd);
        params.addBodyParameter("code",code);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                AddStoreBean bean = new Gson().fromJson(result, AddStoreBean.class);
                // Only a "1" result counts as success; any other value leaves the screen open so
                // the user can correct the input.
                if ("1".equals(bean.getResult())) {
                    finish();
                    Toast.makeText(FindPwdActivity.this,"成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(FindPwdActivity.this,"失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(FindPwdActivity.this,"失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after either outcome, so the dialog shown in onClick is closed whether or
                // not the reset worked.
                dialogProgress.dismiss();
            }
        });


    }
}
