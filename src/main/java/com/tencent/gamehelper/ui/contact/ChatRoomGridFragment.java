/*
 * Paged list of one chat group's rooms, with a tips panel for the loading and error states.
 * initViews reads the group id and title from the host activity's intent, and a missing id becomes
 * 0. The PageListView loads pages through ChatRoomGridAdapter and reports each answer to
 * netListener. netListener hides the tips on success, or shows an error whose retry loads the next
 * page. Pull-to-refresh reloads the list and stops the spinner when it is done.
 */
package com.tencent.gamehelper.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.ui.adapter.ChatRoomGridAdapter;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.view.pagerlistview.DoneListener;
import com.tencent.gamehelper.view.pagerlistview.PageListView;

import org.json.JSONObject;

public class ChatRoomGridFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout refreshLayout;
    private PageListView listView;
    private ChatRoomGridAdapter adapter;
    private long groupId;

    private LinearLayout tipsView;
    private PageStateController tipsController;

    private View footerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_room_grid_frgment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        // The extras are read before the adapter is built because the adapter is created with
        // groupId.
        Intent intent =  getActivity().getIntent();
        if (intent != null) {
            groupId = intent.getLongExtra("GROUP_ID", 0);
            String title = intent.getStringExtra("TITLE");
            // The title is applied only when the host is a BaseActivity.
            if (getActivity() instanceof BaseActivity) {
                ((BaseActivity)getActivity()).setTitle(title);
            }
        }
        footerView = view.findViewById(R.id.footer_view);
        footerView.setVisibility(View.GONE);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        listView = (PageListView) view.findViewById(R.id.chat_room_list_view);
        listView.setActivity(getActivity());
        listView.setNetEndListener(netListener);
        adapter = new ChatRoomGridAdapter(getActivity(), groupId);
        listView.setPageAdapter(adapter);

        tipsView = (LinearLayout) view.findViewById(R.id.tips_view);
        tipsController = new PageStateController(getActivity(), tipsView, refreshLayout );
        // Loading stays shown until netListener reports the first answer.
        tipsController.showLoading();

    }

    @Override
    public void onRefresh() {
        // The spinner is stopped only by this done callback, not by netListener.
        listView.reload(new DoneListener() {
            @Override
            public void onDone() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private OnNetEndListener netListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int sceneType, final int errCode, final String errMsg, final JSONObject respJson, Object extraData) {
            // A fragment with no activity drops the answer, and the tips keep their current state.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any nonzero sceneType or errCode counts as a failure.
                    if (errCode == 0 && sceneType == 0) {
                        tipsController.hide();
                    }else{
                        tipsController.showLoadError(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry shows loading again and calls loadNextPage rather than
                                // reload. The tips change again when that page answers.
                                tipsController.showLoading();
                                listView.loadNextPage();
                            }
                        });
                    }
                }
            });
        }
    };
}
