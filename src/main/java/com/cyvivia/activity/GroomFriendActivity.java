/*
 * Offers share buttons for five social platforms, and each one opens the OnekeyShare sharing flow
 * set to that platform. The title, link and logo image come from string resources. Sina Weibo gets
 * the title and link as plain text along with the logo image. The other platforms get their
 * content from CdiShareContentCustomizeCallback, which is given only the link.
 */
package com.cyvivia.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.cyvivia.R;
import com.cyvivia.callback.CdiShareContentCustomizeCallback;
import com.cyvivia.utils.UIUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 推荐给朋友页面
 */
@ContentView(R.layout.activity_groomfriend)
public class GroomFriendActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.toolbar_left_ib)
    private ImageButton toolbar_left_ib;
    @ViewInject(R.id.toolbar_title_tv)
    private TextView toolbar_title_tv;
    @ViewInject(R.id.ib_share_to_peng_you_quan)
    private ImageButton ib_share_to_peng_you_quan;
    @ViewInject(R.id.ib_share_to_wei_xin)
    private ImageButton ib_share_to_wei_xin;
    @ViewInject(R.id.ib_share_to_sina)
    private ImageButton ib_share_to_sina;
    @ViewInject(R.id.ib_share_to_qq)
    private ImageButton ib_share_to_qq;
    @ViewInject(R.id.ib_share_to_qzone)
    private ImageButton ib_share_to_qzone;

    @Override
    protected void setLayoutPadding() {
        findViewById(R.id.layout).setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
    }

    @Override
    protected void initView() {

        toolbar_title_tv.setText("推荐给朋友");
        toolbar_left_ib.setOnClickListener(this);
        ib_share_to_peng_you_quan.setOnClickListener(this);
        ib_share_to_wei_xin.setOnClickListener(this);
        ib_share_to_sina.setOnClickListener(this);
        ib_share_to_qq.setOnClickListener(this);
        ib_share_to_qzone.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Each share button passes its platform's NAME constant, so showShare sends the share
        // straight to that platform.
        switch (v.getId()) {
            case R.id.toolbar_left_ib:
                finish();
                break;
            case R.id.ib_share_to_peng_you_quan:
                showShare(true, WechatMoments.NAME);
                break;
            case R.id.ib_share_to_wei_xin:
                showShare(true, Wechat.NAME);
                break;
            case R.id.ib_share_to_sina:
                showShare(true, SinaWeibo.NAME);
                break;
            case R.id.ib_share_to_qq:
                showShare(true, QQ.NAME);
                break;
            case R.id.ib_share_to_qzone:
                showShare(true, QZone.NAME);
                break;
        }
    }

    private void showShare(boolean silent, String platform) {
        OnekeyShare oks = new OnekeyShare();
        // A null platform skips setPlatform; every caller here passes a constant.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        // 分享标题
        String title = UIUtils.getString(R.string.share_title);
        // 分享链接
        String url = UIUtils.getString(R.string.share_url);
        String share_logo_url = UIUtils.getString(R.string.share_logo_url);
        // Sina Weibo is matched by name, and its text joins title and link with a CRLF so the link
        // sits on its own line under the title.
        if (SinaWeibo.NAME.equals(platform)) {
            oks.setText(title + "\r\n" + url);
            // 图片的网络路径
            oks.setImageUrl(share_logo_url);
        }else{
            // For the four other platforms the callback gets null as its first argument and only
            // the link, so the title is not passed here.
            oks.setShareContentCustomizeCallback(new CdiShareContentCustomizeCallback(null,url));
        }
        oks.show(this);
    }
}
