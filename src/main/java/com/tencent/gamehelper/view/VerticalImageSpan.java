/*
 * Image span that, for alignment value 2, centers its bitmap against the line. getSize rewrites
 * the font metrics so the line height equals the image height, and draw places the image midway
 * between the line's top and bottom. Any other alignment is handled entirely by ImageSpan.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class VerticalImageSpan extends ImageSpan {

    public VerticalImageSpan(Context context, Bitmap b, int verticalAlignment) {
        super(context, b, verticalAlignment);
    }

    @Override
    public int getSize( Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // 2: vertically centered
        if (mVerticalAlignment == 2) {
            Drawable d = getDrawable();
            if (d != null) {
                Rect r = d.getBounds();
                if (fm != null) {
                    Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
                    int fontHeight = fontMetricsInt.bottom - fontMetricsInt.top;
                    int imageHeight = r.bottom - r.top;
                    // The image reaches fontHeight/4 further above the baseline than half its
                    // height, and that much less below it. Example: image 40 and font height 32
                    // give ascent and top -28, descent and bottom 12.
                    int centerY = (int) (imageHeight * 1.0 / 2 - fontHeight * 1.0 / 4);
                    int centerY2 = (int) (imageHeight * 1.0 / 2 + fontHeight * 1.0 / 4);
                    fm.ascent = -centerY2;
                    fm.top = -centerY2;
                    fm.bottom = centerY;
                    fm.descent = centerY;
                }
                return r.right;
            }
        } else {
            return super.getSize(paint, text, start, end, fm);
        }
        // Reached only for alignment 2 when there is no drawable; the span then takes no width.
        return 0;
    }

    @Override
    public void draw( Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        if (mVerticalAlignment == 2) {
            Drawable d = getDrawable();
            if (d != null) {
                canvas.save();
                //算好居中后的向上偏移量，加到top上，从上而下开始绘制
                int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
                // Example: top 10, bottom 60 and image bounds bottom 40 give 5 + 10 = 15.
                canvas.translate(x, transY);
                d.draw(canvas);
                canvas.restore();
            }
        } else {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
