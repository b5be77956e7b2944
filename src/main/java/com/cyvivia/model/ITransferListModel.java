/*
 * Contract for fetching one filtered, sorted page of transfer list data through a listener.
 */
package com.cyvivia.model;

import com.cyvivia.listener.OnTransferListListener;

/**
 * 去传递——获取数据
 */
public interface ITransferListModel {
    void getTransferList(String pubtype, String userid, String querytype, String ordertype, String pageno, String pagesize, OnTransferListListener onTransferListListener);
}
