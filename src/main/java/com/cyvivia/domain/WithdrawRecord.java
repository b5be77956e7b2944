/*
 * Holds a paged reply of data, message and result in which each row records an amount as an int,
 * along with account-related text fields and two int codes. The paging counters and the row list
 * sit directly in DataEntity. Methods only store and return fields: nothing is validated or
 * derived, and no call order is needed.
 */
package com.cyvivia.domain;

import java.util.List;

public class WithdrawRecord {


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
     * The list is typed as List, so any implementation can be set. The counters default to 0 and
     * are unrelated to the list size: listcount may read 0 while varList holds five rows.
     */
    public static class DataEntity {

        private int pagesize;
        private int pagecount;
        private int line;
        private int listcount;
        private int pageno;
        private List<VarListEntity> varList;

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

        public void setVarList(List<VarListEntity> varList) {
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

        public List<VarListEntity> getVarList() {
            return varList;
        }

        public static class VarListEntity {
            /**
             * logtime is an unparsed string, so ordering rows by time requires parsing it first.
             */
            private String logtime;
            private String accname;
            private String name;
            /**
             * An int, so only whole units fit: setMoney((int) 99.9) stores 99. The largest value
             * it can hold is 2147483647.
             */
            private int money;
            private String userid;
            private String branch;
            private String account;
            /**
             * statu and type accept any int, with no set of allowed values enforced here. An unset
             * code reads 0, the same as an explicit 0.
             */
            private int statu;
            private String pic;
            private int type;

            public void setLogtime(String logtime) {
                this.logtime = logtime;
            }

            public void setAccname(String accname) {
                this.accname = accname;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setMoney(int money) {
                this.money = money;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public void setBranch(String branch) {
                this.branch = branch;
            }

            public void setAccount(String account) {
                this.account = account;
            }

            public void setStatu(int statu) {
                this.statu = statu;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getLogtime() {
                return logtime;
            }

            public String getAccname() {
                return accname;
            }

            public String getName() {
                return name;
            }

            public int getMoney() {
                return money;
            }

            public String getUserid() {
                return userid;
            }

            public String getBranch() {
                return branch;
            }

            public String getAccount() {
                return account;
            }

            public int getStatu() {
                return statu;
            }

            public String getPic() {
                return pic;
            }

            /**
             * Returns the stored code unchanged.
             */
            public int getType() {
                return type;
            }
        }
    }
}
