/*
 * Shows a floating menu with share, collect and report rows beside an anchor view, and hands each
 * tap to the host Activity through OnTaskListener. The constructor inflates, measures and
 * configures the window once, and show later places it using that stored size. Every tap first
 * calls the listener, then closes the popup.
 */
package com.cyvivia.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.cyvivia.R;
import com.cyvivia.entities.TransferEntity;
import com.cyvivia.utils.UIUtils;

/**
 * Description: 详情列表浮窗
 */
@SuppressLint("InflateParams")
public class TaskDetailPopup extends PopupWindow implements View.OnClickListener {
    private Activity mActivity;
    private View view;
    private OnTaskListener onTaskListener;// 接口
    /**
     * Natural content size from the single measurement in initViewData; nothing updates it
     * afterwards.
     */
    private int mHeight;
    private int mWidth;
    private TransferEntity mTransfer;

    public TaskDetailPopup(Activity context) {
        super(context);
        mActivity = context;
        initViewData();
    }

    @SuppressWarnings("deprecation")
    private void initViewData() {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_task_detail, null);
        if (onTaskListener == null) {
            // The Activity itself is cast to the listener, so an Activity that does not implement
            // OnTaskListener makes the constructor throw ClassCastException.
            onTaskListener = (OnTaskListener) mActivity;
        }
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED specs give the content's natural size before it is shown, and show needs
        // that width to offset the popup.
        view.measure(w, h);
        mHeight = view.getMeasuredHeight();
        mWidth = view.getMeasuredWidth();
        view.findViewById(R.id.popup_share_layout).setOnClickListener(this);
        view.findViewById(R.id.popup_shou_cang_layout).setOnClickListener(this);
        view.findViewById(R.id.popup_ju_bao_layout).setOnClickListener(this);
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
        switch (v.getId()) {
            // 分享
            case R.id.popup_share_layout:
                onTaskListener.showShareListener();
                break;
            // 收藏
            case R.id.popup_shou_cang_layout:
                // Code 1 means collect and 2 means report, so the host tells the two actions apart
                // only by this number.
                onTaskListener.taskListener(1);
                break;
            // 举报任务
            case R.id.popup_ju_bao_layout:
                onTaskListener.taskListener(2);
                break;
            default:
                break;
        }
        // Reached after every click, including unmatched ids, so the popup always closes.
        dismiss();
    }

    public void show(View v) {
        // 取得被点击控件在屏幕中的x,y坐标
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // With NO_GRAVITY the offsets are screen coordinates of the popup's top-left corner. The
        // right edge sits 45dp right of the anchor's left edge, and the top is triple the anchor's
        // y plus 8dp. For example, x=900, width 300 and dip2px(45)=135 give left 735; y=100 and
        // dip2px(8)=24 give top 324.
        showAtLocation(v, Gravity.NO_GRAVITY, x - mWidth + UIUtils.dip2px(45), y * 3 + UIUtils.dip2px(8));
    }

    public int getMeasuredHeight() {
        return mHeight;
    }

    public int getMeasuredWidth() {
        return mWidth;
    }

    /**
     * popup接口
     *
     * @ClassName: OnTaskListener
     * @Description: 详情收藏举报接口类
     */
    public interface OnTaskListener {
        // 1收藏 2举报任务
        void taskListener(int mtype);

        // 分享
        void showShareListener();
    }
}
