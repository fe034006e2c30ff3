/*
 * A text view that captures its skinnable attributes when inflated and restyles itself on each
 * applySkin call. SkinThemeManager parses the AttributeSet into attrMap and returns styleIds;
 * applySkin resolves them against the context's current theme and updates background, text color,
 * text and compound drawables, each only when indexOfTheme found it.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class SkinTextView extends AppCompatTextView implements Skinnable{
    /**
     * Set from parseSkinAttrs; null makes applySkin a no-op.
     */
    private int[] styleIds;
    /**
     * Keys are XML attribute names such as "textColor"; values are handed to indexOfTheme to find
     * their slot in styleIds.
     */
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * No attributes are parsed, so this instance never reacts to skin changes.
     */
    public SkinTextView(Context context) {
        super(context);
    }

    public SkinTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(attrs);
    }

    public SkinTextView(Context context, @Nullable AttributeSet attrs) {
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

        // Values come from the theme active now, which is how a switched skin takes effect.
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

        // All four sides go in one call with parameter order left, top, right, bottom; with only
        // drawableLeft and drawableBottom skinned it becomes (left, null, null, bottom).
        if (indexLeft != -1 || indexRight != -1 || indexTop != -1 || indexBottom != -1) {
            setCompoundDrawablesWithIntrinsicBounds(indexLeft == -1 ? null : a.getDrawable(indexLeft),
                    indexTop == -1 ? null : a.getDrawable(indexTop),
                    indexRight == -1 ? null : a.getDrawable(indexRight),
                    indexBottom == -1 ? null : a.getDrawable(indexBottom));
        }

        // Recycled after the last read.
        a.recycle();
    }
}
