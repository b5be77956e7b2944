/*
 * Auto-rotating banner: a ViewPager of drawable resources with a row of dots laid over its bottom
 * center. setImageResources() rebuilds the dots and the adapter and starts the cycle. A Handler
 * runnable then advances the page every 3000 ms, wrapping back to the first page, but only while
 * the view is attached to a window. A finger down pauses the cycle and up or cancel restarts it.
 * Page changes recolor the dots so the current one is opaque white.
 */
package com.cyvivia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvivia.utils.UIUtils;

import java.util.ArrayList;

/**
 * 自动轮播的广告图
 */
public class ImageCycleView extends FrameLayout {

    /** 轮播间隔 */
    private static final int CYCLE_DELAY = 3000;

    private ViewPager mViewPager;
    private LinearLayout mDotLayout;
    /**
     * Never null after setImageResources(), which replaces a null list with an empty one. The
     * adapter reads this list directly.
     */
    private ArrayList<Integer> mResIds = new ArrayList<Integer>();
    private ImageCycleViewListener mListener;
    private OnTouchListener mTouchListener;
    private Handler mHandler = new Handler();
    private boolean mAttached;

    /**
     * Reposts itself every time, so one post keeps the cycle running until removeCallbacks is
     * called. With zero or one image it only reschedules. Example with 3 images: current page 2
     * gives (2 + 1) % 3 = 0, so it wraps to the first page with animation.
     */
    private Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mResIds.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mResIds.size(), true);
            }
            mHandler.postDelayed(this, CYCLE_DELAY);
        }
    };

    public ImageCycleView(Context context) {
        this(context, null);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotLayout = new LinearLayout(context);
        mDotLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = UIUtils.dip2px(8);
        addView(mDotLayout, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
    }

    /**
     * 设置图片资源
     *
     * @param resIds   图片资源id
     * @param listener 点击回调
     * @param stype    类型(未用)
     */
    public void setImageResources(ArrayList<Integer> resIds, ImageCycleViewListener listener, int stype) {
        // Keeps a reference to the caller's list, not a copy. A null list becomes empty, which
        // gives no dots and no pages.
        mResIds = resIds == null ? new ArrayList<Integer>() : resIds;
        mListener = listener;
        mDotLayout.removeAllViews();
        // One 6dp dot with 3dp margins on each side per image. Colors are applied by selectDot,
        // not here.
        for (int i = 0; i < mResIds.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UIUtils.dip2px(6), UIUtils.dip2px(6));
            lp.leftMargin = UIUtils.dip2px(3);
            lp.rightMargin = UIUtils.dip2px(3);
            mDotLayout.addView(dot, lp);
        }
        mViewPager.setAdapter(new CyclePagerAdapter());
        // Marks dot 0 to match the first page of the new adapter.
        selectDot(0);
        startCycle();
    }

    /**
     * Gives each dot a new oval drawable: opaque white for the given position and half-transparent
     * white (alpha 0x80) for the rest.
     */
    private void selectDot(int position) {
        for (int i = 0; i < mDotLayout.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == position ? Color.WHITE : 0x80FFFFFF);
            mDotLayout.getChildAt(i).setBackgroundDrawable(d);
        }
    }

    /**
     * Always removes a pending post first, so repeated calls never stack runnables and speed up
     * the cycle. When the view is detached it only stops; onAttachedToWindow() restarts it later.
     */
    private void startCycle() {
        mHandler.removeCallbacks(mCycleRunnable);
        if (mAttached) {
            mHandler.postDelayed(mCycleRunnable, CYCLE_DELAY);
        }
    }

    private void stopCycle() {
        mHandler.removeCallbacks(mCycleRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        startCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is cleared before stopping, so a startCycle() from a late touch event cannot
        // repost while the view is detached.
        mAttached = false;
        stopCycle();
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // 子View会消费事件，所以在dispatchTouchEvent里回调
        mTouchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener's return value is ignored, and the event always goes on to the children.
        if (mTouchListener != null) {
            mTouchListener.onTouch(this, ev);
        }
        // Pauses on down and resumes on up or cancel, so the page never auto-advances under a
        // finger. After release the next advance waits a full 3000 ms.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopCycle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startCycle();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Creates a new ImageView for each page instantiated, with no recycling. destroyItem removes
     * that view from the pager.
     */
    private class CyclePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mResIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // position indexes mResIds, so it must stay below getCount(). The click listener
            // captures this position and this image.
            imageView.setImageResource(mResIds.get(position));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(position, imageView);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 图片点击回调
     */
    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);
    }
}
