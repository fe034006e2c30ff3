/*
 * Keeps the schedule list from fighting the view pagers that hold it over a drag. During any move
 * it stops the registered pagers from intercepting touches and turns off their scrolling. On down,
 * up or cancel it turns both back on. The pager list comes from setPagers, and the changes take
 * effect before the event is passed on to the normal RecyclerView handling.
 */
package com.tencent.gamehelper.ui.league.leagueview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.gamehelper.view.ParentViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛程Recycler
 */
public class CompeteRecyclerView extends RecyclerView {
    /**
     * Starts empty, so until setPagers is called the touch handling changes nothing.
     */
    List<ParentViewPager> pagers = new ArrayList<>();

    public CompeteRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Runs before RecyclerView's own handling, so the pagers are locked before the move is
     * processed. Every move locks them, with no slop or direction check, so even a vertical scroll
     * of the list blocks pager swipes until the finger lifts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                disallowPagerIntercept();
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Down also releases the pagers, so a lock left by an earlier gesture never
                // carries into a new one.
                allowPagerIntercept();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The list is kept as given, not copied; it must not be null because the loops below iterate
     * it, though null elements are skipped.
     */
    public void setPagers(List<ParentViewPager> pagers) {
        this.pagers = pagers;
    }

    private void disallowPagerIntercept() {
        for (ParentViewPager pager : pagers) {
            if (pager != null) {
                // requestDisallowInterceptTouchEvent also passes the request up to each pager's
                // own parents.
                pager.requestDisallowInterceptTouchEvent(true);
                //不让父容器拦截VP滑动
                pager.setScrollEnabled(false);
            }
        }
    }

    private void allowPagerIntercept() {
        for (ParentViewPager pager : pagers) {
            if (pager != null) {
                pager.requestDisallowInterceptTouchEvent(false);
                //让父容器拦截VP滑动
                pager.setScrollEnabled(true);
            }
        }
    }
}
