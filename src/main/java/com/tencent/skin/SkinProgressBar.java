/*
 * A progress bar whose indeterminate drawable follows the skin: attributes go to SkinThemeManager
 * on inflation, and applySkin loads the drawable again from the context's current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.HashMap;
import java.util.Map;

public class SkinProgressBar extends ProgressBar implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * This constructor skips parsing, so styleIds remains null and applySkin ignores skin changes.
     */
    public SkinProgressBar(Context context) {
        super(context);
    }

    public SkinProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public SkinProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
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
        int indexDrawable = SkinThemeManager.indexOfTheme(attrMap.get("indeterminateDrawable"), styleIds);
        if (-1 != indexDrawable) {
            // The drawable object itself is read from the TypedArray, not a resource id as the
            // background setters in the other skinned views use.
            setIndeterminateDrawable(a.getDrawable(indexDrawable));
        }

        // Must follow the drawable read.
        a.recycle();
    }
}
