package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleImageView extends android.widget.ImageView {
    public ScaleImageView(Context context) { super(context); }
    public ScaleImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
