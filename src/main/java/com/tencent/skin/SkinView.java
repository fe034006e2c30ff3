/*
 * A plain view whose background follows the skin; its inflation attributes pass through
 * SkinThemeManager into attrMap and styleIds, and applySkin reapplies the background from the
 * context's current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class SkinView extends View implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Without an AttributeSet, styleIds stays null and the view ignores skin changes.
     */
    public SkinView(Context context) {
        super(context);
    }

    public SkinView(Context context, @Nullable  AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void parseAttributes(AttributeSet attrs) {
        styleIds = SkinThemeManager.getInstance().parseSkinAttrs(attrs, attrMap, getContext(), this);
    }

    @Override
    public void applySkin() {
        if (styleIds == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(styleIds);
        int index;
        index = SkinThemeManager.indexOfTheme(attrMap.get("background"), styleIds);
        if (index != -1) {
            // Found entries set the background by resource id, and a non-resource value falls back
            // to 0, clearing it.
            setBackgroundResource(a.getResourceId(index, 0));
        }

        // Recycled after the read.
        a.recycle();
    }
}
