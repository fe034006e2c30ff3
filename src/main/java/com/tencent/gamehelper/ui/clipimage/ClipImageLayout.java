/*
 * Stacks a ClipZoomImageView under a ClipImageBorderView, both filling the layout, and derives
 * their clip paddings from the layout size and the shape type.
 */
package com.tencent.gamehelper.ui.clipimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {

	private ClipZoomImageView zoomView;
	private ClipImageBorderView borderView;

	/**
	 * Fractions of width and height used as padding on each side; the default 0.18 matches shape
	 * 0.
	 */
	private double widthRatio = 0.18;
	private double heightRatio = widthRatio;
	private int clipWidth = 0;
	private int clipHeight = 0;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		zoomView = new ClipZoomImageView(context);
		borderView = new ClipImageBorderView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(zoomView, params);
        // Added second so the border view draws above the image.
        addView(borderView, params);
	}

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            // 计算 clipWidth
            clipWidth = (int) (w * widthRatio);
            // 计算 clipHeight
            clipHeight = (int) (h * heightRatio);

            zoomView.setHorizontalPadding(clipWidth);
            zoomView.setVerticalPadding(clipHeight);

            borderView.setHorizontalPadding(clipWidth);
            borderView.setVerticalPadding(clipHeight);
        }
    }


	public void setImage(Bitmap bit) {
		zoomView.setImageBitmap(bit);
	}

	/**
	 * This only changes the ratios; paddings are recomputed on the next size change, so it must
	 * run before the layout is sized, as ClipImageActivity does in onCreate. Unknown shape types
	 * keep the previous ratios.
	 */
	public void setShapeType(int shapeType) {

		if (shapeType == 0) {
			widthRatio = 0.18;
			heightRatio = widthRatio;
		} else if (shapeType == 1) {
			widthRatio = 0.12;
			heightRatio = widthRatio * 3.1;
		}

		zoomView.setShapeType(shapeType);
		borderView.setShapeType(shapeType);

	}

	/**
	 * Returns whatever the zoom view's clip yields; ClipImageActivity treats null as nothing to
	 * save.
	 */
	public Bitmap getClipBitmap() {
		return zoomView.clip();
	}
}
