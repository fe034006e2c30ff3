package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewfinderView extends android.view.View {
    public ViewfinderView(Context context) { super(context); }
    public ViewfinderView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ViewfinderView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
