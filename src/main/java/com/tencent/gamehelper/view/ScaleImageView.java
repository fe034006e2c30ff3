package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.gamehelper.view.photoview.PhotoView;

/**
 * Zoomable image (pinch, double tap, drag) for a single picture screen; the PhotoView gestures.
 */
public class ScaleImageView extends PhotoView {
    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
