/*
 * Binds one bank row: xUtils loads the logo URL into the image view and the bank name goes into
 * the text view.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.domain.BankList;

import org.xutils.x;

public class SelectBankAdapter extends CommonAdapter<BankList.DataEntity.VarListEntity> {

    public SelectBankAdapter(Context context) {
        super(context, R.layout.selectbank_item_layout);
    }

    @Override
    public void convert(ViewHolder vh, BankList.DataEntity.VarListEntity item) {

        ImageView iv_iamge = vh.getView(R.id.iv_iamge);
        TextView tv_bankName = vh.getView(R.id.tv_bankName);
        // The logo is bound again on every bind, so a reused row gets this item's image.
        x.image().bind(iv_iamge, item.getPic());
        tv_bankName.setText(item.getName());
    }
}
