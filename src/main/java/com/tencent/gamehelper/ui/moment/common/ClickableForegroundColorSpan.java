/*
 * Gives text a plain foreground color while still taking part in the span touch contract;
 * setPressed, onLongPress and onRelease all do nothing, so a touch never changes how it looks.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.text.style.ForegroundColorSpan;
import android.view.View;

public class ClickableForegroundColorSpan extends ForegroundColorSpan implements SpanTouchCallback {

    public ClickableForegroundColorSpan(@ColorInt int color) {
        super(color);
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
