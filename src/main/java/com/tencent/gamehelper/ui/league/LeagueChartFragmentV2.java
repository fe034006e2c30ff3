/*
 * Chart page built on a TwinPageListView inside a RefreshableView, where pulling loads the
 * previous page instead of reloading. Before it builds the adapter, it collects the enclosing
 * ViewPagers: the activity's information pager, then each ancestor fragment's pager up to
 * LeagueFragment. The list goes to LeagueChartAdapter2. Network results only switch the
 * PageStateController between hidden and a retryable error, with no refresh flag or fading tip.
 * Clicks on chart rows join a live room after a role check, or post a page change event for items
 * with status 0.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.chat.LiveChatFragment;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.ChartItem;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.RefreshableView;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.TwinPageListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LeagueChartFragmentV2 extends LeagueContentFragment implements View.OnClickListener {
    private RefreshableView refreshContainer;
    private TwinPageListView listView;
    private LeagueChartAdapter2 adapter;
    /**
     * Stays 0 when the arguments hold no MenuInfo, and is passed to the adapter.
     */
    private int leagueId;
    private PageStateController tipsHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_league_chart, container, false);
        loadArguments();
        initViews(view);
        return view;
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        // getArguments is used without a check, so the fragment must be created with an arguments
        // bundle.
        MenuInfo menuInfo = (MenuInfo) arguments.getSerializable("menu_item");
        if (menuInfo != null) {
            leagueId = (int) menuInfo.leagueId;
        }
    }

    private void initViews(View view) {
        // Guard needed because the retry handler passes getView(), which can be null.
        if (view == null) {
            return;
        }

        // 收集外层各级ViewPager，直到赛事主页面为止
        List<ParentViewPager> viewPagers = new ArrayList<>();
        // The activity's information pager always goes first, before any ancestor's pager.
        viewPagers.add((ParentViewPager) getActivity().findViewById(R.id.tgt_information_viewpager));
        Fragment fragment = getParentFragment();
        // The walk climbs ancestors while each has a view. A LeagueFragment adds
        // tgt_league_viewpager and ends the walk; any other ancestor adds tgt_league_sub_viewpager
        // and the walk moves on to its parent. Example: a chart inside a sub fragment held by
        // LeagueFragment gives information pager, sub pager, league pager.
        while (fragment != null && fragment.getView() != null) {
            ParentViewPager parentViewPager = null;
            if (fragment instanceof LeagueFragment) {
                parentViewPager = (ParentViewPager)
                        fragment.getView().findViewById(R.id.tgt_league_viewpager);
                // Setting fragment to null is what ends the loop after the league pager.
                fragment = null;
            } else {
                parentViewPager = (ParentViewPager)
                        fragment.getView().findViewById(R.id.tgt_league_sub_viewpager);
                fragment = fragment.getParentFragment();
            }
            viewPagers.add(parentViewPager);
        }
        refreshContainer = (RefreshableView) view.findViewById(R.id.refresh_container);
        refreshContainer.setRefreshListener(refreshListener, 0);
        listView = (TwinPageListView) view.findViewById(R.id.league_chart_listview);
        listView.setActivity(getActivity());
        listView.setNetEndListener(netListener);
        adapter = new LeagueChartAdapter2(getActivity(), leagueId);
        // The pagers must be set before the adapter is attached to the list below.
        adapter.setViewPagers(viewPagers);
        adapter.setClickListener(this);
        listView.setPageAdapter(adapter);
        LinearLayout tipsLayout = (LinearLayout) view.findViewById(R.id.tips_layout);
        Resources resources = PushManager.getInstance().getContext().getResources();
        int margin = resources.getDimensionPixelOffset(R.dimen.league_main_content_height);
        tipsLayout.setPadding(0, 0, 0, margin);
        // The controller wraps the RefreshableView here instead of a SwipeRefreshLayout.
        tipsHelper = new PageStateController(getActivity(), tipsLayout, refreshContainer);
        tipsHelper.showLoading();
    }

    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject extras, Object object) {
            // Success needs flag and errCode both 0. On error, the retry re-runs initViews, which
            // collects the pagers again and builds a new adapter.
            if (flag == 0 && errCode == 0) {
                tipsHelper.hide();
            } else {
                tipsHelper.showLoadError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initViews(getView());
                    }
                });
            }
        }
    };

    private RefreshableView.RefreshableViewListener refreshListener = new RefreshableView.RefreshableViewListener() {
        @Override
        public void onRefresh() {
            // A pull loads the previous page of the twin list, and onDone ends the container's
            // refresh state.
            listView.loadPrevPage(new DoneListener() {
                @Override
                public void onDone() {
                    refreshContainer.finishRefresh();
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a row's main content view with a ChartItem tag is handled. A null or other tag
            // returns at once.
            case R.id.league_chart_main_content:
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof ChartItem)) {
                    return;
                }
                ChartItem chartItem = (ChartItem) tag;
                // A status of 1 joins the live room with the item's group ids and the current role
                // id after checkBindRole passes. A status of 0 posts ON_LEAGUE_PAGE_CHANGE with 6.
                // Other values are ignored.
                if(chartItem.liveStatus == 1){
                    // 进入直播间
                    if(RoleBindAlertActivity.checkBindRole(AccountMgr.getInstance().getCurrentGameInfo().f_gameId,getActivity())){
                        Role role = AccountMgr.getInstance().getCurrentRole();
                        LiveChatFragment.joinLiveRoom(getContext(),new Intent(),
                                chartItem.videoGroupId,chartItem.imageGroupId,role.f_roleId,"0");
                    }
                }else if(chartItem.liveStatus==0){
                    // 通知切换赛事页面
                    EventCenter.getInstance().postEvent(EventId.ON_LEAGUE_PAGE_CHANGE, 6);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View getListView() {
        // Looks the list up by id on each call and returns null when the fragment has no view.
        return getView() == null ? null : getView().findViewById(R.id.league_chart_listview);
    }
}
