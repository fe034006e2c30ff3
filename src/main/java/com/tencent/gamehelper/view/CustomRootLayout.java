/*
 * A root LinearLayout that works out whether the soft keyboard is shown and passes that on to the
 * first PanelLayout among its descendants. Three signals feed it. onMeasure compares each
 * available height with the previous one. onLayout compares the bottom edge with the largest
 * bottom seen so far. A global-layout listener passes height changes to SoftKeyboardUtils and
 * refits the panel. The panel lookup is cached after the first hit, and touch events can be
 * consumed first by an optional TouchInterceptor.
 */
package com.tencent.gamehelper.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.tencent.gamehelper.utils.SoftKeyboardUtils;

public class CustomRootLayout extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface TouchInterceptor {

        /**
         * 事件拦截，若处理了事件，则需要返回true
         */
        boolean interceptTouch(MotionEvent ev);
    }

    private long lastLayoutTime;

    private PanelLayout panel;

    /**
     * This is a fallback in pixels, kept when the platform status bar dimension cannot be found.
     */
    private int statusBarHeight = 50;

    private boolean statusBarHeightLoaded = false;

    /**
     * A value of -1 means no measurement has been taken yet.
     */
    private int lastMeasuredHeight = -1;

    private boolean keyboardShown = false;

    /**
     * The largest bottom coordinate seen so far. It stays 0 until the first layout, so that first
     * layout never changes the keyboard state.
     */
    private int maxLayoutBottom = 0;

    private int lastGlobalHeight = 0;

    private TouchInterceptor keyboardListener;

    public CustomRootLayout(Context context) {
        super(context);
        init();
    }

    public CustomRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public CustomRootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public CustomRootLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // The listener is registered on every construction path through init(), so onGlobalLayout
        // runs for every layout pass of the tree.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        if (!statusBarHeightLoaded) {
            // The platform status_bar_height dimension is looked up by name. An id of 0 means it
            // does not exist, and the fallback stays.
            int heightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (heightId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(heightId);
                statusBarHeightLoaded = true;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availableHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (availableHeight >= 0) {
            if (lastMeasuredHeight < 0) {
                // 第一次
                lastMeasuredHeight = availableHeight;
            } else {
                int heightDiff = lastMeasuredHeight - availableHeight;
                // A shrink (positive diff) reports the keyboard as shown. A growth of exactly the
                // status bar height is ignored and leaves lastMeasuredHeight unchanged. Example
                // with a 75px status bar: 1920 to 1200 gives 720, so show; 1845 to 1920 gives -75,
                // so it is skipped.
                if (heightDiff != 0 && heightDiff != -statusBarHeight) {
                    lastMeasuredHeight = availableHeight;
                    PanelLayout panel = findPanel(this);
                    if (panel != null) {
                        if (heightDiff > 0) {
                            panel.onKeyboardShow(true);
                        } else if (keyboardShown) {
                            panel.onKeyboardHide(true);
                        }
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private PanelLayout findPanel(View view) {
        // The search is depth-first, and the first PanelLayout found is cached. After that the
        // argument is no longer examined and the cached panel is returned.
        if (panel != null) {
            return panel;
        } else if (view instanceof PanelLayout) {
            panel = ((PanelLayout) view);
            return panel;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i) {
                PanelLayout childPanel = findPanel(((ViewGroup) view).getChildAt(i));
                if (childPanel != null) {
                    panel = childPanel;
                    return panel;
                }
            }
        }
        return null;
    }

    protected void setKeyboardShown(boolean shown) {
        keyboardShown = shown;
        PanelLayout panel = findPanel(this);
        if (panel != null) {
            panel.setKeyboardShowing(shown);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // A bottom at or beyond the tallest bottom seen means full height, so the keyboard is
        // hidden; anything shorter means it is shown. Example: with a maximum of 1920, b=1200
        // marks it shown and a later b=1920 marks it hidden.
        if (b >= maxLayoutBottom && maxLayoutBottom != 0) {
            setKeyboardShown(false);
            lastLayoutTime = SystemClock.elapsedRealtime();
        } else if (maxLayoutBottom != 0) {
            setKeyboardShown(true);
        }
        // The maximum is updated only after the comparison, so a new, taller bottom counts as
        // hidden rather than as a baseline.
        if (maxLayoutBottom < b) {
            maxLayoutBottom = b;
        }
    }

    @Override
    public void onGlobalLayout() {
        int h = getHeight();
        // The first call only records a baseline height.
        if (lastGlobalHeight == 0) {
            lastGlobalHeight = h;
        } else if (lastGlobalHeight != h) {
            int abs = Math.abs(lastGlobalHeight - h);
            lastGlobalHeight = h;
            // The height difference is offered to SoftKeyboardUtils. Only when that call returns
            // true is the panel refitted, and the refit is skipped if there is no panel or it
            // already has getPanelHeight().
            if (SoftKeyboardUtils.saveKeyboardHeight(abs)) {
                PanelLayout panel = findPanel(this);
                if (panel == null) {
                    return;
                }
                if (panel.getHeight() == SoftKeyboardUtils.getPanelHeight()) {
                    return;
                }
                panel.fitToScreenHeight();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The interceptor sees every event first. Returning true consumes the event, and child
        // views never receive it.
        boolean intercept = false;
        if (keyboardListener != null) {
            intercept = keyboardListener.interceptTouch(ev);
        }
        if (intercept) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setKeyboardListener(TouchInterceptor l) {
        this.keyboardListener = l;
    }
}
