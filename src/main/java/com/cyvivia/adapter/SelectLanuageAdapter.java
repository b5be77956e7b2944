/*
 * Lets the user tick at most three languages. Each row shows the language name and a check mark
 * whose visibility follows the item's isSelect flag. Clicking the name toggles both the check mark
 * and the flag, while selectNum counts ticks across all rows.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivia.R;
import com.cyvivia.domain.Lanuage;

public class SelectLanuageAdapter extends CommonAdapter<Lanuage> {
    private Context mContext;
    /**
     * Starts at 0 and changes only through clicks here. It rises by one on each tick and falls by
     * one on each untick.
     */
    private int selectNum = 0;

    public SelectLanuageAdapter(Context context) {
        super(context, R.layout.selectlanuage_item_layout);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder vh, final Lanuage item) {
        TextView select = vh.getView(R.id.tv_text);
        select.setText(item.getName());
        final ImageView iv_select = vh.getView(R.id.iv_select);
        // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift when
        // toggled.
        iv_select.setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on each bind and captures this row's item and check view.
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most three languages can be selected; at the limit only deselection is allowed
                if (selectNum == 3) {
                    if (iv_select.getVisibility() == View.VISIBLE) {
                        iv_select.setVisibility(View.INVISIBLE);
                        --selectNum;
                        item.setIsSelect(false);
                    }
                } else {
                    // Below the limit a click toggles the mark. With two ticked, ticking a third
                    // brings the count to 3, after which only unticks are accepted.
                    if (iv_select.getVisibility() == View.VISIBLE) {
                        iv_select.setVisibility(View.INVISIBLE);
                        --selectNum;
                        item.setIsSelect(false);
                    } else {
                        iv_select.setVisibility(View.VISIBLE);
                        ++selectNum;
                        item.setIsSelect(true);
                    }
                }
            }
        });
    }


}
