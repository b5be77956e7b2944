/*
 * Builds a dialog from an inflated layout with a title, a message and up to two buttons, all
 * buttons hidden at first. builder() must be called before any setter or show(), because the views
 * and the Dialog are only created there. Each setter returns this, so calls can be chained. Each
 * visible button dismisses the dialog before it runs its listener. The divider between the buttons
 * is shown only while both buttons are visible.
 */
package com.cyvivia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvivia.R;

/**
 * 仿iOS样式的提示对话框
 */
public class AlertDialog {

    private Context context;
    private Dialog dialog;
    private TextView txtTitle;
    private TextView txtMsg;
    private Button btnNeg;
    private Button btnPos;
    private View line;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * Must run first: it inflates the layout, looks up the views, hides both buttons and the
     * divider, and creates the Dialog with the transparent frame style.
     */
    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alert_dialog, null);
        txtTitle = (TextView) view.findViewById(R.id.alert_title_tv);
        txtMsg = (TextView) view.findViewById(R.id.alert_msg_tv);
        btnNeg = (Button) view.findViewById(R.id.alert_neg_btn);
        btnPos = (Button) view.findViewById(R.id.alert_pos_btn);
        line = view.findViewById(R.id.alert_line);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        line.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        // Width is 80% of the screen width, and the height wraps its content. Example: on a
        // 1080px-wide screen, 1080 * 0.8 = 864px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txtMsg.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(btnNeg, text, listener);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(btnPos, text, listener);
        return this;
    }

    /**
     * Shared by both button setters. Calling a setter again replaces that button's text and
     * listener and keeps the button visible.
     */
    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先关闭再回调
                dialog.dismiss();
                // A null listener is allowed; the button then only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // Recomputed on every button set. Setting only one button keeps the divider hidden, and
        // setting both shows it.
        line.setVisibility(btnNeg.getVisibility() == View.VISIBLE && btnPos.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.GONE);
    }

    public void show() {
        dialog.show();
    }
}
