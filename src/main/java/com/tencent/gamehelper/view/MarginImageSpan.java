/*
 * Inline image span that adds fixed horizontal space before and after its drawable and positions
 * the drawable against the surrounding text. getSize and draw both go through getCachedDrawable.
 * That method keeps the drawable behind a weak reference and asks ImageSpan for it again once it
 * has been collected.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class MarginImageSpan extends ImageSpan {

    private int marginStart;
    private int marginEnd;
    private WeakReference<Drawable> cachedDrawable;
    public MarginImageSpan(Context context, int resourceId, int marginStart, int marginEnd) {
        super(context, resourceId);
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        int size = 0;
        Drawable drawable = getCachedDrawable();
        if(drawable != null){
            Rect rect = drawable.getBounds();
            // The span's line metrics are copied from the text paint, so the image does not change
            // the line's height.
            if(fm != null){

                Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
                fm.ascent = paintMetrics.ascent;
                fm.descent = paintMetrics.descent;
                fm.top = paintMetrics.top;
                fm.bottom = paintMetrics.bottom;
            }

            // Width is the drawable's right bound plus both margins; for example, bounds right 40
            // with margins 4 and 6 gives 50. With no drawable the span takes no width.
            size = rect.right + marginStart + marginEnd;
        }
        return  size;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {

        Drawable drawable = getCachedDrawable();
        if(drawable != null){

            canvas.save();

            int drawableContentHeight = drawable.getIntrinsicHeight();
            int textHeight =  paint.getFontMetricsInt().descent - paint.getFontMetricsInt().ascent;
            int drawableOddSpaceHeight = bottom - drawable.getBounds().bottom;
            // The y shift is not relative to top. It is half the difference between the image and
            // text heights, plus the gap between the line bottom and the drawable's bounds bottom.
            // Example: intrinsic height 40, bounds bottom 40, ascent -30 and descent 8 (text
            // height 38), with bottom 60, gives 1 + 20 = 21.
            int transeY = (drawableContentHeight - textHeight)/2 + drawableOddSpaceHeight ;
            canvas.translate(marginStart+ x, transeY);
            drawable.draw(canvas);
            canvas.restore();

        }

    }

    private Drawable getCachedDrawable(){

        Drawable drawable = null;
        WeakReference<Drawable> wr = cachedDrawable;
        if(wr != null){
            drawable = wr.get();
        }

        // A null from getDrawable is also wrapped, so the next call tries again.
        if(drawable == null){
            drawable = getDrawable();
            wr = new WeakReference<>(drawable);
            cachedDrawable = wr;
        }
        return  drawable;
    }
}
