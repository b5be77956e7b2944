/*
 * Holds a response about withdrawal state: GoWithdraw carries msg, result and one DataEntity,
 * which groups an AccountEntity, a UserinfoEntity, an Id, an explainUrl and a haswaitcash string.
 * UserinfoEntity holds profile and amount fields plus an ArrayList of VoiceEntity items, each an
 * int Id with a name. Every class here is a static nested Serializable class with only setters and
 * getters, so each can be built without an enclosing instance and filled field by field; no method
 * checks, converts or links the values.
 */
package com.cyvivia.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared here or in any nested class, so the runtime derives one from
 * each class's structure; adding, removing or retyping a field changes it, and streams written
 * before the change then fail to read with InvalidClassException.
 */
public class GoWithdraw implements Serializable {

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

    public static class DataEntity implements Serializable {

        private AccountEntity account;

        /**
         * The field is spelled Id while its accessors are setId and getId, so anything that maps
         * by field name rather than by accessor sees Id.
         */
        private String Id;

        private UserinfoEntity userinfo;
        private String explainUrl;

        /**
         * Kept as a String, not a boolean, so callers have to compare its text themselves; an
         * unset value reads back as null.
         */
        private String haswaitcash;

        public void setHaswaitcash(String haswaitcash) {
            this.haswaitcash = haswaitcash;
        }

        public void setAccount(AccountEntity account) {
            this.account = account;
        }

        public void setId(String Id) {
            this.Id = Id;
        }

        public void setUserinfo(UserinfoEntity userinfo) {
            this.userinfo = userinfo;
        }
        public void setExplainUrl(String explainUrl) {
            this.explainUrl = explainUrl;
        }

        public String getHaswaitcash() {
            return haswaitcash;
        }

        public AccountEntity getAccount() {
            return account;
        }

        public String getId() {
            return Id;
        }

        public UserinfoEntity getUserinfo() {
            return userinfo;
        }

        public String getExplainUrl() {
            return explainUrl;
        }

        public static class UserinfoEntity implements Serializable {

            private String nick;
            private String avatar;
            private String regionid;
            private String birthday;
            /**
             * sex, storesum and islock are ints, so when never set they read back as 0, which
             * cannot be told apart from an explicit 0.
             */
            private  int    sex;
            private  String     phone;
            private  int        storesum;
            /**
             * Held as a double of its own, apart from the account entity; an unset value reads
             * back as 0.0, the same as a real zero amount.
             */
            private double money;
            private String Id;
            private int islock;
            private String bindphone;
            /**
             * Holds the caller's ArrayList reference; since the class is Serializable, the list
             * and every VoiceEntity in it are written along with the UserinfoEntity.
             */
            private ArrayList<VoiceEntity> voice;

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public void setStoresum(int storesum) {
                this.storesum = storesum;
            }

            public void setNick(String nick) {
                this.nick = nick;
            }

            public void setRegionid(String regionid) {
                this.regionid = regionid;
            }

            public void setMoney(double money) {
                this.money = money;
            }

            public void setId(String Id) {
                this.Id = Id;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public void setIslock(int islock) {
                this.islock = islock;
            }

            public void setVoice(ArrayList<VoiceEntity> voice) {
                this.voice = voice;
            }

            public String getBirthday() {
                return birthday;
            }

            public String getPhone() {
                return phone;
            }

            public int getSex() {
                return sex;
            }

            public int getStoresum() {
                return storesum;
            }

            public String getNick() {
                return nick;
            }

            public String getRegionid() {
                return regionid;
            }

            public double getMoney() {
                return money;
            }

            public String getId() {
                return Id;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getIslock() {
                return islock;
            }

            public String getBindphone() {
                return bindphone;
            }

            public void setBindphone(String bindphone) {
                this.bindphone = bindphone;
            }

            public ArrayList<VoiceEntity> getVoice() {
                return voice;
            }

            /**
             * Static nested inside UserinfoEntity, so a VoiceEntity is created as new
             * GoWithdraw.DataEntity.UserinfoEntity.VoiceEntity() with no outer instances; its Id
             * is an int, unlike the String Id fields of the enclosing classes.
             */
            public static class VoiceEntity  implements Serializable {
                private int Id;
                private String name;

                public void setName(String name) {
                    this.name = name;
                }

                public void setId(int Id) {
                    this.Id = Id;
                }

                public String getName() {
                    return name;
                }

                public int getId() {
                    return Id;
                }
            }
        }

        public static class AccountEntity implements Serializable {
            /**
             * pic, bankid and bname are typed Object, so they accept any value and callers must
             * check or cast what they read back; because the class is Serializable, whatever is
             * stored there must itself be serializable or writing the object throws
             * NotSerializableException.
             */
            private Object pic;
            private String accountid;
            private Object bankid;
            private String name;
            private String userid;
            private String branch;
            private String account;
            private Object bname;
            /**
             * type and isdefault are plain ints that default to 0 when never set; nothing here
             * restricts their range.
             */
            private int type;
            private int isdefault;

            public void setBname(Object bname) {
                this.bname = bname;
            }

            public void setIsdefault(int isdefault) {
                this.isdefault = isdefault;
            }

            public void setBankid(Object bankid) {
                this.bankid = bankid;
            }

            public void setName(String name) {
                this.name = name;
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

            public void setPic(Object pic) {
                this.pic = pic;
            }

            public void setType(int type) {
                this.type = type;
            }

            public void setAccountid(String accountid) {
                this.accountid = accountid;
            }

            public Object getBname() {
                return bname;
            }

            public int getIsdefault() {
                return isdefault;
            }

            public Object getBankid() {
                return bankid;
            }

            public String getName() {
                return name;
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

            public Object getPic() {
                return pic;
            }

            public int getType() {
                return type;
            }

            public String getAccountid() {
                return accountid;
            }
        }
    }
}
