/*
 * Callback that fills a newly created row menu with its items.
 */
package com.cyvivia.widget.LeftslipList;

/**
 * 创建每行的菜单
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
