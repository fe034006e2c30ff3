/*
 * A seek bar whose progress drawable and thumb follow the skin; inflation attributes go through
 * SkinThemeManager, and applySkin reloads both drawables from the context's current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class SkinSeekBar extends AppCompatSeekBar implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Nothing is parsed on this path, so styleIds stays null and applySkin returns immediately.
     */
    public SkinSeekBar(Context context) {
        super(context);
    }

    public SkinSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public SkinSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Each drawable is read as an object from the TypedArray and checked on its own, so either
        // may be skinned without the other.
        int progressDrawableIdx = SkinThemeManager.indexOfTheme(attrMap.get("progressDrawable"),styleIds);
        if (-1 != progressDrawableIdx) {
            setProgressDrawable(a.getDrawable(progressDrawableIdx));
        }

        int thumbIdx = SkinThemeManager.indexOfTheme(attrMap.get("thumb"), styleIds);
        if (-1 != thumbIdx) {
            setThumb(a.getDrawable(thumbIdx));
        }

        // Recycled after both reads.
        a.recycle();
    }
}
