/*
 * Pairs a view, held weakly so it can still be collected, with its style ids and the property kind
 * being skinned.
 */
package com.tencent.skin;

import android.view.View;

import java.lang.ref.WeakReference;

class SkinTarget {
    WeakReference<View> viewRef;
    int[] styleIds;
    SkinSupportType supportType;

    SkinTarget(WeakReference<View> viewWeakReference, int[] ids, SkinSupportType type) {
        viewRef = viewWeakReference;
        styleIds = ids;
        supportType = type;
    }

    boolean isSameTarget(SkinTarget x) {
        View view = viewRef.get();
        View xview = x.viewRef.get();
        // Cleared references never match, not even a target compared with itself.
        if(view != null && xview != null && view == xview && supportType == x.supportType) {
            return true;
        }
        return false;
    }
}
