/*
 * Groups a badge span with a clickable popup span and, optionally, a foreground color span, in
 * package-visible fields.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.text.style.ForegroundColorSpan;

public class SpanBinding {

    BadgeSpan span;
    ClickablePopup style;
    ForegroundColorSpan colorSpan;

    public void bind(BadgeSpan span, ClickablePopup style) {
        this.span = span;
        this.style = style;
    }

    public void setColorSpan(ForegroundColorSpan colorSpan) {
        this.colorSpan = colorSpan;
    }
}
