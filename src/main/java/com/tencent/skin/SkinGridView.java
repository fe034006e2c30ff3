/*
 * A grid view that records its skinnable attributes through SkinThemeManager at inflation and,
 * when applySkin runs, reloads only its background from the theme the context currently has.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.HashMap;
import java.util.Map;

public class SkinGridView extends GridView implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * With no attributes parsed, styleIds stays null and skin changes are ignored.
     */
    public SkinGridView(Context context) {
        super(context);
    }

    public SkinGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinGridView(Context context, AttributeSet attrs) {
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

        // The theme lookup happens now, not at inflation, so each call reflects the active skin.
        TypedArray a = getContext().obtainStyledAttributes(styleIds);
        int index;
        index = SkinThemeManager.indexOfTheme(attrMap.get("background"), styleIds);
        if (index != -1) {
            // A non-resource value yields 0, which clears the background.
            setBackgroundResource(a.getResourceId(index, 0));
        }

        a.recycle();
    }
}
