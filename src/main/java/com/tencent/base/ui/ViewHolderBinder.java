/*
 * Binds one layout-based view to data through a ViewHolderHelper stored under the view_holder_tag
 * key. inflate creates the view from layoutId and can attach it at once. attachView remembers a
 * view, gives it a helper if it has none, and calls bindHolder with data. bind runs prepare and
 * then binds the last attached view again.
 */
package com.tencent.base.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;

/**
 * 将布局渲染为视图，并通过 ViewHolderHelper 绑定数据
 */
public abstract class ViewHolderBinder {

    protected final Activity activity;
    protected View contentView;
    protected final int layoutId;

    public ViewHolderBinder(Activity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    protected void prepare() {
    }

    public void bind() {
        prepare();
        // Does nothing beyond prepare when no view has been attached or the last view attached was
        // null.
        attachView(contentView);
    }

    public View inflate(ViewGroup parent, boolean attachToParent) {
        // A null view makes ViewHolderHelper inflate a new layout. With attachToParent, the view
        // is bound twice: first without data, then with data through attachView.
        View view = createHolderView(null, parent);
        if (attachToParent) {
            attachView(view);
        }
        return view;
    }

    /**
     * 保存视图，并为其取得或创建 ViewHolderHelper 后执行绑定
     *
     * @param view 要绑定的视图，可为 null
     */
    public void attachView(View view) {

        this.contentView = view;

        if (view != null) {
            // If current view is already an inflated view already, reuse it.
            if (!ViewHolderHelper.hasHolder(view, R.id.view_holder_tag)) {
                // Position 0; the new helper stores itself in the view's tag under the given key
                // when it is constructed.
                ViewHolderHelper.attach(view, 0, R.id.view_holder_tag);
            }
            ViewHolderHelper holder = ViewHolderHelper.getHolder(view, R.id.view_holder_tag);
            if (holder != null) {
                bindHolder(holder, true);
            }
        }
    }

    protected abstract void bindHolder(ViewHolderHelper holder, boolean withData);

    protected View createHolderView(View view, ViewGroup group) {
        View itemView = null;
        ViewHolderHelper holder = ViewHolderHelper.obtain(activity,
                view,
                group,
                layoutId,
                0,
                R.id.view_holder_tag);
        if (holder != null) {
            // withData is false only for newly inflated views, because view is always null from
            // inflate.
            bindHolder(holder, view != null);
            itemView = holder.getRootView();
        }
        return itemView;
    }

}
