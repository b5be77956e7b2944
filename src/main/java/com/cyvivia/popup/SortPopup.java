/*
 * Small sort menu with a hottest and a newest option, each forwarded to the SortListener given at
 * construction. The layout is inflated and measured once when the popup is built. show() places
 * the menu from the anchor's screen coordinates using that measured width. Any click closes the
 * menu after the listener call.
 */
package com.cyvivia.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyvivia.R;
import com.cyvivia.utils.UIUtils;

/**
 * 最热最新 排序
 */
@SuppressLint("InflateParams")
public class SortPopup extends PopupWindow implements View.OnClickListener {

    private Activity mActivity;
    private View view;
    /**
     * Must be non-null, because onClick calls it without a check.
     */
    private SortListener mSortListener;

    private int mHeight;
    private int mWidth;

    public SortPopup(Activity activity, SortListener sortListener) {
        super(activity);
        mActivity = activity;
        mSortListener = sortListener;
        initViewData();
    }


    private void initViewData() {
        view = ((LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_sort, null);
        // 计算PopupWindow在屏幕的高和宽
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        mHeight = view.getMeasuredHeight();
        // The natural width from UNSPECIFIED specs is used by show() to place the popup, while the
        // popup's own size stays WRAP_CONTENT.
        mWidth = view.getMeasuredWidth();

        view.findViewById(R.id.popup_hottest_layout).setOnClickListener(this);
        view.findViewById(R.id.popup_newest_layout).setOnClickListener(this);

        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true); // 设置PopupWindow可获得焦点
        setTouchable(true); // 设置PopupWindow可触摸
        setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        setAnimationStyle(R.style.AnimAlpha);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // 解决EditorText被键盘覆盖的问题
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_hottest_layout:
                mSortListener.hotestSort();
                break;
            case R.id.popup_newest_layout:
                mSortListener.newestSort();
                break;
            default:
                break;
        }
        // Dismiss follows the listener call for a click on either option.
        dismiss();
    }

    public interface SortListener {
        public void hotestSort();

        public void newestSort();
    }


    public int getMeasuredHeight() {
        return mHeight;
    }

    public int getMeasuredWidth() {
        return mWidth;
    }

    public void show(View parent) {
        // 根据参考view在屏幕上的位置显示PopupWindow
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // With NO_GRAVITY the offsets place the popup's right edge UIUtils.dip2px(30) pixels right
        // of the anchor's left edge and its top at twice the anchor's y, assuming the shown width
        // equals mWidth. For example, an anchor at (600, 100), an mWidth of 200 and dip2px(30)
        // returning 60 give x 460 and y 200.
        showAtLocation(parent, Gravity.NO_GRAVITY, x - mWidth + UIUtils.dip2px(30), y * 2);
    }

}
