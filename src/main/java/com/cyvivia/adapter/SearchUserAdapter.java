/*
 * Binds one user search result: avatar, nickname, a sex label, publish and join counts, and the
 * voice list.
 */
package com.cyvivia.adapter;

import android.content.Context;

import com.cyvivia.R;
import com.cyvivia.domain.UserSearch;

public class SearchUserAdapter extends CommonAdapter<UserSearch.DataEntity.UinfoEntity.VarListEntity> {
    private Context mContext;

    public SearchUserAdapter(Context context) {
        super(context, R.layout.search_user_layout);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder vh, UserSearch.DataEntity.UinfoEntity.VarListEntity item) {

        vh.setRoundImageForUrl(R.id.item_head_photo_ri, item.getAvatar());
        vh.setText(R.id.tv_username,item.getNick());
        // An empty sex value shows only the label. "1" appends 男, and any other non-empty value
        // appends 女. getSex must not return null.
        if (item.getSex().isEmpty())
        vh.setText(R.id.tv_sex,mContext.getResources().getString(R.string.sex));
        else
        vh.setText(R.id.tv_sex,mContext.getResources().getString(R.string.sex)+(item.getSex().equals("1")?"男":"女"));
        // The publish and join counts follow their string-resource labels directly.
        vh.setText(R.id.tv_fb,mContext.getResources().getString(R.string.send_count)+item.getPubsum());
        vh.setText(R.id.tv_cy,mContext.getResources().getString(R.string.join_count)+item.getJoinsum());
        // A comma-separated voice list is shown with tabs in place of commas, so "a,b" becomes
        // "a\tb".
        String kouyin=item.getVoices().replace(",","\t");
        vh.setText(R.id.tv_kouyin,kouyin);
    }
}
