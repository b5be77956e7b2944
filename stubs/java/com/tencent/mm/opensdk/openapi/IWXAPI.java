package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * 替身：微信开放 SDK 在此无法获得，只保留调用方用到的方法。
 */
public interface IWXAPI {

    /**
     * Only two methods here; the real IWXAPI also has handleIntent and more.
     */
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);
}
