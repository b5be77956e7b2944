/*
 * Holds a response whose Data carries only a list of reptitle strings, with msg and result on the
 * outer bean. Data is an inner, not static, class, so it is built as bean.new Data(); toString
 * prints the list through List.toString, for example "Data [reptitle = [a, b]]".
 */
package com.cyvivia.domain;

import java.io.Serializable;
import java.util.List;

public class ReporttitleBean implements Serializable { 
	private static final long serialVersionUID = 1289672394L;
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
	public ReporttitleBean() {
		super();
	}
	public ReporttitleBean(Data data, String msg, String result) {
		super();
		this.data = data;
		this.msg = msg;
		this.result = result;
	}
    @Override
    public String toString () {
        return "ReporttitleBean [data = "+data+", msg = "+msg+", result = "+result+"]";
    }
    public class Data implements Serializable { 
    	private static final long serialVersionUID = 1289672394L;
    	/**
    	 * Stored and returned as the caller's list reference, so a null list stays null and edits
    	 * to it appear in later reads.
    	 */
    	private List<String> reptitle;
    	public List<String> getReptitle() {
    		return this.reptitle;
    	}
    	public void setReptitle(List<String> reptitle) {
    		this.reptitle = reptitle;
    	}
    	public Data() {
    		super();
    	}
    	public Data(List<String> reptitle) {
    		super();
    		this.reptitle = reptitle;
    	}
        @Override
        public String toString () {
            return "Data [reptitle = "+reptitle+"]";
        }
    }
}
