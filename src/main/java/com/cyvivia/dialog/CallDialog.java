/*
 * A dialog with a title and up to two buttons. Its Builder stores the text and listeners and
 * applies them only when the dialog is created. The Builder's setContentView inflates a given
 * layout and wires the title and buttons by fixed ids. The CustomDialog and TimePickerDialog
 * Builders reuse it with their own layouts, then read their extra views from the returned layout.
 * All setters must be called before create, because the values are read only then.
 */
package com.cyvivia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvivia.R;

/**
 * 拨打电话对话框
 */
public class CallDialog extends Dialog {

    public CallDialog(Context context) {
        super(context);
    }

    public CallDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 标题加两个按钮的对话框 Builder，CustomDialog、TimePickerDialog 的 Builder 也沿用它
     */
    public static class Builder {
        /**
         * Protected so subclass Builders can build their own dialog types with the same context.
         */
        protected Context context;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        /**
         * Each listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, in the same
         * shape as a platform alert dialog's listener.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置标题(电话号码)
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 创建dialog
         */
        public Dialog create() {
            // The layout and all stored values are applied by setContentView below.
            CallDialog dialog = new CallDialog(context, R.style.transparentFrameWindowStyle);
            setContentView(dialog, R.layout.dialog_call_layout);
            return dialog;
        }

        /**
         * 填入布局，设置标题与两个按钮
         */
        protected View setContentView(final Dialog dialog, int layoutId) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the root's params come from the dialog.setContentView
            // call below.
            View layout = inflater.inflate(layoutId, null);
            // A tap outside the window closes the dialog.
            dialog.setCanceledOnTouchOutside(true);

            // A button whose text was never set keeps the layout's default text and gets no
            // listener. Clicks never dismiss the dialog by themselves, so a listener must call
            // dismiss if the dialog should close.
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            }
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
            // A null title leaves whatever the layout's title view already shows.
            if (title != null) {
                ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            }
            // Full width, with the height wrapping the content.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Returned so subclass Builders can find their own views in the same layout.
            return layout;
        }
    }
}
