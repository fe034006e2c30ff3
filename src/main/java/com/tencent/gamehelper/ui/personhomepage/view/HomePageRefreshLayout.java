/*
 * A swipe-refresh container that keeps refresh from taking horizontal drags and, when target views
 * are set, copies touches over the top of its ListView children to those targets.
 * onInterceptTouchEvent judges direction from summed movement. dispatchTouchEvent decides for each
 * gesture whether to forward it: a down over the list top arms swipeTriggered, and the following
 * up is sent to the targets as a tap, a horizontal swipe or a cancel. With no targets, every event
 * goes straight to the parent implementation.
 */
package com.tencent.gamehelper.ui.personhomepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.tencent.skin.SkinSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据手势判断是左右方向还是上下方向，左右方向时不拦截touch事件；
 * 触摸列表顶部区域时，把事件同时转发给目标视图
 */
public class HomePageRefreshLayout extends SkinSwipeRefreshLayout {

    /**
     * Down point of the gesture, used for the tap and pull checks at up time.
     */
    private float downX;
    private float downY;
    private float lastMoveX;
    private float lastMoveY;
    private float interceptLastX;
    private float interceptLastY;
    private float totalDx;
    private float totalDy;
    /**
     * Movement summed over forwarded moves only; once x leads, dispatch stops passing moves on to
     * this layout.
     */
    private float moveDx;
    private float moveDy;

    /**
     * Views that receive copies of touches; an empty list turns forwarding off.
     */
    private List<View> targetViews = new ArrayList<>();
    /**
     * Armed by a down over the list top and cleared by the next up, so the up-time forwarding
     * happens at most once per armed gesture.
     */
    private boolean swipeTriggered = false;

    public HomePageRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Replaces the current targets; passing null or no views clears them.
     */
    public void setTargetViews(View... views) {
        targetViews.clear();
        if(views == null) return;
        for(int i = 0; i < views.length; i++) {
            targetViews.add(views[i]);
        }
    }

    /**
     * A larger x total returns false, so refresh never starts on a sideways drag; vertical or
     * equal totals let the parent decide.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                totalDy = 0;
                totalDx = 0;
                interceptLastX = ev.getX();
                interceptLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getX();
                float y = ev.getY();
                totalDx += Math.abs(x - interceptLastX);
                totalDy += Math.abs(y - interceptLastY);
                interceptLastX = x;
                interceptLastY = y;
                //拖拽方向
                //left/right
                if (totalDx > totalDy) {
                    return false;
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Targets get the same event objects, unchanged and in this layout's coordinates, before the
     * normal dispatch at the end runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (targetViews != null && targetViews.size() > 0) {
                    moveDy = 0;
                    moveDx = 0;
                    float x = ev.getX();
                    float y = ev.getY();
                    downX = x;
                    downY = y;
                    lastMoveX = x;
                    lastMoveY = y;
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (child instanceof ListView) {
                            ListView listView = (ListView) child;
                            int firstVisibleItem = listView.pointToPosition((int) x, (int) y);
                            if (targetViews != null && targetViews.size() > 0) {
                                // INVALID_POSITION means no row under the finger.
                                // Touching the first row or empty space arms forwarding for this
                                // gesture.
                                if (firstVisibleItem == 0 || firstVisibleItem == ListView.INVALID_POSITION) {
                                    swipeTriggered = true;
                                    for (View targetView : targetViews) {
                                        targetView.dispatchTouchEvent(ev);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (targetViews != null && targetViews.size() > 0) {
                    float x = ev.getX();
                    float y = ev.getY();
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (child instanceof ListView) {
                            ListView listView = (ListView) child;
                            int firstVisibleItem = listView.pointToPosition((int) x, (int) y);
                            // The same hit test runs on each move, so moves over lower rows are
                            // neither forwarded nor counted.
                            if (firstVisibleItem == 0 || firstVisibleItem == -1) {
                                if (targetViews != null && targetViews.size() > 0) {
                                    for (View targetView : targetViews) {
                                        targetView.dispatchTouchEvent(ev);
                                    }
                                }
                                //左右移动拦截
                                moveDx += Math.abs(x - lastMoveX);
                                moveDy += Math.abs(y - lastMoveY);
                                lastMoveX = x;
                                lastMoveY = y;
                                // Once horizontal movement leads, the move is consumed here and
                                // never reaches super, so neither the list nor the refresh logic
                                // sees it.
                                if (moveDx > moveDy) {
                                    return true;
                                }
                            }
                        }
                    }

                } else {
                    return super.dispatchTouchEvent(ev);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (targetViews != null && targetViews.size() > 0) {
                    float x = ev.getX();
                    float y = ev.getY();

                    if (targetViews != null && targetViews.size() > 0) {
                        if (swipeTriggered) {
                            swipeTriggered = false;
                            // The up-time choice uses the net offset from the down point, not the
                            // summed path. A lift 3 px right and 2 px down counts as a tap and is
                            // forwarded. One 40 px down and 10 px across matches no branch, so the
                            // targets get no up.
                            float adx = Math.abs(x - downX);
                            float ady = Math.abs(y - downY);
                            //视为点击的最大偏移
                            final float laxs = 5;
                            //下拉距离阈值
                            final float swipDegSwipeRefresh = 70;
                            //下拉超过阈值时向目标视图发送取消事件
                            if (y - downY > swipDegSwipeRefresh) {
                                // A copy carries the cancel so the real up keeps its action for
                                // super; it is recycled after use.
                                MotionEvent mev = MotionEvent.obtain(ev);
                                mev.setAction(MotionEvent.ACTION_CANCEL);
                                for (View targetView : targetViews) {
                                    targetView.dispatchTouchEvent(mev);
                                }
                                mev.recycle();
                            } else if ((ady <= laxs) && (adx <= laxs)) {
                                //用户点击屏幕
                                for (View targetView : targetViews) {
                                    targetView.dispatchTouchEvent(ev);
                                }
                            } else if (adx > ady) {
                                //用户向左或者向右滑动时，把事件转给目标视图
                                for (View targetView : targetViews) {
                                    targetView.dispatchTouchEvent(ev);
                                }
                            }
                        }
                    }
                } else {
                    return super.dispatchTouchEvent(ev);
                }
                break;
        }
        // Every path without an early return ends here, so the layout's own handling still runs
        // after any forwarding.
        return super.dispatchTouchEvent(ev);
    }

}
