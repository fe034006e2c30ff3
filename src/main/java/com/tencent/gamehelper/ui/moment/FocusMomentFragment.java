/*
 * Shows a feed filtered by a tag whose id and type arrive as fragment arguments, with a header and
 * a pull-to-refresh list. onCreateView reads the arguments, binds five feed events, hides the
 * action bar and builds dataSource from the tag id. onViewCreated then needs that dataSource to
 * create the header and the adapter chosen by createAdapter. eventProc forwards like, comment,
 * change and delete events to that adapter, and onDestroyView unbinds them.
 */
package com.tencent.gamehelper.ui.moment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.model.FeedItem;
import com.tencent.gamehelper.ui.moment.feed.FeedPageListView;
import com.tencent.gamehelper.ui.moment.header.HeaderViewFactory;

import java.util.HashMap;
import java.util.Map;

public class FocusMomentFragment extends MomentBaseFragment implements EventListener {

    protected FeedPageListView feedListView;
    protected MomentFeedAdapter feedAdapter;
    protected HeaderViewFactory headerView;
    protected EventBinder eventManager;
    protected long feedTagId;
    protected int feedTagType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View content = inflater.inflate(R.layout.fragment_moment_focus, null);
        // getArguments must be set by the caller; a missing key reads as 0.
        Bundle bundle = getArguments();
        feedTagId = bundle.getLong("tagId");
        feedTagType = bundle.getInt("tagType");

        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_STG_FEED_LIKE_MOD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_MOD, this);
        eventManager.bind(EventId.ON_STG_FEED_ITEM_DEL, this);
        eventManager.bind(EventId.ON_STG_FEED_COMMENT_ADD, this);
        eventManager.bind(EventId.ON_STG_FEED_COMMENT_DEL, this);

        ((BaseActivity)getActivity()).getSupportActionBar().hide();
        // Must run here, before onViewCreated, which passes dataSource to the header and the
        // adapter.
        initFeedParams();
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        feedListView = (FeedPageListView) getView().findViewById(R.id.moment_listview);
        feedListView.setActivity(getActivity());
        this.headerView = new HeaderViewFactory(getActivity());
        View header = headerView.createHeader(0, dataSource);
        feedListView.addHeaderView(header);

        // The adapter class depends on feedTagType, as chosen in createAdapter.
        feedAdapter = createAdapter(feedTagType);
        feedListView.setFeedAdapter(feedAdapter);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_container);
        feedListView.setRefreshLayout(refreshLayout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventManager.unbindAll();
    }

    @Override
    public void eventProc(EventId id, Object param) {
        switch (id) {
            case ON_STG_FEED_LIKE_MOD:
                if (getActivity() == null || feedAdapter == null) {
                    return;
                }
                // Like events refresh with 2, comment events with 3 and item changes with 1.
                feedAdapter.refreshItem((FeedItem)param, 2);
                break;
            case ON_STG_FEED_COMMENT_ADD:
            case ON_STG_FEED_COMMENT_DEL:
                if (getActivity() == null || feedAdapter == null) {
                    return;
                }
                Map<String, Object> replyData = (HashMap)param;
                FeedItem item = (FeedItem)replyData.get("feed");
                feedAdapter.refreshItem(item, 3);
                break;
            // Only item changes are bound here, not additions. Changes to other users' feeds are
            // dropped before the lifecycle guard.
            case ON_STG_FEED_ITEM_MOD:
                FeedItem entry = (FeedItem)param;
                if (entry.f_userId != dataSource.targetUserId) {
                    return;
                }
                if (getActivity() == null || feedAdapter == null) {
                    return;
                }
                feedAdapter.refreshItem(entry, 1);
                break;
            case ON_STG_FEED_ITEM_DEL:
                if (getActivity() == null || feedAdapter == null) {
                    return;
                }
                // Deletions are removed without an owner check.
                FeedItem feedItem = (FeedItem)param;
                feedAdapter.removeFeedItem(feedItem);
                break;
            default:
                break;
        }
    }

    private void initFeedParams(){
        dataSource = new MomentParams();
        // Seeds dataSource from the account with the tag id; the other two arguments are fixed
        // values.
        dataSource.initFromAccount(feedTagId, 0, 5);
    }

    /**
     * Type 1 gives HotFeedAdapter and 4 gives FriendMomentFeedAdapter. Types 2, 3 and any other
     * value, such as 0 from a missing argument, fall back to MomentFeedAdapter. The method is
     * protected, so a subclass can return its own adapter. It reads feedListView and dataSource,
     * so it must run after both are set.
     */
    protected MomentFeedAdapter createAdapter(int tagType){
        MomentFeedAdapter adapter;
        switch (tagType){
            case 1:
                adapter = new HotFeedAdapter(getActivity(), feedListView, dataSource);
                break;
            case 2:
            case 3:
                adapter = new MomentFeedAdapter(getActivity(), feedListView, dataSource);
                break;
            case 4:
                adapter = new FriendMomentFeedAdapter(getActivity(), feedListView,dataSource);
                break;
            default:
                adapter = new MomentFeedAdapter(getActivity(), feedListView, dataSource);
                break;
        }
        return adapter;
    }

}
