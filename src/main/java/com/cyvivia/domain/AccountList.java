/*
 * Model for the account-list reply. It holds result and msg as strings, plus data wrapping a list
 * of payment accounts. Each account carries ids, holder name, account number, branch and bank
 * fields, a picture, a type and a default flag. There are no setters and no constructors that take
 * values, so only reflective deserialization can fill the fields. Every class implements
 * Serializable so the whole object graph can be serialized together.
 */
package com.cyvivia.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 收款账号列表
 */
public class AccountList implements Serializable {

    private String result;
    private String msg;
    private DataEntity data;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity implements Serializable {

        /**
         * Null when the reply omits the list, so check it before iterating.
         */
        private List<AccListEntity> accList;

        public List<AccListEntity> getAccList() {
            return accList;
        }

        /**
         * Also Serializable, because Java serialization of the outer object needs every object it
         * references to be serializable.
         */
        public static class AccListEntity implements Serializable {

            private String pic;
            private String accountid;
            private String bankid;
            private String name;
            private String userid;
            private String branch;
            private String account;
            private String bname;
            private int type;      // 1 支付宝 2 银行卡
            private int isdefault; // 1 默认 2 否

            public String getPic() {
                return pic;
            }

            public String getAccountid() {
                return accountid;
            }

            public String getBankid() {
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

            public String getBname() {
                return bname;
            }

            public int getType() {
                return type;
            }

            public int getIsdefault() {
                return isdefault;
            }
        }
    }
}
