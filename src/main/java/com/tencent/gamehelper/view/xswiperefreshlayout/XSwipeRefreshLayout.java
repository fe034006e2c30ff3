package com.tencent.gamehelper.view.xswiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

public class XSwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {
    public XSwipeRefreshLayout(Context context) { super(context); }
    public XSwipeRefreshLayout(Context context, AttributeSet attrs) { super(context, attrs); }
    public XSwipeRefreshLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
