/*
 * A MarqueeTextView subclass that records its skinnable attributes at inflation and reapplies them
 * on applySkin. SkinThemeManager fills attrMap and returns styleIds from the AttributeSet;
 * applySkin resolves them against the context's current theme and sets background, text color,
 * text and the four compound drawables, each only when its attribute was skinned.
 */
package com.tencent.skin;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tencent.gamehelper.view.MarqueeTextView;

import java.util.HashMap;
import java.util.Map;

public class SkinMarqueTextView extends MarqueeTextView implements Skinnable{
    /**
     * Null when nothing was parsed, which turns applySkin into a no-op.
     */
    private int[] styleIds;
    /**
     * Keys are XML attribute names; values go to indexOfTheme to locate entries in styleIds.
     */
    private Map<String, String> attrMap = new HashMap<String, String>();

    /**
     * Attributes are never parsed on this path, so skinning does not apply.
     */
    public SkinMarqueTextView(Context context) {
        super(context);
    }

    public SkinMarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public SkinMarqueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Drawable sides are gathered first so they can be set in a single call.
        String textDrawableLeft = attrMap.get("drawableLeft");
        String textDrawableRight = attrMap.get("drawableRight");
        String textDrawableTop = attrMap.get("drawableTop");
        String textDrawableBottom = attrMap.get("drawableBottom");

        int indexLeft = SkinThemeManager.indexOfTheme(textDrawableLeft, styleIds);
        int indexRight = SkinThemeManager.indexOfTheme(textDrawableRight, styleIds);
        int indexTop = SkinThemeManager.indexOfTheme(textDrawableTop, styleIds);
        int indexBottom = SkinThemeManager.indexOfTheme(textDrawableBottom, styleIds);

        // Sides without a skinned entry are passed null, clearing them; with only drawableRight
        // skinned the call is (null, null, right, null), matching the left, top, right, bottom
        // parameter order.
        if (indexLeft != -1 || indexRight != -1 || indexTop != -1 || indexBottom != -1) {
            setCompoundDrawablesWithIntrinsicBounds(indexLeft == -1 ? null : a.getDrawable(indexLeft),
                    indexTop == -1 ? null : a.getDrawable(indexTop),
                    indexRight == -1 ? null : a.getDrawable(indexRight),
                    indexBottom == -1 ? null : a.getDrawable(indexBottom));
        }

        // Recycled last, after every read.
        a.recycle();
    }
}
