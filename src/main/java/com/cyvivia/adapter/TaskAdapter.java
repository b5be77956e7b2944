/*
 * Fills one task row from a VarListEntity in one of two styles, chosen by whether donetime is
 * empty. A task with a donetime is drawn as finished: grey figures, the usetime line shown, an
 * empty progress bar, the wancheng icon and the plain type icons. Any other task is drawn as open:
 * orange figures, the time line hidden, a bar filled to joinnum out of reqnum, the right arrow and
 * the "_v" type icons.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.entities.VarListEntity;
import com.cyvivia.utils.UIUtils;

public class TaskAdapter extends CommonAdapter<VarListEntity> {


    /**
     * Passes the item_task_list layout to CommonAdapter, so every row handed to convert is built
     * from it.
     */
    public TaskAdapter(Context context) {
        super(context, R.layout.item_task_list);
    }

    @Override
    public void convert(ViewHolder helper, VarListEntity varListEntity) {
        helper.setRoundImageForUrl(R.id.item_head_photo_ri,varListEntity.avatar);
        helper.setText(R.id.item_city_tv, varListEntity.regionid);
        helper.setText(R.id.item_nickname_tv, varListEntity.nick);
        // Appending "" turns the numeric count into text before it is set.
        helper.setText(R.id.item_cyrs_tv, varListEntity.joinnum + "");

        ImageView item_type_tv = helper.getView(R.id.item_type_tv);
        TextView item_reward_tv = helper.getView(R.id.item_reward_tv);
        TextView item_finish_time_tv = helper.getView(R.id.item_finish_time_tv);
        ImageView item_right_arrow_tv = helper.getView(R.id.item_right_arrow_tv);
        ProgressBar item_task_pb = helper.getView(R.id.item_task_pb);
        TextView item_cdzs_tv = helper.getView(R.id.item_cdzs_tv);
        TextView item_sy_tv = helper.getView(R.id.item_sy_tv);
        // The task_reward format string is filled with perprice.
        item_reward_tv.setText(String.format(UIUtils.getString(R.string.task_reward), varListEntity.perprice));
        item_cdzs_tv.setText(varListEntity.reqnum + "");
        // The remaining count is reqnum minus joinnum, e.g. 10 required and 3 joined shows 7; no
        // lower bound is applied, so more joins than required shows a negative number.
        item_sy_tv.setText((varListEntity.reqnum - varListEntity.joinnum) + "");
        //任务类型  1 语音 2 图片 3 视频
        if (!TextUtils.isEmpty(varListEntity.donetime)) {
            item_finish_time_tv.setVisibility(View.VISIBLE);
            item_finish_time_tv.setText(String.format(UIUtils.getString(R.string.wan_chang_yong_shi), varListEntity.usetime));
            item_reward_tv.setTextColor(UIUtils.getColor(R.color.txt_grey));
            item_cdzs_tv.setTextColor(UIUtils.getColor(R.color.txt_grey));
            item_sy_tv.setTextColor(UIUtils.getColor(R.color.txt_grey));
            // Finished rows set progress to 0 but leave the bar's max as it was.
            item_task_pb.setProgress(0);
            item_right_arrow_tv.setImageResource(R.mipmap.wancheng);
            // A pubtype other than 1, 2 or 3 leaves the type icon unchanged.
            switch (varListEntity.pubtype) {
                case 1:
                    item_type_tv.setImageResource(R.mipmap.item_voice);
                    break;
                case 2:
                    item_type_tv.setImageResource(R.mipmap.item_pic);
                    break;
                case 3:
                    item_type_tv.setImageResource(R.mipmap.item_video);
                    break;
            }
        } else {
            item_finish_time_tv.setVisibility(View.GONE);
            item_reward_tv.setTextColor(UIUtils.getColor(R.color.color_org));
            item_cdzs_tv.setTextColor(UIUtils.getColor(R.color.color_org));
            item_sy_tv.setTextColor(UIUtils.getColor(R.color.color_org));
            // setMax runs before setProgress so progress is measured against this row's reqnum;
            // e.g. max 10 and progress 3 fills 30% of the bar.
            item_task_pb.setMax(varListEntity.reqnum);
            item_task_pb.setProgress(varListEntity.joinnum);
            item_right_arrow_tv.setImageResource(R.mipmap.right_arrow);
            switch (varListEntity.pubtype) {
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
