/*
 * Builds a dialog that slides up from the bottom of the screen with up to two buttons labelled by
 * the caller and a fixed cancel button. A caller makes a Builder, may chain setPositiveButton and
 * setNegativeButton, then calls create(). create() inflates the layout, sizes the window to full
 * width at the bottom of the screen and wires the click handlers. The Builder only stores
 * settings, and no view is touched until create() runs.
 */
package com.cyvivia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.cyvivia.R;

/**
 * 自定义样式的对话框 (从底部弹出的对话框)
 * 
 */
public class ActionSheetDialog extends Dialog {

	public ActionSheetDialog(Context context) {
		super(context);
	}

	public ActionSheetDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Holds button labels and listeners until create() reads them; each call to create() inflates
	 * a new layout and returns a new dialog.
	 */
	public static class Builder {
		private Context mContext;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener,
				negativeButtonClickListener;
		
		/**
		 * Used only to read the display height in create(); mContext is what inflates the layout
		 * and owns the dialog.
		 */
		private Activity activity;

		public Builder(Activity activity, Context context) {
			super();
			this.activity = activity;
			this.mContext = context;
		}

		/**
		 * 设置主按钮点击事件
		 * @param positiveButtonText  按钮文本
		 * @param listener OnClickListener
		 * @return Builder
		 */
		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置次按钮点击事件
		 * @param negativeButtonText 按钮文本
		 * @param listener listener OnClickListener
		 * @return Builder
		 */
		public Builder setNegativeButton(String negativeButtonText,
				android.content.DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A null label leaves that button's layout text and click handling as inflated, and a
		 * label with a null listener gives a button that does nothing. A listener receives the
		 * dialog, but nothing here dismisses it afterwards, so a listener must close the dialog
		 * itself if it should go away.
		 */
		public ActionSheetDialog create() {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final ActionSheetDialog dialog = new ActionSheetDialog(mContext, R.style.transparentFrameWindowStyle);
			View layout = inflater.inflate(R.layout.photo_choose_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			Window dialogWindow = dialog.getWindow();  
			// 设置Dialog动画
			dialogWindow.setWindowAnimations(R.style.main_menu_animstyle);
	        // Changes to these attributes take effect only once they are passed to
	        // onWindowAttributesChanged below.
	        WindowManager.LayoutParams lp=dialogWindow.getAttributes();
			
			lp.x = 0; // 新位置X坐标
			lp.y = activity.getWindowManager().getDefaultDisplay().getHeight(); //以屏幕高度作为Y坐标，使对话框位于底部
			lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT; // 宽度
			lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; // 高度
			
			dialog.onWindowAttributesChanged(lp);
			dialog.setCanceledOnTouchOutside(true);
			
			// 设置取消按钮事件
			layout.findViewById(R.id.btn_button3).setOnClickListener(new View.OnClickListener() {
				// The cancel button needs no setup from the caller: create() always wires it, and
				// it only dismisses.
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// set the dialog button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(R.id.btn_button1)).setText(positiveButtonText);

				if (positiveButtonClickListener != null) {
					layout.findViewById(R.id.btn_button1)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}

			}
			
			 // 设置次按钮点击事件 
			if (negativeButtonText != null) {
				((Button) layout.findViewById(R.id.btn_button2)).setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					layout.findViewById(R.id.btn_button2)
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			}

			dialog.setContentView(layout);
			return dialog;
		}
	}

}
