package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

public class TextViewTruncateGroup extends android.widget.LinearLayout {
    public TextViewTruncateGroup(Context context) { super(context); }
    public TextViewTruncateGroup(Context context, AttributeSet attrs) { super(context, attrs); }
    public TextViewTruncateGroup(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
