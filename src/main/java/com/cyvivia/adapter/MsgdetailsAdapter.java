/*
 * Binds one message row: the title goes in the nickname slot, then the log time and the content.
 */
package com.cyvivia.adapter;

import android.content.Context;

import com.cyvivia.R;
import com.cyvivia.domain.RepmsgListBean;

public class MsgdetailsAdapter extends CommonAdapter<RepmsgListBean.Data.VarList> {

    public MsgdetailsAdapter(Context context) {
        super(context, R.layout.item_msgdetails_list);
    }

    @Override
    public void convert(ViewHolder vh, RepmsgListBean.Data.VarList bean) {
        vh.setText(R.id.item_msgdetails_nickname_tv,bean.getTitle());
        vh.setText(R.id.item_msgdetails_time_tv,bean.getLogtime());
        // Two full-width spaces in front of the content indent its first line.
        vh.setText(R.id.item_msgdetails_data_tv,"　　"+bean.getContent());
    }
}
