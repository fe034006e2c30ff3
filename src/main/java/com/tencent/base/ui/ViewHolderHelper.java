package com.tencent.base.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolderHelper {

    private final SparseArray<View> viewCache = new SparseArray<View>();
    private View rootView;
    private int position;

    private ViewHolderHelper(View rootView, int position, int holderTag) {
        this.position = position;
        this.rootView = rootView;
        // The holder puts itself on the root view, so a reused view can give it back through
        // getTagAt.
        setTagAt(this.rootView, holderTag, this);
    }

    private static void setTagAt(View view, int holderTag, Object tag) {
        if (view == null) {
            return;
        }
        // Key 0 means the plain default tag, since setTag(int, Object) does not accept 0.
        if (holderTag == 0) {
            view.setTag(tag);
        } else {
            view.setTag(holderTag, tag);
        }
    }

    private static Object getTagAt(View view, int holderTag) {
        if (view == null) {
            return null;
        }
        if (holderTag == 0) {
            return view.getTag();
        } else {
            return view.getTag(holderTag);
        }
    }

    /**
     * @param context    {@link Context} 实例
     * @param parent     所在 {@link ViewGroup} 实例
     * @param layoutId   layout 资源
     * @param position   item 所在位置
     * @param holderTag  保存 holder 的 tag key，0 表示使用默认 tag
     */
    private ViewHolderHelper(Context context, ViewGroup parent, int layoutId, int position, int holderTag) {
        this(LayoutInflater.from(context).inflate(layoutId, parent, false), position, holderTag);
    }

    /**
     * 尝试取得指定位置的 {@link ViewHolderHelper} 或者新建指定位置的 {@link ViewHolderHelper}
     *
     * @param context     {@link Context} 实例
     * @param convertView 需要被重用的 View 实例
     * @param parent      所在 {@link ViewGroup} 实例
     * @param layoutId    layout 资源
     * @param position    item 所在位置
     * @return {@link ViewHolderHelper} 实例
     */
    public static ViewHolderHelper obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position, int holderTag) {
        ViewHolderHelper vhh = null;
        Object holder = null;
        if (null == convertView) {
            vhh = new ViewHolderHelper(context, parent, layoutId, position, holderTag);
        } else {
            holder = getTagAt(convertView, holderTag);
            // A convertView with no holder under this key gives null; it is never inflated again.
            if (holder instanceof ViewHolderHelper) {
                vhh = (ViewHolderHelper) holder;
                vhh.position = position;
            }
        }
        return vhh;
    }

    public static ViewHolderHelper obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        return obtain(context, convertView, parent, layoutId, position, 0);
    }

    public static boolean hasHolder(View view, int holderTag) {
        if (view != null) {
            Object holder = getTagAt(view, holderTag);
            return holder instanceof ViewHolderHelper;
        }
        return false;
    }

    public static ViewHolderHelper attach(View view, int position, int holderTag) {
        if (view != null) {
            return new ViewHolderHelper(view, position, holderTag);
        }
        return null;
    }

    public static ViewHolderHelper getHolder(View view, int holderTag) {
        if (view != null && hasHolder(view, holderTag)) {
            return (ViewHolderHelper) getTagAt(view, holderTag);
        }
        return null;
    }

    /**
     * 取得 item 的根视图
     *
     * @return 根视图 {@link View} 实例
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * @param viewId 子 {@link View} 实例的 id
     * @return 目标子视图
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = viewCache.get(viewId);
        if (null == view) {
            view = rootView.findViewById(viewId);
            // Null results are cached too, which does no harm: a cached null misses and the lookup
            // is repeated.
            viewCache.put(viewId, view);
        }
        return (T) view;
    }

}
