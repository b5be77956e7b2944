package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * 替身：OneKeyShare 的分享内容定制回调（原 SDK 在此无法获得）。
 */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
