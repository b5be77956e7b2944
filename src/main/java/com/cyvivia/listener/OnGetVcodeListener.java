/*
 * Callback pair reporting the outcome of a verification-code request.
 */
package com.cyvivia.listener;

public interface OnGetVcodeListener {
	void onGetVCodeSuccess(String msg);
	void onGetVCodeFailure(String errMsg);
}
