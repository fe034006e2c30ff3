package com.tencent.base.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * A FragmentStatePagerAdapter that also hands out the fragment living at a page.
 */
public abstract class FragmentStatePagerAdapterEx extends FragmentStatePagerAdapter {
    private final SparseArray<Fragment> liveFragments = new SparseArray<>();

    public FragmentStatePagerAdapterEx(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        if (item instanceof Fragment) {
            liveFragments.put(position, (Fragment) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        liveFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The fragment now shown at the page, or null when the page is not built.
     */
    public Fragment getFragment(int position) {
        return liveFragments.get(position);
    }
}
