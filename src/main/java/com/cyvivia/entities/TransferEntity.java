/*
 * Serializable record of public fields with no behaviour; with no serialVersionUID declared, the
 * JVM derives one from the class shape, so field changes alter it.
 */
package com.cyvivia.entities;

import java.io.Serializable;

public class TransferEntity implements Serializable{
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
    /**
     * taskid, region and isjoin are the fields beyond those in CommitToServerResult.DataEntity.
     */
    public String taskid;
    public String region;
    public boolean isjoin;

}
