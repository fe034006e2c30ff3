/*
 * Backs single-layout lists with the adapter's own copy of the items and delegates row views to
 * ViewHolderHelper. For a new row the helper inflates layoutResId; for a recycled row it reuses
 * the helper stored in the view's default tag. Subclasses fill each row in bindItem.
 */
package com.tencent.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> items = new ArrayList<T>();
    private final int layoutResId;

    public ItemAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        // Copies the caller's list instead of keeping it, so later changes to that list are unseen
        // until setItems. A null list leaves the adapter empty.
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }

        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 取得指定位置的 item 实例
     *
     * @param position 序号
     * @return item 实例
     */
    @Override
    public T getItem(int position) {
        // An out-of-range position throws from List.get.
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderHelper vhh = createHolder(position, convertView, parent);
        // obtain returns null when a recycled convertView has no ViewHolderHelper in its default
        // tag, and the row then gets no view.
        if (null != vhh) {
            bindItem(vhh, getItem(position), position);
            return vhh.getRootView();
        } else {
            return null;
        }
    }

    private ViewHolderHelper createHolder(int position, View convertView, ViewGroup parent) {
        return ViewHolderHelper.obtain(
                context,
                convertView,
                parent,
                layoutResId,
                position);
    }

    /**
     * 对指定位置上的 {@link ViewHolderHelper} 进行重新绑定（渲染）
     *
     * @param holder   {@link ViewHolderHelper} 实例
     * @param item     item 实例
     * @param position item 序号
     */
    public abstract void bindItem(ViewHolderHelper holder, T item, int position);

    /**
     * 根据 data source 重新构建 list item
     *
     * @param items data source
     */
    public void setItems(List<T> items) {
        // Clears and refills the same list instance, so the items reference never changes and a
        // null argument empties the adapter.
        this.items.clear();
        if (null != items) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }
}
