/*
 * A linear layout that hands its inflation attributes to SkinThemeManager and, whenever applySkin
 * runs, reapplies only its background from the current theme using the returned styleIds and
 * attrMap.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

public class SkinLinearLayout extends LinearLayout implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * This path never parses attributes, leaving styleIds null and applySkin inert.
     */
    public SkinLinearLayout(Context context) {
        super(context);
    }

    public SkinLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinLinearLayout(Context context, AttributeSet attrs) {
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
        // Skipped when -1; otherwise a non-resource value becomes id 0, which removes the
        // background.
        if (index != -1) {
            setBackgroundResource(a.getResourceId(index, 0));
        }

        // The array is recycled after its only read.
        a.recycle();
    }
}
