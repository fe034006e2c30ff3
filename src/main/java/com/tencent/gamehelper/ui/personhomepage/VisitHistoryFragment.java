/*
 * Shows a paged list of a user's contacts in one game, fetched with BeFriendsScene. Whether the
 * list is the follow list or the visit history depends on the followed_or_visited intent extra.
 * Each request sends the lastIndex from the previous response as its cursor. Results are merged
 * into a RoleContactList by page number, and items mirrors its contacts plus an optional trailing
 * SectionPosition that serves as the loading footer. page counts pages requested and steps back
 * when a request fails or adds nothing, so page 0 means nothing was loaded and the empty or error
 * view appears. Pull-to-refresh restarts at index 0, and scrolling to the last row requests the
 * next page.
 */
package com.tencent.gamehelper.ui.personhomepage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.RoleInfo;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.netscene.BeFriendsScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.ui.adapter.SectionAdapter;
import com.tencent.gamehelper.ui.contact.RoleContactList;
import com.tencent.gamehelper.ui.information.PageStateController;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.CommonLeftView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds -1 when the intent has no "userId" extra.
     */
    private long userId;
    private int gameId;
    private boolean loadingMore;
    private boolean refreshing;
    private List<Object> items = new ArrayList<>();
    private ListView listView;
    private VisitHistoryAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Holds the server cursor for the next request. It starts at 0, and a response carrying 0
     * marks the end of the data.
     */
    private int lastIndex = 0;
    /**
     * Counts the pages requested so far and is passed to addContactsFromJson with each response.
     */
    private int page;
    private boolean noMoreData = false;
    private PageStateController tipsHelper;
    private RoleContactList<AppContact> contactList;
    /**
     * A value of 0 selects the follow-list title; any other value selects the visit-history title.
     * The value is also sent with every request.
     */
    private int followedOrVisited = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.visit_history_layout, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        userId = getActivity().getIntent().getLongExtra("userId", -1);
        gameId = getActivity().getIntent().getIntExtra("gameId", 0);
        followedOrVisited = getActivity().getIntent().getIntExtra("followed_or_visited", 0);
        String title = "历史访问";
        if (followedOrVisited == 0){
            title = "关注列表";
        }
        if (getActivity() instanceof BaseActivity) {
            getActivity().setTitle(title);
        }

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) view.findViewById(R.id.visit_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows are not AppContact, so clicks on them do nothing.
                Object item = items.get(position);
                if (item instanceof AppContact) {
                    AppContact contact = (AppContact) item;
                    RoleInfo roleinfo = RoleInfo.fromAppContact(contact);
                    ComAvatarViewGroup.handleAvatarClick(getActivity(), roleinfo);
                }
            }
        });
        adapter = new VisitHistoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        // Called only so that contactList exists before the first response arrives.
        getContactList();
        tipsHelper = new PageStateController(getActivity(), (LinearLayout) view.findViewById(R.id.tips_view), refreshLayout);
        tipsHelper.showLoading();

        // Only a view created while page is 0 starts a request, and the first page uses cursor 0.
        if (page == 0) {
            page++;
            noMoreData = false;
            requestHistory(lastIndex);
        }
    }

    private void refreshItems() {
        // Skipped while a request is in flight. Otherwise items is replaced with all contacts,
        // which also drops any footer. With no contacts, items is left as it is and only the
        // adapter is notified.
        if (!loadingMore) {
            List<AppContact> contactList = this.contactList.getContacts();
            if (contactList != null && contactList.size() > 0) {
                this.items.clear();
                this.items.addAll(this.contactList.getContacts());
                adapter.notifyDataSetChanged();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void requestHistory(int index) {
        // Set before sending so the scroll listener cannot start a second request before this one
        // answers.
        loadingMore = true;
        BeFriendsScene scene = new BeFriendsScene(index, userId, gameId,followedOrVisited);
        scene.setListener(netCallback);
        SceneCenter.getInstance().send(scene);
    }

    private OnNetEndListener netCallback = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int code, final int subCode, String desc, final JSONObject json, Object userdata) {
            // UI changes are posted to the UI thread. A response that arrives after the fragment
            // has lost its activity is dropped and leaves loadingMore true.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                        if (code == 0 && subCode == 0) {
                            tipsHelper.hide();
                            JSONObject object = json.optJSONObject("data");
                            if (null != object) {
                                JSONArray array = object.optJSONArray("list");
                                // For example, a response with lastIndex 40 makes the next page
                                // start at 40, while 0 sets noMoreData.
                                lastIndex = object.optInt("lastIndex");
                                if (lastIndex == 0) {
                                    noMoreData = true;
                                }
                                if (array == null) {
                                    loadingMore = false;
                                    // Nothing arrived, so the page count steps back; a failed
                                    // first page drops to 0 and shows the empty view.
                                    page = page > 0 ? page - 1 : 0;
                                    hideLoadingFooter();
                                    if (page == 0) {
                                        tipsHelper.showEmpty();
                                    }
                                } else {
                                    // The return value is used as the number of contacts this page
                                    // added; 0 is handled like an empty page.
                                    int add = contactList.addContactsFromJson(page, array);
                                    loadingMore = false;
                                    if (add == 0) {
                                        page = page > 0 ? page - 1 : 0;

                                        hideLoadingFooter();

                                        if (page == 0) {
                                            tipsHelper.showEmpty();
                                        }

                                    } else {
                                        hideLoadingFooter();
                                        refreshItems();
                                    }
                                    if (noMoreData) {
                                        hideLoadingFooter();
                                    }
                                }
                            }
                        } else {

                            // On failure the page count steps back. The error view appears only
                            // when nothing is loaded, and its retry button resets the cursor and
                            // requests page 1.
                            page = page > 0 ? page - 1 : 0;
                            loadingMore = false;
                            hideLoadingFooter();

                            if (page == 0) {
                                tipsHelper.showLoadError(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipsHelper.showLoading();
                                        lastIndex = 0;
                                        page++;
                                        noMoreData = false;
                                        requestHistory(lastIndex);

                                    }
                                });
                            }

                        }
                    }
                });
            }
        }
    };

    /**
     * Creates the list lazily under a lock on the RoleContactList class and returns the same
     * instance from then on.
     */
    public RoleContactList<AppContact> getContactList() {
        synchronized (RoleContactList.class) {
            if (contactList == null) {
                contactList = new RoleContactList<AppContact>();
            }
        }
        return contactList;
    }

    /**
     * Has two row types: 0 for an AppContact row and 1 for the SectionPosition loading footer.
     */
    private class VisitHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = this.getItem(position);
            if (item instanceof AppContact) {
                return 0;
            } else if (item instanceof SectionAdapter.SectionPosition) {
                return 1;
            }
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = this.getItemViewType(position);
            View view = convertView;

            // Since getViewTypeCount is 2, ListView recycles only views of the same type, so a
            // reused convertView already has the right layout.
            if (view == null) {
                if (type == 1) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.loading_foot, parent, false);
                } else if (type == 0) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.visit_history_item, parent, false);
                }
            }

            if (type == 0) {
                CommonLeftView headerView = (CommonLeftView) ViewHolderUtil.findViewCached(view, R.id.common_header_view);
                View nobilityView = ViewHolderUtil.findViewCached(view,R.id.nobility_view);
                TextView nobilityLevelView = (TextView) ViewHolderUtil.findViewCached(view,R.id.tv_nobilityLevel);
                TextView timeView = (TextView) ViewHolderUtil.findViewCached(view, R.id.tv_time);
                Object item = getItem(position);


                if (item instanceof AppContact) {
                    AppContact contact = (AppContact) item;
                    RoleInfo roleInfo = RoleInfo.fromAppContact(contact);
                    headerView.bind(getActivity(), roleInfo);
                    if (!TextUtils.isEmpty(contact.f_visitTime)) {
                        timeView.setVisibility(View.VISIBLE);
                        // f_visitTime is in seconds and is multiplied by 1000 for milliseconds;
                        // for example, "120" becomes 120000. Rows visited today get a different
                        // background.
                        timeView.setText(TimeUtils.formatRelativeTime(StringUtils.parseLong(contact.f_visitTime) * 1000L, new SimpleDateFormat("yyyy-MM-dd")));
                        if (TimeUtils.isToday(StringUtils.parseLong(contact.f_visitTime) * 1000L)) {
                            view.setBackgroundResource(R.drawable.today_visit_history_item_selector);
                        } else {
                            view.setBackgroundResource(R.drawable.after_today_visit_history_item_selector);
                        }
                    } else {
                        timeView.setVisibility(View.GONE);
                    }
                    // The nobility badge shows only when gameId is 20001 and the level is neither
                    // empty nor "0".
                    if (TextUtils.equals("0",contact.f_nobilityLevel)||TextUtils.isEmpty(contact.f_nobilityLevel) || gameId != 20001 ){
                        nobilityView.setVisibility(View.GONE) ;
                    }else {
                        nobilityView.setVisibility(View.VISIBLE);
                        nobilityLevelView.setText(contact.f_nobilityLevel);
                    }
                }
            }

            return view;
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner stops and a toast appears, and nothing else changes.
        if (!NetworkUtils.isNetworkAvailable(PushManager.getInstance().getContext())) {
            refreshLayout.setRefreshing(false);
            showToast("网络不可用，请检查网络");
            return;
        }
        refreshLayout.setRefreshing(true);
        // refreshing enables the one-time end-of-list toast in the scroll listener. This is the
        // only place that sets it.
        refreshing = true;
        lastIndex = 0;
        // The page count is reset and then raised to 1, the same state the first request starts
        // from.
        page = 0;
        noMoreData = false;
        page++;
        requestHistory(lastIndex);
    }

    private void showLoadingFooter() {
        // Appends at most one footer, and never to an empty list.
        if (items == null || items.size() == 0 || (items.get(items.size() - 1) instanceof SectionAdapter.SectionPosition)) {
            return;
        }
        SectionAdapter.SectionPosition footer = new SectionAdapter.SectionPosition();
        items.add(footer);
        adapter.notifyDataSetChanged();
    }

    private void hideLoadingFooter() {
        if (items == null || items.size() == 0) {
            return;
        }
        Object footer = items.get(items.size() - 1);
        // Removes the last item only if it is the footer, so contact rows are never removed here.
        if (footer instanceof SectionAdapter.SectionPosition) {
            items.remove(footer);
            adapter.notifyDataSetChanged();
        }
    }

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                int totalCount = view.getCount();
                // Acts only when the list is longer than the screen. Once scrolling stops at the
                // bottom after a refresh has reached the end, the toast shows once and refreshing
                // is cleared.
                if (view.getLastVisiblePosition() - view.getFirstVisiblePosition() + 1 < totalCount) {
                    if ((view.getLastVisiblePosition() >= listView.getCount() - 1) && noMoreData && refreshing) {
                        refreshing = false;
                        hideLoadingFooter();
                        TGTToast.showToast("没有更多访问记录了", Toast.LENGTH_SHORT);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (items.size() > 0) {
                // When rows overflow the screen and more data exists, a footer is added. The next
                // page is requested once the last row is visible and no load is running. For
                // example, with 20 contacts plus the footer, last position 20 triggers the request
                // with the current lastIndex.
                if (visibleItemCount < totalItemCount && !noMoreData) {
                    showLoadingFooter();
                    if (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1 && !loadingMore) {
                        loadingMore = true;
                        page++;
                        requestHistory(lastIndex);
                    }
                } else if (noMoreData) {
                    hideLoadingFooter();
                }
            }
        }
    };

}
