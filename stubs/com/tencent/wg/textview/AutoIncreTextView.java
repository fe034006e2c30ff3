// Stand-in for the WG widget kit's AutoIncreTextView (com.tencent.wg, not served by any registry):
// a TextView that counts its number up from 0 to a target over a duration, with a suffix.
package com.tencent.wg.textview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoIncreTextView extends TextView {
    private ValueAnimator animator;

    public AutoIncreTextView(Context context) {
        super(context);
    }

    public AutoIncreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoIncreTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void autoIncrease(int target, int durationMs, String suffix) {
        stopAutoIncrease();
        final String end = suffix == null ? "" : suffix;
        animator = ValueAnimator.ofInt(0, target);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(animation.getAnimatedValue() + end);
            }
        });
        setText(0 + end);
        animator.start();
    }

    public void startIncrease(int target, int durationMs, String suffix) {
        autoIncrease(target, durationMs, suffix);
    }

    /** Stops counting and leaves the text at its current value. */
    public void stopAutoIncrease() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public void stopIncrease() {
        stopAutoIncrease();
    }
}
