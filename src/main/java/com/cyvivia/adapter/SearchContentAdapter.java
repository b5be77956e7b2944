/*
 * Binds a task search result using the item_go_pass layout shared with GoPassAdapter. It fills in
 * the avatar, nickname, price, counts, type icon and progress, and hides the city view.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.domain.ThemeSearch;

public class SearchContentAdapter extends CommonAdapter<ThemeSearch.DataEntity.TinfoEntity.VarListEntity> {


    public SearchContentAdapter(Context context) {
        super(context, R.layout.item_go_pass);
    }

    @Override
    public void convert(ViewHolder vh, ThemeSearch.DataEntity.TinfoEntity.VarListEntity item) {

        vh.setRoundImageForUrl(R.id.item_head_photo_ri,item.getAvatar());
        vh.setText(R.id.item_nickname_tv,item.getNick());
        vh.setText(R.id.item_reward_tv,"￥"+item.getPerprice());
        vh.setText(R.id.item_cyrs_tv,""+item.getJoinnum());
        vh.setText(R.id.item_cdzs_tv,""+item.getReqnum());
        // Remaining slots are reqnum minus joinnum, so 5 required and 5 joined shows 0.
        vh.setText(R.id.item_sy_tv,""+(item.getReqnum() - item.getJoinnum()));
        TextView city = vh.getView(R.id.item_city_tv);
        // The city view is hidden on every bind because the region is never filled in here.
        city.setVisibility(View.GONE);
        ImageView  typeIv = vh.getView(R.id.item_type_tv);
        // pubtype 1, 2 and 3 pick the voice, picture and video icons. Any other value leaves the
        // icon unchanged.
        switch (item.getPubtype()){
            case 1:
                //语音
                typeIv.setImageResource(R.mipmap.item_voice_v);
                break;
            case 2:
                //图片
                typeIv.setImageResource(R.mipmap.item_pic_v);
                break;
            case 3:
                //视频
                typeIv.setImageResource(R.mipmap.item_video_v);
                break;
        }
        // The bar runs from 0 to reqnum, with joinnum as the current progress.
        ProgressBar pb = vh.getView(R.id.item_task_pb);
        pb.setMax(item.getReqnum());
        pb.setProgress(item.getJoinnum());
    }
}
