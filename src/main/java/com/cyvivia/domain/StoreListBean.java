/*
 * Holds one paged list response in three nested levels: StoreListBean carries msg, result and a
 * Data, Data holds the paging counters and a list of VarList entries, and each VarList holds an
 * Id, avatar, content, logtime, nick, pubtime, pubtype, secends, type and userid. Data and VarList
 * are inner, not static, classes, so a Data needs a StoreListBean instance and a VarList needs a
 * Data instance to be created. All three share one explicit serialVersionUID, and every accessor
 * only stores or returns its field.
 */
package com.cyvivia.domain;

import java.io.Serializable;
import java.util.List;

public class StoreListBean implements Serializable { 
	private static final long serialVersionUID = 1322095864L;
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
	public StoreListBean() {
		super();
	}
	public StoreListBean(Data data, String msg, String result) {
		super();
		this.data = data;
		this.msg = msg;
		this.result = result;
	}
    /**
     * Prints data through Data.toString, which prints the list; since VarList does not override
     * toString, each entry appears in the default form of class name, @ and hash code rather than
     * as its field values.
     */
    @Override
    public String toString () {
        return "StoreListBean [data = "+data+", msg = "+msg+", result = "+result+"]";
    }
    public class Data implements Serializable { 
    	private static final long serialVersionUID = 1322095864L;
    	private long pageno;
    	private long line;
    	/**
    	 * Holds the caller's list itself; getVarList returns the same reference, so edits through
    	 * either side are shared.
    	 */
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
        /**
         * VarList declares no constructor, so only the implicit no-argument one exists, called
         * through a Data instance as data.new VarList(), and its fields are filled only through
         * the setters.
         */
        public class VarList implements Serializable { 
        	private static final long serialVersionUID = 1322095864L;
        	private String Id;
        	private String avatar;
        	private String content;
        	private String logtime;
        	private String nick;
        	private String pubtime;
        	/**
        	 * pubtype and type are longs and read back as 0 when never set, while pubtime and
        	 * secends are strings and read back as null.
        	 */
        	private long pubtype;
        	private String secends;
        	private long type;
        	private String userid;
        	public String getSecends() {
        		return this.secends;
        	}
        	public void setSecends(String secends) {
        		this.secends = secends;
        	}
        	public String getUserid() {
        		return this.userid;
        	}
        	public void setUserid(String userid) {
        		this.userid = userid;
        	}
        	public long getType() {
        		return this.type;
        	}
        	public void setType(long type) {
        		this.type = type;
        	}
        	public long getPubtype() {
        		return this.pubtype;
        	}
        	public void setPubtype(long pubtype) {
        		this.pubtype = pubtype;
        	}
        	public String getPubtime() {
        		return this.pubtime;
        	}
        	public void setPubtime(String pubtime) {
        		this.pubtime = pubtime;
        	}
        	public String getId() {
        		return this.Id;
        	}
        	/**
        	 * Writes the capitalised field Id; anything that reads fields by name rather than by
        	 * accessor sees Id, not id.
        	 */
        	public void setId(String id) {
        		this.Id = id;
        	}
        	public String getAvatar() {
        		return this.avatar;
        	}
        	public void setAvatar(String avatar) {
        		this.avatar = avatar;
        	}
        	public String getContent() {
        		return this.content;
        	}
        	public void setContent(String content) {
        		this.content = content;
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

        }
    }
}
