/*
 * Feeds the ad pager with AdFragment pages built from a list of ad JSON objects. It reports a very
 * large page count so the pager can loop, and folds each page position back onto the list by
 * modulo. The same mapping serves the page indicator: getItemCount gives the number of dots and
 * getItemViewType says which dot a page belongs to. getIndicatorColor picks a skin resource for
 * each dot, depending on whether it matches the current page.
 */
package com.tencent.gamehelper.ui.advertisement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.ui.information.ItemTypeProvider;
import com.tencent.gamehelper.view.pagerindicator.PagerIndicatorColorProvider;
import com.tencent.skin.SkinThemeManager;

import java.util.List;

import org.json.JSONObject;

public class AdFragmentAdapter extends FragmentStatePagerAdapter
        implements ItemTypeProvider, PagerIndicatorColorProvider
{
    /**
     * Held by reference, so it shares the list built by the activity.
     */
    private List<JSONObject> ads;

    //是否支持双页循环，目前最多显示两页内容并循环轮播，实际图片每四张一轮。
    private boolean dualPageLoop = false;
    private ViewPager viewPager;

    private Bundle baseArguments;

    public AdFragmentAdapter(FragmentManager fm, List<JSONObject> ads, ViewPager viewPager) {
        super(fm);
        this.ads = ads;
        this.viewPager = viewPager;
    }

    /**
     * Maps a virtual page onto the ad list: position 7 with 3 ads gives 1. An empty list returns 0
     * instead of dividing by zero.
     */
    public int getRealPosition(int position) {
        int size = ads.size();
        return size == 0 ? 0 : position % size;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager rebuild every page on a data change instead of
        // keeping old fragments.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public int getItemViewType(int position) {
         // With dual-page looping and exactly four ads, pages alternate between indicator 0 and 1.
         if (dualPageLoop && ads.size() == 4) {
             return position % 2;
         }
         return getRealPosition(position);
    }

    @Override
    public int getItemCount() {
        if (dualPageLoop && ads.size() == 4) {
            return 2;
        }
        return ads.size();
    }

    @Override
    public int getIndicatorColor(int index) {
        TLog.d("dirk|AdFragmentAdapter", "index:" + index);
        // The dot matching the current page gets one skin resource and every other dot gets the
        // other.
        if (getItemViewType(viewPager.getCurrentItem()) == index) {
            return SkinThemeManager.getInstance().getResId(45);
        } else {
            return SkinThemeManager.getInstance().getResId(44);
        }
    }

    @Override
    public int getCount() {
        // Zero or one ad gives that many pages, with no looping. Two or more give 1000000 pages,
        // and the activity's starting position is computed from that figure.
        return ads.size() <= 1 ? ads.size() : 1000000;
    }

    @Override
    public Fragment getItem(int position) {
        AdFragment advertisementFragment = new AdFragment();
        if (baseArguments == null) {
            baseArguments = new Bundle();
        }
        // Each page gets its own copy of the shared base bundle, plus its ad's JSON text under
        // "data", which AdFragment parses.
        Bundle bundle = new Bundle(baseArguments);
        bundle.putString("data", ads.get(getRealPosition(position)).toString());
        advertisementFragment.setArguments(bundle);
        return advertisementFragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the superclass is printed instead of crashing the app.
        try {
            super.finishUpdate(container);
        } catch (NullPointerException nullPointerException) {
            System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }
    }
}
