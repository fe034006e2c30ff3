/*
 * Pages through a list of views, with special handling when there are exactly three. In that case
 * the most recently instantiated page is kept when destroyItem is called for it, and an already
 * attached view is moved to the front of the container when it is instantiated again.
 */
package com.tencent.gamehelper.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class InformationPagerAdapter extends PagerAdapter {

    /**
     * Position last passed to instantiateItem; destroyItem compares against it.
     */
    private int currentPosition;
    private List<View> views;

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (getCount() == 3 && currentPosition == position) {
            return;
        }
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        currentPosition = position;
        View v = views.get(position);
        // A view with no parent is attached at index 0; with three pages an attached view is
        // removed and re-added so it moves to the front.
        if(v.getParent() == null) {
            container.addView(v, 0);
        }
        else if(getCount()==3){
            container.removeView(v);
            container.addView(v, 0);
        }

        return v;
    }

}
