/*
 * A date-picking dialog. Its Builder reuses CallDialog.Builder's title and buttons with a layout
 * holding a DatePicker. getTime formats the picker's current date, so it works only after create
 * has found the picker.
 */
package com.cyvivia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.cyvivia.R;

import java.util.Locale;

/**
 * 选择日期(生日)对话框
 */
public class TimePickerDialog extends Dialog {

    public TimePickerDialog(Context context) {
        super(context);
    }

    public TimePickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CallDialog.Builder {

        private DatePicker datePicker;

        public Builder(Context context) {
            super(context);
        }

        /**
         * 获取选择的日期 yyyy-MM-dd
         */
        public String getTime() {
            // DatePicker months are zero-based, hence the +1. For example, year 1990, month 4, day
            // 7 gives "1990-05-07". Locale.US keeps the digits ASCII.
            return String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(),
                    datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }

        /**
         * 创建dialog
         */
        public TimePickerDialog create() {
            TimePickerDialog dialog = new TimePickerDialog(context, R.style.transparentFrameWindowStyle);
            View layout = setContentView(dialog, R.layout.dialog_time_picker_layout);
            datePicker = (DatePicker) layout.findViewById(R.id.date_picker);
            return dialog;
        }
    }
}
