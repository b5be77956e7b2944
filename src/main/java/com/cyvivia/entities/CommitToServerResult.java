/*
 * Pairs a String msg and int result with a nested DataEntity payload, the same shape as the other
 * result holders here.
 */
package com.cyvivia.entities;

public class CommitToServerResult {

    public DataEntity data;
    public String msg;
    public int result;

    /**
     * Same seventeen fields, in the same order, as the start of TransferEntity, but not
     * Serializable.
     */
    public static class DataEntity {

        public String Id;
        public String userid;
        public String nick;
        public String avatar;
        public int pubtype;
        public String pubtime;
        public String content;
        public int issynsquare;
        public int reqnum;
        public int reqsex;
        public double perprice;
        public int joinnum;
        public String usetime;
        public String donetime;
        public double totalmoney;
        public double joinmoney;
        public int islock;
    }
}
