/*
 * Starts a third-party login through ShareSDK for whichever QQ, WeChat or Sina Weibo button is
 * clicked, and shows a progress dialog until the platform answers. The object registers itself as
 * the platform's action listener, so the result reaches onComplete, onCancel or onError. Each
 * callback dismisses the dialog and, for the user-info action only, sends a LoginResult code to
 * the caller's Handler. On completion the message carries a UserInfoEntity built from the
 * platform's stored user data.
 */
package com.cyvivia.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.cyvivia.AppConfig;
import com.cyvivia.R;
import com.cyvivia.entities.UserInfoEntity;

import java.util.HashMap;

/**
 * @Function: Android ShareSDK 第三方登录
 */
public class ShareLoginOnClickListener implements View.OnClickListener, PlatformActionListener {

	private Context context;

	/**
	 * Values of Message.what that are sent to the caller's handler.
	 */
	public static final class LoginResult {
		/**
		 * 取消
		 */
		public static final int MSG_AUTH_CANCEL = 2;
		/**
		 * 错误
		 */
		public static final int MSG_AUTH_ERROR = 3;
		/**
		 * 完成
		 */
		public static final int MSG_AUTH_COMPLETE = 4;
	}

	private Handler handler;

	private ProgressDialog progressDialog;

	public ShareLoginOnClickListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		initShareSDK();
	}

	private void initShareSDK() {
		ShareSDK.initSDK(context);
	}

	@Override
	public void onClick(View v) {
		// Created before the switch, so the dialog is shown on every click; only a platform
		// callback dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在授权...");
		progressDialog.show();
		switch (v.getId()) {
		case R.id.qq_login_ib:
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;
		case R.id.wechat_login_ib:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			// WeChat is handled inline instead of through authorize because it calls
			// SSOSetting(true) where authorize passes false.
			if (wechat != null) {
				wechat.setPlatformActionListener(this);
				/* true就不使用SSO授权,false使用SSO授权 */
				wechat.SSOSetting(true);
				wechat.showUser(null);
			}
			break;
		case R.id.sina_login_ib:
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sina);
			break;
		}
	}

	private void authorize(Platform plat) {
		if (plat != null) {
			plat.setPlatformActionListener(this);
			// 使用SSO授权
			plat.SSOSetting(false);
			// showUser(null) asks for the authorized user's own profile; the callbacks below see
			// the result as ACTION_USER_INFOR.
			plat.showUser(null);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Callbacks for any other action are ignored, so the handler only hears about the
		// user-info request.
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(LoginResult.MSG_AUTH_CANCEL);
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = LoginResult.MSG_AUTH_COMPLETE;
			// The entity is read from the platform's PlatformDb rather than from the res map.
			msg.obj = convertUserInfo(platform.getDb());
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (action == Platform.ACTION_USER_INFOR) {
			handler.sendEmptyMessage(LoginResult.MSG_AUTH_ERROR);
		}
		t.printStackTrace();
	}

	/**
	 * 平台名转换为登录类型：1 QQ，2 微信，3 新浪微博，其他为0
	 */
	private int getLoginType(String platformName) {
		// A name matching none of the three platforms keeps LOGIN_NORMAL; platformName must not be
		// null, since equals is called on it.
		int loginType = AppConfig.UserInfo.LOGIN_NORMAL;
		if (platformName.equals(QQ.NAME)) {
			loginType = AppConfig.UserInfo.LOGIN_BY_QQ;
		}
		if (platformName.equals(Wechat.NAME)) {
			loginType = AppConfig.UserInfo.LOGIN_BY_WX;
		}
		if (platformName.equals(SinaWeibo.NAME)) {
			loginType = AppConfig.UserInfo.LOGIN_BY_SINA;
		}
		return loginType;
	}

	private UserInfoEntity convertUserInfo(PlatformDb db) {
		UserInfoEntity userEntity = new UserInfoEntity();
		userEntity.avatar = db.getUserIcon();
		userEntity.ttype = getLoginType(db.getPlatformNname());
		/* 性别，1表示男性，2表示女性 */
		userEntity.sex = getSex(db.getUserGender());
		userEntity.nick = db.getUserName();
		userEntity.tuid = db.getUserId();
		return userEntity;
	}

	private int getSex(String gender) {
		// Defaults to 2, so null, unknown and female values all give 2; only m, M, male, Male and
		// 男 give 1, while f gives 2.
		int sex = 2;
		if (gender != null && (gender.equals("m") || gender.equals("男") || gender.equals("M") || gender.equals("Male") || gender.equals("male"))) {
			sex = 1;
		}
		return sex;
	}
}
