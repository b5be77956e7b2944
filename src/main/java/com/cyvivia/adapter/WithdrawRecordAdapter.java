/*
 * Fills one withdrawal record row with time, account holder, account, amount and an icon loaded
 * from the record's pic URL.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.cyvivia.R;
import com.cyvivia.domain.WithdrawRecord;

import org.xutils.x;

public class WithdrawRecordAdapter extends CommonAdapter<WithdrawRecord.DataEntity.VarListEntity> {

    public WithdrawRecordAdapter(Context context) {
        super(context, R.layout.withdrawrecord_item_layout);
    }

    @Override
    public void convert(ViewHolder helper, WithdrawRecord.DataEntity.VarListEntity item) {

        helper.setText(R.id.tv_time,item.getLogtime());
        helper.setText(R.id.tv_username,item.getAccname());
        helper.setText(R.id.tv_account,item.getAccount());
        // Appending "" turns the amount into text before it is set.
        helper.setText(R.id.tv_money,item.getMoney() + "");
        ImageView imageView = helper.getView(R.id.iv_image);
        // xUtils loads the image into the row asynchronously.
        x.image().bind(imageView,item.getPic());
    }

}
