/*
 * Builds list rows through holders that subclass ViewInflatingHolder, creating them by reflection
 * from the holder class given as the first type argument of the concrete subclass. getView creates
 * a holder only for a row with no recycled view, takes the holder's view and stores the holder in
 * that view's default tag. A recycled row gets its holder back from that tag, and every row then
 * passes holder, item and position to bindView. setDataList keeps the caller's list by reference
 * and refreshes the list.
 */
package com.tencent.base.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.common.log.TLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.util.List;

public abstract class HolderListAdapter<ViewHolder extends ViewInflatingHolder, Data> extends BaseAdapter {

    protected Context context;
    protected List<Data> dataList;

    private Class<ViewHolder> holderClass;

    public HolderListAdapter() {
        // Reads the first type argument of the instance's direct generic superclass, so the
        // concrete class must extend this one directly with concrete types, e.g. class A extends
        // HolderListAdapter<MyHolder, Item>. A raw subclass fails the cast to ParameterizedType.
        holderClass = (Class<ViewHolder>) (((ParameterizedType) getClass().getGenericSuperclass()).
                getActualTypeArguments()[0]);
    }

    public HolderListAdapter(Context context) {
        this();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return (dataList != null && dataList.size() > 0) ? dataList.size() : 0;
    }

    public List<Data> getDataList() {
        return this.dataList;
    }

    @Override
    public Data getItem(int position) {
        // A null list or an out-of-range position gives null instead of throwing, so bindView can
        // receive null data.
        if (dataList != null && position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected ViewHolder newHolderInstance() {
        ViewHolder holder = null;
        try {
            // Uses the public no-argument constructor; any reflection failure is logged and null
            // is returned.
            holder = holderClass.newInstance();
        } catch (Exception e) {
            TLog.e("ListAdapterEx", "", e);
        }
        return holder;
    }

    /**
     * Prefers a public constructor taking a ViewGroup, so the holder can inflate its layout
     * against the parent. It falls back to the no-argument constructor when parent is null or no
     * such constructor exists, and returns null after logging any failure.
     */
    protected ViewHolder createHolder(ViewGroup parent) {
        try {
            ViewInflatingHolder holder;
            if (parent != null) {
                Class[] classTypes = new Class[]{ViewGroup.class};
                Constructor constructor = findConstructor(holderClass, classTypes);
                if (constructor != null) {
                    holder = (ViewInflatingHolder) constructor.newInstance(new Object[]{parent});
                } else {
                    holder = holderClass.newInstance();
                }
            } else {
                holder = holderClass.newInstance();
            }

            return (ViewHolder) holder;
        } catch (Exception e) {
            TLog.e("ListAdapterEx", "clazzOfViewHolder:" + holderClass, e);
        }
        return null;
    }

    private Constructor findConstructor(Class clazz, Class<?>... classType) {
        Constructor constructor = null;
        try {
            // getConstructor finds only public constructors; when none matches, the exception is
            // swallowed and null is returned.
            constructor = clazz.getConstructor(classType);
        } catch (NoSuchMethodException e) {
        }

        return constructor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Data data = getItem(position);
        ViewHolder holder = null;

        if (convertView == null) {
            // Subclasses opt in to parent-aware creation by overriding useGroupForHolder.
            if (useGroupForHolder()) {
                holder = createHolder(parent);
            } else {
                holder = newHolderInstance();
            }

            convertView = holder.takeView();
            // The default tag is what lets the else branch recover this holder when the list
            // recycles the row.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder != null) {
            bindView(holder, data, position);
        }
        return convertView;
    }

    protected boolean useGroupForHolder() {
        return false;
    }

    public void setDataList(List<Data> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public abstract void bindView(ViewHolder holder, Data data, int position);
}
