package com.tencent.gamehelper.view.pagerindicator;

import android.content.Context;
import android.util.AttributeSet;

public class MomentTabPageIndicator extends android.widget.HorizontalScrollView implements PageIndicator {
    public MomentTabPageIndicator(Context context) { super(context); }
    public MomentTabPageIndicator(Context context, AttributeSet attrs) { super(context, attrs); }
    public MomentTabPageIndicator(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
