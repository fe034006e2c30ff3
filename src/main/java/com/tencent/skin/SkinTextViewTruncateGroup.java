/*
 * A TextViewTruncateGroup subclass whose background follows the skin: inflation attributes go to
 * SkinThemeManager, which fills attrMap and returns styleIds, and applySkin resolves the
 * background against the context's current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tencent.gamehelper.view.TextViewTruncateGroup;

import java.util.HashMap;
import java.util.Map;

public class SkinTextViewTruncateGroup extends TextViewTruncateGroup implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * This constructor parses nothing, so styleIds stays null and applySkin returns early.
     */
    public SkinTextViewTruncateGroup(Context context) {
        super(context);
    }

    public SkinTextViewTruncateGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinTextViewTruncateGroup(Context context, AttributeSet attrs) {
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

        // Reading through the theme now, not at inflation, is what makes a skin switch visible.
        TypedArray a = getContext().obtainStyledAttributes(styleIds);
        int index;
        index = SkinThemeManager.indexOfTheme(attrMap.get("background"), styleIds);
        if (index != -1) {
            // A non-resource value gives id 0, which clears the background.
            setBackgroundResource(a.getResourceId(index, 0));
        }

        a.recycle();
    }
}
