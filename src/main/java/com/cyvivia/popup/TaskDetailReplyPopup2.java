/*
 * Shows the reply action menu (collect, delete, report) beside an anchor without telling anyone
 * which row was tapped. The constructor inflates and measures the layout once and attaches the
 * same click handler to all three rows. Any tap just closes the window.
 */
package com.cyvivia.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyvivia.R;

/**
 * Description: 详情回复列表浮窗
 */
@SuppressLint("InflateParams")
public class TaskDetailReplyPopup2 extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View view;
    private int mHeight;
    private int mWidth;

    public TaskDetailReplyPopup2(Context context) {
        super(context);
        this.context = context;
        initViewData();
    }

    @SuppressWarnings("deprecation")
    private void initViewData() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The delete row keeps whatever visibility the layout declares, since nothing here changes
        // it.
        view = inflater.inflate(R.layout.popup_task_detail_reply, null);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        mHeight = view.getMeasuredHeight();
        mWidth = view.getMeasuredWidth();
        view.findViewById(R.id.popup_shou_cang_mbtn).setOnClickListener(this);
        view.findViewById(R.id.popup_del_mbtn).setOnClickListener(this);
        view.findViewById(R.id.popup_ju_bao_mbtn).setOnClickListener(this);

        this.setContentView(view);
        this.setWidth(LayoutParams.WRAP_CONTENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setTouchable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.AnimAlpha);
        ColorDrawable dw = new ColorDrawable(0x0000);
        this.setBackgroundDrawable(dw);
        // 解决popwindow覆盖软键盘
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

    }

    @Override
    public void onClick(View v) {
        // The switch has only a default branch, so every row behaves the same.
        switch (v.getId()) {
            default:
                break;
        }
        dismiss();
    }

    /* 只提供location */
    public void show(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // The right edge aligns with the anchor's left edge and the top sits a third of the
        // popup's height above the anchor. For example, anchor x=500, y=800 with a 200×150 popup
        // gives left 300, top 750.
        showAtLocation(v, Gravity.NO_GRAVITY, x - mWidth, y - mHeight / 3);
    }

    /**
     * Returns the size cached at construction, not a live measurement.
     */
    public int getMeasuredHeight() {
        return mHeight;
    }

    public int getMeasuredWidth() {
        return mWidth;
    }

}
