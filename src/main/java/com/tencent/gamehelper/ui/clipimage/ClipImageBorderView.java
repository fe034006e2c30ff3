/*
 * Draws the crop overlay above the image: a translucent shade over the whole view with a
 * transparent hole, a circle or a rectangle, outlined by a white stroke. The shade and hole are
 * drawn into an offscreen mask bitmap that is then drawn onto the view, and the hole size follows
 * the paddings set by ClipImageLayout.
 */
package com.tencent.gamehelper.ui.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View {
	private int borderColor = Color.parseColor("#FFFFFF");
	/**
	 * Given in dp here and converted to pixels in the constructor; at density 3 it becomes 3.
	 */
	private int borderWidth = 1;

	private int horizontalPadding;
	private int verticalPadding;

	private int clipWidth;
	private int clipHeight;

	/**
	 * 0 draws a circle and 1 a rectangle; any other value draws only the shade.
	 */
	private int shapeType = 0;

	private Bitmap maskBitmap;
	private Canvas maskCanvas;
	private Paint shadePaint;
	private Paint clearPaint;
	private Paint borderPaint;

	public ClipImageBorderView(Context context) {
		this(context, null);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		borderWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				borderWidth, getResources().getDisplayMetrics());

		shadePaint = new Paint();
		shadePaint.setColor(0x55000000);

		clearPaint = new Paint();
		clearPaint.setColor(0x00000000);
		// CLEAR makes the mask pixels it covers fully transparent, which punches the hole in the
		// shade.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		clearPaint.setAntiAlias(true);

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setAntiAlias(true);
	}

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // The mask follows the view size and is recreated on each size change; onDraw relies
            // on this having run first.
            maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The clip size is the view size minus padding on both sides; width 1080 with padding 194
		// gives 692 and a circle radius of 346.
		clipWidth = getWidth() - horizontalPadding * 2;
		clipHeight = getHeight() - verticalPadding * 2;
		int clipCircleRadius = clipWidth / 2;

		// Erasing first removes the previous frame's hole and border before redrawing.
		maskBitmap.eraseColor(0x00000000);

        // Drawn into the mask rather than the view canvas so CLEAR erases only the shade, not what
        // lies under this view.
        maskCanvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
		if (shapeType == 0) {
            maskCanvas.drawCircle(getWidth() / 2, getHeight() / 2, clipCircleRadius, clearPaint);
            // The stroke sits on a radius grown by borderWidth minus 1, placing it just outside
            // the cleared circle.
            maskCanvas.drawCircle(getWidth() / 2, getHeight() / 2, clipCircleRadius + borderWidth - 1, borderPaint);
		} else if (shapeType == 1) {
			// A rectangle centered in the view, clipWidth by clipHeight.
			maskCanvas.drawRect(
					(getWidth() - clipWidth) / 2, (getHeight() - clipHeight) / 2,
					(getWidth() + clipWidth) / 2, (getHeight() + clipHeight) / 2,
					clearPaint);
			maskCanvas.drawRect(
					(getWidth() - clipWidth) / 2, (getHeight() - clipHeight) / 2,
					(getWidth() + clipWidth) / 2, (getHeight() + clipHeight) / 2,
					borderPaint);
		}

        canvas.drawBitmap(maskBitmap, 0, 0, null);
	}

	/**
	 * The setters take effect on the next draw; they do not invalidate the view.
	 */
	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
	}

	public void setVerticalPadding(int verticalPadding) {
		this.verticalPadding = verticalPadding;
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}
}
