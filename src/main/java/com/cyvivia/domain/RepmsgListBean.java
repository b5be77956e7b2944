/*
 * Holds one paged list response in three nested levels: RepmsgListBean carries msg, result and a
 * Data, Data holds the paging counters and a list of VarList entries, and each VarList has a
 * content, logtime, numeric id and title. Data and VarList are inner, not static, classes, so each
 * is created through an instance of its enclosing class, as bean.new Data(). Values pass through
 * setters and getters unchanged, and toString at each level prints its own fields and those below
 * it.
 */
package com.cyvivia.domain;

import java.io.Serializable;
import java.util.List;

public class RepmsgListBean implements Serializable { 
	private static final long serialVersionUID = 303850983L;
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
	public RepmsgListBean() {
		super();
	}
	public RepmsgListBean(Data data, String msg, String result) {
		super();
		this.data = data;
		this.msg = msg;
		this.result = result;
	}
    @Override
    public String toString () {
        return "RepmsgListBean [data = "+data+", msg = "+msg+", result = "+result+"]";
    }
    /**
     * As an inner class, a serialized Data also writes its hidden reference to the enclosing
     * RepmsgListBean, and a VarList writes its Data, so all three must stay Serializable for the
     * graph to be written.
     */
    public class Data implements Serializable { 
    	private static final long serialVersionUID = 303850983L;
    	private long pageno;
    	private long line;
    	private List<VarList> varList;
    	private long pagecount;
    	/**
    	 * The counters are longs that default to 0; no code here relates listcount to the size of
    	 * varList or keeps pageno within pagecount.
    	 */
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
        public class VarList implements Serializable { 
        	private static final long serialVersionUID = 2071816695L;
        	private String content;
        	private String logtime;
        	/**
        	 * Unlike the string ids in the other list beans, id is a long, so an unset entry reads
        	 * as 0 and toString shows it as a plain decimal number.
        	 */
        	private long id;
        	private String title;
        	public String getContent() {
        		return this.content;
        	}
        	public void setContent(String content) {
        		this.content = content;
        	}
        	public String getLogtime() {
        		return this.logtime;
        	}
        	public void setLogtime(String logtime) {
        		this.logtime = logtime;
        	}
        	public long getId() {
        		return this.id;
        	}
        	public void setId(long id) {
        		this.id = id;
        	}
        	public String getTitle() {
        		return this.title;
        	}
        	public void setTitle(String title) {
        		this.title = title;
        	}
        	public VarList() {
        		super();
        	}
        	/**
        	 * Arguments follow the order content, logtime, id, title; swapping the two leading
        	 * strings still compiles and stores each in the other's field.
        	 */
        	public VarList(String content, String logtime, long id, String title) {
        		super();
        		this.content = content;
        		this.logtime = logtime;
        		this.id = id;
        		this.title = title;
        	}
            @Override
            public String toString () {
                return "VarList [content = "+content+", logtime = "+logtime+", id = "+id+", title = "+title+"]";
            }
        }
    }
}
