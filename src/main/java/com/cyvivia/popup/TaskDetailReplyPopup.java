/*
 * Pops up a per-reply menu (collect, delete, report) next to an anchor and reports the chosen
 * action together with the reply it was built for. The constructor keeps the item, inflates and
 * measures the layout, shows the delete row only when the publisher id matches the stored user id,
 * and configures the window. The Context passed in must implement OnShouCangListener.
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
import com.cyvivia.activity.TaskDetailActivity2;
import com.cyvivia.entities.VarListEntity;
import com.cyvivia.utils.SpUtils;

/**
 * Description: 详情回复列表浮窗
 */
@SuppressLint("InflateParams")
public class TaskDetailReplyPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View view;
    private OnShouCangListener onshoucangListener;// 接口
    private int mHeight;
    private int mWidth;

    /**
     * Reply this popup acts on; it is passed back unchanged in every callback.
     */
    private VarListEntity item;

    public TaskDetailReplyPopup(Context context, VarListEntity item) {
        super(context);
        this.context = context;
        this.item = item;
        initViewData();
    }

    @SuppressWarnings("deprecation")
    private void initViewData() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.popup_task_detail_reply, null);
        if (onshoucangListener == null) {
            // Casting the Context means a Context that does not implement OnShouCangListener fails
            // here with ClassCastException.
            onshoucangListener = (OnShouCangListener) context;
        }
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        mHeight = view.getMeasuredHeight();
        mWidth = view.getMeasuredWidth();
        view.findViewById(R.id.popup_shou_cang_mbtn).setOnClickListener(this);
        view.findViewById(R.id.popup_del_mbtn).setOnClickListener(this);
        view.findViewById(R.id.popup_ju_bao_mbtn).setOnClickListener(this);

        // TaskDetailActivity2.fabuUserId must be non-null before construction, since equals is
        // called on it. This check runs after measurement, so mWidth and mHeight keep the size
        // from the layout's default delete-row visibility.
        if (TaskDetailActivity2.fabuUserId.equals(SpUtils.getInstance(context).getUserId())) {
            view.findViewById(R.id.popup_del_mbtn).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.popup_del_mbtn).setVisibility(View.GONE);
        }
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
            // 收藏
            case R.id.popup_shou_cang_mbtn:
                // Codes sent back: 1 collect, 2 delete, 3 report.
                onshoucangListener.shoucangListener(item, 1);
                break;
            case R.id.popup_del_mbtn:
                onshoucangListener.shoucangListener(item, 2);
                break;
            case R.id.popup_ju_bao_mbtn:
                onshoucangListener.shoucangListener(item, 3);
                break;
            default:
                break;
        }
        // Dismisses after every click, whichever row was tapped.
        dismiss();
    }

    /* 只提供location */
    public void show(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // The popup's right edge meets the anchor's left edge and it is raised by a third of its
        // height. An anchor at x=600, y=1000 with a 300×240 popup gives left 300 and top 920.
        showAtLocation(v, Gravity.NO_GRAVITY, x - mWidth, y - mHeight / 3);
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
     * @ClassName: OnShouCangListener
     * @Description: 评论收藏等接口类
     */
    public interface OnShouCangListener {
        // 1收藏 2删除 3举报
        void shoucangListener(VarListEntity item, int mtype);
    }
}
