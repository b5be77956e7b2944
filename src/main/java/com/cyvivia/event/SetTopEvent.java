/*
 * Carries one int postiton from the constructor; nothing checks its range.
 */
package com.cyvivia.event;

//置顶事件
public class SetTopEvent {

   public int postiton;

    public SetTopEvent(int postiton) {
        this.postiton = postiton;
    }
}
