/*
 * A frame layout whose skinned property is its background: attributes pass through
 * SkinThemeManager at inflation, yielding attrMap and styleIds, and applySkin re-resolves the
 * background against the current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

public class SkinFrameLayout extends FrameLayout implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Built from code, this layout parses nothing and applySkin returns early.
     */
    public SkinFrameLayout(Context context) {
        super(context);
    }

    public SkinFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinFrameLayout(Context context, AttributeSet attrs) {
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
            // getResourceId falls back to 0, and a resource id of 0 clears the background.
            setBackgroundResource(a.getResourceId(index, 0));
        }

        // Recycle only after the last read.
        a.recycle();
    }
}
