/*
 * Inflates a list row once and caches its child views so that rows can be reused. get either
 * builds a holder, which tags itself onto the new row, or reads the holder back from a recycled
 * row's tag. The setters find views through a per-holder cache and return the holder so calls can
 * be chained. The two image setters hand the loading to xUtils.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivia.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 通用ViewHolder
 */
public class ViewHolder {

    /**
     * Shared by every avatar load; a failed load shows the launcher icon instead.
     */
    private static final ImageOptions AVATAR_OPTIONS = new ImageOptions.Builder()
            .setFailureDrawableId(R.mipmap.ic_launcher)
            .build();

    private final SparseArray<View> mViews = new SparseArray<>();
    private final View mConvertView;

    /**
     * Passing the parent with attach set to false gives the row the parent's layout params without
     * adding it. The tag is how get finds this holder again.
     */
    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * 获取ViewHolder(复用convertView)
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled row is expected to carry the holder tag set in the constructor, so only rows
        // built by this class should be passed back in.
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        // The first lookup for an id searches the row's view tree and later lookups hit the
        // SparseArray. A null result is stored as null, so an id that isn't found is searched
        // again on every call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The return type comes from the assignment target. For example, TextView tv = getView(id)
        // casts to TextView.
        return (V) view;
    }

    public ViewHolder setText(int viewId, String text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 加载网络图片
     */
    public ViewHolder setImageForUrl(int viewId, String url) {
        ImageView iv = getView(viewId);
        x.image().bind(iv, url);
        return this;
    }

    /**
     * 加载网络头像(RoundImage,失败显示默认头像)
     */
    public ViewHolder setRoundImageForUrl(int viewId, String url) {
        ImageView iv = getView(viewId);
        x.image().bind(iv, url, AVATAR_OPTIONS);
        return this;
    }
}
