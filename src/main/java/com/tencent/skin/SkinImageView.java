/*
 * An image view whose background and image source follow the skin: parseAttributes stores what
 * SkinThemeManager extracts from the inflation attributes, and applySkin reads both properties
 * from the context's current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class SkinImageView extends AppCompatImageView implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Without attributes nothing is stored, so applySkin exits on the null check.
     */
    public SkinImageView(Context context) {
        super(context);
    }

    public SkinImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void parseAttributes(AttributeSet attrs) {
        styleIds = SkinThemeManager.getInstance().parseSkinAttrs(attrs, attrMap, getContext(), this);
    }

    @Override
    public void applySkin() {
        if (styleIds == null) {
            return;
        }

        // Resolving here rather than at inflation is what lets a later theme change show.
        TypedArray a = getContext().obtainStyledAttributes(styleIds);
        int backgroundIndex = SkinThemeManager.indexOfTheme(attrMap.get("background"), styleIds);
        if (-1 != backgroundIndex) {
            setBackgroundResource(a.getResourceId(backgroundIndex, 0));
        }
        // Checked on its own, so a skinned source works with or without a skinned background.
        int srcIndex = SkinThemeManager.indexOfTheme(attrMap.get("src"), styleIds);
        if (-1 != srcIndex) {
            setImageResource(a.getResourceId(srcIndex, 0));
        }
        // Recycling comes after both reads.
        a.recycle();
    }
}
