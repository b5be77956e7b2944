/*
 * Holds a paged bank list response: BankList carries msg, result and a DataEntity, which holds int
 * paging counters and an ArrayList of VarListEntity items, each with a bankid, name and pic.
 * Unlike the Serializable beans beside it, none of these classes implements Serializable, declares
 * a constructor or overrides toString, so each is built through the implicit no-argument
 * constructor and filled through setters.
 */
package com.cyvivia.domain;

import java.util.ArrayList;

public class BankList {

    private DataEntity data;
    private String msg;
    private String result;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    /**
     * Static nested, so a DataEntity can be created with new BankList.DataEntity() without any
     * BankList instance; the same holds for VarListEntity inside it.
     */
    public static class DataEntity {

        /**
         * The counters are int, so values above Integer.MAX_VALUE cannot be held here, and any
         * that are never set read back as 0.
         */
        private int pagesize;
        private int pagecount;
        private int line;
        private int listcount;
        private int pageno;
        private ArrayList<VarListEntity> varList;

        public void setPagesize(int pagesize) {
            this.pagesize = pagesize;
        }

        public void setPagecount(int pagecount) {
            this.pagecount = pagecount;
        }

        public void setLine(int line) {
            this.line = line;
        }

        public void setListcount(int listcount) {
            this.listcount = listcount;
        }

        public void setPageno(int pageno) {
            this.pageno = pageno;
        }

        /**
         * Stores the given ArrayList itself; the getter returns that same object, so edits made
         * through either side are shared.
         */
        public void setVarList(ArrayList<VarListEntity> varList) {
            this.varList = varList;
        }

        public int getPagesize() {
            return pagesize;
        }

        public int getPagecount() {
            return pagecount;
        }

        public int getLine() {
            return line;
        }

        public int getListcount() {
            return listcount;
        }

        public int getPageno() {
            return pageno;
        }

        public ArrayList<VarListEntity> getVarList() {
            return varList;
        }

        public static class VarListEntity {

            private String bankid;
            private String name;
            private String pic;

            public void setBankid(String bankid) {
                this.bankid = bankid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getBankid() {
                return bankid;
            }

            public String getName() {
                return name;
            }

            public String getPic() {
                return pic;
            }
        }
    }
}
