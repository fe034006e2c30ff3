/*
 * Lists the packs the current role has received, fetching pages from the server. The first request
 * goes out only once the page is both created and visible, and later pages load when the list is
 * scrolled down to its footer. lastIndex is the paging cursor: it starts at 0 and is replaced by
 * the server's value after each success. The loading flag blocks scroll-triggered requests while
 * one is pending. Results are appended to the adapter's list, and refreshEmptyState switches
 * between the list and the empty view.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.GetMyMoneyListNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.view.LoadingFooterView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class PkgReceivedRecordFrament extends BaseFragment {

    @InjectView(id = R.id.lv_pkg_rcv_record)
    private ListView recordList;
    @InjectView(id = R.id.pkg_rcv_no_record)
    private View emptyView;

    private PkgReceiveAdapter recordAdapter;
    private LoadingFooterView footerView;
    private List<PkgRoleItem> records;
    /**
     * Paging cursor sent with each request; once a response returns 0, scrolling requests no more
     * pages.
     */
    private int lastIndex;

    private PageStateController tipsFrame;

    private Activity activity;
    private Role role;

    private boolean inited;
    private boolean dataRequested;    // 是否有取过数据
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pkg_received_record, null);

        // Reset with each new view; onViewCreated also rebuilds the list and resets lastIndex, so
        // a recreated page starts again from the first page.
        inited = false;
        dataRequested = false;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewInjector.from(this).inject();

        activity = getActivity();

        records = new ArrayList<>();
        recordAdapter =
                new PkgReceiveAdapter(activity.getApplicationContext(), records);
        recordAdapter.setFromRecord(true);

        footerView = new LoadingFooterView(activity.getApplicationContext());
        footerView.setVisibility(View.GONE);
        recordList.addFooterView(footerView);
        recordList.setOnScrollListener(scrollListener);

        recordList.setAdapter(recordAdapter);

        tipsFrame = new PageStateController(activity.getApplicationContext(),
                (LinearLayout) activity.findViewById(R.id.rcv_tips_frame),
                (View) activity.findViewById(R.id.pkg_rcv_record_content));

        lastIndex = 0;
        role = AccountMgr.getInstance().getCurrentRole();
        inited = true;
        if (!dataRequested) {
            tipsFrame.showLoading();
        }

        // Handles a page that is already visible when its view is created; pages that become
        // visible later are handled in setUserVisibleHint.
        if (getUserVisibleHint()) {
            if (!dataRequested) {
                dataRequested = true;
                requestRecords();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // inited guards against the hint arriving before the views and tipsFrame exist.
        if (isVisibleToUser && !dataRequested && inited) {
            dataRequested = true;
            tipsFrame.showLoading();
            requestRecords();
        } else if (isVisibleToUser && dataRequested && inited && !loading && role != null) {
            refreshEmptyState();
        }
    }

    private void requestRecords() {
        // Without a current role no request is sent, and the loading flag is left unchanged.
        if (role == null) {
            return;
        }

        loading = true;
        GetMyMoneyListNetScene request =
                new GetMyMoneyListNetScene(role.f_roleId, role.f_gameId, 1, lastIndex);
        request.setListener(netCallback);
        SceneCenter.getInstance().send(request);
    }

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int code, final int errorCode, final String msg,
                final JSONObject response, Object reason) {

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loading = false;
                    footerView.setVisibility(View.GONE);
                    if (code == 0 && errorCode == 0) {
                        if (response != null) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                // optInt gives 0 when lastIndex is missing, which stops further
                                // loading on scroll.
                                lastIndex = data.optInt("lastIndex");
                                JSONArray array = data.optJSONArray("list");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.optJSONObject(i);
                                        PkgRoleItem item = new PkgRoleItem(jsonObject);
                                        records.add(item);
                                    }
                                    recordAdapter.notifyDataSetChanged();
                                }
                            }
                            // Runs even when the page brought no items, hiding the loading tips
                            // and showing the empty view if nothing has been loaded.
                            refreshEmptyState();
                        }
                    } else {
                        // A retry view appears only when nothing has been loaded yet; when items
                        // exist, the list stays and only the toast reports the error.
                        if (records.size() == 0) {
                            tipsFrame.showLoadError(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestRecords();
                                }
                            });
                        }
                        showToast("" + msg);
                    }
                }
            });
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The footer is the row after the last item, so its position equals the adapter count;
            // reaching it while more pages exist and no request is pending loads the next page.
            if (lastIndex > 0
                    && view.getLastVisiblePosition() == recordAdapter.getCount()
                    && !loading) {
                footerView.setVisibility(View.VISIBLE);
                requestRecords();
            } else if (lastIndex == 0) {
                footerView.setFooterVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }
    };

    private void refreshEmptyState() {
        tipsFrame.hide();
        if (records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }
}
