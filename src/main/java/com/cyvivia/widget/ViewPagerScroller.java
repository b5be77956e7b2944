/*
 * Makes a ViewPager scroll between pages over a fixed time. Both startScroll overloads ignore any
 * duration the caller passes and use mScrollDuration, 500 milliseconds unless changed.
 * initViewPagerScroll puts this instance into the pager's private mScroller field by reflection,
 * after which the pager's page changes run through it.
 */
package com.cyvivia.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 设置viewPager切换时间
 */
public class ViewPagerScroller extends Scroller {

    private int mScrollDuration = 500;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    /**
     * 设置切换时长(毫秒)
     */
    public void setScrollDuration(int duration) {
        // Takes effect from the next startScroll; a scroll already running keeps its old length.
        this.mScrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration the pager computed is dropped here.
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mScrollDuration);
    }

    /**
     * 通过反射替换ViewPager的mScroller
     */
    public void initViewPagerScroll(ViewPager viewPager) {
        try {
            // If the field cannot be found or written, the exception is only printed and the pager
            // keeps its own scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
