/*
 * Row type used as the varList of both TaskDetailEntity and TransferListEntity. Every field is
 * public, and most also have a getter and setter that read or write the field directly with no
 * checks or conversion, so assigning the field and calling the setter have the same effect.
 * Numeric fields default to 0 and object fields to null until assigned.
 */
package com.cyvivia.entities;

public class VarListEntity {


    public String Id;
    public String taskid;
    public String regionid;
    public String content;
    public double joinmoney;
    public int joinnum;
    public double totalmoney;
    public String userid;
    public int reqsex;
    public String avatar;
    public int pubtype;
    public String nick;
    public String pubtime;
    public int reqnum;
    public int issynsquare;

    public double perprice;
    public double getPerprice() {
        return perprice;
    }

    public void setPerprice(double perprice) {
        this.perprice = perprice;
    }



    /**
     * usetime, donetime, pubtime and jointime are plain Strings; nothing in this class parses or
     * validates them.
     */
    public String usetime;
    public String donetime;
    /**
     * secends and attachment have no getter or setter and are reachable only as public fields;
     * secends, jointime, attachment and thumb occur in no other entity shown.
     */
    public String secends;

    public String jointime;
    public String attachment;
    public String thumb;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getJointime() {
        return jointime;
    }

    public void setJointime(String jointime) {
        this.jointime = jointime;
    }


    public String getTaskid() {
        return taskid;
    }

    public void setTaskid(String taskid) {
        this.taskid = taskid;
    }

    public double getJoinmoney() {
        return joinmoney;
    }

    public void setJoinmoney(double joinmoney) {
        this.joinmoney = joinmoney;
    }

    public double getTotalmoney() {
        return totalmoney;
    }

    public void setTotalmoney(double totalmoney) {
        this.totalmoney = totalmoney;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public int getReqsex() {
        return reqsex;
    }

    public void setReqsex(int reqsex) {
        this.reqsex = reqsex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getPubtype() {
        return pubtype;
    }

    public void setPubtype(int pubtype) {
        this.pubtype = pubtype;
    }

    public String getPubtime() {
        return pubtime;
    }

    public void setPubtime(String pubtime) {
        this.pubtime = pubtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIssynsquare() {
        return issynsquare;
    }

    public void setIssynsquare(int issynsquare) {
        this.issynsquare = issynsquare;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }


    public String getRegionid() {
        return regionid;
    }

    public void setRegionid(String regionid) {
        this.regionid = regionid;
    }

    public int getJoinnum() {
        return joinnum;
    }

    public void setJoinnum(int joinnum) {
        this.joinnum = joinnum;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    /**
     * Under JavaBeans naming this pair exposes a property called id, while the field is named Id,
     * so field-based and accessor-based readers see different names.
     */
    public String getId() {
        return Id;
    }

    /**
     * Parameter and field differ in case, so the plain assignment writes the field without this.
     */
    public void setId(String id) {
        Id = id;
    }

    public int getReqnum() {
        return reqnum;
    }

    public void setReqnum(int reqnum) {
        this.reqnum = reqnum;
    }

    public String getDonetime() {
        return donetime;
    }

    public void setDonetime(String donetime) {
        this.donetime = donetime;
    }


}
