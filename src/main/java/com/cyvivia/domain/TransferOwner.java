/*
 * Holds a paged reply made of a result, a message and a DataEntity whose page counters and row
 * list sit directly in the payload, without the extra tinfo or uinfo level used by ThemeSearch and
 * UserSearch. Each row carries the same fields as TaskDetail's TransferEntity, minus isjoin and
 * islock. Methods only store and return fields, so unset ints read 0, unset doubles read 0.0, and
 * unset strings or lists read null.
 */
package com.cyvivia.domain;

import java.util.ArrayList;

public class TransferOwner {
    private String result;

    private DataEntity data;

    private String msg;

    public void setResult(String result) {
        this.result = result;
    }

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public DataEntity getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The five counters are independent ints with no derived relation: with listcount 25 and
     * pagesize 10, pagecount does not become 3 here. Whatever values are set are returned as they
     * are.
     */
    public static class DataEntity {

        private int pagesize;
        private int pagecount;
        private int line;
        private int listcount;
        private int pageno;
        /**
         * Declared as ArrayList, so a plain List must be copied into an ArrayList before
         * setVarList accepts it.
         */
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

        /**
         * Returns the stored list itself, so edits through the result change this object.
         */
        public ArrayList<VarListEntity> getVarList() {
            return varList;
        }

        /**
         * A row class kept separate from TaskDetail.DataEntity.TransferEntity despite the shared
         * fields, so an instance of one cannot be passed where the other is expected.
         */
        public static class VarListEntity {

            private String Id;
            private String region;
            private int pubtype;
            private String content;
            private String pubtime;
            private String nick;
            private int reqnum;
            private double perprice;
            private String usetime;
            private String donetime;
            /**
             * totalmoney and joinmoney are doubles here, so setTotalmoney(12.5) keeps 12.5, while
             * ThemeSearch rows hold the same names as int.
             */
            private double totalmoney;
            private double joinmoney;
            private int issynsquare;
            private int reqsex;
            private String avatar;
            private int joinnum;
            private String userid;

            public void setRegion(String region) {
                this.region = region;
            }

            public void setTotalmoney(double totalmoney) {
                this.totalmoney = totalmoney;
            }

            public void setJoinmoney(double joinmoney) {
                this.joinmoney = joinmoney;
            }

            public void setUserid(String userid) {
                this.userid = userid;
            }

            public void setReqsex(int reqsex) {
                this.reqsex = reqsex;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setPubtype(int pubtype) {
                this.pubtype = pubtype;
            }

            public void setPubtime(String pubtime) {
                this.pubtime = pubtime;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setIssynsquare(int issynsquare) {
                this.issynsquare = issynsquare;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public void setJoinnum(int joinnum) {
                this.joinnum = joinnum;
            }

            public void setUsetime(String usetime) {
                this.usetime = usetime;
            }

            /**
             * Assigns the capitalized Id field; bean-style access reaches it through the property
             * name id.
             */
            public void setId(String Id) {
                this.Id = Id;
            }

            public void setReqnum(int reqnum) {
                this.reqnum = reqnum;
            }

            public void setPerprice(double perprice) {
                this.perprice = perprice;
            }

            public void setDonetime(String donetime) {
                this.donetime = donetime;
            }

            public String getRegion() {
                return region;
            }

            public double getTotalmoney() {
                return totalmoney;
            }

            public double getJoinmoney() {
                return joinmoney;
            }

            public String getUserid() {
                return userid;
            }

            public int getReqsex() {
                return reqsex;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getPubtype() {
                return pubtype;
            }

            public String getPubtime() {
                return pubtime;
            }

            public String getContent() {
                return content;
            }

            public int getIssynsquare() {
                return issynsquare;
            }

            public String getNick() {
                return nick;
            }

            public int getJoinnum() {
                return joinnum;
            }

            public String getUsetime() {
                return usetime;
            }

            public String getId() {
                return Id;
            }

            public int getReqnum() {
                return reqnum;
            }

            public double getPerprice() {
                return perprice;
            }

            /**
             * donetime and usetime come back as the raw strings that were stored, with no parsing,
             * so callers must convert them before comparing times.
             */
            public String getDonetime() {
                return donetime;
            }
        }
    }
}
