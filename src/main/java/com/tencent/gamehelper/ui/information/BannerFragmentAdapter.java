/*
 * Feeds a ViewPager with BannerFragment slides built from a list of JSON entries. With more than
 * one entry, getCount reports 1000000 pages and toRealPosition folds each page back onto an entry,
 * so the pager can keep scrolling in one direction. Each slide gets a copy of the shared extras
 * plus its entry, its indicator position and the indicator margin. getItemCount and
 * getItemViewType describe the data as the indicator sees it, which shrinks to two items when
 * looping over exactly four entries.
 */
package com.tencent.gamehelper.ui.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import org.json.JSONObject;

public class BannerFragmentAdapter extends FragmentStatePagerAdapter implements ItemTypeProvider {
    private List<JSONObject> items;
    private Bundle extras;
    private int indicatorMargin;

    private boolean looping = false;

    public BannerFragmentAdapter(FragmentManager fm, List<JSONObject> data, Bundle bundle) {
        super(fm);
        items = data;
        extras = bundle;
    }

    public void setLooping(boolean bIsLooping) {
        looping = bIsLooping;
    }

    /**
     * Maps a virtual page to an entry index: with 3 entries, page 7 gives 1. An empty list gives 0
     * instead of dividing by zero.
     */
    public int toRealPosition(int position) {
        int length = items.size();
        if (length == 0) {
            return 0;
        }
        return position % length;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every slide on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public int getItemViewType(int position) {
        // When looping over four entries, pages alternate 0,1,0,1. Otherwise the real index is
        // used, so page 5 with 4 entries gives 1.
        return (this.looping && items.size() == 4) ? position % 2 : this.toRealPosition(position);
    }

    @Override
    public int getItemCount() {
        return this.looping && items.size() == 4 ? 2 : items.size();
    }

    @Override
    public int getCount() {
        return (items.size() > 1) ? 1000000 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        BannerFragment ret = new BannerFragment();
        if (extras == null) {
            extras = new Bundle();
        }
        // Each slide gets its own copy of extras, so per-slide values stay out of the shared
        // bundle.
        Bundle args = new Bundle(extras);
        args.putString("data", items.get(toRealPosition(position)).toString());

        int length = getItemCount();
        // The position is shifted one ahead, modulo getItemCount: with 3 entries, page 2 gives 0.
        args.putInt("position", length != 0 ? (position + 1) % length : 0);
        args.putInt("indicatorMargin", indicatorMargin);
        ret.setArguments(args);
        return ret;
    }

    /**
     * Affects only slides built after this call, because the margin is copied into arguments in
     * getItem.
     */
    public void setIndicatorMargin(int margin) {
        indicatorMargin = margin;
    }

    @Override
    public void finishUpdate(ViewGroup viewGroup) {
        try {
            super.finishUpdate(viewGroup);
        } catch (NullPointerException e) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
