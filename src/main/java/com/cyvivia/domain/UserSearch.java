/*
 * Holds a user search reply made of a result, a message and a payload, with the page of user rows
 * nested under DataEntity.uinfo. Unlike the other reply classes in this package, the envelope and
 * every nested class implement Serializable, so a filled instance can be written with Java object
 * serialization, provided every object it refers to is serializable as well. Methods only store
 * and return fields, without checks.
 */
package com.cyvivia.domain;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or retyping a field changes that value, and bytes written before the change then fail to
 * deserialize with InvalidClassException.
 */
public class UserSearch implements Serializable {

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

    public static class DataEntity implements Serializable {

        private UinfoEntity uinfo;

        public void setUinfo(UinfoEntity uinfo) {
            this.uinfo = uinfo;
        }

        public UinfoEntity getUinfo() {
            return uinfo;
        }

        /**
         * Paging counters default to 0 and are stored independently of the list's real size.
         */
        public static class UinfoEntity implements Serializable {
            private int pagesize;
            private int pagecount;
            private int line;
            private int listcount;
            private int pageno;
            /**
             * List does not itself extend Serializable, so serializing succeeds only when the
             * object stored here is a serializable implementation such as ArrayList. Otherwise
             * writeObject throws NotSerializableException.
             */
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

            /**
             * One user row. Its id field is lowercase, unlike the capitalized Id fields in the
             * task classes, though the accessors are getId and setId either way.
             */
            public static class VarListEntity implements Serializable {
                private int pubsum;
                private String sign;
                private String id;
                private String birthday;
                /**
                 * sex is held as a String, so any text is accepted, while the task row classes
                 * store reqsex as an int.
                 */
                private String sex;
                private String nick;
                private String voices;
                /**
                 * money is a double, so setMoney(10) stores 10.0 and no rounding or sign check is
                 * applied.
                 */
                private double money;
                private int joinsum;
                private String avatar;

                public void setPubsum(int pubsum) {
                    this.pubsum = pubsum;
                }

                public void setSign(String sign) {
                    this.sign = sign;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setBirthday(String birthday) {
                    this.birthday = birthday;
                }

                public void setSex(String sex) {
                    this.sex = sex;
                }

                public void setNick(String nick) {
                    this.nick = nick;
                }

                public void setVoices(String voices) {
                    this.voices = voices;
                }

                public void setMoney(double money) {
                    this.money = money;
                }

                public void setJoinsum(int joinsum) {
                    this.joinsum = joinsum;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public int getPubsum() {
                    return pubsum;
                }

                public String getSign() {
                    return sign;
                }

                public String getId() {
                    return id;
                }

                public String getBirthday() {
                    return birthday;
                }

                public String getSex() {
                    return sex;
                }

                public String getNick() {
                    return nick;
                }

                public String getVoices() {
                    return voices;
                }

                public double getMoney() {
                    return money;
                }

                public int getJoinsum() {
                    return joinsum;
                }

                /**
                 * Returns the stored string unchanged, or null if it was never set.
                 */
                public String getAvatar() {
                    return avatar;
                }
            }
        }
    }
}
