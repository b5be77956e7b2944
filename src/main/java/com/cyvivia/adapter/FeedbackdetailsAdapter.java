/*
 * Shows one feedback exchange as a pair of bubbles: the sent content with the locally stored
 * avatar, and the reply. Each bubble is shown only when its text is non-empty and is set to GONE
 * otherwise. Both states are written on every bind.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.view.View;

import com.cyvivia.R;
import com.cyvivia.domain.Feedback;
import com.cyvivia.utils.SpUtils;

public class FeedbackdetailsAdapter extends CommonAdapter<Feedback> {

    public FeedbackdetailsAdapter(Context context) {
        super(context, R.layout.item_feedbackdetails_list);
    }

    @Override
    public void convert(ViewHolder vh, Feedback bean) {
        //发送的内容
            if (!"".equals(bean.getContent())){
                // The avatar comes from SpUtils, not from the item, so every sent bubble uses the
                // same picture. An empty value skips the load.
                if (!"".equals(SpUtils.getInstance(mContext).getAvatar())) {
                    vh.setImageForUrl(R.id.iv_send_userhead, SpUtils.getInstance(mContext).getAvatar());
                }
                vh.setText(R.id.tv_send_location,bean.getContent());
                vh.getView(R.id.feedback_send_rl).setVisibility(View.VISIBLE);
            }else {
                vh.getView(R.id.feedback_send_rl).setVisibility(View.GONE);
            }
        //接受的内容
        if (!"".equals(bean.getAnswer())){
            vh.setText(R.id.tv_location,bean.getAnswer());
            vh.getView(R.id.feedback_received_rl).setVisibility(View.VISIBLE);
        }else {
            vh.getView(R.id.feedback_received_rl).setVisibility(View.GONE);
        }
    }
}
