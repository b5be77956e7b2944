/*
 * Base success and error callbacks plus a registration success message.
 */
package com.cyvivia.listener;

public interface OnRegistListener extends OnBaseListener {
	
	void registSuccess(String msg);
}
