/*
 * An image button that keeps the attribute ids SkinThemeManager returns at inflation and, on
 * applySkin, resolves its background and image source again from the context's current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class SkinImageButton extends AppCompatImageButton implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Code-built instances skip parsing, so styleIds stays null and applySkin does nothing.
     */
    public SkinImageButton(Context context) {
        super(context);
    }

    public SkinImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinImageButton(Context context, AttributeSet attrs) {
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
        // A -1 from indexOfTheme leaves that property untouched; background and source are checked
        // independently.
        if (index != -1) {
            setBackgroundResource(a.getResourceId(index, 0));
        }

        index = SkinThemeManager.indexOfTheme(attrMap.get("src"), styleIds);
        if (index != -1) {
            // getResourceId falls back to 0 when the value is not a resource.
            setImageResource(a.getResourceId(index, 0));
        }

        a.recycle();
    }
}
