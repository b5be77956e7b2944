/*
 * Login callbacks for success, an error, or a first registration.
 */
package com.cyvivia.listener;

import com.cyvivia.entities.UserInfoEntity;

public interface OnLoginListener {
	
	void onSuccess();

	void onError(String errorMsg);
	
	void isFirstReg(UserInfoEntity entity);
}
