/*
 * Touch hooks DelayedLinkMovementMethod calls on spans: pressed state, release, and a one-second
 * long press.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.graphics.Rect;
import android.view.View;

public interface SpanTouchCallback {

    public void setPressed(boolean pressed);

    public void onRelease(View widget, Rect r);

    public void onLongPress(View widget, Rect r);
}
