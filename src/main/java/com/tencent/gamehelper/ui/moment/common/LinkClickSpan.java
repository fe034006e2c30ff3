/*
 * Clickable span with empty touch callbacks, so DelayedLinkMovementMethod can treat it as a touch
 * target. Its onClick runs through LinkMovementMethod on release.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.graphics.Rect;
import android.text.style.ClickableSpan;
import android.view.View;

public class LinkClickSpan extends ClickableSpan implements SpanTouchCallback {

    @Override
    public void onClick(View widget) {

    }

    @Override
    public void setPressed(boolean pressed) {

    }

    @Override
    public void onRelease(View widget, Rect r) {

    }

    @Override
    public void onLongPress(View widget, Rect r) {

    }
}
