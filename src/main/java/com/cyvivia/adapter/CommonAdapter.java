/*
 * Generic list adapter that keeps its rows in an internal list, so subclasses supply only convert,
 * which fills a ViewHolder for the fixed layout id. Each mutator calls notifyDataSetChanged so the
 * list view redraws.
 */
package com.cyvivia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用Adapter
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas = new ArrayList<>();
    private final int mLayoutId;

    public CommonAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.mLayoutId = layoutId;
    }

    /**
     * 追加数据(复制到内部列表)
     */
    public void addItem(List<T> list) {
        // A null list adds nothing, but the change notification still fires.
        if (list != null) {
            mDatas.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        if (item != null) {
            mDatas.add(item);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay fixed across inserts or clears.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * Called from getView for each row it builds; implementations fill the views of vh from item.
     */
    public abstract void convert(ViewHolder vh, T item);
}
