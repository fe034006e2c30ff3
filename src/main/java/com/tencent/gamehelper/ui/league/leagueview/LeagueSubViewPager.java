/*
 * Lets a nested ViewPager inside this pager keep a horizontal drag until it reaches its first or
 * last page, then lets this pager swipe. Other child views use ViewPager's normal check.
 */
package com.tencent.gamehelper.ui.league.leagueview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gamehelper.view.ParentViewPager;

public class LeagueSubViewPager extends ParentViewPager {
    public LeagueSubViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        boolean childScroll;
        if (!scrollEnabled) {
            childScroll = true;
        } else if (v != this && v instanceof ViewPager) {
            int current = ((ViewPager) v).getCurrentItem();
            int count = ((ViewPager) v).getAdapter().getCount();

            // For example, with a nested pager of 3 pages on page 0 and dx 8, this gives false and
            // this pager takes the drag. On page 1 it gives true, so the nested pager keeps it.
            childScroll = !((current == 0 && dx > 0) || (current == count - 1 && dx < 0));
        } else {
            childScroll = super.canScroll(v, checkV, dx, x, y);
        }
        return childScroll;
    }
}
