/*
 * Adjusts share content per platform. Sina Weibo keeps the params it already has. Every other
 * platform gets a web-page share built from the title, description, logo and app name in string
 * resources, all pointing at one link.
 */
package com.cyvivia.callback;

import com.cyvivia.R;
import com.cyvivia.entities.ShareInfo;
import com.cyvivia.utils.UIUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * 分享内容定制:除新浪微博外,按网页分享(标题、描述、图标、链接)
 */
public class CdiShareContentCustomizeCallback implements ShareContentCustomizeCallback {

    private ShareInfo info;
    private String url;

    public CdiShareContentCustomizeCallback(ShareInfo info, String url) {
        this.info = info;
        this.url = url;
    }

    @Override
    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
        // Returns before any param is changed, so Weibo shares keep their incoming content.
        if (SinaWeibo.NAME.equals(platform.getName())) {
            return;
        }
        // The explicit url wins, then the share info's url. If both are absent, the link is null.
        String link = url != null ? url : (info != null ? info.url : null);
        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
        paramsToShare.setTitle(UIUtils.getString(R.string.share_title));
        paramsToShare.setText(UIUtils.getString(R.string.share_desc));
        paramsToShare.setImageUrl(UIUtils.getString(R.string.share_logo_url));
        // 微信、朋友圈
        paramsToShare.setUrl(link);
        // QQ、QQ空间
        paramsToShare.setTitleUrl(link);
        paramsToShare.setSite(UIUtils.getString(R.string.app_name));
        paramsToShare.setSiteUrl(link);
    }
}
