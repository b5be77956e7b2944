/*
 * Page counters plus one TransferEntity and a list of VarListEntity rows, all public fields.
 */
package com.cyvivia.entities;

import java.util.List;

public class TaskDetailEntity {
    public int line;
    public int pageno;
    public int pagesize;
    public int pagecount;
    public int listcount;
    public TransferEntity transfer;
    public List<VarListEntity> varList;


}
