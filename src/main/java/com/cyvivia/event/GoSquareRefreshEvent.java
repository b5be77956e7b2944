/*
 * Field-less marker; only its class carries meaning to a receiver.
 */
package com.cyvivia.event;

public class GoSquareRefreshEvent {
}
