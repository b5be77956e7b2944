/*
 * Fetches task-list pages through TransferListModel and returns each result to the view along with
 * the pubtype it was requested for. That pubtype is kept in a field between the request and the
 * callback.
 */
package com.cyvivia.presenter.impl;

import com.cyvivia.entities.TransferListEntity;
import com.cyvivia.listener.OnTransferListListener;
import com.cyvivia.model.impl.TransferListModel;
import com.cyvivia.presenter.ITransferListPresenter;
import com.cyvivia.view.ITransferListView;

/**
 * 需求列表获取数据
 */
public class TransferListPresenter implements ITransferListPresenter, OnTransferListListener {
    private ITransferListView mTransferListView;
    private final TransferListModel transferListModel;

    /**
     * Last requested pubtype. If a second request starts before the first answers, both results
     * are tagged with the second value.
     */
    private int pubtype;

    public TransferListPresenter(ITransferListView view) {
        this.mTransferListView = view;
        this.transferListModel = new TransferListModel();
    }

    @Override
    public void getTransferList(int pubtype, String userid, String querytype, String ordertype, String pageno, String pagesize) {
        this.pubtype = pubtype;
        // pubtype is converted to a string because the model takes every parameter as text.
        transferListModel.getTransferList(pubtype + "", userid, querytype, ordertype, pageno, pagesize, this);
    }

    @Override
    public void onSuccess(TransferListEntity transferListEntity) {
        // Echoes the saved pubtype so the view can tell which list the page belongs to.
        mTransferListView.returnData(pubtype, transferListEntity);
    }

    @Override
    public void onFailure(String failureMsg) {
        mTransferListView.onFailure(failureMsg);
    }
}
