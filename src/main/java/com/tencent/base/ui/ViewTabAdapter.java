package com.tencent.base.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;

import java.util.List;

public class ViewTabAdapter extends FragmentStatePagerAdapterEx {

    static final String TAG = ViewTabAdapter.class.getSimpleName();

    public static class TabInfo {
        private CharSequence title;
        private Fragment fragment;

        public TabInfo() {
        }

        public TabInfo(CharSequence title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public CharSequence getTitle() {
            return title;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }


    private List<TabInfo> tabs;

    /**
     * Returns a new fragment to represent an item in the ViewPager
     *
     * @param position The position in the ViewPager that represents the given item
     * @return the fragment that represents the given item
     */
    @Override
    public Fragment getItem(int position) {
        // tabs is null unless assigned, so getCount returns 0 and these methods are not called
        // with a position.
        return tabs == null ? null : tabs.get(position).getFragment();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TLog.d(TAG, "instantiateItem:" + position);
        return super.instantiateItem(container, position);
    }

    private Fragment primaryFragment;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (primaryFragment != object) {
            // Keeps a reference to the fragment currently shown as primary.
            primaryFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Return the tab title displayed for the tab at position
     *
     * @param position The position in the ViewPager that is requesting a title
     * @return the title for the given position
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return tabs == null ? null : tabs.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return tabs != null ? tabs.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments are never moved or dropped on notifyDataSetChanged.
        return POSITION_UNCHANGED;
    }

    protected ViewTabAdapter(FragmentManager fm, List<TabInfo> tabs) {
        super(fm);
        this.tabs = tabs;
    }
}
