/*
 * Holds a search reply made of a result, a message and a payload in which the page of rows sits
 * one level deeper, under DataEntity.tinfo. A reader walks getData(), then getTinfo(), then
 * getVarList(), and each step returns null if its setter was never called. Every method only
 * stores or returns a field, with no validation and no required call order. The nested classes are
 * static, so each can be created without an enclosing instance.
 */
package com.cyvivia.domain;

import java.util.List;

public class ThemeSearch {


    private DataEntity data;

    private String result;

    private String msg;

    public void setData(DataEntity data) {
        this.data = data;
    }

    public void setResult(String result) {
        this.result = result;
    }


    public void setMsg(String msg) {
        this.msg = msg;
    }


    public DataEntity getData() {
        return data;
    }


    public String getResult() {
        return result;
    }


    public String getMsg() {
        return msg;
    }

    /**
     * A wrapper whose only content is tinfo. With tinfo unset, getTinfo returns null, and a chain
     * such as getData().getTinfo().getPageno() throws NullPointerException.
     */
    public static class DataEntity {

        private TinfoEntity tinfo;

        public void setTinfo(TinfoEntity tinfo) {
            this.tinfo = tinfo;
        }

        public TinfoEntity getTinfo() {
            return tinfo;
        }

        /**
         * Paging counters and a row list. Unlike TaskDetail's payload, the list is typed as List,
         * so any implementation can be set, unmodifiable ones included. The counters are stored
         * independently and default to 0.
         */
        public static class TinfoEntity {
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

            /**
             * Stores the given reference, which getVarList later returns, so changes made through
             * either reference are seen by both. If an unmodifiable list is passed in, calling add
             * on the returned list throws UnsupportedOperationException.
             */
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

            /**
             * One search result row with seventeen fields. It matches
             * TransferOwner.DataEntity.VarListEntity field for field, except that the location
             * field here is regionid rather than region and the two money fields are int rather
             * than double.
             */
            public static class VarListEntity {
                private String Id;
                private String regionid;
                private int pubtype;
                private String content;
                private String pubtime;
                private String nick;
                private int reqnum;
                /**
                 * perprice stays a double beside the int totals, so a product such as reqnum *
                 * perprice is a double and needs an explicit cast before setTotalmoney accepts it.
                 */
                private double perprice;
                private String usetime;
                private String donetime;
                /**
                 * An int, so a fractional amount cannot be kept: setTotalmoney((int) 12.5) stores
                 * 12. Copying from the double fields of the same name in TransferOwner therefore
                 * needs a cast.
                 */
                private int totalmoney;
                private int joinmoney;
                private int issynsquare;
                private int reqsex;
                private String avatar;
                private int joinnum;
                private String userid;

                public void setId(String Id) {
                    this.Id = Id;
                }

                public void setRegionid(String regionid) {
                    this.regionid = regionid;
                }

                public void setPubtype(int pubtype) {
                    this.pubtype = pubtype;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public void setPubtime(String pubtime) {
                    this.pubtime = pubtime;
                }

                public void setNick(String nick) {
                    this.nick = nick;
                }

                public void setUserid(String userid) {
                    this.userid = userid;
                }

                public void setReqnum(int reqnum) {
                    this.reqnum = reqnum;
                }

                public void setPerprice(double perprice) {
                    this.perprice = perprice;
                }

                public void setUsetime(String usetime) {
                    this.usetime = usetime;
                }

                public void setDonetime(String donetime) {
                    this.donetime = donetime;
                }

                public void setTotalmoney(int totalmoney) {
                    this.totalmoney = totalmoney;
                }

                public void setJoinmoney(int joinmoney) {
                    this.joinmoney = joinmoney;
                }

                public void setIssynsquare(int issynsquare) {
                    this.issynsquare = issynsquare;
                }

                public void setReqsex(int reqsex) {
                    this.reqsex = reqsex;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setJoinnum(int joinnum) {
                    this.joinnum = joinnum;
                }

                /**
                 * Returns the capitalized Id field; the accessor pair getId and setId exposes it
                 * to bean-style access as id.
                 */
                public String getId() {
                    return Id;
                }

                public String getRegionid() {
                    return regionid;
                }

                public int getPubtype() {
                    return pubtype;
                }

                public String getContent() {
                    return content;
                }

                public String getPubtime() {
                    return pubtime;
                }

                public String getNick() {
                    return nick;
                }


                public int getReqnum() {
                    return reqnum;
                }

                public double getPerprice() {
                    return perprice;
                }

                public String getUsetime() {
                    return usetime;
                }

                public String getDonetime() {
                    return donetime;
                }

                public int getTotalmoney() {
                    return totalmoney;
                }

                public int getJoinmoney() {
                    return joinmoney;
                }

                /**
                 * Returns the raw int. Any value that was set is kept, so nothing here limits it
                 * to particular codes.
                 */
                public int getIssynsquare() {
                    return issynsquare;
                }

                public int getReqsex() {
                    return reqsex;
                }

                public String getAvatar() {
                    return avatar;
                }

                public int getJoinnum() {
                    return joinnum;
                }

                /**
                 * Returns the stored string without any format check, or null if it was never set.
                 */
                public String getUserid() {
                    return userid;
                }
            }
        }
    }
}
