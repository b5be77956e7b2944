/*
 * Carries one String word, stored exactly as given, null included.
 */
package com.cyvivia.event;

public class UserSearchEvent {

    public String word;

    public UserSearchEvent(String word) {
        this.word = word;
    }
}
