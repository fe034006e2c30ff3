package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class FanRankIndicator extends android.widget.LinearLayout {
    public FanRankIndicator(Context context) { super(context); }
    public FanRankIndicator(Context context, AttributeSet attrs) { super(context, attrs); }
    public FanRankIndicator(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
