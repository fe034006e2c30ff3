/*
 * Displays a loaded image as a drawable whose corners are rounded only where a four-bit mask asks,
 * acting as an image loader's displayer. display wraps the bitmap in RoundedDrawable with the
 * configured radius and mask. RoundedDrawable paints through a bitmap shader stretched to its
 * bounds, draws a rounded rectangle, and then paints square patches over each corner that should
 * stay sharp.
 */
package com.tencent.gamehelper.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class CornerRoundedBitmapDisplayer implements BitmapDisplayer {
    protected int cornerRadius;
    /**
     * Bit 1 is top-left, 2 top-right, 4 bottom-left and 8 bottom-right; a set bit keeps that
     * corner rounded.
     */
    protected int cornerMask;

    public CornerRoundedBitmapDisplayer(int cornerRadius, int cornerFlag) {
        this.cornerRadius = cornerRadius;
        cornerMask = cornerFlag;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Only ImageViewAware targets are accepted; any other ImageAware throws
        // IllegalArgumentException instead of showing the image.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        } else {
            imageAware.setImageDrawable(new RoundedDrawable(bitmap, cornerRadius, cornerMask));
        }
    }

    public static class RoundedDrawable extends Drawable {
        protected final float cornerRadius;
        protected final RectF drawRect = new RectF();
        private int cornerMask;
        protected final RectF bitmapRect;
        protected final BitmapShader shader;
        protected final Paint paint;

        public RoundedDrawable(Bitmap bitmap, int cornerRadius, int cornerMask) {
            this.cornerRadius = (float)cornerRadius;
            this.cornerMask = cornerMask;
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.bitmapRect = new RectF(0.0F, 0.0F, (float)bitmap.getWidth(), (float)bitmap.getHeight());
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
            this.paint.setShader(this.shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            // drawRect starts at 0,0 with the bounds' size, so drawing is relative to the canvas
            // origin, not to bounds.left/top.
            this.drawRect.set(0.0F, 0.0F, (float)bounds.width(), (float)bounds.height());
            Matrix shaderMatrix = new Matrix();
            // FILL stretches the bitmap to the draw rect on each axis independently, so the aspect
            // ratio is not kept. For example, a 100x50 bitmap in 200x200 bounds scales by 2 and 4.
            shaderMatrix.setRectToRect(this.bitmapRect, this.drawRect, Matrix.ScaleToFit.FILL);
            this.shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawRoundRect(this.drawRect, this.cornerRadius, this.cornerRadius, this.paint);
            // round holds the corners whose bits are clear in cornerMask. Each of them gets a
            // radius-sized square of the same shader paint drawn over it, covering the rounded
            // edge. Example: mask 3 gives round 12, so the two bottom corners become square and
            // the top ones stay rounded.
            int round = cornerMask ^ 15;
            if ((round & 1) != 0) {
                canvas.drawRect(0, 0, cornerRadius, cornerRadius, paint);
            }

            if ((round & 2) != 0) {
                canvas.drawRect(drawRect.right - cornerRadius, 0f, drawRect.right, cornerRadius, paint);
            }

            if ((round & 4) != 0) {
                canvas.drawRect(0f, drawRect.bottom - cornerRadius, cornerRadius, drawRect.bottom, paint);
            }

            if ((round & 8) != 0) {
                canvas.drawRect(drawRect.right - cornerRadius, drawRect.bottom - cornerRadius, drawRect.right, drawRect.bottom, paint);
            }
        }

        @Override
        public int getOpacity() {
            // Translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {
            this.paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            this.paint.setColorFilter(cf);
        }
    }
}
