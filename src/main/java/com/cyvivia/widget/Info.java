/*
 * Snapshot of a view's on-screen rectangle, its image rectangle and its scale. The constructor
 * copies the rectangles' values, so later changes to the source rectangles do not affect it.
 */
package com.cyvivia.widget;

import android.graphics.RectF;

/**
 * PhotoView的位置信息快照
 */
public class Info {

    /** 控件在屏幕上的区域 */
    RectF mRect = new RectF();
    /** 图片在屏幕上的区域 */
    RectF mImgRect = new RectF();
    /** 当前缩放 */
    float mScale;

    public Info(RectF rect, RectF imgRect, float scale) {
        mRect.set(rect);
        mImgRect.set(imgRect);
        mScale = scale;
    }
}
