/*
 * Keeps horizontal drags on the section list away from two surrounding view pagers. The first-down
 * position is recorded in onInterceptTouchEvent, which RecyclerView's dispatch calls on each new
 * gesture. Later moves are compared with it, and a mainly horizontal move past the touch slop
 * stops both pagers from intercepting until the gesture ends.
 */
package com.tencent.gamehelper.ui.league.leagueview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 赛区Recycler
 */
public class LeagueSectionRecyclerView extends RecyclerView {

    private ViewPager firstPager;
    private ViewPager secondPager;

    private float downX;
    private float downY;

    /**
     * This is the system's scaled slop in pixels, the distance a finger must travel before a move
     * counts as a drag.
     */
    private int touchSlop;

    public LeagueSectionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // Saved here because super.dispatchTouchEvent calls this on every down, so each
                // gesture measures from its own start point.
                downX = x;
                downY = y;
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only acts when both pagers are set; otherwise touches go straight to RecyclerView.
        if (firstPager != null && secondPager != null) {
            int action = MotionEventCompat.getActionMasked(event);
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    float x = event.getX();
                    float y = event.getY();
                    float xDiff = Math.abs(x - downX);
                    float yDiff = Math.abs(y - downY);
                    // For example, with a slop of 16, a move from (100, 200) to (130, 210) gives
                    // xDiff 30 and yDiff 10, which locks both pagers. A move to (105, 260) gives
                    // xDiff 5, so the pagers may still take it.
                    if (xDiff > touchSlop && xDiff > yDiff) {
                        firstPager.requestDisallowInterceptTouchEvent(true);
                        secondPager.requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Releasing on down as well as up and cancel keeps a lock from an earlier
                    // gesture from blocking the next one.
                    firstPager.requestDisallowInterceptTouchEvent(false);
                    secondPager.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
