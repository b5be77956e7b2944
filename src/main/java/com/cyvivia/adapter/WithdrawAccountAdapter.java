/*
 * Fills one withdraw-account row, switching between two layouts by account type. Type 1 shows a
 * name under a "姓名" label with the account number in the ll_alipay block and a bundled icon; any
 * other type shows the bank name as the label, the branch, the holder's name and the account
 * number in the rl_bank block, with an icon loaded from the item's pic URL. A tick marks the
 * default account.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.domain.AccountList;

import org.xutils.x;

public class WithdrawAccountAdapter extends CommonAdapter<AccountList.DataEntity.AccListEntity> {

    public WithdrawAccountAdapter(Context context) {
        super(context, R.layout.withdrawacc_item_layout);
    }

    @Override
    public void convert(ViewHolder helper, AccountList.DataEntity.AccListEntity item) {
        TextView tv_nameText = helper.getView(R.id.tv_nameText);
        TextView tv_name = helper.getView(R.id.tv_name);
        TextView tv_bankUserName = helper.getView(R.id.tv_bankUserName);
        TextView tv_bankId = helper.getView(R.id.tv_bankId);
        RelativeLayout rl_bank = helper.getView(R.id.rl_bank);
        LinearLayout ll_alipay = helper.getView(R.id.ll_alipay);
        TextView tv_alipayId = helper.getView(R.id.tv_alipayId);
        ImageView iv_selected = helper.getView(R.id.iv_selected);

        // Each branch sets visibility on every block it touches, so a reused row does not keep the
        // other type's layout.
        if (item.getType() == 1) {
//            Type  1要显示人名
//            Type 2要显示银行名称，和开户行名称

            tv_nameText.setText("姓名");

            tv_name.setText(item.getName());
            tv_alipayId.setText(item.getAccount());
            // INVISIBLE rather than GONE keeps the holder-name slot's space in the row.
            tv_bankUserName.setVisibility(View.INVISIBLE);
            rl_bank.setVisibility(View.GONE);
            ll_alipay.setVisibility(View.VISIBLE);

            ImageView iv_iamge = helper.getView(R.id.iv_iamge);
            // FIT_XY stretches the bundled icon to the view's bounds.
            iv_iamge.setScaleType(ImageView.ScaleType.FIT_XY);
            iv_iamge.setImageResource(R.mipmap.alipay_ic);
        } else {
            tv_nameText.setText(item.getBname());

            tv_name.setText(item.getBranch());
            tv_bankUserName.setText(item.getName());
            tv_bankId.setText(item.getAccount());

            tv_bankUserName.setVisibility(View.VISIBLE);
            rl_bank.setVisibility(View.VISIBLE);
            ll_alipay.setVisibility(View.GONE);

            ImageView iv_iamge = helper.getView(R.id.iv_iamge);
            // The bank icon is loaded asynchronously by xUtils from the pic URL.
            x.image().bind(iv_iamge,item.getPic());
        }

        // Only isdefault equal to 1 shows the tick; any other value hides it.
        if (item.getIsdefault() == 1) { //默认
            iv_selected.setVisibility(View.VISIBLE);
        } else {
            iv_selected.setVisibility(View.GONE);
        }

    }

}
