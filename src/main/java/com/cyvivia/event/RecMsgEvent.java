/*
 * Carries one boolean isReceived, set by the constructor but public and writable.
 */
package com.cyvivia.event;

public class RecMsgEvent {
    public boolean isReceived;

    public RecMsgEvent(boolean isReceived) {
        this.isReceived = isReceived;
    }
}
