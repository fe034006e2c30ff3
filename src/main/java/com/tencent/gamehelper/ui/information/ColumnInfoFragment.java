/*
 * Shows a channel's columns as a pull-to-refresh list with two sections, subscribed and
 * recommended (unsubscribed), and loads further recommended pages as the list scrolls to the end.
 * On first view creation both lists are filled from ColumnInfoStorage, then two network scenes run
 * on a background thread. A latch waits for both, and the handler then rereads storage for each
 * list whose request succeeded. Later pages come from ColumnListScene, keyed by the last
 * unsubscribed column id, and are appended in memory. updateContent turns the two lists into
 * adapter rows with section headers, or into the error or empty view. ON_COLUMNINFO_CHANGE events
 * patch subscription flags in place.
 */
package com.tencent.gamehelper.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.ColumnListScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SubInfoColumnListScene;
import com.tencent.gamehelper.storage.ColumnInfoStorage;
import com.tencent.gamehelper.ui.adapter.ColumnInfoAdapter;
import com.tencent.gamehelper.ui.league.LeagueContentFragment;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.view.LoadingFooterView;
import com.tencent.gamehelper.view.TGTToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 栏目列表
 */
public class ColumnInfoFragment extends LeagueContentFragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EventListener {

    /**
     * Swipe container around the list; updateContent hides it entirely when both lists are empty
     * so the no-item view shows instead.
     */
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private LoadingFooterView footerView;

    private ColumnInfoAdapter adapter;
    private Toast toast;

    /**
     * Overlays loading and error states on the main content view; shown as loading in initViews
     * and hidden by the first updateContent that has something to show.
     */
    private PageStateController tipsController;
    private View noItemView;
    private TextView refreshTipsView;

    /**
     * Kept on the fragment instance across view recreation, so a second onViewCreated only redraws
     * from the in-memory lists instead of reloading storage and network.
     */
    private boolean initialLoaded;
    /**
     * Result of the last updateContent, reused on redraw so a recreated view shows the error
     * screen again rather than an empty list.
     */
    private boolean loadFailed;

    //当前游戏信息
    private GameItem currentGame = null;

    /**
     * Read from the "channel" argument; requestColumns and loadMore both use its channelId, so
     * they need it set.
     */
    private Channel channel;

    //分页加载参数
    private volatile boolean loading = false;
    /**
     * Set from the server's hasMore (0 means no more) in both request paths, or forced true by the
     * scroll listener when there is no network; while true, loadMore does nothing.
     */
    private volatile boolean noMoreData = false;

    //分页加载
    private List<ColumnInfo> subscribedColumns = new ArrayList<>();
    /**
     * Recommended columns in display order; the last one whose f_isSubscribed is false is the
     * paging cursor for loadMore.
     */
    private List<ColumnInfo> unsubscribedColumns = new ArrayList<>();
    /**
     * 0 means no recommended page is known yet, and loadMore refuses to run; it becomes 1 after
     * cached recommended rows load or the full request succeeds, and grows by one per successful
     * extra page.
     */
    private int pageIndex = 0;

    /**
     * Created in each onViewCreated and unbound in onDestroyView, so events are only handled while
     * a view exists.
     */
    private EventBinder eventManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.columninfo_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every storage query below reads currentGame.f_gameId directly, so a current game must
        // exist when the lists load.
        currentGame = AccountMgr.getInstance().getCurrentGameInfo();

        Bundle bundle = getArguments();
        if (bundle != null) {
            channel = (Channel) bundle.get("channel");
        }

        // The toast is built once per fragment instance and handed to the adapter, which is also
        // kept across view recreation.
        if (toast == null) {
            initToast();
        }

        initViews(getView());

        // First creation: show cached lists at once, then refresh from the network without a tip;
        // later creations just rebuild the rows.
        if (!initialLoaded) {
            initialLoaded = true;
            loadColumnsFromStorage();
            requestColumns(false);
        } else {
            updateContent(loadFailed);
        }

