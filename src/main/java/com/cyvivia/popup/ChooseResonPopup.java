/*
 * Shows a dropdown list of reason strings under a button and writes the picked string into that
 * button's text. The popup is built once in the constructor. show() switches the button to its
 * open background and drops the list beneath it. Dismissal, whether by a pick or a touch outside,
 * restores the closed background through onDismiss.
 */
package com.cyvivia.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.utils.UIUtils;

import java.util.List;

/**
 * 选择原因
 */
@SuppressLint("InflateParams")
public class ChooseResonPopup extends PopupWindow implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    private Activity mActivity;
    private View view;
    private ListView mListView;
    private Button mChooseBtn;
    /**
     * Kept as passed, not copied; the adapter and onItemClick both index into it by position.
     */
    private List<String> mDatas;

    private int mHeight;
    private int mWidth;

    public ChooseResonPopup(Activity activity, Button chooseBtn, List<String> datas) {
        super(activity);
        mActivity = activity;
        mChooseBtn = chooseBtn;
        this.mDatas = datas;
        initViewData();
    }


    private void initViewData() {
        view = ((LayoutInflater) mActivity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.popup_choose_reson, null);
        // 计算PopupWindow在屏幕的高和宽
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Measuring with UNSPECIFIED specs gives the layout's natural size before it is attached,
        // which the two getters report; the shown width is MATCH_PARENT, so mWidth may differ from
        // the on-screen width.
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        mHeight = view.getMeasuredHeight();
        mWidth = view.getMeasuredWidth();
        mListView = (ListView) view.findViewById(R.id.popup_choose_reson_lv);
        mListView.setAdapter(new ResonDateAdapter());
        mListView.setOnItemClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true); // 设置PopupWindow可获得焦点
        setTouchable(true); // 设置PopupWindow可触摸
        setOutsideTouchable(true); // 设置非PopupWindow区域可触摸
        setAnimationStyle(R.style.AnimAlpha);
        // Fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        // 解决EditorText被键盘覆盖的问题
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOnDismissListener(this);
    }

    public int getMeasuredHeight() {
        return mHeight;
    }

    public int getMeasuredWidth() {
        return mWidth;
    }


    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Writes the chosen string into the button and closes; dismiss then triggers onDismiss,
        // which resets the button background.
        mChooseBtn.setText(mDatas.get(position));
        dismiss();
    }

    public void show(View parent) {
        mChooseBtn.setBackgroundResource(R.mipmap.choose_reason_bg_up);

        // Anchored below parent and shifted up by UIUtils.dip2px(1) pixels, so the list's top edge
        // overlaps the anchor's bottom edge.
        showAsDropDown(parent, 0, -UIUtils.dip2px(1));
    }

    @Override
    public void onDismiss() {
        mChooseBtn.setBackgroundResource(R.mipmap.choose_reason_bg_down);
    }


    /**
     * 适配器
     */
    private class ResonDateAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null-safe: a null list shows an empty popup rather than failing.
            return mDatas != null ? mDatas.size() : 0;
        }

        @Override
        public String getItem(int position) {
            // Returns null for a null or empty list; otherwise position must be in range.
            return (mDatas != null && mDatas.size() > 0) ? mDatas.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Rows are recycled: a row is inflated and its TextView cached in a ViewHolder tag
            // only when convertView is null, and reused rows take the holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.choose_item_reson, null);
                //初始化控件
                viewHolder.tv = (TextView) convertView.findViewById(R.id.choose_reason_tv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //赋值
            viewHolder.tv.setText(mDatas.get(position));
            return convertView;

        }

        private class ViewHolder {

            TextView tv;
        }

    }

}
