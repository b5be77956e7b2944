/*
 * ListView whose rows slide left to reveal a row of menu buttons. setAdapter() wraps the caller's
 * adapter so that each row view sits inside a MenuRow, which holds the content plus a menu built
 * from the SwipeMenuCreator the first time the row is bound with a creator set. Touch handling
 * records the row under the finger at down and decides from slop and direction whether the gesture
 * is a horizontal swipe. It then scrolls that row with the finger and, on release, snaps it open
 * or shut. mOpenRow tracks the open row, which is closed by touching another row, tapping a menu
 * item or rebinding.
 */
package com.cyvivia.widget.LeftslipList;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 左滑显示菜单的ListView
 */
public class SwipeMenuListView extends ListView {

    /**
     * Gesture states: NONE until the direction is decided, SWIPE once it is horizontal, SCROLL
     * once it is vertical. SCROLL blocks any later swipe in the same gesture, because
     * isHorizontalSwipe() requires NONE.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_SCROLL = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Row scroll offset at touch-down, so dragging a row that is already open continues from its
     * open position.
     */
    private int mDownScrollX;
    private int mTouchState = STATE_NONE;
    /** 当前触摸的行 */
    private MenuRow mTouchRow;
    /** 当前打开的行 */
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Scaled touch slop: how far in pixels a finger must move before the move counts as a
        // swipe or a scroll.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The list holds the wrapper, so getAdapter() returns the MenuAdapter, and its
        // getWrappedAdapter() gives back the caller's adapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = STATE_NONE;
                // Off any row, pointToPosition returns -1. The child index is then out of range,
                // getChildAt returns null and mTouchRow becomes null, as it also does for child
                // views that are not MenuRows.
                int position = pointToPosition((int) ev.getX(), (int) ev.getY());
                View child = getChildAt(position - getFirstVisiblePosition());
                mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
                mDownScrollX = mTouchRow == null ? 0 : mTouchRow.getScrollX();
                // 点到别的行时关闭已打开的菜单
                if (mOpenRow != null && mOpenRow != mTouchRow) {
                    mOpenRow.close();
                    mOpenRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Intercepting on a horizontal move takes the gesture away from the row's child
                // views, so onTouchEvent receives the rest of it.
                if (isHorizontalSwipe(ev)) {
                    mTouchState = STATE_SWIPE;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches outside any MenuRow get plain ListView behavior.
        if (mTouchRow == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Handles gestures that reach onTouchEvent without being intercepted first.
                if (mTouchState == STATE_NONE && isHorizontalSwipe(ev)) {
                    mTouchState = STATE_SWIPE;
                    // Sends ListView a cancel so it drops the pending click, the long press and
                    // the pressed state before the row starts moving.
                    cancelSuper(ev);
                }
                if (mTouchState == STATE_SWIPE) {
                    // Offset is the starting scroll plus the distance moved left. Example: a
                    // closed row touched at x=300 with the finger now at 220 gives 0 + 300 - 220 =
                    // 80px of menu, which swipeTo clamps to the range 0 to the menu width.
                    mTouchRow.swipeTo((int) (mDownScrollX + mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == STATE_SWIPE) {
                    // The row is recorded as open only if it snapped open. ListView gets a cancel
                    // instead of the up, so the release does not count as a click.
                    mOpenRow = mTouchRow.settle() ? mTouchRow : null;
                    cancelSuper(ev);
                    return true;
                }
                break;
        }
        // Gestures that are not swipes, including vertical scrolls, fall through to normal
        // ListView handling.
        return super.onTouchEvent(ev);
    }

    /**
     * Returns true only while the state is NONE and the row has a measured menu. As a side effect,
     * a move past slop with dy >= dx sets SCROLL, which rules out a swipe for the rest of the
     * gesture. Example with slop 8: dx 12 and dy 3 is a swipe; dx 5 and dy 10 becomes SCROLL; dx 6
     * and dy 2 stays undecided.
     */
    private boolean isHorizontalSwipe(MotionEvent ev) {
        if (mTouchState != STATE_NONE || mTouchRow == null || !mTouchRow.hasMenu()) {
            return false;
        }
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        if (dy > mTouchSlop && dy >= dx) {
            // 已经是上下滑动
            mTouchState = STATE_SCROLL;
            return false;
        }
        return dx > mTouchSlop && dx > dy;
    }

    /** 让ListView放弃本次点击/长按 */
    private void cancelSuper(MotionEvent ev) {
        // Copies the event so the caller's event keeps its action. The copy is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Builds one vertical cell per item, in item order, side by side. Each cell shows the icon
     * above the title when they are set, uses the item's width and fills the row's height.
     */
    private View createMenuView(final MenuRow row, SwipeMenu menu) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            LinearLayout itemView = new LinearLayout(getContext());
            itemView.setOrientation(LinearLayout.VERTICAL);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackgroundDrawable(item.getBackground());
            if (item.getIcon() != 0) {
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(item.getIcon());
                itemView.addView(iv);
            }
            if (item.getTitle() != null) {
                TextView tv = new TextView(getContext());
                tv.setText(item.getTitle());
                tv.setGravity(Gravity.CENTER);
                if (item.getTitleSize() > 0) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                if (item.getTitleColor() != 0) {
                    tv.setTextColor(item.getTitleColor());
                }
                itemView.addView(tv);
            }
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMenuItemClickListener != null) {
                        // row.position is updated on every bind, so this reports the row's current
                        // adapter position even after the row has been recycled.
                        mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
                    }
                    row.close();
                    if (mOpenRow == row) {
                        mOpenRow = null;
                    }
                }
            });
            layout.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
        }
        return layout;
    }

    /**
     * 菜单项点击回调
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 一行：左边是原内容，右边(屏幕外)是菜单，左滑通过scrollX露出菜单
     */
    private static class MenuRow extends ViewGroup {
        /**
         * content is always child 0, and menuView, once set, is appended after it. position is
         * refreshed on every bind.
         */
        View content;
        View menuView;
        SwipeMenu menu;
        int position;

        MenuRow(Context context, View content) {
            super(context);
            setContent(content);
        }

        /**
         * Keeps the content at index 0, ahead of the menu. Passing the same view again does
         * nothing, so a recycled row can keep its content without adding it again.
         */
        void setContent(View view) {
            if (view == content) {
                return;
            }
            if (content != null) {
                removeView(content);
            }
            content = view;
            addView(view, 0);
        }

        /**
         * Called from getView only when the row has no menu yet; the menu view is appended after
         * the content.
         */
        void setMenu(SwipeMenu menu, View menuView) {
            this.menu = menu;
            this.menuView = menuView;
            addView(menuView);
        }

        /**
         * A menu with zero measured width, whether not yet measured or made of zero-width items,
         * counts as no menu, so the row cannot be swiped.
         */
        boolean hasMenu() {
            return menuView != null && menuView.getMeasuredWidth() > 0;
        }

        /**
         * Clamps to the range 0 to the menu width, so a right drag cannot go past closed and a
         * left drag cannot go past fully open. Example with a 200px menu: 250 becomes 200 and -30
         * becomes 0.
         */
        void swipeTo(int x) {
            int max = menuView == null ? 0 : menuView.getMeasuredWidth();
            scrollTo(Math.max(0, Math.min(max, x)), 0);
        }

        /** 松手后打开或关闭，返回是否打开 */
        boolean settle() {
            int max = menuView == null ? 0 : menuView.getMeasuredWidth();
            // Opens only past half the menu width, and the snap happens at once with no animation.
            // Example with a 200px menu: scrollX 101 snaps to 200 and returns true, while 100
            // snaps to 0.
            boolean open = max > 0 && getScrollX() > max / 2;
            scrollTo(open ? max : 0, 0);
            return open;
        }

        void close() {
            scrollTo(0, 0);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content gets the exact row width and a height from its own layout params. The
            // menu is then measured at its natural width with exactly the content's height. The
            // row takes the full width and the content's height, so the menu adds no width.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // Missing layout params are treated as wrap_content.
            int lpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
            int height = content.getMeasuredHeight();
            if (menuView != null) {
                menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            content.layout(0, 0, width, content.getMeasuredHeight());
            if (menuView != null) {
                // Placed just past the right edge, so it is off-screen at scrollX 0 and fully
                // visible when scrollX equals its width.
                menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
            }
        }
    }

    /**
     * 包装原Adapter，把每行放进MenuRow
     */
    private class MenuAdapter implements WrapperListAdapter {
        /**
         * Every method except getView forwards to this adapter, so counts, ids, view types and
         * observers all refer to the caller's data.
         */
        private ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            // Reuses the recycled row and passes its old content to the wrapped adapter as
            // convertView, so the caller's own recycling still works. setContent swaps views only
            // if a different view comes back.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                row.setContent(mAdapter.getView(position, row.content, parent));
            } else {
                row = new MenuRow(getContext(), mAdapter.getView(position, null, parent));
            }
            // The creator receives no position, and a recycled row keeps the menu it was given
            // when first created.
            if (row.menu == null && mMenuCreator != null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                mMenuCreator.create(menu);
                row.setMenu(menu, createMenuView(row, menu));
            }
            row.position = position;
            // A rebound row may have been left open for a previous position, so it is closed and
            // no longer counted as open.
            row.close();
            if (mOpenRow == row) {
                mOpenRow = null;
            }
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
