/*
 * Reuses item_msgdetails_list for feedback entries: the content goes in the title slot, then the
 * log time, with the answer as the body.
 */
package com.cyvivia.adapter;

import android.content.Context;

import com.cyvivia.R;
import com.cyvivia.domain.MyFeedbackBean;

public class MyFeedbackAdapter extends CommonAdapter<MyFeedbackBean.Data.VarList> {

    public MyFeedbackAdapter(Context context) {
        super(context, R.layout.item_msgdetails_list);
    }

    @Override
    public void convert(ViewHolder vh, MyFeedbackBean.Data.VarList bean) {
        vh.setText(R.id.item_msgdetails_nickname_tv,bean.getContent());
        vh.setText(R.id.item_msgdetails_time_tv,bean.getLogtime());
        vh.setText(R.id.item_msgdetails_data_tv,bean.getAnswer());
    }
}
