package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class HallView extends android.widget.FrameLayout {
    public HallView(Context context) { super(context); }
    public HallView(Context context, AttributeSet attrs) { super(context, attrs); }
    public HallView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
