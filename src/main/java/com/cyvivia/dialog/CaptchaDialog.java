/*
 * Shows a dialog that displays a phone number set by the caller, lets the user request a
 * verification code for it and type that code, with a one-minute lock before a resend. Unlike the
 * bind-phone dialog, the number sits in a read-only TextView, so the caller calls create() and
 * then setPhoneNum. A number left empty makes the code link show only the phone_is_null message.
 * The Builder registers itself as the presenter's view, and the countdown runnable on
 * handlerForTimeLimit is stopped by dismissal or by getVCodeFailure.
 */
package com.cyvivia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.presenter.impl.GetVcodePresenterImpl;
import com.cyvivia.utils.LogUtils;
import com.cyvivia.utils.StringUtils;
import com.cyvivia.utils.UIUtils;
import com.cyvivia.view.IGetVcodeView;

public class CaptchaDialog extends Dialog {
	
	public CaptchaDialog(Context context) {
		super(context);
	}
	
	public CaptchaDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder implements IGetVcodeView {
		private Context context;
		private String positiveButtonText;
		private String negativeButtonText;
		private String title;
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		
		/**
		 * phoneNum is read-only here: setPhoneNum fills it, and getContent and the code link read
		 * it back.
		 */
		private TextView tv_getCode,phoneNum;
		private EditText captcha;
		
		private GetVcodePresenterImpl commonPresenter;			
		/**
		 * Builder中定义了handler主要是控制倒数时间的
		 */
		private int timeLimt = 60;
		/**
		 * new Handler() binds to the Looper of the thread that constructs the Builder, so the
		 * Builder must be built on the UI thread for the ticks to update tv_getCode.
		 */
		private Handler handlerForTimeLimit = new Handler();
		/**
		 * Lowers timeLimt once a second while it is at least 1. Starting from 60, the labels run
		 * 59 down to 1. The tick that reaches 0, about 59 s after the click, restores the plain
		 * label, enables the link again and sets timeLimt back to 60.
		 */
		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				timeLimt--;
				if (timeLimt >= 1) {
					tv_getCode.setText("重新获取" + timeLimt);
					handlerForTimeLimit.postDelayed(this, 1000L);
				} else {
					handlerForTimeLimit.removeCallbacks(runnable);
					tv_getCode.setText("重新获取");
					tv_getCode.setEnabled(true);
					timeLimt = 60;
				}
			}
		};
		
		
		public Builder(Context context) {
			super();
			this.context = context;
			
			commonPresenter = new GetVcodePresenterImpl(this);
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		/**
		 * 获取输入内容
		 * @return 内容信息
		 */
		public String[] getContent(){
			// The code comes first, then the displayed phone number. Both views are assigned in
			// create(), so this must not be called before it.
			String[] strs = {captcha.getText().toString(),phoneNum.getText().toString()};
			return strs;
		}
		
		/**
		 * 设置手机号码
		 */
		public void setPhoneNum(String phone){
			// Must follow create(), which assigns phoneNum; called earlier it throws
			// NullPointerException.
			phoneNum.setText(phone);
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return Builder
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return Builder
		 */
		public Builder setNegativeButton(String negativeButtonText, android.content.DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建dialog
		 * 
		 * @return Dialog
		 */
		public CaptchaDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom theme
			final CaptchaDialog dialog = new CaptchaDialog(context, R.style.transparentFrameWindowStyle);
			View layout = inflater.inflate(R.layout.dialog_captcha_layout, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(true);
			// Removing the pending tick stops the countdown from running on after the dialog has
			// closed.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					handlerForTimeLimit.removeCallbacks(runnable);
				}
			});
			phoneNum=(TextView) layout.findViewById(R.id.et_phonenum);
			captcha=(EditText) layout.findViewById(R.id.et_code);
			
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
				// Buttons get the caller's text only when a label was set, and a handler only when
				// a listener was also given. Nothing here dismisses the dialog after the listener
				// runs.
				if (positiveButtonClickListener != null) {
					layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					});
				}
			} 
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.negativeButton)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}
			}
			
			tv_getCode=(TextView) layout.findViewById(R.id.tv_getCode);
			tv_getCode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.d("======获取验证码=========");
					//获取验证码，首先应该判断帐号是否合法
					String phone = phoneNum.getText().toString().trim();
					
					//手机号不能为空
					if (!TextUtils.isEmpty(phone)) {
						//手机号格式判断
						if (StringUtils.isMobileNO(phone)) {
							// The presenter is called, then the link is disabled and the countdown
							// posted at once. The second argument is "3" here, where the
							// bind-phone dialog passes "4".
							commonPresenter.getVcode(phone, "3");
							tv_getCode.setEnabled(false);
							handlerForTimeLimit.post(runnable);
						}else {
							UIUtils.ToastMessage(context, R.string.not_phone_format);
						}
					}else {
						UIUtils.ToastMessage(context, R.string.phone_is_null);
					}
				}
			});
			
			// set the dialog title
			if (title != null) {
				((TextView) layout.findViewById(R.id.tv_title)).setText(title);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A successful send needs no action: the countdown started on click continues until it
		 * expires or the dialog closes.
		 */
		@Override
		public void returnVCode(String vcode) {
		}

		@Override
		public void getVCodeFailure(String errorMsg) {
			// Puts the link back into its idle state the same way the final tick does, so another
			// request can be made at once, then shows the presenter's error text.
			handlerForTimeLimit.removeCallbacks(runnable);
			timeLimt = 60;
			tv_getCode.setText("重新获取");
			tv_getCode.setEnabled(true);
			UIUtils.ToastMessage(context, errorMsg);
		}
	}

}
