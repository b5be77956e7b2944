package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/**
 * 替身：OneKeyShare 一键分享（原 SDK 在此无法获得）。
 * 只支持直接分享到指定的平台：组装内容、交给定制回调、再由平台分享。
 */
public class OnekeyShare {

    private String platform;
    private String text;
    private String imageUrl;
    private ShareContentCustomizeCallback customizeCallback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
        ShareSDK.initSDK(context);
        Platform plat = ShareSDK.getPlatform(platform);
        // A missing or unknown platform just returns, while OnekeyShare then shows its
        // platform-picker panel.
        if (plat == null) {
            return;
        }
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        params.setImageUrl(imageUrl);
        if (customizeCallback != null) {
            customizeCallback.onShare(plat, params);
        }
        plat.share(params);
    }
}
