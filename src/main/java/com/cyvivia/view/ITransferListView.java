/*
 * Callbacks through which a view receives ad data, list data for a pubtype, or a failure message.
 */
package com.cyvivia.view;

import com.cyvivia.entities.TransferListEntity;

/**
 * 需求列表View
 */
public interface ITransferListView {

    void returnAdData();

    void returnData(int pubtype, TransferListEntity transferListEntity);

    void onFailure(String msg);
}
