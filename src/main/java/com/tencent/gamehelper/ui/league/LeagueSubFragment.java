/*
 * Hosts a second level of league pages in a pager. It reads the MenuInfo passed in the arguments
 * under "menu_item" and shows one page per entry in its subList, each titled in a centered tab
 * indicator by the entry's name. Pages are LeagueContentFragment instances made by
 * LeagueFragmentFactory and cached under the key from LeagueFragment.buildPageKey. When a page is
 * selected while this fragment is visible to the user, that page is attached to the sliding panel.
 */
package com.tencent.gamehelper.ui.league;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.league.leagueview.LeagueSubViewPager;
import com.tencent.gamehelper.view.pagerindicator.CenterTabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeagueSubFragment extends LeagueBaseFragment {
	private List<MenuInfo> menuItems = new ArrayList<>();
	private LeagueSubViewPager viewPager;
	private CenterTabPageIndicator tabIndicator;
	private LeagueSubAdapter subAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sub_league, null);
		// Must run before initViews, because the adapter's count and titles read menuItems. The
		// arguments must carry "menu_item".
		loadMenuItems();
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	private void initViews(View rootView) {
		viewPager = (LeagueSubViewPager) rootView.findViewById(R.id.tgt_league_sub_viewpager);
		tabIndicator = (CenterTabPageIndicator) rootView.findViewById(R.id.tgt_league_sub_indicator);

		subAdapter = new LeagueSubAdapter(getChildFragmentManager());
		viewPager.setAdapter(subAdapter);

		tabIndicator.setViewPager(viewPager);
		// The indicator is bound only after the pager has its adapter; this refresh lets the tabs
		// pick up the menu entries.
		subAdapter.notifyDataSetChanged();
		tabIndicator.setTabStyle(R.attr.vpiSubTabTextViewStyle);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LeagueContentFragment fragment = getFragmentAt(position);
				// Skips attaching while this fragment is not the one visible to the user.
				if (fragment != null && getUserVisibleHint()) {
					fragment.attachToSlidingPanel();
				}
			}
		});
	}

	private void loadMenuItems() {
		menuItems.clear();
		MenuInfo menuInfo = (MenuInfo) getArguments().getSerializable("menu_item");
		menuItems.addAll(menuInfo.subList);
	}

	public LeagueContentFragment getCurrentFragment() {
		int index = viewPager.getCurrentItem();
		return getFragmentAt(index);
	}

	private LeagueContentFragment getFragmentAt(int position) {
		// instantiateItem returns the fragment the adapter already holds for that position, or
		// builds one through getItem. The cast assumes every page is a LeagueContentFragment.
		return (LeagueContentFragment) subAdapter.instantiateItem(viewPager, position);
	}

	public class LeagueSubAdapter extends FragmentStatePagerAdapter {
		private LeagueFragmentFactory fragmentFactory = new LeagueFragmentFactory();
		private Map<String, LeagueContentFragment> fragmentCache = new HashMap<>();

		@SuppressLint("UseSparseArrays")
		public LeagueSubAdapter(FragmentManager fm) {
			super(fm);

		}

		@Override
		public Fragment getItem(int position) {
			MenuInfo menuInfo = menuItems.get(position);
			String tag = LeagueFragment.buildPageKey(menuInfo);
			LeagueContentFragment fragment = null;
			// Looks up a cached fragment for this page key, if there is one.
			if (fragmentCache.containsKey(tag) && (fragment = fragmentCache.get(tag)) != null) ;

			// A cached fragment is reused only while it is not added. Otherwise a fresh one is
			// built and replaces the cache entry.
			if (fragment == null || fragment.isAdded()) {
				fragment = fragmentFactory.createFragment(menuInfo);
				fragmentCache.put(tag, fragment);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			MenuInfo menuInfo = menuItems.get(position);
			return menuInfo.name;
		}

		@Override
		public int getCount() {
			return menuItems.size();
		}

	}
}
