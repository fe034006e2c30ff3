/*
 * A radio button whose button drawable and text color follow the skin. Inflation attributes go
 * through SkinThemeManager into attrMap and styleIds, and applySkin re-reads both properties from
 * the context's current theme.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public class SkinRadioButton extends AppCompatRadioButton implements Skinnable {
    private int[] styleIds;
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * No attributes are parsed here, so styleIds stays null and skinning is skipped.
     */
    public SkinRadioButton(Context context) {
        super(context);
    }

    public SkinRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public SkinRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
        int index = SkinThemeManager.indexOfTheme(attrMap.get("button"), styleIds);
        if (-1 != index) {
            setButtonDrawable(a.getResourceId(index, 0));
        }

        index = SkinThemeManager.indexOfTheme(attrMap.get("textColor"), styleIds);
        if (-1 != index) {
            // A color state list keeps per-state colors such as checked versus unchecked; a plain
            // color is used when no list is returned or the read throws.
            try {
                ColorStateList colorStateList = a.getColorStateList(index);
                if (colorStateList != null) {
                    setTextColor(colorStateList);
                } else {
                    setTextColor(a.getColor(index, 0));
                }
            }catch (Exception e) {
                // Any exception from the state-list read falls back to a single color, with 0 as
                // its default.
                setTextColor(a.getColor(index, 0));
            }
        }

        // Recycled only after every read.
        a.recycle();
    }
}
