/*
 * Wraps one boolean isShow from the constructor; the field stays public and writable.
 */
package com.cyvivia.event;

public class ShowGoSquareAdEvent {
    public boolean isShow;

    public ShowGoSquareAdEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
