/*
 * Holder for one menu button's title, icon resource, background, title color, title size and
 * width, read when a row's menu view is built.
 */
package com.cyvivia.widget.LeftslipList;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 左滑菜单项
 */
public class SwipeMenuItem {

    private String title;
    private int icon;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * Width in pixels, used as the item's layout width. Left at 0, the item takes no horizontal
     * space.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Zero means no icon, since the menu view adds an ImageView only for a nonzero id.
     */
    public void setIcon(int resId) {
        this.icon = resId;
    }

    public int getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Title size in sp. Zero or less keeps the TextView's default size.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    /**
     * A color of 0 keeps the default text color.
     */
    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
