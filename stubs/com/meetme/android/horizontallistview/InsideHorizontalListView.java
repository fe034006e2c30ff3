// Stand-in for a HorizontalListView placed inside horizontal pagers (MeetMe HorizontalListView
// family, not served by any registry): while it is touched, the given parent pagers stop paging so
// the drag scrolls the list.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.gamehelper.view.ParentViewPager;

import java.util.List;

public class InsideHorizontalListView extends HorizontalListView {
    private List<ParentViewPager> parentViewPagers;

    public InsideHorizontalListView(Context context) {
        super(context);
    }

    public InsideHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentViewPager(List<ParentViewPager> pagers) {
        parentViewPagers = pagers;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (parentViewPagers != null) {
            boolean touching = ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE;
            for (ParentViewPager pager : parentViewPagers) {
                if (pager != null) {
                    pager.setScrollEnabled(!touching);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
