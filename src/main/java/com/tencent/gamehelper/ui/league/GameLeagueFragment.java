/*
 * Shows a paged, pull-to-refresh list of league entries and opens LeagueActivity for the chosen
 * entry. initViews connects a PageListView to a LeagueListAdapter and registers the network,
 * item-click and refresh listeners. The network listener then moves the PageStateController from
 * loading to hidden or to an error state. The refreshing flag is set by the refresh listener and
 * read and cleared by the network listener, so the fading tip appears only after a pull. Row
 * clicks and adapter button clicks both start LeagueActivity with the same three extras.
 */
package com.tencent.gamehelper.ui.league;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

import org.json.JSONObject;

/**
 * 全年赛事
 */
public class GameLeagueFragment extends BaseContentFragment implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefresh;
    private PageListView listView;
    private LeagueListAdapter adapter;
    private PageStateController tipsHelper;
    /**
     * Banner that showFadingText animates in and out after a pull refresh ends.
     */
    private TextView tipsText;
    /**
     * Set by refreshListener and cleared at the end of every onNetEnd, so only the result of a
     * user pull shows the fading tip.
     */
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so layout params from the XML root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_league_list, null);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called once from onCreateView and again by the load-error retry handler. Each call builds a
     * new adapter and new listeners on the same views.
     */
    public void initViews(View view) {
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("全年赛事");
        listView = (PageListView) view.findViewById(R.id.league_info_listview);
        listView.setActivity(getActivity());
        adapter = new LeagueListAdapter(getActivity());
        // The fragment itself receives clicks on buttons the adapter creates, and onClick reads
        // the LeagueItem from the clicked view's tag.
        adapter.setClickListener(this);
        listView.setPageAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setNetEndListener(netListener);

        tipsText = (TextView) view.findViewById(R.id.tv_refresh_tips);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(refreshListener);
        view.findViewById(R.id.back).setOnClickListener(this);
        // The controller is given the tips layout and the swipe container, and it shows loading
        // until netListener reports the first result.
        tipsHelper = new PageStateController(getActivity(), (LinearLayout) view.findViewById(R.id.tips_layout), swipeRefresh);
        tipsHelper.showLoading();
    }


    @Override
    public void onContentRefresh() {

    }

    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(int flag, int errCode, String errMsg, JSONObject extras, Object object) {
            // Success needs both flag and errCode to be 0. Any other combination shows the error
            // state with a retry that re-runs initViews on the current root view.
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
            // Cleared in both branches, so a later page load that no pull started does not show
            // the tip.
            refreshing = false;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            // The item at the clicked position must be a LeagueItem. Here the item's own buttonId
            // is sent, whereas onClick sends the clicked view's id.
            LeagueItem leagueItem = (LeagueItem) adapter.getItem(position);
            Intent intent = new Intent(getActivity(), LeagueActivity.class);
            intent.putExtra("league_item", leagueItem);
            intent.putExtra("button_id", leagueItem.buttonId);
            intent.putExtra("league_title", leagueItem.title);
            startActivity(intent);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Set before reload so that the netListener callback for this reload sees it.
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
    public void onClick(View v) {
        // Views whose tag is a LeagueItem come from the adapter, and their view id itself is sent
        // as button_id. The instanceof test also rejects a null tag.
        Object tag = v.getTag();
        if (tag != null && tag instanceof LeagueItem) {
            LeagueItem leagueItem = (LeagueItem) tag;
            int buttonId = v.getId();
            Intent intent = new Intent(getActivity(), LeagueActivity.class);
            intent.putExtra("league_item", leagueItem);
            intent.putExtra("button_id", buttonId);
            intent.putExtra("league_title", leagueItem.title);
            getActivity().startActivity(intent);
            return;
        }
        // Untagged views fall through to here. Only the back button acts, and it finishes the host
        // activity.
        switch (v.getId()) {
            case R.id.back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * 显示刷新消息提示
     *
     * @param tipsView 提示view
     * @param msg      消息
     */
    protected void showFadingText(final TextView tipsView, String msg) {
        // Returns early when the fragment is detached, because loading the animations needs the
        // activity's application context.
        if (getActivity() == null) {
            return;
        }
        tipsView.setVisibility(View.VISIBLE);
        tipsView.setText(msg);
        // Timeline: the drop-in runs 500 ms, then its end listener starts the drop-out, which
        // waits 1500 ms and runs 500 ms. The tip is therefore shown for about 2.5 s before it is
        // set GONE.
        final Animation inAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.anim_drop_in_from_top);
        inAnim.setDuration(500);
        final Animation outAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.anim_drop_out_over_top);
        outAnim.setDuration(500);
        outAnim.setStartOffset(1500);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipsView.setVisibility(View.GONE);
            }
        });
        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tipsView.startAnimation(outAnim);
            }
        });
        // Starting inAnim starts the whole chain.
        tipsView.startAnimation(inAnim);
    }

}
