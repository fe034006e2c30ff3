/*
 * Holds the start, end, source and clip rectangles, the start and end scales and the scale type of
 * an image transition. The constructor copies the coordinates of each rectangle into the object's
 * own RectF, so later changes to the caller's rectangles leave it unchanged.
 */
package com.tencent.gamehelper.view.photoview;

import android.graphics.RectF;
import android.widget.ImageView;

/**
 * 图片动画交换信息
 */
public class ImageTransformInfo {
  public RectF  startRect = new RectF();
  float  startScale;
  RectF  sourceRect = new RectF();
  public ImageView.ScaleType scaleType;
  public RectF  endRect = new RectF();
  public float  endScale;
  public RectF  clipRect = new RectF();

  public ImageTransformInfo(RectF startRect, RectF sourceRect, RectF endRect, RectF clipRect,
      float startScale, float endScale, ImageView.ScaleType scaleType) {
    this.startRect.set(startRect);
    this.sourceRect.set(sourceRect);
    this.endRect.set(endRect);
    this.clipRect.set(clipRect);
    this.startScale = startScale;
    this.scaleType = scaleType;
    this.endScale = endScale;
  }
}
