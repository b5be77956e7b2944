/*
 * Reply shape for a feedback thread: result and msg strings, plus data holding the list of
 * Feedback messages. Data or its list stays null when the reply leaves it out.
 */
package com.cyvivia.domain;

import java.util.List;

/**
 * 反馈详情返回
 */
public class FeedbackDetailBean {

    private String result;
    private String msg;
    private Data data;

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Feedback> feedback;

        public List<Feedback> getFeedback() {
            return feedback;
        }
    }
}
