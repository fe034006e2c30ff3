/*
 * A relative layout that skins only its background: SkinThemeManager parses its inflation
 * attributes into attrMap and styleIds, and each applySkin call resolves the background anew
 * against the current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class SkinRelativeLayout extends RelativeLayout implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Code-built layouts carry no parsed ids, so applySkin returns early.
     */
    public SkinRelativeLayout(Context context) {
        super(context);
    }

    public SkinRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinRelativeLayout(Context context, AttributeSet attrs) {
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
        // When the entry is found, a non-resource value falls back to id 0, clearing the
        // background.
        if (index != -1) {
            setBackgroundResource(a.getResourceId(index, 0));
        }

        // Recycled after the single read.
        a.recycle();
    }
}
