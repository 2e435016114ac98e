/*
 * Base list adapter with one row layout. getView inflates a row or reuses a recycled one, keeps a
 * ViewHolder in the row's tag, then calls the subclass's convert with the item at that position.
 * setData replaces the list and addData appends to it, and both refresh the list view.
 */
package com.zennolio.gamesdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表通用 adapter：一种条目布局，子类在 convert 里绑定数据
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    // 两个名字是同一个上下文，子类两种写法都有
    protected Context mContext;
    protected Context context;
    protected List<T> datas = new ArrayList<T>();
    private int layoutId;

    public CommonAdapter(Context context, int layoutId) {
        this.mContext = context;
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setData(List<T> datas) {
        // The caller's list is kept as given, not copied, so later changes to it appear on the
        // next refresh. It must not be null, or getCount throws.
        this.datas = datas;
        notifyDataSetChanged();
    }

    public void addData(List<T> datas) {
        // Items are appended to whichever list setData last stored.
        this.datas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the slot, not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing false for attachToRoot applies the parent's layout params while leaving the
            // ListView to add the row itself.
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder made when it was inflated, so its cached
            // child views belong to that same row.
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position), position, convertView);
        return convertView;
    }

    public abstract void convert(ViewHolder holder, T t, int position, View convertView);
}
