/*
 * Replaces a run of text with a rounded, outlined badge that holds an optional bitmap scaled to
 * the text height, followed by the text. getSize and draw both set the paint's text size and a
 * normal typeface before measuring, so the width reserved in the line matches the width drawn.
 * measureWidth also caches the scaled icon sizes in two fields that draw reads afterwards. Touch
 * callbacks do nothing here, and subclasses override them.
 */
package com.tencent.gamehelper.ui.moment.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;
import android.view.View;

public class BadgeSpan extends ReplacementSpan implements SpanTouchCallback {

    /**
     * Holds the icon's scaled width, not a text width. measureWidth sets it, and it stays 0 while
     * the style has no icon.
     */
    private float textWidth = 0;
    /**
     * Holds the icon's drawn height, which is the text height minus twice iconOffsetY.
     */
    private float iconWidth = 0;
    public BadgeStyle style = new BadgeStyle();

    public BadgeSpan(BadgeStyle style) {
        this.style = style;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        paint.setTextSize(style.textSize);
        float height = paint.descent() - paint.ascent();
        Typeface typeface = paint.getTypeface();

        paint.setTypeface(Typeface.create(typeface, Typeface.NORMAL));

        float math = measureWidth(paint, text, start, end);
        // Centers the text height in the line and grows the box by verticalOffset above and below.
        // For example, top 0, bottom 40, text height 24 and offset 0 give a diff of 8, so the box
        // runs from 8 to 32.
        float diff = (bottom - top - height) / 2 - style.verticalOffset;

        RectF outer = new RectF(x + style.marginLeft, top + diff, x + style.marginLeft + math, bottom - diff);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.fillColor);
        canvas.drawRoundRect(outer, style.cornerRadius, style.cornerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(style.strokeColor);
        canvas.drawRoundRect(outer, style.cornerRadius, style.cornerRadius, paint);

        RectF inner = new RectF(outer);

        // Reuses right and bottom to hold the badge width and the text height. Outer is exactly
        // that wide, so the left shift is zero. Only the vertical centering moves inner.top, which
        // lands where the text would sit with no verticalOffset.
        inner.right = math;
        inner.bottom = paint.descent() - paint.ascent();
        inner.left += (outer.width() - inner.right) / 2.0f;
        inner.top += (outer.height() - inner.bottom) / 2.0f;
        float textX = x + style.marginLeft + style.paddingHorizontal;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(style.textColor);
        // The text starts after the left padding, the icon and the icon spacing. The baseline is
        // inner.top minus the ascent, which is negative.
        canvas.drawText(text, start, end, textX + textWidth + style.iconSpacing, inner.top - paint.ascent(), paint);

        if (style.icon != null) {
            paint.setFilterBitmap(true);
            paint.setDither(true);
            // iconOffsetY trims the icon height at both ends, so adding it once here centers the
            // icon within the text height.
            float iconTop = inner.top + style.iconOffsetY;
            RectF dest = new RectF(textX, iconTop, textX + textWidth, iconTop + iconWidth);
            canvas.drawBitmap(style.icon, null, dest, paint);
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        paint.setTextSize(style.textSize);
        paint.setTypeface(Typeface.create(paint.getTypeface(), Typeface.NORMAL));
        // Worked example: text of 30 px with padding 4 and no icon measures 38, and margins of 4
        // and 4 reserve 46 px. fm is left untouched, so the line height does not change.
        return Math.round(measureWidth(paint, text, start, end)) + style.marginLeft + style.marginRight;
    }

    /**
     * Returns the box width without margins: the text plus padding on both sides, the icon width
     * and the spacing. With an icon, it first refreshes the cached icon sizes from the current
     * paint, so the text size must already be set.
     */
    private float measureWidth(Paint paint, CharSequence text, int start, int end) {
        if (style.icon != null) {
            iconWidth = paint.descent() - paint.ascent() - style.iconOffsetY * 2;
            textWidth = scaleIconWidth(style.icon, iconWidth);
        }
        return paint.measureText(text, start, end) + style.paddingHorizontal * 2 + textWidth + style.iconSpacing;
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

    /**
     * Keeps the bitmap's aspect ratio: a 30x20 icon at height 16 comes out 24 wide. A null icon or
     * a zero height gives 0.
     */
    private float scaleIconWidth(Bitmap icon, float height) {
        if (icon == null || height == 0) {
            return 0;
        }
        float ratio = (float) icon.getWidth() / icon.getHeight();
        return ratio * height;
    }

    /**
     * Builder-style settings read by draw and measureWidth. The sizes are pixels, handed straight
     * to Paint and Canvas.
     */
    public static class BadgeStyle {

        /**
         * 用来标记竖直方向和文字的偏移值
         */
        private int verticalOffset = 0;

        private int paddingHorizontal = 4;

        private int marginLeft = 4;

        private int marginRight = 4;

        private int textSize = 20;

        private int textColor = Color.parseColor("#000000");

        private int strokeColor = Color.parseColor("#000000");

        private int cornerRadius = 10;

        private int fillColor = Color.parseColor("#ffffff");

        private Bitmap icon = null;

        private int iconOffsetY = 0;

        private int iconSpacing = 0;

        public BadgeStyle setMarginLeft(int marginLeft) {
            this.marginLeft = marginLeft;
            return this;
        }

        public BadgeStyle setMarginRight(int marginRight) {
            this.marginRight = marginRight;
            return this;
        }

        public BadgeStyle setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public BadgeStyle setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public BadgeStyle setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public BadgeStyle setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public BadgeStyle setFillColor(int fillColor) {
            this.fillColor = fillColor;
            return this;
        }

        public BadgeStyle setIcon(Bitmap icon) {
            this.icon = icon;
            return this;
        }

        public BadgeStyle setIconOffsetY(int iconOffsetY) {
            this.iconOffsetY = iconOffsetY;
            return this;
        }

        public BadgeStyle setIconSpacing(int iconSpacing) {
            this.iconSpacing = iconSpacing;
            return this;
        }
    }
}
