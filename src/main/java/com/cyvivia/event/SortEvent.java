/*
 * GoPassFragment posts it with HOTTEST_SORT or NEWEST_SORT; the constructor accepts any int.
 */
package com.cyvivia.event;

public class SortEvent {
    public int ordertype;
    public static final int HOTTEST_SORT = 1;
    public static final int NEWEST_SORT = 2;

    public SortEvent(int ordertype) {
        this.ordertype = ordertype;
    }
}
