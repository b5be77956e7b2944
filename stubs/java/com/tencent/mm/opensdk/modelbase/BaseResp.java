package com.tencent.mm.opensdk.modelbase;

/**
 * 替身：微信开放 SDK 在此无法获得。errCode 0 成功，-2 用户取消。
 */
public class BaseResp {

    /**
     * Lacks WeChat's other codes.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;
}
