/*
 * Holder base that inflates its own layout when constructed and injects view fields from it. The
 * layout id comes from InjectUtil reading this class, and zero skips inflation. takeView hands the
 * view over once.
 */
package com.tencent.base.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.base.inject.InjectUtil;
import com.tencent.gamehelper.global.PushManager;

public abstract class ViewInflatingHolder {
    private View itemView;

    public ViewInflatingHolder() {
        this(null, null);
    }

    public ViewInflatingHolder(ViewGroup parent) {
        this(null, parent);
    }

    public ViewInflatingHolder(Context activity, ViewGroup parent) {
        int layout = InjectUtil.getClassAnnotationValue(this);
        if (layout != 0) {
            // Without an explicit context, the context supplied by PushManager provides the
            // inflater; either way the view is not attached to parent.
            if (activity == null) {
                LayoutInflater inflater = (LayoutInflater) PushManager.getInstance().getContext().
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(layout, parent, false);
            } else {
                LayoutInflater inflater = (LayoutInflater) activity.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(layout, parent, false);
            }
        }
        // Runs even when nothing was inflated, with a null itemView.
        InjectUtil.injectViews(this, itemView);
    }

    public View takeView() {
        View view = itemView;
        // Clearing the field means the holder no longer keeps its view; a second call returns
        // null.
        itemView = null;
        return view;
    }
}
