/*
 * Shows a league's competition list in a pull-to-refresh PageListView whose adapter gets three
 * enclosing ViewPagers. It reads leagueId from the menu_item argument before building views.
 * initViews expects two fragment levels above it: a parent with the sub pager and a grandparent
 * with the league pager. The refreshing flag set by the pull listener decides whether the network
 * listener shows a fading tip, and every result clears the flag.
 */
package com.tencent.gamehelper.ui.league;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.league.leagueview.LeagueParentViewPager;
import com.tencent.gamehelper.ui.league.leagueview.LeagueSubViewPager;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueCompeteFragment extends LeagueContentFragment {
    /**
     * Stays 0 when the arguments hold no MenuInfo, and is passed to LeagueCompeteAdapter.
     */
    private int leagueId;
    private SwipeRefreshLayout swipeRefresh;
    private PageListView listView;
    private boolean refreshing = false;
    private PageStateController tipsHelper;
    private TextView tipsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_league_compete, container, false);
        loadArguments();
        initViews(view);
        return view;
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        // getArguments is used without a check, so an arguments bundle must be supplied. Only a
        // missing menu_item entry is tolerated.
        MenuInfo menuInfo = (MenuInfo) arguments.getSerializable("menu_item");
        if (menuInfo != null) {
            leagueId = (int) menuInfo.leagueId;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * If the parent or grandparent fragment, or either of their views, is missing, this returns
     * before it touches v. In that case the list, refresh listener and tips are never set up.
     */
    private void initViews(View v) {
        Fragment fragment = getParentFragment();
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        LeagueSubViewPager subViewPager = (LeagueSubViewPager) fragment.getView().
                findViewById(R.id.tgt_league_sub_viewpager);
        Fragment parentFragment = fragment.getParentFragment();
        if (parentFragment == null || parentFragment.getView() == null) {
            return;
        }
        // The information pager comes from the activity, the league pager from the grandparent's
        // view and the sub pager from the parent's view.
        ParentViewPager informationViewPager = (ParentViewPager) getActivity().
                findViewById(R.id.tgt_information_viewpager);
        LeagueParentViewPager leagueViewPager = (LeagueParentViewPager) parentFragment.getView().
                findViewById(R.id.tgt_league_viewpager);

        // The order is fixed from outermost to innermost: information, league, then sub pager.
        List<ParentViewPager> viewPagers = new ArrayList<>();
        viewPagers.add(informationViewPager);
        viewPagers.add(leagueViewPager);
        viewPagers.add(subViewPager);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(refreshListener);
        listView = (PageListView) v.findViewById(R.id.league_compete_listview);
        listView.setActivity(getActivity());
        listView.setNetEndListener(netListener);
        // The adapter is held only locally. The list keeps it after setPageAdapter.
        LeagueCompeteAdapter adapter = new LeagueCompeteAdapter(getActivity(), leagueId);
        adapter.setParentViewPagers(viewPagers);
        listView.setPageAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        tipsText = (TextView) v.findViewById(R.id.tv_refresh_tips);
        LinearLayout tipsLayout = (LinearLayout) v.findViewById(R.id.tips_layout);
        Resources resources = PushManager.getInstance().getContext().getResources();
        int margin = resources.getDimensionPixelOffset(R.dimen.league_main_content_height);
        // The bottom padding equals the league main content height dimension, which lifts the
        // loading and error tips by that height.
        tipsLayout.setPadding(0, 0, 0, margin);
        tipsHelper = new PageStateController(getActivity(), tipsLayout, swipeRefresh);
        tipsHelper.showLoading();
    }

    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject extras, Object object) {
            // Success needs flag and errCode both 0. Otherwise the retry re-runs initViews on the
            // current root view, which again depends on both ancestor fragments having views.
            if (flag == 0 && errCode == 0) {
                tipsHelper.hide();
                if (refreshing) {
                    showFadingText(tipsText, "(づ￣ 3￣)づ已刷新！");
                }
            } else {
                tipsHelper.showLoadError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initViews(getView());
                    }
                });
                if (refreshing) {
                    showFadingText(tipsText, "" + errMsg);
                }
            }
            // Cleared on both paths, so later loads not started by a pull show no tip.
            refreshing = false;
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Set before reload so that the matching onNetEnd shows the fading tip.
            refreshing = true;
            listView.reload(new DoneListener() {
                @Override
                public void onDone() {
                    // Stops the swipe spinner once the list reports that the reload is done.
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    };

    @Override
    public View getListView() {
        // Looks the list up by id on each call and returns null when the fragment has no view.
        return getView() == null ? null : getView().findViewById(R.id.league_compete_listview);
    }

}
