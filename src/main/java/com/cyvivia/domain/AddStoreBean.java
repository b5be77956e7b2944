/*
 * The common {result, msg} reply shape with getters and setters. AddFeedbackBean reuses it
 * unchanged.
 */
package com.cyvivia.domain;

/**
 * 通用返回 {result, msg}
 */
public class AddStoreBean {

    private String result;
    private String msg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
