/*
 * Caches findViewById results in a SparseArray held as the view's plain tag; any other tag there
 * causes a ClassCastException.
 */
package com.tencent.gamehelper.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * findViewByID缓存工具.
 */
public class ViewHolderUtil {
    public static <T extends View> T findViewCached(View view, int id) {
        SparseArray<View> s = (SparseArray<View>) view.getTag();
        if (s == null) {
            s = new SparseArray<>();
            view.setTag(s);
        }
        View childView = s.get(id);
        // Missing views are stored as null and looked up again next time.
        if (childView == null) {
            childView = view.findViewById(id);
            s.put(id, childView);
        }
        return (T)childView;
    }
}
