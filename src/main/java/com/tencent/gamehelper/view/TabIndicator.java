package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class TabIndicator<T> extends android.widget.LinearLayout {
    public TabIndicator(Context context) { super(context); }
    public TabIndicator(Context context, AttributeSet attrs) { super(context, attrs); }
    public TabIndicator(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
