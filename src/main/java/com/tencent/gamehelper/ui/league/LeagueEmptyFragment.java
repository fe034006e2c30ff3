/*
 * League page used when there is no content: it inflates the empty layout and offers
 * pull-to-refresh that only clears the spinner. It passes the layout's list view to the base class
 * so the sliding panel can scroll with it.
 */
package com.tencent.gamehelper.ui.league;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;

public class LeagueEmptyFragment extends LeagueContentFragment {

    private SwipeRefreshLayout swipeRefresh;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_league_empty, null);

        initSwipeRefresh(view);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initSwipeRefresh(View view) {
        // Runs during onCreateView, so swipeRefresh is set before any refresh callback can fire.
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(refreshListener);
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        public void onRefresh() {
            // There is no data to fetch; turning refreshing off ends the pull gesture.
            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public View getListView() {
        return ((getView() == null) ? null : getView().findViewById(R.id.league_info_listview));
    }
}
