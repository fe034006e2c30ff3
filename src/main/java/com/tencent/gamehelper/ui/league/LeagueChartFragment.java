/*
 * Shows a league's chart list in a pull-to-refresh PageListView and is marked deprecated.
 * onCreateView calls loadArguments first, so leagueId is set before initViews passes it to
 * LeagueChartAdapter. Network results drive the PageStateController and, after a user pull, a
 * fading tip; the refreshing flag links the refresh listener to the network listener. A click on a
 * row's main content either joins a live room after a role check or posts a league page change
 * event, depending on the item's live status.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

import org.json.JSONObject;

@Deprecated
public class LeagueChartFragment extends LeagueContentFragment implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private PageListView listView;
    private LeagueChartAdapter adapter;
    /**
     * Stays 0 when the arguments hold no MenuInfo.
     */
    private int leagueId;
    private boolean refreshing = false;
    private PageStateController tipsHelper;
    private TextView tipsText;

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
        // getArguments is used without a check, so the fragment needs an arguments bundle. Only a
        // missing menu_item entry is tolerated.
        MenuInfo menuInfo = (MenuInfo) arguments.getSerializable("menu_item");
        if (menuInfo != null) {
            leagueId = (int) menuInfo.leagueId;
        }
    }

    private void initViews(View view) {
        // Guard needed because the retry handler passes getView(), which is null once the view is
        // gone.
        if (view == null) {
            return;
        }
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(refreshListener);
        listView = (PageListView) view.findViewById(R.id.league_chart_listview);
        tipsText = (TextView) view.findViewById(R.id.tv_refresh_tips);
        listView.setActivity(getActivity());
        listView.setNetEndListener(netListener);
        adapter = new LeagueChartAdapter(getActivity(), leagueId);
        adapter.setClickListener(this);
        listView.setPageAdapter(adapter);
        LinearLayout tipsLayout = (LinearLayout) view.findViewById(R.id.tips_layout);
        Resources resources = PushManager.getInstance().getContext().getResources();
        // The bottom padding equals the league main content height dimension, read through
        // PushManager's context, and it lifts the loading and error tips by that height.
        int margin = resources.getDimensionPixelOffset(R.dimen.league_main_content_height);
        tipsLayout.setPadding(0, 0, 0, margin);
        tipsHelper = new PageStateController(getActivity(), tipsLayout, swipeRefresh);
        tipsHelper.showLoading();
    }

    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject extras, Object object) {
            // Success needs flag and errCode both 0. Otherwise the error state offers a retry that
            // rebuilds the views, and a pull's error message is shown as the fading tip.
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

            // Cleared on both paths, so only the load started by a pull shows a tip.
            refreshing = false;
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Set before reload so that the matching onNetEnd knows this load came from a pull.
            refreshing = true;
            listView.reload(new DoneListener() {
                @Override
                public void onDone() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // Only clicks from a row's main content view are handled, and its tag must be a ChartItem.
        // The instanceof test also covers null.
        switch (v.getId()) {
            case R.id.league_chart_main_content:
                Object tag = v.getTag();
                if (tag == null || !(tag instanceof ChartItem)) {
                    return;
                }
                ChartItem chartItem = (ChartItem) tag;
                // A liveStatus of 1 joins the live room with the item's video and image group ids
                // and the current role id, but only if checkBindRole passes for the current game.
                // A status of 0 posts ON_LEAGUE_PAGE_CHANGE with 6. Any other status does nothing.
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
