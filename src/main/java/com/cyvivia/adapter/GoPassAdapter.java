/*
 * Binds one task row in item_go_pass: publisher avatar, region, nickname, price with a ￥ prefix, a
 * media-type icon, and the progress of joined against required participants.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cyvivia.R;
import com.cyvivia.entities.VarListEntity;

public class GoPassAdapter extends CommonAdapter<VarListEntity>{

    public GoPassAdapter(Context context) {
        super(context, R.layout.item_go_pass);
    }

    @Override
    public void convert(ViewHolder vh, final VarListEntity item) {
        vh.setRoundImageForUrl(R.id.item_head_photo_ri,item.avatar);
        vh.setText(R.id.item_city_tv,item.regionid);
        // An empty nickname shows the fixed label "传递". nick must not be null, because equals is
        // called on it.
        vh.setText(R.id.item_nickname_tv,item.nick.equals("")?"传递":item.nick);
        vh.setText(R.id.item_reward_tv,"￥"+item.perprice);
        ImageView  typeIv = vh.getView(R.id.item_type_tv);
        // pubtype 1, 2 and 3 pick the voice, picture and video icons. Any other value leaves the
        // icon as it was.
        switch (item.pubtype){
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
        // The bar's maximum is reqnum and its progress is joinnum. The remaining count is reqnum
        // minus joinnum, so reqnum 10 and joinnum 4 show 4, 10 and 6.
        ProgressBar pb = vh.getView(R.id.item_task_pb);
        pb.setMax(item.reqnum);
        pb.setProgress(item.joinnum);
        vh.setText(R.id.item_cyrs_tv,""+item.joinnum);
        vh.setText(R.id.item_cdzs_tv,""+item.reqnum);
        vh.setText(R.id.item_sy_tv,""+(item.reqnum - item.joinnum));
    }
}
