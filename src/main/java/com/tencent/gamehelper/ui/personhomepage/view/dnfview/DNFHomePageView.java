/*
 * Hosts a tab strip and a wrap-content ViewPager whose pages are DNF child fragments, built from
 * tab ids that arrive later. The constructor inflates the layout, copies user ids, role id and
 * role card data from the host fragment's page config, and wires the pager, but leaves the page
 * list empty, so nothing shows until updateTabs runs. updateTabs and pullToRefresh post their work
 * to the main thread, while updateRole and updateUserId forward at once to whatever pages exist.
 * The adapter reads the shared fragments list directly, so each change to that list has to be
 * followed by notifyDataSetChanged.
 */
package com.tencent.gamehelper.ui.personhomepage.view.dnfview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.base.ui.FragmentStatePagerAdapterEx;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.model.RoleModel;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.wg.viewpager.WrapContentViewPager;

import java.util.ArrayList;
import java.util.List;

public class DNFHomePageView extends FrameLayout {
    //region private vars
    private static final String TAG = "wonlangwu|" + DNFHomePageView.class.getSimpleName();
    /**
     * Supplies the child fragment manager for the pager adapter and the initial ids and role data.
     */
    private HomePageBaseFragment homePageFragment;
    private View rootView;
    private WrapContentViewPager viewPager;
    private DNFCommonTabView tabView;
    /**
     * Pages currently shown by the pager, in tab order; TabPagerAdapter reads it by position and
     * setupFragments replaces its contents.
     */
    private List<DNFBaseChileFragment> fragments;
    /**
     * These five values go into each page's argument Bundle on every setupFragments call; userId
     * and roleId can also change later through updateUserId and updateRole.
     */
    private long myUserId;
    private long userId;
    private long roleId;
    private String roleCardJson;
    private String roleJob;
    //endregion

    //region construction func
    @Deprecated
    public DNFHomePageView(Context context, HomePageBaseFragment fragment) {
        super(context);
        homePageFragment = fragment;
        // Inflated without a parent, so the layout root's own params are not applied; addView
        // attaches it with default FrameLayout params.
        rootView = LayoutInflater.from(context).inflate(R.layout.dnf_my_home_page, null);
        addView(rootView);
        // With null ids this only reads the config values and creates the empty page list; no page
        // exists until updateTabs calls setupFragments.
        initData(null);
        // Null titles mean the offscreen limit of 2 is set and no tab titles are filled here.
        setupViews(rootView, null);
    }
    //endregion

    public void updateRole(RoleModel roleModel) {
        // A null role is ignored; otherwise roleId is kept for pages built later and every
        // existing page gets the whole model.
        if (roleModel != null) {
            TLog.d(TAG, "update roleid. roleid=" + roleModel.f_roleId);
            roleId = roleModel.f_roleId;
            for (int i = 0; i < fragments.size(); i++) {
                fragments.get(i).updateRole(roleModel);
            }
        }
    }

