/*
 * Shows one paged list of fan entries for a group, with pull-to-refresh and a loading and error
 * tips area. onViewCreated reads the group id and list type from the arguments, then builds the
 * list, adapter and tips controller. The list reports each network result to netCallback, which
 * hides the tips on success or shows a retry that rebuilds the views. Tapping a fan row opens that
 * user's home page, and pull-to-refresh reloads the list and stops the spinner when done.
 */
package com.tencent.gamehelper.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.adapter.FanRankAdapter;
import com.tencent.gamehelper.ui.chat.liveroom.livemodel.FanItem;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

import org.json.JSONObject;

public class FanListFragment extends BaseFragment {
    private PageListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private long groupId;
    private int listType;
    private FanRankAdapter adapter;
    private PageStateController tipsController;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fan_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments must be read first, because initViews builds the adapter from groupId and
        // listType.
        loadArguments();
        initViews(view);
    }

    private void loadArguments() {
        // getArguments() must be non-null; a missing GROUP_ID gives 0 and a missing LIST_TYPE
        // gives 1.
        groupId = getArguments().getLong("GROUP_ID", 0);
        listType = getArguments().getInt("LIST_TYPE", 1);
    }

    private void initViews(View view) {
        View contentView = view.findViewById(R.id.content);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(refreshListener);
        listView = (PageListView) view.findViewById(R.id.fan_listview);

        listView.setActivity(getActivity());
        listView.setNetEndListener(netCallback);
        listView.setOnItemClickListener(itemClickListener);

        adapter = new FanRankAdapter(getActivity(), groupId, listType);
        listView.setPageAdapter(adapter);

        View bottomTip = view.findViewById(R.id.bottom_tip);
        // Only list type 1 hides the bottom tip; every other value, such as 2, shows it.
        if (listType == 1) {
            bottomTip.setVisibility(View.GONE);
        } else {
            bottomTip.setVisibility(View.VISIBLE);
        }

        tipsController = new PageStateController(getActivity(), (LinearLayout) view.findViewById(R.id.tips_layout), contentView);
        // The loading state stays until the first network result reaches netCallback.
        tipsController.showLoading();
    }

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errType, final int errCode, final String errMsg, JSONObject response, final Object extra) {
            // A result that arrives after the fragment has left its activity is dropped;
            // runOnUiThread moves the tips update onto the main thread.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a result with both codes 0 hides the tips; an error on any page
                        // shows the load error.
                        if (errType == 0 && errCode == 0) {
                            tipsController.hide();
                        } else {
                            // 出错
                            tipsController.showLoadError(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retry rebuilds the whole list: a new adapter, fresh
                                    // listeners and the loading state again.
                                    initViews(FanListFragment.this.getView());
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                Object item = adapter.getItem(position);
                // Only FanItem rows open a home page; loading placeholder rows and any other item
                // type are ignored.
                if (item instanceof FanItem) {
                    FanItem fanItem = (FanItem) item;
                    if (!fanItem.isLoadingItem) {
                        HomePageActivity.start(getActivity(), fanItem.f_userId);
                    }
                }
            }
        }
    };

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            listView.reload(new DoneListener() {
                @Override
                public void onDone() {
                    // The spinner is stopped only from the reload's done callback.
                    swipeRefresh.setRefreshing(false);
                }
            });
        }
    };

}
