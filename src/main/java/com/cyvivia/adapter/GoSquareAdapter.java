/*
 * Binds one square listing row: avatar, region, nickname, join money with a ￥ prefix, the required
 * count, the usage time in hours, the completion time and a media-type icon.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.cyvivia.R;
import com.cyvivia.entities.VarListEntity;

public class GoSquareAdapter extends CommonAdapter<VarListEntity> {

    public GoSquareAdapter(Context context) {
        super(context, R.layout.item_square);
    }

    @Override
    public void convert(ViewHolder vh, VarListEntity item) {
        vh.setRoundImageForUrl(R.id.main_child_head_photo,item.avatar);
        vh.setText(R.id.item_city_tv,item.regionid);
        vh.setText(R.id.item_go_pass_nickname_tv,item.nick);
        vh.setText(R.id.item_joinmoney_tv,"￥"+item.joinmoney);
        vh.setText(R.id.item_reqnum_tv,""+item.reqnum);
        // A suffix is appended to usetime, so 2 becomes "2小时".
        vh.setText(R.id.item_usetime_tv,item.usetime+"小时");
        vh.setText(R.id.item_donet_time_tv,item.donetime);
        ImageView  typeIv = vh.getView(R.id.item_type_tv);
        // Uses the icon set without the "_v" suffix. A pubtype outside 1 to 3 leaves the icon
        // unchanged.
        switch (item.pubtype){
            case 1:
                typeIv.setImageResource(R.mipmap.item_voice);
                break;
            case 2:
                typeIv.setImageResource(R.mipmap.item_pic);
                break;
            case 3:
                typeIv.setImageResource(R.mipmap.item_video);
                break;
        }
    }
}
