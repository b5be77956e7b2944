/*
 * Shows the personal center tab: a toolbar with a bills button, rows that open account screens,
 * and the user's nickname, sex icon, balance, collection count and avatar. initView wires the
 * clicks. onResume fills the header with placeholders when no user id is stored, and otherwise
 * posts the id to the user info endpoint. onClick opens a screen only when a user id is stored,
 * and otherwise shows the base class's alertDialog. The about row has its own listener, so it
 * opens without that check. A successful user info response updates the views and writes the
 * returned fields into the CDI_CONFIG preferences.
 */
package com.cyvivia.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.activity.AboutCDActivity;
import com.cyvivia.activity.BillsActivity;
import com.cyvivia.activity.CollectActivity;
import com.cyvivia.activity.FeedbackActivity;
import com.cyvivia.activity.GroomFriendActivity;
import com.cyvivia.activity.MessageActivity;
import com.cyvivia.activity.MyBalanceActivity;
import com.cyvivia.activity.UserInfoActivity;
import com.cyvivia.dialog.CallDialog;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.SpUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.widget.RoundImage;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 个人中心
 */
@ContentView(R.layout.fragment_personal_center)
public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.toolbar_title_tv)
    private TextView mTitle; //标题
    @ViewInject(R.id.toolbar_right_tv)
    private TextView mRightBtn; //右边按钮
    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton mReturnBtn; //返回

    //头像
    @ViewInject(R.id.personal_center_ri)
    private RoundImage headPhoto;
    //昵称
    @ViewInject(R.id.personal_nickname_tv)
    private TextView personal_nickname_tv;
    //编辑个人信息
    @ViewInject(R.id.personal_center_edit_info_rl)
    private RelativeLayout personal_center_edit_info_rl;

    //收藏
    @ViewInject(R.id.personal_center_shou_cang_rl)
    private RelativeLayout personal_center_shou_cang_rl;
    //余额
    @ViewInject(R.id.rl_balance)
    private RelativeLayout mBalance;
    //消息
    @ViewInject(R.id.personal_center_message_rl)
    private RelativeLayout personal_center_message_rl;

    //反馈
    @ViewInject(R.id.personal_center_feedback_rl)
    private RelativeLayout personal_center_feedback_rl;
    //联系我们
    @ViewInject(R.id.personal_center_contact_rl)
    private RelativeLayout personal_center_contact_rl;
    @ViewInject(R.id.personal_center_groomfriend_rl)
    private RelativeLayout personal_center_groomfriend_rl;

    //关于
    @ViewInject(R.id.personal_center_about_rl)
    private RelativeLayout personal_center_about_rl;

    //收藏TV
    @ViewInject(R.id.personal_center_shou_cang_tv)
    private TextView shou_cang_tv;
    //余额TV
    @ViewInject(R.id.personal_center_yu_e_tv)
    private TextView yu_e_tv;

    @ViewInject(R.id.iv_sex)
    private ImageView ivSex;

    @Override
    protected void initView() {
        // The return button is hidden, and the right toolbar text becomes a bills button with an
        // icon on its left.
        mReturnBtn.setVisibility(View.GONE);
        mTitle.setText(R.string.personal_center);
        mRightBtn.setVisibility(View.VISIBLE);
        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.zhang_dan);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mRightBtn.setCompoundDrawables(drawable, null, null, null);
        // Converts an 8dp gap between icon and text to pixels.
        mRightBtn.setCompoundDrawablePadding(UIUtils.dip2px(8));
        mRightBtn.setText(R.string.zhang_dan);

        mRightBtn.setOnClickListener(this);
        personal_center_edit_info_rl.setOnClickListener(this);
        personal_center_shou_cang_rl.setOnClickListener(this);
        mBalance.setOnClickListener(this);
        personal_center_message_rl.setOnClickListener(this);
        personal_center_feedback_rl.setOnClickListener(this);
        personal_center_contact_rl.setOnClickListener(this);

        personal_center_groomfriend_rl.setOnClickListener(this);


        // The about row bypasses onClick and its login check, so it works when logged out.
        personal_center_about_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent aboutcd = new Intent(mContext, AboutCDActivity.class);
                startActivity(aboutcd);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void lazyLoadData() {

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        LogUtils.d("========PersonalCenterFragment=========");
    }

    @Override
    public void onClick(View v) {
        // The click sound plays for every click handled here, before the login check.
        v.playSoundEffect(SoundEffectConstants.CLICK);

        String userId = SpUtils.getInstance(mActivity).getUserId();
        // A null or empty stored id counts as logged out; the dialog is shown and no screen opens.
        if (TextUtils.isEmpty(userId)) {
            alertDialog.show();
        } else {

            switch (v.getId()) {
                case R.id.toolbar_right_tv:
                    Intent bills = new Intent(mContext, BillsActivity.class);
                    startActivity(bills);
                    break;
                case R.id.personal_center_edit_info_rl:
                    //编辑个人中心

                    Intent userInfo = new Intent(mContext, UserInfoActivity.class);
                    startActivity(userInfo);
                    break;
                case R.id.rl_balance:
                    Intent myBalance = new Intent(mContext, MyBalanceActivity.class);
                    startActivity(myBalance);
                    break;
                case R.id.personal_center_shou_cang_rl:
                    //收藏
                    Intent intent = new Intent(mContext, CollectActivity.class);
                    startActivity(intent);
                    break;

                case R.id.personal_center_feedback_rl:
                    //反馈
                    Intent feedback = new Intent(mContext, FeedbackActivity.class);
                    startActivity(feedback);
                    break;
                case R.id.personal_center_contact_rl:
                    //联系我们
                    CallDialog.Builder builder = new CallDialog.Builder(mActivity);

                    builder.setTitle("010-55501234");
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("呼叫", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:010-55501234"));
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    break;
                case R.id.personal_center_message_rl:
                    //信息
                    Intent message = new Intent(mContext, MessageActivity.class);
                    startActivity(message);
                    break;
                case R.id.personal_center_groomfriend_rl:
                    Intent groomfriend = new Intent(mContext, GroomFriendActivity.class);
                    startActivity(groomfriend);
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d("=============PersonalCenterFragment===============");

        // Runs on every resume, so returning from the profile editor fetches fresh values.
        String userId = SpUtils.getInstance(mActivity).getUserId();
        if (TextUtils.isEmpty(userId)) {
            // Placeholder balance, count, avatar and name shown while logged out.
            yu_e_tv.setText("￥----");
            shou_cang_tv.setText("----");
            headPhoto.setImageResource(R.mipmap.ic_launcher);
            personal_nickname_tv.setText("传递");

        } else {
            getUserInfo();
        }
    }

    private void getUserInfo() {

        RequestParams params = new RequestParams(AppConfig.Url.USER_INFO);
        // The stored user id is the only body parameter.
        params.addBodyParameter("Id", SpUtils.getInstance(mActivity).getUserId());

        // onError only logs, so the views keep whatever they showed before.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtils.d("=====onError=========" + ex.getMessage());
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                LogUtils.d("======获取用户信息======" + result);

                try {
                    JSONObject jobj = new JSONObject(result);

                    // Only a result of 1 updates anything; any other value leaves the views and
                    // preferences unchanged.
                    if (jobj.optInt("result") == 1) {
                        JSONObject obj = jobj.optJSONObject("data");

                        personal_nickname_tv.setText(obj.optString("nick", ""));

                        // A missing sex defaults to 1 and shows the male icon; any other value
                        // shows the female icon.
                        int sex = obj.optInt("sex", 1);
                        if (sex == 1) {
                            ivSex.setImageResource(R.mipmap.man);
                        } else {
                            ivSex.setImageResource(R.mipmap.female);
                        }
                        // The balance string is shown after a yuan sign, or the sign alone if
                        // "money" is missing.
                        yu_e_tv.setText("￥" + obj.optString("money", ""));
                        shou_cang_tv.setText(obj.optString("storesum", ""));

                        // The returned profile fields are copied into the CDI_CONFIG preferences
                        // file.
                        SharedPreferences sp = mContext.getSharedPreferences("CDI_CONFIG", Context.MODE_PRIVATE);
                        SharedPreferences.Editor mEdit = sp.edit();

                        mEdit.putString("phone", obj.optString("phone"));
                        mEdit.putString("Id", obj.optString("Id"));
                        mEdit.putString("nick", obj.optString("nick"));
                        mEdit.putString("money", obj.optString("money"));
                        mEdit.putString("avatar", obj.optString("avatar"));
                        // Here a missing sex is stored as 0, while the view above treated it as 1.
                        mEdit.putInt("sex", obj.optInt("sex"));

                        // storesum is read as an int and stored as text, so a missing or
                        // non-numeric value is saved as "0" although the view shows the raw
                        // string.
                        mEdit.putString("storesum", obj.optInt("storesum") + "");
                        // commit writes synchronously before the avatar is bound.
                        mEdit.commit();

                        String avatar = obj.optString("avatar", "");
                        // xUtils loads the avatar URL into the round image; a missing field binds
                        // an empty URL.
                        x.image().bind(headPhoto, avatar);


                    }


                } catch (JSONException e) {
                    // Malformed JSON is only printed; the views keep their previous values.
                    e.printStackTrace();
                }

            }
        });

    }
}
