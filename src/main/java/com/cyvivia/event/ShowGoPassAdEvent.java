/*
 * Wraps one boolean isShow from the constructor; the field stays public and writable.
 */
package com.cyvivia.event;

public class ShowGoPassAdEvent {
    public boolean isShow;

    public ShowGoPassAdEvent(boolean isShow) {
        this.isShow = isShow;
    }
}
