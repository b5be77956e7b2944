/*
 * Lazily creates one shared instance that records started activities as weak references, so the
 * list itself keeps no activity alive. Each add first prunes entries whose activity was collected
 * or is finishing.
 */
package com.cyvivia;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity栈管理(弱引用,已销毁的自动清除)
 */
public class AppManager {

    private static AppManager instance;
    private final List<WeakReference<Activity>> activityStack = new ArrayList<>();

    private AppManager() {
    }

    /**
     * Synchronized so that two threads making the first call cannot each create an instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 添加Activity到栈
     */
    public synchronized void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity a = it.next().get();
            if (a == null || a.isFinishing()) {
                it.remove();
            }
        }
        activityStack.add(new WeakReference<>(activity));
    }
}
