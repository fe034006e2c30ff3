/*
 * Base for player control overlays that hide themselves after a delay. visible changes only in
 * animListener, when an animation ends without being cancelled, so subclasses' hideBars and
 * showBars need animations with that listener attached for the state to flip. The hide runnable,
 * posted on PushManager's handler 4 s after construction or attachment, calls toggle while the
 * bars are visible, and each completed animation rearms it for 8 s.
 */
package com.tencent.gamehelper.video.uicontroller;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.tencent.gamehelper.global.PushManager;

/**
 * 基础控制类，进行自动消失、显示、状态判断
 */

public abstract class UIBaseLayout extends RelativeLayout {
    protected final int animDuration = 150;

    /**
     * True while the bars are shown; it starts true, so the first auto-hide can fire.
     */
    protected boolean visible = true;
    /**
     * Makes toggle a no-op until the current animation ends or is cancelled.
     */
    protected boolean animating = false;

    protected Handler uiHandler;
    private Runnable hideRunnable;

    protected Animator.AnimatorListener animListener;

    public abstract void release();

    protected abstract void hideBars();

    protected abstract void showBars();

    public abstract void refresh();

    public UIBaseLayout(Context context) {
        super(context);

        uiHandler = PushManager.getInstance().getHandler();
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    onAutoHide();
                }
            }
        };

        animListener = new Animator.AnimatorListener() {
            // Reset at each start, so a cancel skips the state flip of its own animation only.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (cancelled) {
                    return;
                }
                visible = !visible;
                // After a hide, visible is false and scheduleHide only clears the timer; after a
                // show it rearms the hide for 8 s.
                scheduleHide(8000);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        scheduleHide(4000);
    }

    /**
     * Clearing first means each call restarts the countdown; while hidden, nothing is posted.
     */
    protected void scheduleHide(int delay) {
        uiHandler.removeCallbacks(hideRunnable);
        if (visible) {
            uiHandler.postDelayed(hideRunnable, delay);
        }
    }

    protected void onAutoHide() {
        toggle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleHide(4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so a pending hide cannot toggle a detached view.
        uiHandler.removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * This is ignored while animating. hideBars() is called while visible and showBars() while
     * hidden.
     */
    public void toggle() {
        if (animating) {
            return;
        }

        if (visible) {
            hideBars();
        } else {
            showBars();
        }
    }
}
