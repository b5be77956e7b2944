package com.cyvivia.entities;

/**
 * 分享信息(share.action 的 data)
 */
public class ShareInfo {

    /**
     * Used as the fallback share link when no explicit url is given.
     */
    public String url;
    public String qrcode;
}
