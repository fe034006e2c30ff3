/*
 * Decides when the outer league pager may take a horizontal drag from the inner
 * LeagueSubViewPager. It lets the drag through only when the inner pager, and the score page's own
 * pager when that page is showing, already sits on its edge page in the drag's direction. Any
 * other view is left to ViewPager's normal check.
 */
package com.tencent.gamehelper.ui.league.leagueview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.league.LeagueBaseFragment;
import com.tencent.gamehelper.ui.league.LeagueScoreNavFragment;
import com.tencent.gamehelper.ui.league.LeagueSubFragment;
import com.tencent.gamehelper.view.ParentViewPager;

/**
 * 解决2层viewpager滑动时，子层viewpager的滑动与子层的滑动冲突，就导致快速滑动无法切换子层viewpager了
 */
public class LeagueParentViewPager extends ParentViewPager {
    public LeagueParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        boolean childScroll;
        // While scrollEnabled is false, answering true treats the child as scrollable, so this
        // pager does not take the drag.
        if (!scrollEnabled) {
            childScroll = true;
        } else if (v != this && v instanceof LeagueSubViewPager) {
            int current = ((ViewPager) v).getCurrentItem();
            int count = ((ViewPager) v).getAdapter().getCount();
            LeagueSubViewPager pagerv = (LeagueSubViewPager) v;
            LeagueSubFragment.LeagueSubAdapter adapter = (LeagueSubFragment.LeagueSubAdapter) pagerv.getAdapter();
            // Gets the fragment shown at the sub pager's current position through its adapter;
            // this runs on every canScroll call.
            LeagueBaseFragment fragment = (LeagueBaseFragment) adapter.instantiateItem(pagerv, current);

            //处理积分榜页面
            if (fragment != null && fragment instanceof LeagueScoreNavFragment) {
                View fragView = fragment.getView();
                if (fragView != null) {
                    View vpView = fragView.findViewById(R.id.tgt_league_score_viewpager);
                    if (vpView != null && vpView instanceof ViewPager) {
                        ViewPager vp = (ViewPager) vpView;
                        int innerCurrent = vp.getCurrentItem();
                        int innerCount = vp.getAdapter().getCount();
                        // dx > 0 is a drag toward the previous page. For example, with 4 inner
                        // pages, inner page 1 and dx -10, the inner pager is not on an edge, so it
                        // keeps the drag. At inner page 3 with dx -10 it is on its edge, and the
                        // sub pager check below decides instead.
                        if (!((innerCurrent == 0 && dx > 0) || (innerCurrent == innerCount - 1 && dx < 0))) {
                            return true;
                        }
                    }
                }
            }

            // The sub pager keeps the drag unless it sits on its edge page. For example, with 3
            // pages, page 2 and dx -5, this gives false, so the outer pager swipes. With page 0
            // and the same dx it gives true.
            childScroll = !((current == 0 && dx > 0) || (current == count - 1 && dx < 0));
        } else {
            childScroll = super.canScroll(v, checkV, dx, x, y);
        }
        return childScroll;
    }
}
