/*
 * Image span built from a resource id and left and right margins passed straight to
 * MarginImageSpan, so it can sit among touchable spans; every touch callback here is a no-op.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.tencent.gamehelper.view.MarginImageSpan;

public class ClickablePopup extends MarginImageSpan implements SpanTouchCallback {

    public ClickablePopup(Context context, int resId, int marginleft, int marginright) {
        super(context, resId, marginleft, marginright);
    }

    @Override
    public void setPressed(boolean pressed) {
    }

    @Override
    public void onLongPress(View widget, Rect bound) {
    }

    @Override
    public void onRelease(View widget, Rect bound) {
    }

}
