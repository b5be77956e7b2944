/*
 * Lets the user pick male or female and posts the choice to the user-update URL for the user
 * passed in the starting intent. The radio group keeps the sex field in step with the checked
 * button: 1 for male, 2 for female. The commit button sends that value while a progress dialog is
 * shown. On a result of 1 the returned user data is saved locally and the screen closes; otherwise
 * a failure toast appears and the user can commit again.
 */
package com.cyvivia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.entities.LoginResult;
import com.cyvivia.entities.UserInfoEntity;
import com.cyvivia.presenter.impl.LoginPresenterImpl;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择性别
 */
@ContentView(R.layout.activity_choose_sex)
public class ChooseSexActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener {
    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle;
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mReturnBtn;
    @ViewInject(R.id.rg_sex)
    private RadioGroup rg_sex;
    @ViewInject(R.id.rb_man)
    private RadioButton rb_man;
    @ViewInject(R.id.rb_female)
    private RadioButton rb_female;
    @ViewInject(R.id.commit_btn)
    private Button commit_btn;

    @ViewInject(R.id.tv_privacy_policy)
    private TextView tv_privacy_policy;
    @ViewInject(R.id.tv_user_agreement)
    private TextView tv_user_agreement;

    private LoginPresenterImpl loginPresenter;
    private ProgressDialog progressDialog;
    /**
     * Read from the "UserInfoEntity" intent extra in initData; its Id is the userid sent on
     * commit.
     */
    private UserInfoEntity userInfoEntity;
    //1男  2女
    private int sex = 1;
    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(),
                0, 0);
    }

    @Override
    protected void initView() {
        mTitle.setText(R.string.please_choose_sex);

        mReturnBtn.setOnClickListener(this);
        commit_btn.setOnClickListener(this);

        tv_privacy_policy.setOnClickListener(this);
        tv_user_agreement.setOnClickListener(this);
        // The listener is attached before the default check, so checking the male button runs
        // onCheckedChanged and sets sex to 1 the same way a tap would.
        rg_sex.setOnCheckedChangeListener(this);
        rg_sex.check(R.id.rb_man);
    }

    @Override
    protected void initData() {
        userInfoEntity = (UserInfoEntity)getIntent().getSerializableExtra("UserInfoEntity");//获取intent对象里面封装的对象
        progressDialog = new ProgressDialog(ChooseSexActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("更新中...");
    }

    @Override
    public void onClick(View v) {
        // Every click plays the system click sound before the view is handled.
        v.playSoundEffect(SoundEffectConstants.CLICK);
        switch (v.getId()){
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.commit_btn:
                 UpadeUserSex();
                break;
            // Both links open the same agreement screen.
            case R.id.tv_privacy_policy:// 隐私权
            case R.id.tv_user_agreement:// 协议
                startActivity(new Intent(ChooseSexActivity.this,UserAgreementActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Any other checked id leaves sex unchanged.
        switch (checkedId){
            case R.id.rb_man:
                sex = 1;
                break;
            case R.id.rb_female:
                sex = 2;
                break;
        }
    }

    /**
     * 更新用户性别
     */
    private void UpadeUserSex() {
        // The dialog stays up until a callback dismisses it; the success and error handlers and
        // onFinished all do so.
        progressDialog.show();
        RequestParams params = new RequestParams(AppConfig.Url.UPDATE_USER);
        params.addBodyParameter("userid",userInfoEntity.Id);
        // sex is sent as its decimal text, "1" or "2".
        params.addBodyParameter("sex",sex+"");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                Gson gson=new Gson();
                LoginResult loginResult=gson.fromJson(result,LoginResult.class);
                // On success the server's user data replaces the locally saved profile, so later
                // reads see the new sex, and this screen closes.
                if(loginResult.result==1){
                    //更新成功
                    SpUtils.getInstance(ChooseSexActivity.this).saveUserInfo(loginResult.data);
                    UIUtils.ToastMessage(ChooseSexActivity.this,"更新成功！");
                    finish();

                } else {
                    UIUtils.ToastMessage(ChooseSexActivity.this,"更新失败！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request keeps the screen open with the current choice, so the user can
                // commit again.
                progressDialog.dismiss();
                UIUtils.ToastMessage(ChooseSexActivity.this,"更新失败！");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                progressDialog.dismiss();
            }
        });
    }
}
