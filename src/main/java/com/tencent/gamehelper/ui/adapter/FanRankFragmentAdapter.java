/*
 * Serves one fan list fragment per ranking tab to a ViewPager. The tabs are copied from the list
 * given at construction, and each tab's key picks a lazily created fragment. contribute_rank and
 * watch_rank each get a single cached FanListFragment carrying the group id and list type 1 or 2.
 * Every fragment created is also collected in the list getFragments returns.
 */
package com.tencent.gamehelper.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;

import com.tencent.gamehelper.ui.chat.FanListFragment;
import com.tencent.gamehelper.ui.chat.FanRankingFragment;

import java.util.ArrayList;
import java.util.List;

public class FanRankFragmentAdapter extends FragmentPagerAdapter {

    /**
     * A copy of the caller's list, so later changes to that list do not change the tabs.
     */
    private List<FanRankingFragment.RankTab> rankings = new ArrayList<FanRankingFragment.RankTab>();
    private List<FanListFragment> fragments = new ArrayList<FanListFragment>();
    private FanListFragment contributeFragment;
    private FanListFragment watchFragment;
    private long groupId;

    public FanRankFragmentAdapter(FragmentManager fm, List<FanRankingFragment.RankTab> rankings, long groupId) {
        super(fm);
        this.groupId = groupId;

        this.rankings.clear();
        this.rankings.addAll(rankings);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        // Out-of-range positions, null tabs and unknown keys all return an empty fragment.
        if (position >= 0 && position < rankings.size()) {
            FanRankingFragment.RankTab rankingTab = rankings.get(position);
            if(null!=rankingTab)
                frag = createFragment(rankingTab.key);
        }
        return frag != null ? frag : new Fragment();
    }

    @Override
    public int getCount() {
        return this.rankings.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as gone on each notifyDataSetChanged
        // and ask for it again.
        return POSITION_NONE;
    }

    public List<FanListFragment> getFragments() {
        return fragments;
    }

    /**
     * Returns the same instance on repeated calls for a key, so each fragment is added to
     * fragments at most once; any other key gives null, and getItem then returns a bare Fragment.
     */
    private Fragment createFragment(String key) {
        FanListFragment frag = null;
        if (TextUtils.equals(key, "contribute_rank")) {
            if (contributeFragment == null) {
                contributeFragment = new FanListFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("GROUP_ID", groupId);
                bundle.putInt("LIST_TYPE", 1); //贡献榜
                contributeFragment.setArguments(bundle);
                fragments.add(contributeFragment);
            }
            return contributeFragment;
        } else if (TextUtils.equals(key, "watch_rank")) {
            if (watchFragment == null) {
                watchFragment = new FanListFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("GROUP_ID", groupId);
                bundle.putInt("LIST_TYPE", 2);
                watchFragment.setArguments(bundle);
                fragments.add(watchFragment);
            }
            return watchFragment;
        }

        return frag;
    }

}
