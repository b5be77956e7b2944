/*
 * Handles sign-in with a phone number and password, and with third-party accounts. The login
 * button hands the trimmed phone and password to LoginPresenterImpl, which reports back through
 * the ILoginView methods. showLoading and hideLoading drive a progress dialog, showError dismisses
 * it and shows a toast, loginSuccess closes the screen, and showChooseSex forwards the user to sex
 * selection. The three social buttons share one ShareLoginOnClickListener, which posts its
 * authorization result to handler, and handleMessage turns a completed authorization into an
 * openIdLogin call on the same presenter.
 */
package com.cyvivia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.listener.ShareLoginOnClickListener;
import com.cyvivia.presenter.impl.LoginPresenterImpl;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.view.ILoginView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener,ILoginView,Handler.Callback{

    @ViewInject(R.id.login_finish_ib)
    private ImageButton mReturnBtn;
    @ViewInject(R.id.login_btn)
    private ImageButton mLoginBtn;
    @ViewInject(R.id.qq_login_ib)
    private ImageButton qq_login_ib;
    @ViewInject(R.id.wechat_login_ib)
    private ImageButton wechat_login_ib;
    @ViewInject(R.id.sina_login_ib)
    private ImageButton sina_login_ib;

    @ViewInject(R.id.login_regist_tv)
    private TextView mRegistBtn;
    @ViewInject(R.id.tv_findpwd)
    private TextView mFindPwd;
    @ViewInject(R.id.user_phone_et)
    private EditText user_phone_et;
    @ViewInject(R.id.user_pwd_et)
    private EditText user_pwd_et;

    private LoginPresenterImpl loginPresenter;
    private ProgressDialog progressDialog;
    /**
     * Built with this activity as its callback, so messages from the social login listener arrive
     * in handleMessage.
     */
    private Handler handler;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {
        // From Android 6.0 on, the status bar is made translucent and the layout is padded by its
        // height so content does not sit under it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setLayoutPadding();
        }
        mLoginBtn.setOnClickListener(this);
        mRegistBtn.setOnClickListener(this);
        mReturnBtn.setOnClickListener(this);
        mFindPwd.setOnClickListener(this);
        handler = new Handler(this);
        ShareLoginOnClickListener shareLoginOnClickListener = new ShareLoginOnClickListener(this,handler);
        qq_login_ib.setOnClickListener(shareLoginOnClickListener);
        wechat_login_ib.setOnClickListener(shareLoginOnClickListener);
        sina_login_ib.setOnClickListener(shareLoginOnClickListener);
    }

    @Override
    protected void initData() {
        loginPresenter = new LoginPresenterImpl(this,this);
        // When a "phone" extra is given, it fills the phone field and focus moves to the password
        // field.
        String phone = getIntent().getStringExtra("phone");
        if(!TextUtils.isEmpty(phone)){
            user_phone_et.setText(phone);
            user_pwd_et.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()){
            case R.id.login_finish_ib:
                finish();
                break;
            case R.id.login_btn:
                String phone = user_phone_et.getText().toString().trim();
                String pwd = user_pwd_et.getText().toString().trim();
                // No checks are made here; empty or badly formed input goes to the presenter as it
                // is.
                loginPresenter.login(phone,pwd);
                break;
            case R.id.tv_findpwd:
                startActivity(new Intent(this,FindPwdActivity.class));
                break;
            case R.id.login_regist_tv:
                startActivity(new Intent(this,RegistActivity.class));
                break;
        }
    }

    @Override
    public void loginSuccess() {
        finish();
    }

    /**
     * Passes the entity as a Serializable extra under "UserInfoEntity", then finishes so the login
     * screen is dropped from the back stack.
     */
    @Override
    public void showChooseSex(UserInfoEntity data) {
        Intent intent = new Intent(this,ChooseSexActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("UserInfoEntity",data);
        intent.putExtras(b);
        startActivity(intent);
        finish();
    }

    @Override
    public void showLoading() {
        // Keeps the dialog in progressDialog so hideLoading and showError can dismiss it.
        progressDialog = ProgressDialog.show(this, "", "登录中..");
    }

    @Override
    public void hideLoading() {
        // The null and isShowing checks make this do nothing if loading was never shown or was
        // already dismissed.
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void showError(String errorMsg) {
        if(progressDialog!=null&&progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        UIUtils.ToastMessage(this,errorMsg);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case ShareLoginOnClickListener.LoginResult.MSG_AUTH_CANCEL: {
                // 取消
                UIUtils.ToastMessage(this, R.string.auth_cancel);
            } break;
            case ShareLoginOnClickListener.LoginResult.MSG_AUTH_ERROR: {
                // 失败
                UIUtils.ToastMessage(this, R.string.auth_error);
            } break;
            case ShareLoginOnClickListener.LoginResult.MSG_AUTH_COMPLETE: {
                // 成功
                UserInfoEntity userInfoEntity = (UserInfoEntity)msg.obj;
                if(userInfoEntity!=null) {
                    // Prepending "" turns ttype and sex into strings, so a value of 1 becomes "1".
                    loginPresenter.openIdLogin("" + userInfoEntity.ttype, userInfoEntity.tuid, userInfoEntity.avatar, userInfoEntity.nick, "" + userInfoEntity.sex);
                }

            } break;
        }
        // Returning false lets the Handler's own handleMessage run too, and for a Handler built
        // with a callback that method does nothing.
        return false;
    }
}
