package com.cyvivia.domain;

/**
 * 意见反馈提交返回 {result, msg}，与 AddStoreBean 相同
 */
public class AddFeedbackBean extends AddStoreBean {
}
