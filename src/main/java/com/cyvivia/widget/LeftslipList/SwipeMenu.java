/*
 * Ordered list of menu items for one row. getMenuItems() returns the backing list itself, so
 * changes made through it change the menu.
 */
package com.cyvivia.widget.LeftslipList;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的左滑菜单
 */
public class SwipeMenu {

    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
