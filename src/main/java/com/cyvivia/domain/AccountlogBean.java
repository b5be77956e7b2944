/*
 * Holds one paged list response as three nested levels: the outer bean carries msg, result and a
 * Data object, Data carries the paging counters and a list of VarList entries, and each VarList
 * holds a money amount with its logtype, id, avatar, nick and logtime. Data and VarList are inner,
 * not static, classes, so a Data needs an AccountlogBean instance to be built and a VarList needs
 * a Data instance. Each setter stores what it is given and each getter hands it back unchanged;
 * nothing here checks or links the values.
 */
package com.cyvivia.domain;

import java.io.Serializable;
import java.util.List;

public class AccountlogBean implements Serializable { 
	/**
	 * With an explicit serialVersionUID the stream identifier stays fixed when fields change, so
	 * any change to the field set has to be checked for compatibility by hand.
	 */
	private static final long serialVersionUID = 2135123302L;
	private Data data;
	private String msg;
	private String result;
	public Data getData() {
		return this.data;
	}
	public void setData(Data data) {
		this.data = data;
	}
	public String getMsg() {
		return this.msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getResult() {
		return this.result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public AccountlogBean() {
		super();
	}
	/**
	 * Stores all three references as given; passing null for data leaves getData returning null,
	 * and toString then prints "data = null".
	 */
	public AccountlogBean(Data data, String msg, String result) {
		super();
		this.data = data;
		this.msg = msg;
		this.result = result;
	}
    /**
     * Builds the text by string concatenation, which calls data.toString and, through the list's
     * own toString, each VarList's toString, so one call prints the whole tree; null fields appear
     * as the word null.
     */
    @Override
    public String toString () {
        return "AccountlogBean [data = "+data+", msg = "+msg+", result = "+result+"]";
    }
    /**
     * As an inner class, each Data holds a hidden reference to its AccountlogBean, and serializing
     * a Data also writes that enclosing bean, so both levels must stay Serializable; outside the
     * outer class it is created as bean.new Data().
     */
    public class Data implements Serializable { 
    	private static final long serialVersionUID = 2135123302L;
    	private long pageno;
    	private long line;
    	private List<VarList> varList;
    	private long pagecount;
    	private long listcount;
    	private long pagesize;
    	public long getPageno() {
    		return this.pageno;
    	}
    	public void setPageno(long pageno) {
    		this.pageno = pageno;
    	}
    	public long getLine() {
    		return this.line;
    	}
    	public void setLine(long line) {
    		this.line = line;
    	}
    	public List<VarList> getVarList() {
    		return this.varList;
    	}
    	/**
    	 * Keeps the caller's list reference rather than a copy, so later changes to that list show
    	 * through getVarList and toString.
    	 */
    	public void setVarList(List<VarList> varList) {
    		this.varList = varList;
    	}
    	public long getPagecount() {
    		return this.pagecount;
    	}
    	public void setPagecount(long pagecount) {
    		this.pagecount = pagecount;
    	}
    	public long getListcount() {
    		return this.listcount;
    	}
    	public void setListcount(long listcount) {
    		this.listcount = listcount;
    	}
    	public long getPagesize() {
    		return this.pagesize;
    	}
    	public void setPagesize(long pagesize) {
    		this.pagesize = pagesize;
    	}
    	public Data() {
    		super();
    	}
    	public Data(long pageno, long line, List<VarList> varList, long pagecount, long listcount, long pagesize) {
    		super();
    		this.pageno = pageno;
    		this.line = line;
    		this.varList = varList;
    		this.pagecount = pagecount;
    		this.listcount = listcount;
    		this.pagesize = pagesize;
    	}
        @Override
        public String toString () {
            return "Data [pageno = "+pageno+", line = "+line+", varList = "+varList+", pagecount = "+pagecount+", listcount = "+listcount+", pagesize = "+pagesize+"]";
        }
        public class VarList implements Serializable { 
        	private static final long serialVersionUID = 2135123302L;
        	/**
        	 * Stored as a double, so toString prints it through Double.toString: for example 100
        	 * becomes "100.0" and 12.5 stays "12.5".
        	 */
        	private double money;
        	private String logtype;
        	private String id;
        	private String avatar;
        	private String nick;
        	private String logtime;
        	public double getMoney() {
        		return this.money;
        	}
        	public void setMoney(double money) {
        		this.money = money;
        	}
        	public String getLogtype() {
        		return this.logtype;
        	}
        	public void setLogtype(String logtype) {
        		this.logtype = logtype;
        	}
        	public String getId() {
        		return this.id;
        	}
        	public void setId(String id) {
        		this.id = id;
        	}
        	public String getAvatar() {
        		return this.avatar;
        	}
        	public void setAvatar(String avatar) {
        		this.avatar = avatar;
        	}
        	public String getNick() {
        		return this.nick;
        	}
        	public void setNick(String nick) {
        		this.nick = nick;
        	}
        	public String getLogtime() {
        		return this.logtime;
        	}
        	public void setLogtime(String logtime) {
        		this.logtime = logtime;
        	}
        	public VarList() {
        		super();
        	}
        	public VarList(double money, String logtype, String id, String avatar, String nick, String logtime) {
        		super();
        		this.money = money;
        		this.logtype = logtype;
        		this.id = id;
        		this.avatar = avatar;
        		this.nick = nick;
        		this.logtime = logtime;
        	}
            @Override
            public String toString () {
                return "VarList [money = "+money+", logtype = "+logtype+", id = "+id+", avatar = "+avatar+", nick = "+nick+", logtime = "+logtime+"]";
            }
        }
    }
}
