/*
 * Carries one String word, stored exactly as given, null included.
 */
package com.cyvivia.event;

public class ThemeSearchEvent {
    public String word;

    public ThemeSearchEvent(String word) {
        this.word = word;
    }
}
