/*
 * Lists the current role's sent records page by page in a ListView backed by PkgSendAdapter.
 * Loading is lazy: the first request fires once the view exists and the page is visible. viewReady
 * and dataRequested coordinate this between onViewCreated and setUserVisibleHint, whichever comes
 * last. Each response appends records and stores the server's lastIndex as the cursor for the next
 * request. Scrolling onto the footer while lastIndex is nonzero fetches more, and isLoading keeps
 * requests from overlapping. PageStateController shows the loading and error states, and
 * refreshEmptyState switches between the empty view and the list.
 */
package com.tencent.gamehelper.ui.chat.pkg;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.GetMyMoneyListNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.utils.InjectView;
import com.tencent.gamehelper.utils.ViewInjector;
import com.tencent.gamehelper.view.LoadingFooterView;
import com.tencent.gamehelper.ui.information.PageStateController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({"InflateParams"})
public class PkgSentRecordFrament extends BaseFragment implements View.OnClickListener {
    @InjectView(R.id.tv_pkg_expire_left)
    private TextView expireLeft;
    @InjectView(R.id.tv_pkg_withdraw)
    private TextView withdraw;
    @InjectView(R.id.pkg_sent_no_record)
    private View emptyView;
    @InjectView(R.id.lv_pkg_sent_record)
    private ListView recordList;

    private PkgSendAdapter adapter;
    private List<PkgRecord> records;
    private Activity activity;
    private Role role;
    private LoadingFooterView footerView;
    // The paging cursor from the last response; 0 before the first reply, and 0 from a reply stops
    // scroll loading.
    private int lastIndex;
    private PageStateController tipsHelper;
    // viewReady means injection and setup are done; dataRequested means the first request was
    // made; isLoading is true while a request is outstanding.
    private boolean viewReady;
    private boolean dataRequested;
    private boolean isLoading;

    private OnNetEndListener recordListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int errType, final int errCode, final String errMsg, final JSONObject jsonObject, Object userData) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag and footer are reset before the result is checked, so a failure
                    // still allows the next scroll or retry to request again.
                    isLoading = false;
                    footerView.setVisibility(View.GONE);
                    if ((errCode == 0) && (errType == 0)) {
                        if (jsonObject == null) {
                            return;
                        }

                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            // optInt gives 0 when the key is absent, which ends paging.
                            lastIndex = data.optInt("lastIndex");
                            JSONArray jsonArray = data.optJSONArray("list");
                            // Entries are appended rather than replacing the list, so pages
                            // accumulate in the shared list the adapter reads.
                            if (jsonArray != null
                                    && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.optJSONObject(i);
                                    PkgRecord record = new PkgRecord(json);
                                    records.add(record);
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }

                        refreshEmptyState();
                    } else {
                        // The full-page error with retry appears only when nothing has loaded yet.
                        // After that a failure only shows a toast, and a retry resumes from the
                        // current lastIndex.
                        if (records.size() == 0) {
                            tipsHelper.showLoadError(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestRecords();
                                }
                            });
                        }
                        showToast(errMsg + "\n" + (jsonObject == null ? "" : jsonObject.toString()));
                    }
                }
            });

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pkg_sent_record, null);
        dataRequested = false;
        viewReady = false;
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewInjector.from(this).inject();
        activity = getActivity();

        records = new ArrayList<PkgRecord>();
        // The adapter reads the same records list, so appended items appear after
        // notifyDataSetChanged.
        adapter = new PkgSendAdapter(activity.getApplicationContext(), records);
        adapter.setFromRecord(true);

        footerView = new LoadingFooterView(activity.getApplicationContext());
        footerView.setVisibility(View.GONE);
        // The footer is added before setAdapter, which platform versions that reject footers added
        // after the adapter require.
        recordList.addFooterView(footerView);
        recordList.setOnScrollListener(scrollListener);
        recordList.setAdapter(adapter);

        // Its views are looked up through the activity instead of this fragment's root view.
        tipsHelper = new PageStateController(activity.getApplicationContext(), (LinearLayout) activity.findViewById(R.id.sent_tips_frame),
                (View) activity.findViewById(R.id.pkg_sent_record_content));
        String sentTips = getString(R.string.pkg_sent_record_tips, PkgUtils.getCurrencyName(AccountMgr.getInstance().getCurrentGameInfo().f_gameId));
        expireLeft.setText(sentTips);

        withdraw.setOnClickListener(this);

        // Starts paging from the beginning and captures the role once for every later request.
        lastIndex = 0;
        role = AccountMgr.getInstance().getCurrentRole();
        viewReady = true;
        if (!dataRequested) {
            tipsHelper.showLoading();
        }

        // If the page became visible before the view was ready, setUserVisibleHint skipped the
        // request, so it is made here. Otherwise setUserVisibleHint makes it when the page is
        // first shown.
        if (getUserVisibleHint() && !dataRequested) {
            dataRequested = true;
            requestRecords();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !dataRequested && viewReady) {
            dataRequested = true;
            tipsHelper.showLoading();
            requestRecords();
        } else if (isVisibleToUser && dataRequested && viewReady && !isLoading && role != null) {
            refreshEmptyState();
        }
    }

    // Sends the role's ids, the fixed value 2 and the lastIndex cursor; with no role nothing is
    // sent.
    private void requestRecords() {
        if ((role != null)) {
            isLoading = true;
            GetMyMoneyListNetScene request = new GetMyMoneyListNetScene(role.f_roleId, role.f_gameId, 2, lastIndex);
            request.setListener(recordListener);
            SceneCenter.getInstance().send(request);
        }
    }

    private void refreshEmptyState() {
        // Hides the loading or error state; with zero records the empty view replaces the list.
        tipsHelper.hide();
        if (records.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Items occupy positions 0 to N-1 and the footer sits at N, so a last visible position
            // equal to the adapter count means the footer is on screen. For example, with 20
            // records and position 20 visible, the next page is fetched. The check runs only when
            // the scroll state changes.
            if (lastIndex > 0
                    && view.getLastVisiblePosition() == adapter.getCount()
                    && !isLoading) {
                footerView.setVisibility(View.VISIBLE);
                requestRecords();
            } else if (lastIndex == 0) {
                footerView.setFooterVisibility(View.GONE);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_pkg_withdraw:
                Intent intent = new Intent(activity, PkgPickActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
