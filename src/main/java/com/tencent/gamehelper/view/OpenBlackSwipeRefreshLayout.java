/*
 * Swipe-refresh layout that decides, for each gesture, whether pull-to-refresh may start, based on
 * where the finger goes down. While the top or bottom panel is visible, refresh is off. Otherwise,
 * once the list, top view, side view and side bar are all set, the press position decides. A press
 * in the top view's band allows refresh only when the list is at its top. A press in the side-bar
 * area hands the rest of the gesture to a GestureDetector that turns refresh on or off by drag
 * direction. A press anywhere else allows refresh. If any of those four views is unset, refresh
 * stays on.
 */
package com.tencent.gamehelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.skin.SkinSwipeRefreshLayout;

public class OpenBlackSwipeRefreshLayout extends SkinSwipeRefreshLayout {
    private ListView listView;
    private View topView;
    private View topPanel;
    private View bottomPanel;
    private View sideView;
    private View sideBar;
    /**
     * Non-null only during a gesture that began on the side bar, and dropped as soon as that
     * gesture has decided.
     */
    private GestureDetector gestureDetector;

    public OpenBlackSwipeRefreshLayout(Context context) {
        super(context);
    }

    public OpenBlackSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    public void setTopPanel(View topPanel) {
        this.topPanel = topPanel;
    }

    public void setBottomPanel(View bottomPanel) {
        this.bottomPanel = bottomPanel;
    }

    public void setSideView(View sideView) {
        this.sideView = sideView;
    }

    public void setSideBar(View sideBar) {
        this.sideBar = sideBar;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            // Fed each event first, so moves after a side-bar press reach onScroll and onFling
            // before the refresh layout handles them.
            gestureDetector.onTouchEvent(ev);
        }
        if ((topPanel != null && topPanel.getVisibility() == View.VISIBLE) || (bottomPanel != null && bottomPanel.getVisibility() == View.VISIBLE)) {
            setEnabled(false);
            clearGestureDetector();
        } else {
            if (listView != null && topView != null && sideView != null && sideBar != null) {
                // Only ACTION_DOWN decides here; later events keep the state set on the down or by
                // the detector.
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    float x = ev.getX();
                    float y = ev.getY();
                    // The top-view band is checked on y alone, with its edges excluded.
                    if (y > topView.getTop() && y < topView.getTop() + topView.getHeight()) {
                        if (listView.getChildCount() <= 0) {
                            setEnabled(true);
                        } else if (listView.getFirstVisiblePosition() != 0 || listView.getChildAt(0).getTop() < 0) {
                            setEnabled(false);
                        } else {
                            setEnabled(true);
                        }
                        clearGestureDetector();
                    } else if (x > 0 && x < sideView.getWidth() && y > sideBar.getTop() && y < sideBar.getTop() + sideBar.getHeight()) {
                        setEnabled(true);
                        createGestureDetector();
                        gestureDetector.onTouchEvent(ev);
                    } else {
                        setEnabled(true);
                        clearGestureDetector();
                    }
                }
            } else {
                setEnabled(true);
                clearGestureDetector();
            }
        }
        // Each event is always passed on after the decision.
        return super.dispatchTouchEvent(ev);
    }

    private void createGestureDetector() {
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap ends the side-bar gesture with refresh on.
                clearGestureDetector();
                setEnabled(true);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Horizontal distance is checked first: more than 10 px sideways turns refresh
                // off. For example, a down at x 100 and a move to x 115 counts as sideways. Only
                // when the sideways distance is 10 or less does a vertical move over 10 turn
                // refresh on; smaller moves leave the detector waiting.
                if (Math.abs(e1.getX() - e2.getX()) > 10) {
                    clearGestureDetector();
                    setEnabled(false);
                } else {
                    if (Math.abs(e1.getY() - e2.getY()) > 10) {
                        clearGestureDetector();
                        setEnabled(true);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling uses the same thresholds as a scroll.
                if (Math.abs(e1.getX() - e2.getX()) > 10) {
                    clearGestureDetector();
                    setEnabled(false);
                } else {
                    if (Math.abs(e1.getY() - e2.getY()) > 10) {
                        clearGestureDetector();
                        setEnabled(true);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void clearGestureDetector() {
        gestureDetector = null;
    }
}
