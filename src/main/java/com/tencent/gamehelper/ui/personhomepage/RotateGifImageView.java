package com.tencent.gamehelper.ui.personhomepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an animated GIF in the picture pager, centred to fit; a double tap turns it by 90 degrees.
 */
public class RotateGifImageView extends ImageView {
    private GestureDetector gestureDetector;

    public RotateGifImageView(Context context) {
        super(context);
    }

    public RotateGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Resets the turn and the scaling before a new picture is shown.
     */
    public void initView() {
        setScaleType(ScaleType.FIT_CENTER);
        setRotation(0f);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setRotation((getRotation() + 90f) % 360f);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
