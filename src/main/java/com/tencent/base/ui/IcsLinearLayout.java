package com.tencent.base.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The row that holds the tabs of a page indicator; the given style attribute supplies its
 * divider, dividers shown and padding.
 */
public class IcsLinearLayout extends LinearLayout {

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context, null, themeAttr);
    }
}
