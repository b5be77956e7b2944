package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 替身：微信支付 SDK 在此无法获得（没有微信客户端，也没有 WXPayEntryActivity 的回跳）。
 * sendReq 不连任何服务，随后在主线程把结果交给 createWXAPI 时传入的 Context
 * （它须实现 IWXAPIEventHandler）的 onResp：默认“未支付”（errCode -2 用户取消），
 * 只有测试自己调用 setPaidForTest(true) 后才回答成功（errCode 0）。
 */
public class WXAPIFactory {

    private static volatile boolean paid = false;

    /** 仅供测试：设定下一次起的支付结果 */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true; the id is ignored and nothing is registered.
                return true;
            }

            @Override
            public boolean sendReq(final BaseReq req) {
                // False unless the Context handles events, a check the real sendReq lacks.
                if (!(context instanceof IWXAPIEventHandler)) {
                    return false;
                }
                final BaseResp resp = new BaseResp();
                resp.transaction = req.transaction;
                if (paid) {
                    resp.errCode = BaseResp.ErrCode.ERR_OK;
                } else {
                    resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                    resp.errStr = "用户取消";
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((IWXAPIEventHandler) context).onResp(resp);
                    }
                });
                return true;
            }
        };
    }
}
