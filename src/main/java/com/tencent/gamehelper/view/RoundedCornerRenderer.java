/*
 * Draws each frame of an animated GIF drawable into its bounds with rounded corners chosen by a
 * four-bit mask, acting as a Transform for the android-gif-drawable library. onBoundsChange and a
 * radius change drop the cached shader. onDraw rebuilds the shader from the frame bitmap only when
 * it is missing, then paints a rounded rectangle and draws squares over the corners left out of
 * the mask.
 */
package com.tencent.gamehelper.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.FloatRange;

import pl.droidsonroids.gif.transforms.Transform;

public class RoundedCornerRenderer implements Transform {
    private final RectF bounds = new RectF();
    private float radius;
    private Shader shader;
    /**
     * Bit 1 is top-left, 2 top-right, 4 bottom-left and 8 bottom-right; set bits keep that corner
     * rounded, as in CornerRoundedBitmapDisplayer.
     */
    protected int cornerMask;

    public RoundedCornerRenderer(@FloatRange(from = 0.0) float radius, int cornerMask) {
        this.setRadius(radius);
        this.cornerMask = cornerMask;
    }

    private void setRadius(@FloatRange(from = 0.0) float radius) {
        // Negative radii are clamped to 0, which makes onDraw skip rounding and draw the bitmap
        // stretched to the bounds.
        radius = Math.max(0.0F, radius);
        if (radius != this.radius) {
            this.radius = radius;
            this.shader = null;
        }

    }

    @Override
    public void onBoundsChange(Rect bounds) {
        this.bounds.set(bounds);
        this.shader = null;
    }

    @Override
    public void onDraw(Canvas canvas, Paint paint, Bitmap bitmap) {
        if (this.radius == 0.0F) {
            canvas.drawBitmap(bitmap, (Rect)null, this.bounds, paint);
        } else {
            if (this.shader == null) {
                this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix matrix = new Matrix();
                // Translating and then pre-scaling maps bitmap pixel (px,py) to (left + px*sx, top
                // + py*sy). Example: a 100x50 bitmap in bounds 10,20,210,120 scales by 2 and 2, so
                // pixel 100,50 lands on 210,120.
                matrix.setTranslate(this.bounds.left, this.bounds.top);
                matrix.preScale(this.bounds.width() / (float)bitmap.getWidth(), this.bounds.height() / (float)bitmap.getHeight());
                this.shader.setLocalMatrix(matrix);
            }

            // The shader is set on the paint passed in and remains on it after onDraw returns.
            paint.setShader(this.shader);
            canvas.drawRoundRect(this.bounds, this.radius, this.radius, paint);
            // Corners whose bits are clear get a radius-sized square over the rounded edge; mask 3
            // gives round 12, squaring the two bottom corners.
            int round = this.cornerMask ^ 15;
            if ((round & 1) != 0) {
                canvas.drawRect(bounds.left, bounds.top, bounds.left + radius, bounds.top + radius, paint);
            }

            if ((round & 2) != 0) {
                canvas.drawRect(bounds.right - radius, bounds.top, bounds.right, bounds.top + radius, paint);
            }

            if ((round & 4) != 0) {
                canvas.drawRect(bounds.left, bounds.bottom - radius, bounds.left + radius, bounds.bottom, paint);
            }

            if ((round & 8) != 0) {
                canvas.drawRect(bounds.right - radius, bounds.bottom - radius, bounds.right, bounds.bottom, paint);
            }
        }

    }
}
