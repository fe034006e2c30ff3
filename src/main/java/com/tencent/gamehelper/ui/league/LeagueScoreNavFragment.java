/*
 * Shows league standings as swipeable tabs, one LeagueScoreFragment page per group. loadLeague
 * parses the cached league JSON into ScoreNav items in navs and optionally sends a
 * PointInfoListScene. The network callback stores the response through LeagueStorage and rebuilds
 * on the UI thread. NavPagerAdapter creates pages from navs, passing each ScoreNav under
 * "LEAGUE_SCORE". The listView field holds the current page's list, set through setListView by
 * getListView here or by the child page. The CustomSwipeRefreshLayout's scroll-up checker reads
 * that field so a pull only refreshes when that list is at its top.
 */
package com.tencent.gamehelper.ui.league;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.LeagueManager;
import com.tencent.gamehelper.model.League;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.PointInfoListScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.LeagueStorage;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.league.leaguemodel.ScoreNav;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.view.ChildViewPager;
import com.tencent.gamehelper.view.CustomSwipeRefreshLayout;
import com.tencent.gamehelper.view.pagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeagueScoreNavFragment extends LeagueContentFragment
{

    /**
     * This field never holds a list of this fragment's own. It points at a child page's list and
     * is null until one has been registered.
     */
    private ListView listView;
    private ChildViewPager viewPager;
    private TabPageIndicator tabIndicator;
    private NavPagerAdapter pagerAdapter;
    private CustomSwipeRefreshLayout refreshLayout;
    private TextView refreshTips;
    private PageStateController tipsController;

    private List<ScoreNav> navs = new ArrayList<ScoreNav>();
    private boolean refreshing = false;

    /**
     * Success stores the response and reloads navs on the UI thread. Both outcomes then settle the
     * tips, the fading message and the spinner.
     */
    private OnNetEndListener netCallback = new OnNetEndListener()
    {
        @Override
        public void onNetEnd(int nNetId, int nErrCode, String errMsg, final JSONObject data, Object extra)
        {
            if (nNetId == 0 && nErrCode == 0)
            {
                MenuInfo info = (MenuInfo) extra;

                League league = new League();
                league.f_gameId = info.gameId;
                league.f_leagueId = info.leagueId;
                league.f_type = info.type;
                league.f_leagueInfo = data.toString();
                LeagueStorage.getInstance().addOrUpdate(league);

                if (getActivity() != null)
                {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run()
                        {
                            // loadLeague(false) rebuilds navs and clears the page cache without
                            // sending another request.
                            loadLeague(false);
                            if (refreshLayout != null)
                            {
                                refreshLayout.setRefreshing(false);
                            }
                        }
                    });
                }
            }

            if (getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run()
                    {
                        if (nNetId == 0 && nErrCode == 0)
                        {
                            tipsController.hide();
                            if (refreshing)
                            {
                                showFadingText(refreshTips, "(づ￣ 3￣)づ已刷新！");
                            }
                        }
                        else
                        {
                            tipsController.showLoadError(new View.OnClickListener() {

                                @Override
                                public void onClick(View v)
                                {
                                    // The retry button redraws any cached tabs and sends a fresh
                                    // request.
                                    loadLeague(true);
                                }
                            });
                            if (refreshing)
                            {
                                showFadingText(refreshTips, errMsg + "");
                            }
                        }
                        // This is cleared so that a later non-swipe load shows no fading message.
                        refreshing = false;
                        if (refreshLayout != null)
                        {
                            refreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh()
        {
            MenuInfo info = getMenuInfo();
            if (info != null)
            {
                requestLeague(info);
            }
            refreshing = true;
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_league_score_nav, null);
        // This runs before initViews, so pagerAdapter is still null. loadLeague only fills navs
        // and returns at its guard, and setAdapter in initViews then builds the tabs from navs.
        loadLeague(true);
        initViews(v);
        return v;
    }

    @Override
    public View getListView()
    {
        // getListView returns null until the view exists, the pager adapter is set and at least
        // one group is parsed.
        if (getView() == null || pagerAdapter == null || navs.size() == 0)
        {
            return null;
        }
        else
        {
            LogUtil.d("findScrollableView", navs.size() + "");
            int currentItem = viewPager.getCurrentItem();
            // instantiateItem returns the page already attached at this position or creates one
            // through getItem. The cast holds because getItem only builds LeagueScoreFragment.
            LeagueScoreFragment currentPage = (LeagueScoreFragment) pagerAdapter.instantiateItem(viewPager, currentItem);
            if (currentPage != null)
            {
                View listView = currentPage.getListView();
                if (listView != null && listView instanceof ListView)
                {
                    setListView((ListView) listView);
                }
                return listView;
            }
            return null;
        }
    }

    /**
     * setListView is called here and by the child page's getListView, so the last page asked
     * decides which list the scroll-up checker reads.
     */
    public void setListView(ListView listView)
    {
        this.listView = listView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View parent)
    {
        refreshLayout = (CustomSwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setScrollUpChecker(new CustomSwipeRefreshLayout.ScrollUpChecker() {

            @Override
            public boolean isChildScrollUp()
            {
                // This returns true, which blocks the refresh pull, while the list can still
                // scroll up. That is the case when the first visible position is past 0, the list
                // has no first child, or the first child's top is above 0. For example, position 0
                // with a top of -12 returns true. A null listView returns false, so a pull can
                // refresh.
                return listView != null && (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0) == null || listView.getChildAt(0).getTop() < 0);
            }
        });
        viewPager = (ChildViewPager) parent.findViewById(R.id.tgt_league_score_viewpager);
        tabIndicator = (TabPageIndicator) parent.findViewById(R.id.tgt_league_score_indicator);
        tabIndicator.setTabStyle(R.attr.vpiTabTextViewStyle);
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new NavPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);

        refreshTips = (TextView) parent.findViewById(R.id.tv_refresh_tips);
        parent.findViewById(R.id.tips_layout).setPadding(0, 0, 0, PushManager.getInstance().getContext().getResources().getDimensionPixelOffset(R.dimen.league_main_content_height));

        tipsController = new PageStateController(getActivity(), (LinearLayout) parent.findViewById(R.id.tips_layout), refreshLayout);
        tipsController.showLoading();
    }

    private void loadLeague(boolean refresh)
    {
        MenuInfo info = getMenuInfo();
        if (info != null)
        {
            League item = LeagueManager.getInstance().getLeagueItem(info.gameId, info.leagueId, info.type);
            if (refresh)
            {
                requestLeague(info);
            }
            if (item != null)
            {
                String leagueInfo = item.f_leagueInfo;
                List<ScoreNav> result = new ArrayList<ScoreNav>();

                try
                {
                    JSONObject object = new JSONObject(leagueInfo);
                    object = object.getJSONObject("data");
                    JSONArray array = object.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++)
                    {
                        object = array.getJSONObject(i);
                        // Each element of data.list becomes one tab, in order.
                        result.add(new ScoreNav(object));
                    }

                }
                catch (Exception e)
                {
                    // 解析失败时保留已解析的部分
                }

                navs.clear();
                navs.addAll(result);

                // navs is already updated when this guard returns, so a detached fragment or a
                // call before initViews still leaves fresh data for the adapter to read later.
                if (getActivity() == null || pagerAdapter == null || viewPager.getAdapter() == null)
                {
                    return;
                }

                // Clearing the cache makes getItem build new pages with the new ScoreNav objects.
                // Together with POSITION_NONE, notifyDataSetChanged makes the pager drop and
                // recreate every page.
                pagerAdapter.fragments.clear();
                pagerAdapter.notifyDataSetChanged();
                // The indicator rebuilds its tabs from getCount and getPageTitle.
                tabIndicator.notifyDataSetChanged();
            }
        }
    }

    private void requestLeague(MenuInfo info)
    {
        PointInfoListScene scene = new PointInfoListScene(info.gameId, (int) info.leagueId);
        scene.setListener(netCallback);
        scene.setUserData(info);
        SceneCenter.getInstance().send(scene);
    }

    class NavPagerAdapter extends FragmentStatePagerAdapter
    {

        /**
         * The map caches one page per position and is emptied by loadLeague whenever the data is
         * reloaded.
         */
        private Map<Integer, LeagueScoreFragment> fragments = new HashMap<Integer, LeagueScoreFragment>();

        @SuppressLint("UseSparseArrays")
        public NavPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int index)
        {
            LeagueScoreFragment fragment = null;
            if (fragments.containsKey(index))
            {
                fragment = fragments.get(index);
            }

            // A cached page is only reused if it is not already added. Otherwise a new page
            // replaces the map entry. For example, if position 2 is cached but already added, a
            // fresh fragment is stored at 2.
            if (fragment == null || fragment.isAdded())
            {
                fragment = new LeagueScoreFragment();
                Bundle bundle = new Bundle();
                // index stays below navs.size() because getCount reports navs.size().
                bundle.putSerializable("LEAGUE_SCORE", navs.get(index));
                fragment.setArguments(bundle);
                fragments.put(index, fragment);
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return navs.get(position).gname;
        }

        @Override
        public int getCount()
        {
            return navs.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Returning POSITION_NONE for every page tells the pager that all pages changed, so
            // each notifyDataSetChanged rebuilds them.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public void finishUpdate(ViewGroup container)
        {
            try
            {
                // A NullPointerException thrown while committing the page transaction is caught
                // and printed to standard output instead of ending the app.
                super.finishUpdate(container);
            }
            catch (NullPointerException nullPointerException)
            {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
}