        // Bound after the initial load is started; eventProc posts its work to the handler, so it
        // runs after this method returns.
        eventManager = new EventBinder();
        eventManager.bind(EventId.ON_COLUMNINFO_CHANGE, this);
    }

    private void initToast() {
        // Built from PushManager's context rather than the activity, with a custom centered layout
        // instead of a text message.
        toast = new Toast(PushManager.getInstance().getContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);//居中显示
        LayoutInflater inflater = LayoutInflater.from(PushManager.getInstance().getContext());
        View toastView = inflater.inflate(R.layout.column_toast_layout, null);
        toast.setView(toastView);
    }

    @Override
    public View getListView() {
        // Returns null once the fragment's view is gone.
        return getView() == null ? null : getView().findViewById(R.id.refreshListView);
    }

    private void initViews(View frag) {
        BaseActivity activity = (BaseActivity) getActivity();
        refreshLayout = (SwipeRefreshLayout) frag.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) frag.findViewById(R.id.refreshListView);
        // Returning true consumes every touch while a pull refresh runs, so the list can't be
        // scrolled or tapped until the refresh ends.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return refreshLayout.isRefreshing();
            }
        });
        // Essential points for loading more
        footerView = new LoadingFooterView(activity.getApplicationContext());
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        // Reused across view recreation so the rows it already holds survive until updateContent
        // replaces them.
        if (adapter == null) {
            adapter = new ColumnInfoAdapter(getActivity(), toast);
        }
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(itemClickListener);

        View contentView = frag.findViewById(R.id.tgt_information_content); // 主要布局
        tipsController = new PageStateController(activity, (LinearLayout) frag.findViewById(R.id.tips_frame), contentView);

        // 没有数据时显示
        noItemView = frag.findViewById(R.id.information_no_item_view);

        // 下拉刷新提示
        refreshTipsView = (TextView) frag.findViewById(R.id.tv_refresh_tips);

        // Stays visible until updateContent runs; if storage is empty that only happens after the
        // network request finishes.
        tipsController.showLoading();
    }

    private void loadColumnsFromStorage() {
        // Replaces both in-memory lists with the cached ones, in storage order, for the current
        // game.
        List<ColumnInfo> subed = ColumnInfoStorage.getInstance().getColumnListByGameIdOrder(currentGame.f_gameId);
        subscribedColumns.clear();
        subscribedColumns.addAll(subed);
        List<ColumnInfo> unSubed = ColumnInfoStorage.getInstance().getUnSubscribedColumnListByGameIdOrder(currentGame.f_gameId);
        unsubscribedColumns.clear();
        unsubscribedColumns.addAll(unSubed);
        // With cached recommended rows, paging can start before the network reply arrives.
        if (unSubed.size() > 0) {
            pageIndex = 1;
        }
        // 默认刷新
        if (subscribedColumns.size() <= 0 && unsubscribedColumns.size() <= 0) {
            // Returning leaves the loading view up, so an empty cache does not flash the no-item
            // view before the network answers.
            return;
        }
        updateContent(false);
    }

    private void requestColumns(boolean showToastWhenFinished) {
        // Set on the caller's thread so the scroll listener and loadMore stay idle until the
        // posted result handler clears it.
        loading = true;
        ThreadManager.getInstance().postLowPriority(new Runnable() {
            @Override
            public void run() {
                // The latch counts the two scene callbacks; failed[0] is the subscribed request
                // and failed[1] the full column request, held in an array so the anonymous
                // listeners can write them.
                final CountDownLatch latch = new CountDownLatch(2);
                final boolean[] failed = {false, false};

                // 网络请求订阅列表
                SubInfoColumnListScene subInfoColumnListScene = new SubInfoColumnListScene(channel.channelId);
                subInfoColumnListScene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responseData, Object customData) {
                        // A non-zero error code, a non-zero sub-code or a null response all count
                        // as failure.
                        if (!(errCode == 0 && errSubCode == 0) || responseData == null) {
                            failed[0] = true;
                        }
                        // Counted down on every path, so the await below always gets both counts
                        // once both callbacks run.
                        latch.countDown();
                    }
                });
                SceneCenter.getInstance().send(subInfoColumnListScene);

                // 加载所有子栏目
                ColumnListScene columnListScene = new ColumnListScene(channel.channelId, 0L);
                columnListScene.setListener(new OnNetEndListener() {
                    @Override
                    public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responseData, Object customData) {
                        if (!(errCode == 0 && errSubCode == 0) || responseData == null) {
                            failed[1] = true;
                        } else {
                            JSONObject dataObj = responseData.optJSONObject("data");
                            if (dataObj != null) {
                                // Example: hasMore 0 sets noMoreData true and stops paging; a
                                // reply without a "data" object leaves noMoreData unchanged.
                                int hasMore = dataObj.optInt("hasMore");
                                noMoreData = (hasMore == 0);
                            }
                        }
                        latch.countDown();
                    }
                });
                SceneCenter.getInstance().send(columnListScene);

                try {
                    // Blocks the low-priority worker thread, not the UI thread; on interrupt the
                    // stack trace is printed and handling continues with the flags as they stand.
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The list and view updates run on PushManager's handler, so they are not done on
                // the worker thread.
                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // 获取订阅
                        if (!failed[0]) {
                            subscribedColumns.clear();
                            List<ColumnInfo> subed = ColumnInfoStorage.getInstance().getColumnListByGameIdOrder(currentGame.f_gameId);
                            if (subed != null) {
                                subscribedColumns.addAll(subed);
                            }
                        }

                        // 获取全部子栏目
                        if (!failed[1]) {
                            // A successful full request restarts paging from page 1, dropping any
                            // recommended pages appended by loadMore.
                            pageIndex = 1;
                            unsubscribedColumns.clear();
                            List<ColumnInfo> unSubed = ColumnInfoStorage.getInstance().getUnSubscribedColumnListByGameIdOrder(currentGame.f_gameId);
                            if (unSubed != null) {
                                unsubscribedColumns.addAll(unSubed);
                            }
                        }

                        // updateContent only uses this failure flag when both lists end up empty.
                        final boolean failure = failed[0] || failed[1];
                        updateContent(failure);

                        // True only when called from onRefresh, which needs the spinner stopped
                        // here. The failure tip appears only if both requests failed; with one
                        // failure the tip still reports success.
                        if (showToastWhenFinished) {
                            refreshLayout.setRefreshing(false);
                            if (failed[0] && failed[1]) {
                                showTip("刷新失败，请稍候重试");
                            } else {
                                showTip("(づ￣ 3￣)づ已刷新！");
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Skips while any request is in flight, after the server reported no more data, or before a
     * first recommended page exists.
     */
    private void loadMore() {
        if (loading || noMoreData || pageIndex < 1) {
            return;
        }
        // The next page number is captured now but committed to pageIndex only when a reply with a
        // "data" object arrives.
        final int fPageIndex = pageIndex + 1;
        loading = true;
        footerView.setVisibility(View.VISIBLE);
        // The cursor is the id of the last recommended column not marked subscribed, so the server
        // returns the columns after it.
        ColumnListScene columnListScene = new ColumnListScene(channel.channelId, findLastUnsubscribedId());
        columnListScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject responseData, Object customData) {
                // The reply is handled on the handler; loading is cleared and the footer hidden
                // for every outcome.
                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        footerView.setVisibility(View.GONE);
                        if (errCode == 0 && errSubCode == 0 && responseData != null) {
                            JSONObject dataObj = responseData.optJSONObject("data");
                            if (dataObj != null) {
                                int hasMore = dataObj.optInt("hasMore");
                                noMoreData = (hasMore == 0);
                                footerView.setVisibility(View.GONE);
                                pageIndex = fPageIndex;
                                JSONArray list = dataObj.optJSONArray("list");
                                if (list != null) {
                                    List<ColumnInfo> columns = new ArrayList<>();
                                    for (int i = 0; i < list.length(); ++i) {
                                        // Each item is parsed with its index in this page; items
                                        // that fail to parse (null) are dropped.
                                        ColumnInfo column = ColumnInfo.parseColumnInfo(list.optJSONObject(i), currentGame.f_gameId, false, i);
                                        if (column != null) {
                                            columns.add(column);
                                        }
                                    }
                                    //提取未订阅的数据
                                    List<ColumnInfo> unSubscribedColumn = new ArrayList<>();
                                    for (ColumnInfo column : columns) {
                                        boolean findSubscribedColumn = false;
                                        for (ColumnInfo subscribedColumn : subscribedColumns) {
                                            if (subscribedColumn.f_columnId == column.f_columnId) {
                                                findSubscribedColumn = true;
                                                break;
                                            }
                                        }
                                        if (!findSubscribedColumn) {
                                           unSubscribedColumn.add(column);
                                        }
                                    }
                                    // If the page held only subscribed columns, the page's last
                                    // column is moved from the subscribed section to the end of
                                    // the recommended one. Example: page [A, B], both subscribed;
                                    // B is removed from subscribed and appended to recommended. If
                                    // B is not found in subscribed, nothing is appended.
                                    if (columns.size() > 0 && unSubscribedColumn.size() == 0) {
                                        //此时缓存中最后一条订阅数据
                                        ColumnInfo column = columns.get(columns.size() - 1);
                                        int index = -1;
                                        for (int i = 0; i < subscribedColumns.size(); ++i) {
                                            if (subscribedColumns.get(i).f_columnId == column.f_columnId) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        if (index >= 0) {
                                            subscribedColumns.remove(index);
                                            unSubscribedColumn.add(column);
                                            unsubscribedColumns.addAll(unSubscribedColumn);
                                        }
                                    } else {
                                        unsubscribedColumns.addAll(unSubscribedColumn);
                                    }
                                    updateContent(false);
                                }
                            }
                        } else {
                            // Appending "" turns a null error message into text before it is
                            // shown.
                            TGTToast.showToast(errMsg + "");
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(columnListScene);
    }

    /**
     * 查询缓存中最后一个未订阅数据
     */
    private long findLastUnsubscribedId() {
        // Scans from the end for the first row with f_isSubscribed false and returns its id.
        // Example: [X(false), Y(true)] gives X's id. Rows can carry true here after eventProc
        // flips a flag. An empty list, or one with no such row, gives 0.
        long columnId = 0;
        if (unsubscribedColumns != null && unsubscribedColumns.size() > 0) {
            for(int i = unsubscribedColumns.size() - 1; i >=0; i--) {
                ColumnInfo info = unsubscribedColumns.get(i);
                if (!info.f_isSubscribed) {
                    columnId = info.f_columnId;
                    break;
                }
            }
        }
        return columnId;
    }

    /**
     * Three outcomes: both lists empty after a failure shows the error view with a retry action;
     * both empty otherwise shows the no-item view; anything else rebuilds the adapter rows.
     */
    private void updateContent(boolean loadPreviousFailed) {
        if (subscribedColumns.size() <= 0 && unsubscribedColumns.size() <= 0) {
            if(loadPreviousFailed) {
                loadFailed = true;
                tipsController.showLoadError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry clears both lists, reloads the cache and refetches silently, the
                        // same steps as the first load.
                        subscribedColumns.clear();
                        unsubscribedColumns.clear();
                        loadColumnsFromStorage();
                        requestColumns(false);
                    }
                });
                return;
            } else {
                loadFailed = false;
                tipsController.hide();
                noItemView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
                return;
            }
        }
        loadFailed = false;
        tipsController.hide();
        noItemView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        // Header rows are plain ColumnInfo objects with id Long.MIN_VALUE, which the click
        // listener skips because it only acts on ids above 0. Example: 2 subscribed and 3
        // recommended columns give 7 rows: header, 2, header, 3.
        List<ColumnInfo> columns = new ArrayList<>();
        if (subscribedColumns.size() > 0) {
            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.f_columnId = Long.MIN_VALUE;
            columnInfo.f_name = "已订阅";
            columns.add(columnInfo);
            columns.addAll(subscribedColumns);
        }
        if (unsubscribedColumns.size() > 0) {
            ColumnInfo columnInfo = new ColumnInfo();
            columnInfo.f_columnId = Long.MIN_VALUE;
            columnInfo.f_name = "推荐";
            columns.add(columnInfo);
            columns.addAll(unsubscribedColumns);
        }
        adapter.setColumns(columns);
    }

    // 定义滚动监听处理逻辑
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
            // Fires when scrolling changes state with the last row visible. The count includes the
            // footer view, so this means the footer is reached. No pull refresh or request may be
            // running at that time.
            if (absListView.getLastVisiblePosition() >= absListView.getCount() - 1
                    && !noMoreData && !refreshLayout.isRefreshing() && !loading) {
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showToast("网络不可用，请检查网络");
                    // Without a network, paging is switched off until a later reply's hasMore
                    // turns it back on.
                    noMoreData = true;
                } else {
                    loadMore();
                }
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                ColumnInfo column = adapter.getColumn(position);
                // Ids above 0 exclude the section header rows.
                if (column.f_columnId > 0 && getActivity() != null) {
                    // Times here are in seconds.
                    long currTime = System.currentTimeMillis() / 1000;
                    // 栏目开始提醒
                    GlobalPreferences.getInstance().putLong("COLUMN_REMIND_" + column.f_columnId,
                            (currTime > column.f_nextRemind ? currTime : column.f_nextRemind));
                    // The stored reminder time is the later of now and f_nextRemind; the rows are
                    // then redrawn before the detail screen opens.
                    adapter.notifyDataSetChanged();

                    Intent columnInfoDetailIntent = new Intent(getActivity(), ColumnInfoDetailActivity.class);
                    columnInfoDetailIntent.putExtra("columninfo", column);
                    startActivity(columnInfoDetailIntent);

                    if (channel != null) {
                        // The channel's last-update time is stored the same way, as the later of
                        // now and channel.lastUpdate.
                        GlobalPreferences.getInstance().putLong("CHANNEL_LAST_UPDAT_" + channel.channelId
                                , (currTime > channel.lastUpdate ? currTime : channel.lastUpdate));
                    }
                }
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (eventManager != null) {
            // Unbinding here matches the per-view EventBinder created in onViewCreated.
            eventManager.unbindAll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The toast belongs to the fragment instance, not the view, so it is cancelled only when
        // the fragment itself is destroyed.
        if(toast != null){
            toast.cancel();
        }
    }

    @Override
    public void onRefresh() {
        // Without a network the spinner is stopped here; otherwise requestColumns(true) stops it
        // when both replies have been handled.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            refreshLayout.setRefreshing(false);
            showTip("网络不可用，请检查网络");
        } else {
            requestColumns(true);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The tip drops in over 500 ms; when that ends, the drop-out starts, waits 1500 ms, runs 500
     * ms and then hides the view. Nothing is shown once the fragment is detached.
     */
    private void showTip(String tips) {
        if(getActivity() != null) {
            refreshTipsView.setVisibility(View.VISIBLE);
            refreshTipsView.setText(tips);

            final Animation dropOut = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.anim_drop_out_over_top);
            dropOut.setDuration(500);
            dropOut.setStartOffset(1500);
            dropOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshTipsView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            final Animation dropIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                    R.anim.anim_drop_in_from_top);
            dropIn.setDuration(500);
            dropIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    refreshTipsView.startAnimation(dropOut);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            refreshTipsView.startAnimation(dropIn);
        }
    }

    @Override
    public void onContentRefresh() {

    }

    @Override
    public void eventProc(EventId evtID, final Object param) {
        switch (evtID) {
            case ON_COLUMNINFO_CHANGE:
                // The instanceof test already fails for null; anything other than a ColumnInfo is
                // ignored.
                if (param == null || !(param instanceof ColumnInfo)) {
                    break;
                }
                // Posted to the handler so the lists are changed on the same thread as the other
                // updates.
                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ColumnInfo _column = (ColumnInfo) param;
                        //刷新subscribedColumns
                        for (ColumnInfo column : subscribedColumns) {
                            if (_column.f_columnId == column.f_columnId && _column.f_isSubscribed != column.f_isSubscribed) {
                                column.f_isSubscribed = _column.f_isSubscribed;
                                column.mManualUpdate = true;
                            }
                        }

                        //刷新unSubscribeddColumns
                        for (ColumnInfo column : unsubscribedColumns) {
                            if (_column.f_columnId == column.f_columnId && _column.f_isSubscribed != column.f_isSubscribed) {
                                column.f_isSubscribed = _column.f_isSubscribed;
                                column.mManualUpdate = true;
                            }
                        }
                        updateContent(loadFailed);
                    }
                });
                break;
            default:
                break;
        }
    }
}
