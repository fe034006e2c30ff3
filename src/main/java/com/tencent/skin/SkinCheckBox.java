/*
 * A check box that keeps its skinnable attributes from inflation and, on applySkin, re-reads its
 * button drawable and text color from the current theme via the ids SkinThemeManager returned.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class SkinCheckBox extends AppCompatCheckBox implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Nothing is parsed without attributes, so styleIds stays null and applySkin returns at once.
     */
    public SkinCheckBox(Context context) {
        super(context);
    }

    public SkinCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public SkinCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public void parseAttributes(AttributeSet attrs) {
        styleIds = SkinThemeManager.getInstance().parseSkinAttrs(attrs, attrMap, getContext(), this);
    }

    @Override
    public void applySkin() {
        if (styleIds == null) {
            return;
        }

        TypedArray a = getContext().obtainStyledAttributes(styleIds);
        int indexBg = SkinThemeManager.indexOfTheme(attrMap.get("button"), styleIds);
        // -1 means the attribute was not skinned; a non-resource value falls back to id 0.
        if (-1 != indexBg) {
            setButtonDrawable(a.getResourceId(indexBg, 0));
        }

        int indexTextColor = SkinThemeManager.indexOfTheme(attrMap.get("textColor"),styleIds);
        if (-1 != indexTextColor) {
            setTextColor(a.getColor(indexTextColor, 0));
        }

        // Released after the last read, as TypedArray requires.
        a.recycle();
    }
}
