package com.tencent.mm.opensdk.modelbase;

/**
 * 替身：微信开放 SDK 在此无法获得，只保留调用方用到的形状。
 */
public abstract class BaseReq {
    /**
     * Real BaseReq also declares getType and checkArgs; absent here.
     */
    public String transaction;
}
