/*
 * A swipe-refresh layout whose progress colors follow the skin. At inflation it reads a single
 * color from a custom attribute, and applySkin re-reads the skinned colorScheme entry from the
 * context's current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.tencent.gamehelper.AppAttr;

import java.util.HashMap;
import java.util.Map;

public class SkinSwipeRefreshLayout extends SwipeRefreshLayout implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Without attributes nothing is parsed or read, so the default colors stay.
     */
    public SkinSwipeRefreshLayout(Context context) {
        super(context);
    }

    public SkinSwipeRefreshLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
        /**解析自定义属性*/
        TypedArray arr = context.obtainStyledAttributes(attrs, AppAttr.StyleableAttrs.SwipeRefreshColorScheme);
        // -1 is the default here, so an absent attribute leaves the scheme unchanged.
        int color = arr.getColor(0, -1);
        if(color != -1) {
            setColorSchemeColors(color);
        }
        // Recycled right after the single read.
        arr.recycle();
    }

    private void parseAttributes(AttributeSet attrs) {
        styleIds = SkinThemeManager.getInstance().parseSkinAttrs(attrs, attrMap, getContext(), this);
    }

    @Override
    public void applySkin() {
        if(styleIds == null){
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(styleIds);
        int index;

        index = SkinThemeManager.indexOfTheme(attrMap.get("colorScheme"), styleIds);
        if (-1 != index)
            setColorSchemeColors(a.getColor(index, 0));

        // Runs after the color update, so any click listener set on this layout fires after the
        // colors change.
        performClick();
        a.recycle();
    }
}
