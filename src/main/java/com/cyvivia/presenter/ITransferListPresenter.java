/*
 * Contract for fetching one page of the task list.
 */
package com.cyvivia.presenter;

public interface ITransferListPresenter {
    /**获取任务列表*/
    void getTransferList(int pubtype,String userid,String querytype,String ordertype,String pageno,String pagesize);
}
