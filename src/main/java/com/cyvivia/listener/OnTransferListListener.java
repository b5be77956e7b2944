/*
 * Callback pair delivering a TransferListEntity result or an error message.
 */
package com.cyvivia.listener;

import com.cyvivia.entities.TransferListEntity;

public interface OnTransferListListener {
	void onSuccess(TransferListEntity entity);
	void onFailure(String errorMsg);
}
