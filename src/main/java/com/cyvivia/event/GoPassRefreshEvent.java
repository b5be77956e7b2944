/*
 * Field-less marker that GoPassFragment posts on EventBus from each onVisible call.
 */
package com.cyvivia.event;

public class GoPassRefreshEvent {
}
