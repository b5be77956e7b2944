/*
 * A single-line input dialog. Its Builder reuses CallDialog.Builder's title and two-button wiring
 * with its own layout, then keeps that layout's EditText so callers can prefill it, read it and
 * switch its input type. The content methods all use that field, so they work only after create.
 */
package com.cyvivia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.cyvivia.R;

/**
 * 单行输入对话框(修改昵称、手机号)
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CallDialog.Builder {

        /**
         * Null until create runs; set from the inflated layout.
         */
        private EditText etContent;

        public Builder(Context context) {
            super(context);
        }

        /**
         * 获取输入内容
         */
        public String getContent() {
            return etContent.getText().toString();
        }

        /**
         * 设置输入框内容(create之后调用)
         */
        public void setContent(String content) {
            etContent.setText(content);
            // Moves the cursor to the end of the text; for example, "Tom" puts it at 3.
            etContent.setSelection(etContent.getText().length());
        }

        /**
         * 设置输入类型 1:文本 2:电话号码(create之后调用)
         */
        public void setInputType(int type) {
            // Any value other than 2 falls back to plain text.
            if (type == 2) {
                etContent.setInputType(InputType.TYPE_CLASS_PHONE);
            } else {
                etContent.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }

        /**
         * 创建dialog
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, R.style.transparentFrameWindowStyle);
            View layout = setContentView(dialog, R.layout.dialog_custom_layout);
            etContent = (EditText) layout.findViewById(R.id.et_content);
            return dialog;
        }
    }
}
