/*
 * Builds one row of the account log list. CommonAdapter inflates billslist_item_layout and calls
 * convert for each item, which fills in the avatar, time, amount and a description chosen by the
 * log type string.
 */
package com.cyvivia.adapter;

import android.content.Context;

import com.cyvivia.R;
import com.cyvivia.domain.AccountlogBean;

public class BillsListAdapter extends CommonAdapter<AccountlogBean.Data.VarList> {

    public BillsListAdapter(Context context) {
        super(context, R.layout.billslist_item_layout);
    }

    @Override
    public void convert(ViewHolder vh, AccountlogBean.Data.VarList item) {

        // An empty avatar string skips the image load, so no image is set for this row.
        if(!"".equals(item.getAvatar())) {
            vh.setImageForUrl(R.id.item_head_photo_ri,item.getAvatar());
        }
        vh.setText(R.id.item_bills_time,item.getLogtime());
        vh.setText(R.id.item_bills_money,item.getMoney()+"");
        // Log type "1" names the other party by nickname and "2" and "3" use fixed text. Any other
        // value leaves the content text as it was.
        if("1".equals(item.getLogtype())){
            vh.setText(R.id.item_bills_content,"接受"+item.getNick()+"发布的任务");
        }else if("2".equals(item.getLogtype())){
            vh.setText(R.id.item_bills_content,"发布任务");
        }else if("3".equals(item.getLogtype())){
            vh.setText(R.id.item_bills_content,"提现");
        }

    }
}
