package com.tencent.gamehelper.view.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;

public class SlidingUpPanelLayout extends android.view.ViewGroup {
    public SlidingUpPanelLayout(Context context) { super(context); }
    public SlidingUpPanelLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
