/*
 * Holds a String msg, an int result and an untyped Object data.
 */
package com.cyvivia.entities;

public class CommEntities {
    public String msg;
    public int result;
    public Object data;
}
