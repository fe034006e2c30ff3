package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class TabPageIndicator extends android.widget.HorizontalScrollView implements PageIndicator {
    public TabPageIndicator(Context context) { super(context); }
    public TabPageIndicator(Context context, AttributeSet attrs) { super(context, attrs); }
    public TabPageIndicator(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
