package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class RefreshableView extends android.widget.LinearLayout {
    public RefreshableView(Context context) { super(context); }
    public RefreshableView(Context context, AttributeSet attrs) { super(context, attrs); }
    public RefreshableView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
