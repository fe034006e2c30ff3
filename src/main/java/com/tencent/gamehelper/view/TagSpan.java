/*
 * Replaces a text range with the same text drawn inside a rounded outline, at the span's own text
 * size. getSize sets that size on the paint and reserves the text width plus 8 paddings. draw
 * outlines a box of the text width plus 6 paddings and writes the text inset by 3 paddings. The
 * text therefore sits centered in the box, with 2 paddings of space after it.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.tencent.gamehelper.codol.R;

public class TagSpan extends ReplacementSpan {

    private static int defaultRadius = 10;

    private int borderColor = 0;// tag边框颜色
    private int textColor = 0;// tag文字颜色

    private int textSize = 0;
    /**
     * Used in pixels both for the tag's side spacing and, in draw, for how far the outline reaches
     * above and below the text.
     */
    private int horizontalPadding = 3;

    /**
     * 圆角半径
     */
    private int cornerRadius;

    public TagSpan(Context context, int borderColor,int textColor) {
        this.borderColor = borderColor;
        this.textColor = textColor;
        this.textSize = context.getResources().getDimensionPixelSize(R.dimen.textsize_16px);
        this.cornerRadius = defaultRadius;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // 获取Tag的内容宽度
        float textWidth = measureTextWidth(paint, text, start, end);

        // Vertical inset that centers the outline in the line, making it 3 pixels taller than the
        // text on each side. Example: top 0, bottom 50 and text height 30 give 10 - 3 = 7, so the
        // outline spans 7 to 43.
        float hPadding = (bottom - top - (paint.descent() - paint.ascent())) / 2 - horizontalPadding;
        RectF rect = new RectF(
                x, top + hPadding,
                x + textWidth,
                bottom - hPadding);

        // 画边框
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setColor(borderColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // 文字区域
        RectF valueRect = new RectF(rect);
        // Width and height are written into right and bottom first, then left and top are shifted
        // to center the text box. In the example above, top becomes 7 + (36 - 30) / 2 = 10.
        valueRect.right = textWidth;
        valueRect.bottom = paint.descent() - paint.ascent();
        valueRect.left += (rect.width() - valueRect.right) / 2;
        valueRect.top += (rect.height() - valueRect.bottom) / 2;

        // 画文字
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        // The baseline is the text box's top minus ascent, so the glyphs fill the centered box. x
        // + 9 leaves 9 pixels on each side inside the outline.
        canvas.drawText(text, start, end, x + horizontalPadding * 3, valueRect.top - paint.ascent(), paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // 设置span的文字大小
        paint.setTextSize(textSize);
        // 返回span的实际宽度
        return Math.round(paint.measureText(text, start, end)) + horizontalPadding * 8;
    }

    private float measureTextWidth(Paint paint, CharSequence text, int startIndex, int endIndex) {
        // 返回tag边框的宽度
        return paint.measureText(text, startIndex, endIndex) + horizontalPadding * 6;
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
    public void setTextSize(int size) {
        this.textSize = size;
    }

}
