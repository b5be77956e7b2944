/*
 * Paging counters with a list of VarListEntity rows, like TaskDetailEntity without transfer.
 */
package com.cyvivia.entities;

import java.util.List;

public class TransferListEntity {

    public int line;
    public int pageno;
    public int pagesize;
    public int pagecount;
    public int listcount;
    public List<VarListEntity> varList;
}