    public void updateUserId(long myUid) {
        TLog.d(TAG, "update userId. userId=" + myUid);
        // Stored so pages built by a later updateTabs get it in their arguments; existing pages
        // are told directly.
        userId = myUid;
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setUserId(myUid);
        }
    }
    public void updateTabs(final List<String> titles, final List<String> ids) {
        // If either list is reported empty, the current tabs and pages stay unchanged.
        if (CollectionUtils.isEmpty(titles) || CollectionUtils.isEmpty(ids)) {
            TLog.e(TAG, "updateTABs param is wrong");
            return;
        }

        TLog.f(TAG, "update tabs , titles=" + titles.toString() + " ids="+ ids.toString());
        // Runs on the main thread because it replaces the pager's pages and touches views; titles
        // and ids are read when the runnable runs, not when it is posted.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                setupFragments(ids);

                if (tabView != null) {
                    // All tabs are hidden first, then titles are set for indices 0 to
                    // titles.size() - 1.
                    tabView.hideAllTabs();
                    for (int i = 0; i < titles.size(); ++i) {
                        tabView.setTabTitle(i, titles.get(i));
                    }
                    // Reselecting the current index reapplies the selection state after the titles
                    // change.
                    tabView.selectTab(tabView.getSelectedIndex());
                }
                // Because getItemPosition returns POSITION_NONE, this makes the pager drop every
                // old page and ask for new ones from the rebuilt list.
                viewPager.getAdapter().notifyDataSetChanged();
            }
        });
    }

    public void pullToRefresh() {
        TLog.f(TAG, "pullToRefresh...");
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < fragments.size(); i++) {
                    fragments.get(i).requestRefresh();
                }
            }
        });
    }

    //region private funcs
    private void initData(List<String> ids) {
        if (homePageFragment != null && homePageFragment.getPageConfig() != null) {
            myUserId = homePageFragment.getPageConfig().myUserId;
            userId = homePageFragment.getPageConfig().userId;
            roleId = homePageFragment.getPageConfig().roleId;
            RoleModel roleModel = homePageFragment.getRoleModel();
            if (roleModel != null) {
                roleCardJson = roleModel.roleCardJSon;
                roleJob = roleModel.f_roleJob;
            }
        }
        fragments = new ArrayList<>();
    }

    private void setupFragments(List<String> ids) {
        // With no ids the pages are achievement, property and combat, in that order.
        if (CollectionUtils.isEmpty(ids)) {
            fragments.clear();
            fragments.add(new DNFAchieveChileFragment());
            fragments.add(new DNFPropertyChileFragment());
            fragments.add(new DNFCombatChileFragment());
        } else {
            fragments.clear();
            // Only the first three ids are used; for example ids [honor, x, money, fight] give two
            // pages, honor then money, since x is unknown and fight is past the limit.
            int max = Math.min(ids.size(), 3);
            for (int i = 0; i < max; ++i) {
                String id = ids.get(i);
                // An empty or unknown id makes createFragment return null, and that id is
                // skipped.
                DNFBaseChileFragment fragment = createFragment(id);
                if (fragment != null) {
                    fragments.add(fragment);
                }
            }
        }

        // One Bundle instance is shared by all pages, so they all get the same ids and role data.
        Bundle args = new Bundle();
        args.putLong("dnf_my_user_id", myUserId);
        args.putLong("dnf_user_id", userId);
        args.putLong("dnf_role_id", roleId);
        args.putString("dnf_role_data", roleCardJson);
        args.putString("dnf_role_job", roleJob);
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).setArguments(args);
        }
    }

    private DNFBaseChileFragment createFragment(String id) {
        DNFBaseChileFragment fragment = null;
        if (id == null || id.isEmpty()) {
            return fragment;
        }

        // Maps honor, achieve, money and fight to their page classes; any other id is logged and
        // yields null.
        switch (id) {
            case "honor":
                fragment = new DNFSimpleAchieveChileFragment();
                break;
            case "achieve":
                fragment = new DNFAchieveChileFragment();
                break;
            case "money":
                fragment = new DNFPropertyChileFragment();
                break;
            case "fight":
                fragment = new DNFCombatChileFragment();
                break;
            default:
                TLog.e(TAG, "id is wrong");
                break;
        }
        return fragment;
    }
    private void setupViews(View rootView, List<String> titles) {
        // Checks the field, not the parameter; from the constructor both refer to the inflated
        // root.
        if (this.rootView == null) {
            TLog.e(TAG, "rootview is null");
            return;
        }
        TabPagerAdapter adapter = new TabPagerAdapter(homePageFragment.getChildManager());
        viewPager = (WrapContentViewPager) rootView.findViewById(R.id.view_pager);
        // A limit of 2 keeps up to two pages on each side alive, which covers all three pages when
        // three tabs exist; the constructor passes null, so it always applies there.
        if (titles == null || titles.size() == 3) {
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setAdapter(adapter);
        tabView = (DNFCommonTabView) rootView.findViewById(R.id.tab_view);
        // Binds the tab strip to the pager so both stay on the same index.
        tabView.bindViewPager(viewPager);

        if (!CollectionUtils.isEmpty(titles)) {
            int max = Math.min(titles.size(), 3);
            for (int i = 0; i < max; ++i) {
                tabView.setTabTitle(i, titles.get(i));
            }
            tabView.selectTab(0);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabView.selectTab(position);
                // Asks for a new layout pass after a page change, so the wrap-content pager can
                // size itself to the selected page.
                viewPager.requestLayout();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
    //endregion

    //region sub class
    private class TabPagerAdapter extends FragmentStatePagerAdapterEx {
        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Pages come straight from the shared list by position; the adapter never creates
         * fragments itself.
         */
        public BaseContentFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE for every object makes notifyDataSetChanged rebuild all
            // pages instead of keeping existing ones.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                // A NullPointerException from the base class is caught and printed to stdout
                // instead of being rethrown.
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
    //endregion
}
