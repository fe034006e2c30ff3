package com.tencent.gamehelper.ui.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under the clip mask: it is first scaled to cover the clip area and centred, then
 * the user can drag and pinch it, but never so that the clip area shows anything but picture.
 * clip() returns what lies inside the clip area.
 */
public class ClipZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener {

	private static final float MAX_SCALE = 4.0f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private int horizontalPadding;
	private int verticalPadding;
	private int shapeType;
	private float initScale = 1.0f;
	private boolean placed = false;
	private float lastX;
	private float lastY;
	private int lastPointerCount;

	public ClipZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, this);
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
		placed = false;
		requestLayout();
	}

	public void setVerticalPadding(int verticalPadding) {
		this.verticalPadding = verticalPadding;
		placed = false;
		requestLayout();
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		placed = false;
		place();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		place();
	}

	private int clipWidth() {
		return getWidth() - horizontalPadding * 2;
	}

	private int clipHeight() {
		// A round clip (type 0) is as high as it is wide.
		return shapeType == 0 ? clipWidth() : getHeight() - verticalPadding * 2;
	}

	/** Scales the picture to cover the clip area and centres it. */
	private void place() {
		Drawable d = getDrawable();
		if (placed || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		initScale = Math.max(clipWidth() * 1.0f / dw, clipHeight() * 1.0f / dh);
		matrix.reset();
		matrix.postScale(initScale, initScale);
		matrix.postTranslate((getWidth() - dw * initScale) / 2, (getHeight() - dh * initScale) / 2);
		setImageMatrix(matrix);
		placed = true;
	}

	private RectF imageRect() {
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if (d != null) {
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			matrix.mapRect(rect);
		}
		return rect;
	}

	/** Moves the picture back so that it covers the clip area again. */
	private void keepClipCovered() {
		RectF rect = imageRect();
		float left = (getWidth() - clipWidth()) / 2f;
		float top = (getHeight() - clipHeight()) / 2f;
		float right = left + clipWidth();
		float bottom = top + clipHeight();
		float dx = 0;
		float dy = 0;
		if (rect.left > left) dx = left - rect.left;
		if (rect.right < right) dx = right - rect.right;
		if (rect.top > top) dy = top - rect.top;
		if (rect.bottom < bottom) dy = bottom - rect.bottom;
		matrix.postTranslate(dx, dy);
	}

	private float currentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		if (getDrawable() == null) {
			return true;
		}
		float scale = currentScale();
		float factor = detector.getScaleFactor();
		if (scale * factor < initScale) factor = initScale / scale;
		if (scale * factor > initScale * MAX_SCALE) factor = initScale * MAX_SCALE / scale;
		matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		keepClipCovered();
		setImageMatrix(matrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		float x = 0;
		float y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x /= count;
		y /= count;
		if (count != lastPointerCount) {
			lastX = x;
			lastY = y;
			lastPointerCount = count;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				matrix.postTranslate(x - lastX, y - lastY);
				keepClipCovered();
				setImageMatrix(matrix);
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastPointerCount = 0;
				break;
			default:
				break;
		}
		return true;
	}

	/** What the clip area shows, at screen size; null before the view has been laid out. */
	public Bitmap clip() {
		int width = Math.min(clipWidth(), getWidth());
		int height = Math.min(clipHeight(), getHeight());
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		draw(canvas);
		return Bitmap.createBitmap(bitmap, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height);
	}
}
