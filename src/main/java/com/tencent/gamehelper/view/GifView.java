package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class GifView extends android.view.View {
    public GifView(Context context) { super(context); }
    public GifView(Context context, AttributeSet attrs) { super(context, attrs); }
    public GifView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
