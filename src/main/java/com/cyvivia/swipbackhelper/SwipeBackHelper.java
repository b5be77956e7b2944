/*
 * Keeps one SwipeBackPage per activity in a static map, creating it on first request and dropping
 * it on onDestroy. onPostCreate installs the page's swipe layout once the content view exists.
 */
package com.cyvivia.swipbackhelper;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 滑动返回:每个Activity一个SwipeBackPage,默认开启
 */
public class SwipeBackHelper {

    /**
     * Weak keys let an activity be collected even when onDestroy is not reached.
     */
    private static final Map<Activity, SwipeBackPage> pages = new WeakHashMap<>();

    public static void onCreate(Activity activity) {
        getCurrentPage(activity);
    }

    public static void onPostCreate(Activity activity) {
        getCurrentPage(activity).onPostCreate();
    }

    public static void onDestroy(Activity activity) {
        pages.remove(activity);
    }

    public static SwipeBackPage getCurrentPage(Activity activity) {
        SwipeBackPage page = pages.get(activity);
        if (page == null) {
            page = new SwipeBackPage(activity);
            pages.put(activity, page);
        }
        return page;
    }
}
