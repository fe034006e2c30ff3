package com.tencent.gamehelper.ui.chat.emoji;

import android.graphics.drawable.GradientDrawable;

/**
 * A message bubble's background in a color the server gives: a rounded rectangle.
 */
public class BackgroundDrawable extends GradientDrawable {
    private static final float RADIUS_PX = 12f;

    public BackgroundDrawable(int color) {
        setShape(RECTANGLE);
        setCornerRadius(RADIUS_PX);
        setColor(color);
    }
}
