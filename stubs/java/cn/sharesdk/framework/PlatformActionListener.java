package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * 替身：ShareSDK 的平台操作回调（原 SDK 在此无法获得）。
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
