/*
 * Lets the user close an activity by dragging from its left edge. A FrameLayout inserted between
 * the window's decor view and its content intercepts rightward drags that start within 20 dp of
 * the edge and moves the content with the finger. Releasing past a third of the width finishes the
 * activity. The enable flag is shared with the inner layout and checked on every event.
 */
package com.cyvivia.swipbackhelper;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 滑动返回页面:从左边缘向右滑动超过1/3宽度时关闭Activity
 */
public class SwipeBackPage {

    private static final int EDGE_DP = 20;

    private final Activity mActivity;
    private boolean mEnable = true;
    private SwipeLayout mLayout;

    SwipeBackPage(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns this for chaining. When false, both interception and dragging are skipped.
     */
    public SwipeBackPage setSwipeBackEnable(boolean enable) {
        mEnable = enable;
        return this;
    }

    /**
     * 在DecorView与内容之间插入SwipeLayout
     */
    void onPostCreate() {
        // Runs only once, since a second call would wrap the content again.
        if (mLayout != null) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        View content = decor.getChildAt(0);
        if (content == null) {
            return;
        }
        // The content must be detached from the decor view before it can be added to the new
        // parent.
        decor.removeView(content);
        mLayout = new SwipeLayout(mActivity);
        mLayout.addView(content);
        decor.addView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private class SwipeLayout extends FrameLayout {

        private final int mEdge;
        private final int mTouchSlop;
        private float mDownX, mDownY;
        private boolean mTracking; // 按下点在左边缘

        SwipeLayout(Context context) {
            super(context);
            // 20 dp in pixels, e.g. 60 px at density 3.
            mEdge = (int) (EDGE_DP * context.getResources().getDisplayMetrics().density);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!mEnable) {
                return false;
            }
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    // Only a touch that starts within the edge strip can lead to a swipe.
                    mTracking = mDownX <= mEdge;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - mDownX;
                    // Takes over only a rightward drag from the edge that passes the touch slop
                    // and is more horizontal than vertical, e.g. dx 40 and dy 10 with a 24 px
                    // slop.
                    return mTracking && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            if (!mEnable || !mTracking) {
                return false;
            }
            View content = getChildAt(0);
            // Clamped at 0 so dragging left of the start point never shifts the content left.
            float dx = Math.max(0, ev.getX() - mDownX);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    content.setTranslationX(dx);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTracking = false;
                    // Only a real lift can finish: at width 1080, releasing at dx 400 closes the
                    // activity and dx 300 snaps back. CANCEL always snaps back.
                    if (ev.getAction() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) {
                        mActivity.finish();
                    } else {
                        content.setTranslationX(0);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
