/*
 * A button that captures its skinnable attributes at inflation and restyles itself on applySkin.
 * parseAttributes hands the AttributeSet to the shared SkinThemeManager, which fills attrMap and
 * returns styleIds; applySkin resolves those ids against the context's current theme and updates
 * background, text color, text and compound drawables.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class SkinButton extends AppCompatButton implements Skinnable {
    /**
     * Set from parseSkinAttrs; while null, applySkin changes nothing.
     */
    private int[] styleIds;
    /**
     * Keyed by XML attribute name; each value is passed to indexOfTheme to find its slot in
     * styleIds.
     */
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * No AttributeSet is parsed here, so styleIds stays null and this button ignores skin changes.
     */
    public SkinButton(Context context) {
        super(context);
    }

    public SkinButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinButton(Context context, @Nullable AttributeSet attrs) {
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

        // Resolving through the context's theme is what picks up the current skin's values.
        TypedArray a = getContext().obtainStyledAttributes(styleIds);
        int index;
        index = SkinThemeManager.indexOfTheme(attrMap.get("background"), styleIds);
        if (index != -1) {
            setBackgroundResource(a.getResourceId(index, 0));
        }

        index = SkinThemeManager.indexOfTheme(attrMap.get("textColor"), styleIds);
        if (index != -1) {
            setTextColor(a.getColor(index, 0));
        }

        index = SkinThemeManager.indexOfTheme(attrMap.get("text"), styleIds);
        if (index != -1) {
            setText(a.getString(index));
        }

        String textDrawableLeft = attrMap.get("drawableLeft");
        String textDrawableRight = attrMap.get("drawableRight");
        String textDrawableTop = attrMap.get("drawableTop");
        String textDrawableBottom = attrMap.get("drawableBottom");

        int indexLeft = SkinThemeManager.indexOfTheme(textDrawableLeft, styleIds);
        int indexRight = SkinThemeManager.indexOfTheme(textDrawableRight, styleIds);
        int indexTop = SkinThemeManager.indexOfTheme(textDrawableTop, styleIds);
        int indexBottom = SkinThemeManager.indexOfTheme(textDrawableBottom, styleIds);

        // One call sets all four sides in left, top, right, bottom order, so unskinned sides get
        // null; with only drawableTop skinned the call is (null, top, null, null).
        if (indexLeft != -1 || indexRight != -1 || indexTop != -1 || indexBottom != -1) {
            setCompoundDrawablesWithIntrinsicBounds(indexLeft == -1 ? null : a.getDrawable(indexLeft),
                    indexTop == -1 ? null : a.getDrawable(indexTop),
                    indexRight == -1 ? null : a.getDrawable(indexRight),
                    indexBottom == -1 ? null : a.getDrawable(indexBottom));
        }

        // Recycling must follow the last read from the TypedArray.
        a.recycle();
    }
}
