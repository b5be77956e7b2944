/*
 * One serializable message in a feedback thread, carrying the answer, content, user id, log time
 * and feedback id. It can be built with the empty constructor or with all five values at once. It
 * has no setters, so it is read-only after construction.
 */
package com.cyvivia.domain;

import java.io.Serializable;

/**
 * 反馈详情中的一条消息
 */
public class Feedback implements Serializable {

    private String answer;
    private String content;
    private String userid;
    private String logtime;
    private String fbid;

    public Feedback() {
        super();
    }

    public Feedback(String answer, String content, String userid, String logtime, String fbid) {
        super();
        this.answer = answer;
        this.content = content;
        this.userid = userid;
        this.logtime = logtime;
        this.fbid = fbid;
    }

    public String getAnswer() {
        return answer;
    }

    public String getContent() {
        return content;
    }

    public String getUserid() {
        return userid;
    }

    public String getLogtime() {
        return logtime;
    }

    public String getFbid() {
        return fbid;
    }
}
