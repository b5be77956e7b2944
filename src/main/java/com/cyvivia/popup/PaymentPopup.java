/*
 * Full-screen payment chooser for an amount lijin, offering balance, alipay and weixin checkboxes.
 * The balance is read each time from the static string PostTaskActivity.yu_e. Click handlers keep
 * the boxes in allowed combinations. The confirm button turns the checked set into a type code, an
 * external amount and a balance amount for the hosting activity's OnPayListener. Building the
 * popup also stores it in a static field, so other code can reach and close the latest one.
 */
package com.cyvivia.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvivia.R;
import com.cyvivia.activity.PostTaskActivity;

/**
 * 支付方式
 */
@SuppressLint("InflateParams")
public class PaymentPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Overwritten by every constructor call, so it refers to the most recently created popup.
     */
    public static PaymentPopup instance;
    private View view;
    /**
     * Total amount to pay, shown through the jing_e format string and compared against the
     * balance.
     */
    private float lijin;

    public PaymentPopup(Activity activity, float lijin) {
        super(activity);
        instance = this;
        this.mActivity = activity;
        this.lijin = lijin;
        initViewData();
    }

    private void initViewData() {
        view = ((LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_payment, null);

        if (onPayListener == null) {
            // The activity must implement OnPayListener or this cast throws ClassCastException;
            // the field is still null at this point, so the cast runs for every new popup.
            onPayListener = (OnPayListener) mActivity;
        }

        // 计算PopupWindow在屏幕的高和宽
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        mHeight = view.getMeasuredHeight();
        mWidth = view.getMeasuredWidth();
        layout = view.findViewById(R.id.popup_payment_layout);
        popup_payment_money_tv = (TextView) layout.findViewById(R.id.popup_payment_money_tv);
        popup_payment_yue_tv = (TextView) layout.findViewById(R.id.popup_payment_yue_tv);
        popup_payment_cb = (CheckBox) layout.findViewById(R.id.popup_payment_cb);
        popup_payment_alipay_cb = (CheckBox) layout.findViewById(R.id.popup_payment_alipay_cb);
        popup_payment_weixin_cb = (CheckBox) layout.findViewById(R.id.popup_payment_weixin_cb);
        view.findViewById(R.id.popup_payment_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.popup_payment_confirm_btn).setOnClickListener(this);
        view.findViewById(R.id.popup_payment_cb).setOnClickListener(this);
        view.findViewById(R.id.popup_payment_alipay_cb).setOnClickListener(this);
        view.findViewById(R.id.popup_payment_weixin_cb).setOnClickListener(this);
        //如果余额不足，就让余额选项不可用
        if (Float.parseFloat(PostTaskActivity.yu_e) > 0) {
        } else {
            // yu_e must parse as a float or NumberFormatException is thrown; a balance of zero or
            // less disables the balance box so it cannot be chosen.
            popup_payment_cb.setEnabled(false);
        }

        popup_payment_money_tv.setText(String.format(mActivity.getResources().getString(R.string.jing_e), lijin));
        // The balance text is shown exactly as stored, without formatting.
        popup_payment_yue_tv.setText(PostTaskActivity.yu_e);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true); // 设置PopupWindow可获得焦点
        setTouchable(true); // 设置PopupWindow可触摸
        setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        setAnimationStyle(R.style.AnimCenter);
        // With MATCH_PARENT height, this semi-transparent black background dims the whole screen
        // behind the centred content.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        this.setBackgroundDrawable(dw);
        setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {

            }
        });
    }

    private Activity mActivity;
    private View layout;

    private int mHeight;
    private int mWidth;

    private CheckBox popup_payment_cb;
    private CheckBox popup_payment_alipay_cb;
    private CheckBox popup_payment_weixin_cb;

    private TextView popup_payment_money_tv;
    private TextView popup_payment_yue_tv;


    public interface OnPayListener {
        public void payListener(int type, float pay, float yue);
    }

    /**
     * Receives the pay type, the amount for the external method and the amount taken from balance,
     * in that order.
     */
    private OnPayListener onPayListener;


    public int getMeasuredHeight() {
        return mHeight;
    }

    public int getMeasuredWidth() {
        return mWidth;
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Closes the popup; together with the static instance this lets outside code dismiss it, since
     * confirm leaves it open.
     */
    public void stop() {
        dismiss();
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_payment_cb://余额
                // When the balance is at least lijin, balance alone covers the cost, so each click
                // on this box clears both external methods; below that, balance may be combined
                // with one of them.
                if (Float.parseFloat(PostTaskActivity.yu_e) > lijin || Float.parseFloat(PostTaskActivity.yu_e) == lijin) {
                    popup_payment_weixin_cb.setChecked(false);
                    popup_payment_alipay_cb.setChecked(false);
                }
                break;
            case R.id.popup_payment_alipay_cb://支付宝
                // With enough balance, alipay becomes the only method; otherwise balance may stay
                // and only weixin is cleared, which keeps the two external methods exclusive.
                if (Float.parseFloat(PostTaskActivity.yu_e) > lijin || Float.parseFloat(PostTaskActivity.yu_e) == lijin) {
                    popup_payment_cb.setChecked(false);
                    popup_payment_weixin_cb.setChecked(false);
                } else {
                    if (popup_payment_weixin_cb.isChecked()) {
                        popup_payment_weixin_cb.setChecked(false);
                    }
                }

                break;
            case R.id.popup_payment_weixin_cb://微信
                // Mirror of the alipay case, with alipay and weixin swapped.
                if (Float.parseFloat(PostTaskActivity.yu_e) > lijin || Float.parseFloat(PostTaskActivity.yu_e) == lijin) {
                    popup_payment_cb.setChecked(false);
                    popup_payment_alipay_cb.setChecked(false);
                } else {
                    if (popup_payment_alipay_cb.isChecked()) {
                        popup_payment_alipay_cb.setChecked(false);
                    }
                }
                break;
            case R.id.popup_payment_cancel_btn:
                dismiss();
                break;
            case R.id.popup_payment_confirm_btn:
                // Branch order matters: a balance below lijin with no external method is rejected
                // first, even when nothing is checked, so the choose-a-type toast is reached only
                // when the balance covers lijin.
                if (Float.parseFloat(PostTaskActivity.yu_e) < lijin
                        && popup_payment_weixin_cb.isChecked() == false
                        && popup_payment_alipay_cb.isChecked() == false) {
                    Toast.makeText(mActivity, "余额太少", Toast.LENGTH_SHORT).show();
                } else if (popup_payment_cb.isChecked() == false
                        && popup_payment_weixin_cb.isChecked() == false
                        && popup_payment_alipay_cb.isChecked() == false) {
                    Toast.makeText(mActivity, "请选择支付类型", Toast.LENGTH_SHORT).show();
                } else if (popup_payment_cb.isChecked() && popup_payment_weixin_cb.isChecked() == false
                        && popup_payment_alipay_cb.isChecked() == false) {
                    // Balance alone: type 2, nothing external, and lijin taken from the balance.
                    onPayListener.payListener(2, 0, lijin);
                } else if (popup_payment_cb.isChecked() && popup_payment_alipay_cb.isChecked()) {
                    // Balance plus alipay: the external part is the shortfall; for example, lijin
                    // 10 and balance 4 give payListener(3, 6, 4).
                    onPayListener.payListener(3, lijin - Float.parseFloat(PostTaskActivity.yu_e), Float.parseFloat(PostTaskActivity.yu_e));
                } else if (popup_payment_cb.isChecked() && popup_payment_weixin_cb.isChecked()) {
                    // Same split with weixin, using type 4.
                    onPayListener.payListener(4, lijin - Float.parseFloat(PostTaskActivity.yu_e), Float.parseFloat(PostTaskActivity.yu_e));
                } else if (popup_payment_alipay_cb.isChecked()) {
                    // An external method alone pays the full amount with nothing from the balance;
                    // 3 stays tied to alipay and 4 to weixin.
                    onPayListener.payListener(3, lijin, 0);
                } else if (popup_payment_weixin_cb.isChecked()) {
                    onPayListener.payListener(4, lijin, 0);
                }
                break;
            default:
                break;
        }
    }

}
