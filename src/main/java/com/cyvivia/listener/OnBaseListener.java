/*
 * Callback pair reporting a plain success or an error message.
 */
package com.cyvivia.listener;

public interface OnBaseListener {
	void onSuccess();
	void onError(String msg);
}
