/*
 * Binds one task row for a personal home page. Fields shared by every row are set first. A
 * non-empty donetime then switches the row to a finished style: grey numbers, the wancheng mark, a
 * usage-time line and no type icon. Otherwise the row gets orange numbers, an arrow, a hidden
 * usage line and an icon chosen by pubtype. Both branches set each styled view, so a reused row
 * switches cleanly between the two styles.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.domain.TransferOwner;
import com.cyvivia.utils.UIUtils;

public class PersonalHomeAdapter extends CommonAdapter<TransferOwner.DataEntity.VarListEntity> {

    public PersonalHomeAdapter(Context context) {
        super(context, R.layout.personalhomepage_item_layout);
    }

    @Override
    public void convert(ViewHolder vh, TransferOwner.DataEntity.VarListEntity item) {
        vh.setRoundImageForUrl(R.id.item_head_photo_ri, item.getAvatar());
        vh.setText(R.id.item_city_tv, item.getRegion());
        vh.setText(R.id.item_nickname_tv, item.getNick());
        vh.setText(R.id.item_cyrs_tv, item.getJoinnum() + "");
        vh.setText(R.id.tv_date, item.getPubtime());
        ImageView item_type_tv = vh.getView(R.id.item_type_tv);
        TextView item_reward_tv = vh.getView(R.id.item_reward_tv);
        TextView item_finish_time_tv = vh.getView(R.id.item_finish_time_tv);
        ImageView item_right_arrow_tv = vh.getView(R.id.item_right_arrow_tv);
        ProgressBar item_task_pb = vh.getView(R.id.item_task_pb);
        TextView item_cdzs_tv = vh.getView(R.id.item_cdzs_tv);
        TextView item_sy_tv = vh.getView(R.id.item_sy_tv);
        // perprice is inserted into the task_reward format string, so the text around the amount
        // comes from resources.
        item_reward_tv.setText(String.format(UIUtils.getString(R.string.task_reward), item.getPerprice()));
        item_cdzs_tv.setText(item.getReqnum() + "");
        // Remaining slots are reqnum minus joinnum, so 8 required and 3 joined shows 5.
        item_sy_tv.setText((item.getReqnum() - item.getJoinnum()) + "");

        // TextUtils.isEmpty treats a null donetime the same as an empty one, so both count as
        // unfinished.
        if (!TextUtils.isEmpty(item.getDonetime())) {
            item_finish_time_tv.setVisibility(View.VISIBLE);
            // usetime is inserted into the wan_chang_yong_shi format and shown only for finished
            // rows.
            item_finish_time_tv.setText(String.format(UIUtils.getString(R.string.wan_chang_yong_shi), item.getUsetime()));
            item_reward_tv.setTextColor(UIUtils.getColor(R.color.txt_grey));
            item_cdzs_tv.setTextColor(UIUtils.getColor(R.color.txt_grey));
            item_sy_tv.setTextColor(UIUtils.getColor(R.color.txt_grey));
            // Progress is set the same way in both branches, with reqnum as the maximum and
            // joinnum as the progress.
            item_task_pb.setMax(item.getReqnum());
            item_task_pb.setProgress(item.getJoinnum());
            item_right_arrow_tv.setImageResource(R.mipmap.wancheng);
            // Resource id 0 clears the type icon for finished rows.
            item_type_tv.setImageResource(0);
        } else {
            item_finish_time_tv.setVisibility(View.GONE);
            item_reward_tv.setTextColor(UIUtils.getColor(R.color.color_org));
            item_cdzs_tv.setTextColor(UIUtils.getColor(R.color.color_org));
            item_sy_tv.setTextColor(UIUtils.getColor(R.color.color_org));
            item_task_pb.setMax(item.getReqnum());
            item_task_pb.setProgress(item.getJoinnum());
            item_right_arrow_tv.setImageResource(R.mipmap.right_arrow);
            // A pubtype outside 1 to 3 leaves the previously set icon in place.
            switch (item.getPubtype()) {
                case 1:
                    item_type_tv.setImageResource(R.mipmap.item_voice_v);
                    break;
                case 2:
                    item_type_tv.setImageResource(R.mipmap.item_pic_v);
                    break;
                case 3:
                    item_type_tv.setImageResource(R.mipmap.item_video_v);
                    break;
            }
        }
    }
}
