/*
 * Shows one channel's paged feed of information items in a pull-to-refresh list, with optional
 * header rows above it: a job header, a column header, a banner pager, league icons and an ad.
 * loadData picks one of five request methods from channel.buttonType. Every network result is
 * posted through mainHandler into onLoadFinished, which fills infoList and the adapter through
 * handleInfoResponse or recovers through onLoadError. A background task then rewrites the local
 * cache, and cacheInfos gives each cached row an f_id so that ascending f_id matches display
 * order. The fragment keeps paging state in shared fields (pageNo, lastIndex, loadingMore,
 * noMoreData, dataLoaded, pullRefresh, preferCache), and restoreArguments has to run before
 * initViews because most view setup reads channel. The first fetch is started by
 * setUserVisibleHint or by initViews, whichever finds the other's precondition met, through the
 * fetchStarted, viewReady and pendingLoad flags.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.SubscribeColumnScene;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.MyImageLoader;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.ColumnInfo;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationBean;
import com.tencent.gamehelper.netscene.ColumnInfoListNetScene;
import com.tencent.gamehelper.netscene.CommentAmountScene;
import com.tencent.gamehelper.netscene.DnfJobChannelConfigNetScene;
import com.tencent.gamehelper.netscene.GetCollectionsScene;
import com.tencent.gamehelper.netscene.GetInfosFromTagNetScene;
import com.tencent.gamehelper.netscene.GetSmobaMomentNetScene;
import com.tencent.gamehelper.netscene.InfoListNetScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.InfoCacheStorage;
import com.tencent.gamehelper.ui.adapter.InformationAdapter;
import com.tencent.gamehelper.ui.league.GameLeagueActivity;
import com.tencent.gamehelper.ui.league.LeagueContentFragment;
import com.tencent.gamehelper.ui.league.leaguemodel.ChartItem;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.moment.MomentNavigator;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.LoadingFooterView;
import com.tencent.gamehelper.view.pagerindicator.IconPageIndicator;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends LeagueContentFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, EventListener {
    /**
     * Every network callback is posted through this handler before it touches views, infoList or
     * the paging flags, so those fields are changed from one thread.
     */
    private Handler mainHandler = PushManager.getInstance().getHandler();
    private Channel channel;
    /**
     * Restored from arguments. It is sent with the time-feed request, stamped on every bean, and
     * used to filter cache reads and deletes for buttonType 2.
     */
    private long roleId;
    private ListView listView;
    private SwipeRefreshLayout swipeRefresh;
    private LoadingFooterView footerView;
    private InformationAdapter infoAdapter;
    /**
     * onLoadError re-issues loadData while this is below 2 and the list is empty. That allows at
     * most three requests in a row, and the counter goes back to 0 on any successful response.
     */
    private int retryCount = 0;
    /**
     * Set by refreshData so the next response replaces the list and shows the refreshed tip. It is
     * cleared once a non-empty list arrives, or in onLoadError.
     */
    private boolean pullRefresh;
    /**
     * True while a page request is in flight, and also for the whole of a pull refresh. The scroll
     * listener then starts no second request. onLoadFinished clears it.
     */
    private volatile boolean loadingMore = false;
    /**
     * False until the first response of any kind, and false again after a refresh. Together with
     * pullRefresh it decides whether a response replaces infoList or appends to it.
     */
    private boolean dataLoaded;
    private GameItem currentGame = AccountMgr.getInstance().getCurrentGameInfo();
    private List<ChartItem> leagueItems = new ArrayList<>();
    /**
     * Every iInfoId added since the last replace. Items already in it are skipped, so overlapping
     * pages do not show duplicates. The lookup is a linear scan.
     */
    private List<Long> loadedInfoIds = new ArrayList<Long>();
    /**
     * Set when the server reports the last page, when the collection cursor returns 0, when the
     * cache has no more rows, or when the device is offline. refreshData clears it.
     */
    private boolean noMoreData = false;
    /**
     * Together with commentDomain, this is passed to CommentAmountScene. Both are read from
     * preferences in initViews, and loadCommentConfig fills them from the game's param JSON when
     * either is missing.
     */
    private int commentSource;
    private String commentDomain;
    /**
     * While this is true and channel.cache is set, reaching the bottom of the list pages through
     * the local cache instead of the network. It is cleared by a replacing response with items or
     * by a refresh, and set again by an error that arrives before any data.
     */
    private boolean preferCache = true;//默认优先获取缓存

    /**
     * 展示无新闻的View
     */
    private View noItemView;
    private TextView refreshTips;
    /**
     * Switches the tips frame between loading, load-error and hidden. The list itself and
     * noItemView are shown or hidden separately in updateEmptyView.
     */
    private PageStateController tipsController;

    /**
     * 滚动监听事件
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            // 判断是否滚动到底部
            if (absListView.getLastVisiblePosition() >= absListView.getCount() - 1) {
                // An empty list can still try to load even when noMoreData is set. Only a
                // non-empty list that is fully loaded stops here.
                if ((infoList.size() > 0 && noMoreData)|| swipeRefresh.isRefreshing() || loadingMore) {
                    return;
                } else if (preferCache && channel.cache) {
                    loadCachedInfos();
                    return;
                } else if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // The request methods read pageNo, so it must be raised before loadData.
                    // loadingMore then blocks a second trigger until onLoadFinished runs.
                    pageNo++;
                    loadingMore = true;
                    loadData();
                    footerView.setVisibility(View.VISIBLE);
                } else {
                    showToast("网络不可用，请检查网络");
                    // Setting noMoreData makes later bottom scrolls return early, as long as the
                    // list has items, until a pull refresh clears it.
                    noMoreData = true;
                    return;
                }
            }

            // The load-more branch does not return, so a scroll that both reaches the bottom and
            // stops also runs this exposure pass.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (infoList == null || infoList.size() <= 0) {
                    return;
                }

                // The copy is taken here on the UI thread, so the background thread can walk it
                // while the UI thread may still be changing infoList.
                final List<InformationBean> listCopy = new ArrayList<InformationBean>(infoList);
                ThreadManager.getInstance().executeSerial(new Runnable() {
                    @Override
                    public void run() {
                        // Runs serially on a ThreadManager worker and collects the visible beans
                        // that still need reporting, so they can be saved in one batch.
                        List<InformationBean> beans = new ArrayList<InformationBean>();

                        int first = absListView.getFirstVisiblePosition();
                        int last = absListView.getLastVisiblePosition();
                        int header = ((ListView) absListView).getHeaderViewsCount();
                        int total = absListView.getAdapter().getCount();
                        int listTotal = listCopy.size();
                        TLog.i("InformationFragment", "origin first " + first + " last " + last + " header " + header);
                        // ListView positions count header rows, so the header count is subtracted
                        // to turn them into infoList indices, with a floor of 0. For example, with
                        // 4 headers, first 2 and last 9 become 0 and 5, and the loop below visits
                        // indices 0 to 4, because last is exclusive.
                        if (header > 0) {
                            first = first - header;
                            first = first < 0 ? 0 : first;
                            last = last - header;
                            last = last <= 0 ? 0 : last;
                        }
                        TLog.i("InformationFragment", "resolve first " + first + " last " + last + " header " + header + " adapterTotal " + total + " listSize " + infoList.size());
                        if (last > first) {
                            for (int i = first; i < last && i < listTotal; i++) {
                                InformationBean bean = listCopy.get(i);
                                // Only items marked shown and not yet reported are taken. The
                                // stored copy is checked as well, so a row that storage already
                                // marks as reported is not queued again.
                                if (bean.f_showed == 1 && bean.f_reported == 0) {
                                    InformationBean local = InfoCacheStorage.getInstance().getItem(bean.f_infoId, bean.f_gameId, bean.f_channelId, bean.f_belongToColumnId);
                                    if (local == null || local.f_reported == 0) {
                                        // Marks the bean as being reported, and updateList saves
                                        // that state. onDestroy later asks storage for reporting
                                        // data, sends it, and sets f_reported to 1.
                                        bean.f_reported = -1;//正在上报中
                                        beans.add(bean);
                                    }
                                }
                            }

                            if (beans.size() > 0) {
                                InfoCacheStorage.getInstance().updateList(beans, false);
                            }
                        }
                    }

                });


            }

        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * The adapter receives this same list, so updateBanners refills it in place and then notifies
     * the adapter and the indicator.
     */
    private List<JSONObject> bannerData = new ArrayList<>();
    private BannerFragmentExAdapter bannerAdapter;
    private IconPageIndicator bannerIndicator;
    private AutoScrollViewPager bannerPager;
    private View indicatorLayout;

    /**
     * Handed to InformationAdapter through InformationListState.informations, so every change here
     * must be followed by notifyDataSetChanged. Index 0 may hold the synthetic hero entry of type
     * 6.
     */
    private List<InformationBean> infoList = new ArrayList<>();//展示的数据列表
    /**
     * Nothing is ever added to this list in the code shown. Only its size is read, to choose the
     * empty-view margin and to gate banner auto-scroll in onResume and onPause.
     */
    private List<View> extraHeaders = new ArrayList<>();

    /**
     * A 1-based page for the default, time, column and tag feeds. Collections page by lastIndex
     * instead.
     */
    private int pageNo = 1;
    /**
     * eventId, modId, firstPos and secondPos come from arguments. They go to InfoListNetScene, to
     * the banner statistics bundle and to GameStatReporter, and initViews also copies them into
     * the list state.
     */
    private int eventId;
    private int modId;
    private int firstPos;//统计用的pos1
    private int secondPos;//统计用的pos2
    private View headerView;
    private View columnHeader;
    private ColumnInfo columnInfo;

    /**
     * fetchStarted makes sure only one path starts the first load. viewReady records that
     * initViews has finished. pendingLoad records that the page became visible before the views
     * existed.
     */
    private boolean fetchStarted = false;//数据是否开始拉取
    private boolean viewReady;//是否自己的view都已经完成
    private boolean pendingLoad;//等待加载数据
    /**
     * A cursor returned by the collections response. 0 is sent for the first page and, when it
     * comes back, means there are no more pages.
     */
    private int lastIndex = 0;//上一次翻页的Index
    /**
     * Maps a comment target id to its bean so updateCommentNums can apply counts. Every new bean
     * is put here, even one with an empty target id, and a later bean with the same key replaces
     * an earlier one.
     */
    private Map<String, InformationBean> beansByTarget = new HashMap<>();
    private Toast subscribeToast;

    private View jobHeader;

    private InformationLeagueHeadView leagueHeader;
    /**
     * tagId and infoId are parsed once from channel.param on the first tag-feed request and then
     * reused for later pages.
     */
    private String tagId;//标签详情
    private long infoId;//标签详情
    private View adView;//广告

    private View adImgLayout;
    private ImageView adImage;
    private View adDivider;
    private View adShadow;
    /**
     * Keeps the last non-empty ad array, so initBannerHeader can apply it again to newly inflated
     * ad views after the view is recreated.
     */
    private JSONArray adArray;

    /**
     * A new binder is created each time the view is created, and onDestroyView calls unbindAll on
     * it.
     */
    private EventBinder eventRegistry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // restoreArguments runs first because initViews and the header builders dereference
        // channel and read columnInfo.
        super.onActivityCreated(savedInstanceState);

        restoreArguments();
        initViews(getView());

        eventRegistry = new EventBinder();
        eventRegistry.bind(EventId.ON_CLOSE_INFORMATION_TAGS, this);
        eventRegistry.bind(EventId.ON_COLUMNINFO_CHANGE, this);
        eventRegistry.bind(EventId.ON_MAIN_ROLE_CHANGE, this);
        eventRegistry.bind(EventId.ON_JOB_SUBSCRIBE_STATE_CHANGE, this);
    }

    @Override
    public View getListView() {
        View view = getView();
        // Returns null before the view exists or after it is destroyed.
        return view ==null ? null : view.findViewById(R.id.refreshListView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible starts the first fetch if the views are ready. If the fetch already
        // ran, it only refreshes the empty state. If the views are not ready, the load is deferred
        // through pendingLoad.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!fetchStarted && viewReady) {
                fetchStarted = true;
                if (infoList.size() > 0) {
                    tipsController.hide();
                }
                loadData();
                // Begins a detail statistics event for this channel. onDestroy ends it with
                // endDetailEvent using the same eventId.
                GameStatReporter.beginDetailEvent(eventId, channel.channelName + "", "", "InformationFragment", channel.channelId +"");
            } else if (fetchStarted && viewReady) {
                updateEmptyView();
            } else {
                if (!viewReady) {
                    // initViews reads this flag and loads once its views are built.
                    pendingLoad = true;
                }
            }
        }
    }

    /**
     * 初始化View
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void initViews(View root) {
        // Stored values are used first. A source of 0 or an empty domain sends the lookup to the
        // game's param JSON.
        commentSource = GlobalPreferences.getInstance().getInt("comment_source_value");
        commentDomain = GlobalPreferences.getInstance().getString("comment_read_domain");
        if (commentSource == 0 || TextUtils.isEmpty(commentDomain)) {
            loadCommentConfig();
        }

        BaseActivity baseActivity = (BaseActivity) getActivity();
        swipeRefresh = root.findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);
        listView = root.findViewById(R.id.refreshListView);
        // While a refresh is running, the list consumes every touch, so it cannot be scrolled or
        // tapped until setRefreshing(false).
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return swipeRefresh.isRefreshing();
            }
        });
        // Headers appear in the order they are added: the job header, then the column header, then
        // the blank, banner, league and ad rows from initBannerHeader. The exposure code subtracts
        // this count.
        initJobHeaderIfDnf();

        addColumnHeader();
        initBannerHeader();

        footerView = new LoadingFooterView(baseActivity.getApplicationContext());
        footerView.setVisibility(View.GONE);
        //判断当前item是否为视频样式
        if (Channel.isVideo(channel.type)) {
            listView.setBackgroundColor(PushManager.getInstance().getContext().getResources().getColor(R.color.info_item_video_bg));
        } else {
            listView.setBackgroundColor(PushManager.getInstance().getContext().getResources().getColor(R.color.info_item_normal_bg));
        }
        // The footer and all headers are added before setAdapter, which older ListView versions
        // require.
        listView.addFooterView(footerView);

        // The fragment instance keeps its adapter and infoList across view recreation, so loaded
        // items reappear without a new request.
        if (infoAdapter == null) {
            if (infoList == null) {
                infoList = new ArrayList<>();
            }
            InformationListState state = new InformationListState();
            state.gameItem = currentGame;
            state.informations = infoList;
            state.channel = channel;
            state.pageSize = eventId;
            state.page = modId;
            state.totalCount = firstPos;
            state.offset = secondPos;

            infoAdapter = new InformationAdapter(getActivity(), state);
        }

        listView.setAdapter(infoAdapter);
        listView.setOnScrollListener(scrollListener);

        View contentView = root.findViewById(R.id.tgt_information_content);
        int[] location = new int[2];
        // location[1] is the fragment's top offset in the window. When it is positive, it is added
        // as bottom padding to the tips frame and the empty view.
        this.getView().getLocationInWindow(location);

        //控制状态栏下的位置
        if (location[1] > 0) {
            root.findViewById(R.id.tips_frame).setPadding(0, 0, 0, location[1]);
            root.findViewById(R.id.information_no_item_view).setPadding(0, 0, 0, location[1]);
        }

        tipsController = new PageStateController(baseActivity, (LinearLayout)root.findViewById(R.id.tips_frame), contentView);
        noItemView = root.findViewById(R.id.information_no_item_view);
        refreshTips = root.findViewById(R.id.tv_refresh_tips);

        ImageButton infoButton = root.findViewById(R.id.league_info_button);
        if (channel.showLeagueBtn == 1) {
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setOnClickListener(this);
        } else {
            infoButton.setVisibility(View.GONE);
        }

        // This only happens when the view is recreated after a fetch has already run, since
        // viewReady is still true from the earlier pass. An empty result is shown again below any
        // headers.
        if (fetchStarted && viewReady && infoList.size()==0) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noItemView.getLayoutParams();
            int topMargin = 0;
            if (extraHeaders.size() > 0) {
                topMargin = (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.information_empty_margin_top);
            } else if (columnInfo != null && columnHeader != null) {
                topMargin = columnHeader.getHeight();
            }
            params.setMargins(0, topMargin, 0, 0);
            noItemView.setLayoutParams(params);
            noItemView.setVisibility(View.VISIBLE);
        }

        // Set before the loads below, so a later setUserVisibleHint(true) takes the
        // updateEmptyView branch instead of fetching again.
        viewReady = true;
        //如果进入时候得从缓存取
        if (channel.cache && !fetchStarted) {
            loadCachedInfos();
        }

        //在没数据的时候显示加载的view
        if (infoList.size() == 0 && !fetchStarted) {
            tipsController.showLoading();
        }
        //判断是否可以加载数据
        if ((getUserVisibleHint() && !fetchStarted) || pendingLoad) {
            fetchStarted = true;
            loadData();
        }

        // Banners saved by the last replacing response are shown at once, before the network
        // answers.
        channel.banners = GlobalPreferences.getInstance().getString("KEY_INFO_CHANNEL_BANNER" + channel.channelId);
        updateBanners();
        updateColumnHeader();
    }

    /**
     * 专栏头部
     */
    private void addColumnHeader() {
        // The column header exists only when arguments carried a ColumnInfo. Several later checks
        // require both columnInfo and columnHeader to be non-null.
        if (columnInfo != null) {
            columnHeader = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.information_column_frame, null);
            listView.addHeaderView(columnHeader);
        }
    }

    /**
     * 订阅的提示
     */
    private void createSubscribeToast() {
        // Built once and reused. Each subscribe result rewrites the text and icon of the same view
        // before show.
        subscribeToast = new Toast(PushManager.getInstance().getContext());
        subscribeToast.setDuration(Toast.LENGTH_SHORT);
        subscribeToast.setGravity(Gravity.CENTER, 0, 0);
        View itemView = LayoutInflater.from(PushManager.getInstance().getContext()).inflate(R.layout.column_toast_layout, null);
        subscribeToast.setView(itemView);
    }

    /**
     * 专栏头
     */
    private void updateColumnHeader() {
        // Rebinds every field and replaces both click listeners on each call. The subscribe
        // callbacks call it again after flipping f_isSubscribed, so the button swaps between
        // subscribe and unsubscribe.
        if (getView() != null) {
            if (columnInfo != null && columnHeader != null) {
                CircleImageView icon = columnHeader.findViewById(R.id.icon);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only columns with a positive f_userId open a moment or profile page.
                        // Otherwise the icon ignores taps.
                        boolean hasUser = columnInfo.f_userId > 0;
                        if (hasUser) {
                            MomentNavigator.openMomentOrProfile(getActivity(), AppContactManager.getInstance().getMySelfContact().f_userId, columnInfo.f_userId, 0, columnInfo.f_jumpType);
                        }
                    }
                });
                TextView name = columnHeader.findViewById(R.id.name);
                TextView author = columnHeader.findViewById(R.id.author);
                TextView subscription = columnHeader.findViewById(R.id.subscription);
                TextView tag = columnHeader.findViewById(R.id.tag);
                TextView introduction = columnHeader.findViewById(R.id.introduction);

                if (TextUtils.isEmpty(columnInfo.f_tag)) {
                    tag.setVisibility(View.GONE);
                } else {
                    tag.setVisibility(View.VISIBLE);
                    tag.setText(columnInfo.f_tag);
                }

                introduction.setText(columnInfo.f_desc);
                ImageLoader.getInstance().displayImage(columnInfo.f_icon, icon, DisplayUtils.avatarOptions);
                name.setText(columnInfo.f_name + "");
                author.setText("已订阅" + columnInfo.f_subTotal);

                // A subscribed column gets the unsubscribe action, which builds
                // SubscribeColumnScene with 0. The else branch builds it with 1.
                if (columnInfo.f_isSubscribed) {
                    subscription.setText("取消订阅");
                    subscription.setSelected(true);
                    subscription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showProgressDialog(PushManager.getInstance().getContext().getResources().getString(R.string.loading));
                            SubscribeColumnScene scene = new SubscribeColumnScene(columnInfo, 0);
                            scene.setListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(final int code, final int subCode, String errMsg, JSONObject reqParam, Object
                                        userData) {
                                    // The progress dialog is hidden on the callback's own thread.
                                    // Toast and header changes are posted to mainHandler.
                                    hideProgressDialog();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 0 && subCode == 0) {
                                                if (subscribeToast == null) {
                                                    createSubscribeToast();
                                                }
                                                View view = subscribeToast.getView();
                                                TextView textView = view.findViewById(R.id.text);
                                                textView.setText("取消订阅成功!");
                                                ImageView imageView = view.findViewById(R.id.icon);
                                                imageView.setVisibility(View.VISIBLE);
                                                //换肤
                                                SkinThemeManager.getInstance().addSkinAttr(imageView, new int[]{141}, SkinSupportType
                                                        .Src);
                                                subscribeToast.show();

                                                // The local copy is flipped before the header is
                                                // rebuilt, and the event tells other listeners about
                                                // the change.
                                                if (columnInfo != null) {
                                                    columnInfo.f_isSubscribed = false;
                                                    updateColumnHeader();
                                                }
                                                EventCenter.getInstance().postEvent(EventId.ON_UNRSS_COLUMN_SUCCESS, columnInfo);

                                            } else {
                                                if (subscribeToast == null) {
                                                    createSubscribeToast();
                                                }
                                                View view = subscribeToast.getView();
                                                TextView textView = view.findViewById(R.id.text);
                                                textView.setText("取消订阅失败，请重新取消");
                                                ImageView imageView = view.findViewById(R.id.icon);
                                                imageView.setVisibility(View.GONE);
                                                subscribeToast.show();
                                            }
                                        }
                                    });
                                }
                            });
                            SceneCenter.getInstance().send(scene);
                        }
                    });
                } else {
                    subscription.setText("订阅");
                    subscription.setSelected(false);
                    subscription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showProgressDialog(PushManager.getInstance().getContext().getResources().getString(R.string.loading));
                            SubscribeColumnScene scene = new SubscribeColumnScene(columnInfo, 1);
                            scene.setListener(new OnNetEndListener() {
                                @Override
                                public void onNetEnd(final int code, final int subCode, String errMsg, JSONObject reqParam, Object
                                        userData) {
                                    hideProgressDialog();
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (code == 0 && subCode == 0) {
                                                if (subscribeToast == null) {
                                                    createSubscribeToast();
                                                }
                                                View view = subscribeToast.getView();
                                                TextView textView = view.findViewById(R.id.text);
                                                textView.setText("订阅成功!");
                                                ImageView imageView = view.findViewById(R.id.icon);
                                                imageView.setVisibility(View.VISIBLE);
                                                //换肤
                                                SkinThemeManager.getInstance().addSkinAttr(imageView, new int[]{141}, SkinSupportType
                                                        .Src);
                                                subscribeToast.show();

                                                if (columnInfo != null) {
                                                    columnInfo.f_isSubscribed = true;
                                                    updateColumnHeader();
                                                }
                                                EventCenter.getInstance().postEvent(EventId.ON_RSS_COLUMN_SUCCESS, columnInfo);
                                            } else {
                                                if (subscribeToast == null) {
                                                    createSubscribeToast();
                                                }
                                                View view = subscribeToast.getView();
                                                TextView textView = view.findViewById(R.id.text);
                                                textView.setText("订阅失败，请重新订阅");
                                                ImageView imageView = view.findViewById(R.id.icon);
                                                imageView.setVisibility(View.GONE);
                                                subscribeToast.show();
                                            }
                                        }
                                    });
                                }
                            });
                            SceneCenter.getInstance().send(scene);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Offline, the refresh spinner is stopped at once and only a tip is shown. Online, all paging
     * state is reset to page 1 and cursor 0 before loadData.
     */
    private void refreshData() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            swipeRefresh.setRefreshing(false);
            showRefreshTip("网络不可用，请检查网络");
        } else {
            footerView.setVisibility(View.GONE);
            pullRefresh = true;
            // Also keeps the scroll listener from loading more while the refresh is in flight.
            // onLoadFinished clears it.
            loadingMore = true;//下拉刷新的时候不能上拉加载数据
            noMoreData = false;
            // With pullRefresh set, this makes handleInfoResponse replace the list, banners,
            // league icons and ads.
            dataLoaded = false;
            preferCache = false;
            pageNo = 1;
            swipeRefresh.setRefreshing(true);
            lastIndex = 0;//从第一页开始翻页
            loadData();
        }
    }

    /**
     * buttonType selects the feed: 1 collections by cursor, 2 time feed by timestamp, 3 column
     * page, 4 tag feed, anything else the default feed. Every path ends in onLoadFinished on
     * mainHandler.
     */
    private void loadData() {
        switch (channel.buttonType) {
            case 1:
                requestCollections();
                break;

            case 2:
                requestTimeFeed();
                break;

            case 3:
                requestColumnPage();
                break;

            case 4: {
                requestTagFeed();//标签列表详情
            }
            break;

            default:
                requestDefaultFeed();
                break;
        }
    }

    private void requestColumnPage() {
        // The column id is channel.channelId, and the page number is read when the request is
        // built.
        final ColumnInfoListNetScene scene = new ColumnInfoListNetScene(channel.channelId, pageNo);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final
            JSONObject reqParam, Object userData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished(errCode, errSubCode, reqParam, errMsg);
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * 加载动态列表
     */
    private void requestTimeFeed() {
        // The start time is the stored long_time_stamp offset plus now, in milliseconds. Later
        // pages start from the last item's f_releaseTime, parsed in the device time zone.
        loadCommentConfig();
        long now = System.currentTimeMillis();
        long timeStamp = GlobalPreferences.getInstance().getLong("long_time_stamp") + now;
        if (infoList != null && infoList.size() > 0) {
            if (pageNo > 1) {
                String releaseTime = infoList.get(infoList.size() - 1).f_releaseTime;
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date date = format.parse(releaseTime);
                    timeStamp = date.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // The time is sent in whole seconds, and integer division drops the rest, so 1234567 ms
        // becomes 1234.
        timeStamp = timeStamp / 1000;
        GetSmobaMomentNetScene scene = new GetSmobaMomentNetScene(roleId, timeStamp);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final
            JSONObject reqParam, Object userData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished(errCode, errSubCode, reqParam, errMsg);
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * 请求资讯列表
     */
    private void requestDefaultFeed() {
        // Sends the game, channel and page, plus the statistics positions and event id restored
        // from arguments.
        InfoListNetScene scene = new InfoListNetScene(currentGame.f_gameId, channel.channelId, pageNo, firstPos, secondPos, eventId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final
            JSONObject reqParam, Object userData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished(errCode, errSubCode, reqParam, errMsg);
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    /**
     * 分页数据请求
     */
    private void requestCollections() {
        loadCommentConfig();
        GetCollectionsScene scene = new GetCollectionsScene(lastIndex);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final
            JSONObject reqParam, Object userData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cursor is updated before onLoadFinished so the next scroll sends it.
                        // A missing data object throws inside the try and leaves lastIndex
                        // unchanged.
                        if (errCode == 0 && errSubCode == 0) {
                            try {
                                if (reqParam != null) {
                                    JSONObject data = reqParam.optJSONObject("data");
                                    lastIndex = data.optInt("lastIndex");
                                    // Collections end when the server returns cursor 0.
                                    // handleInfoResponse skips its page comparison for buttonType
                                    // 1, so this value stands.
                                    noMoreData = lastIndex == 0;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        onLoadFinished(errCode, errSubCode, reqParam, errMsg);
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    private void requestTagFeed() {
        loadCommentConfig();
        try {
            // Parsed only once. A JSON error in channel.param is caught by the outer handler, and
            // then no request is sent for this call.
            if (TextUtils.isEmpty(tagId)) {
                JSONObject obj = new JSONObject(channel.param);
                tagId = obj.optString("tagId");
                infoId = StringUtils.getJsonLong(obj, "iInfoId");
            }
            GetInfosFromTagNetScene scene = new GetInfosFromTagNetScene(infoId, tagId, pageNo);
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int errCode, final int errSubCode, final String errMsg, final
                JSONObject reqParam, Object userData) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoadFinished(errCode, errSubCode, reqParam, errMsg);
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(scene);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCommentConfig() {
        // Runs only when the source is 0 or the domain is empty. Values found are saved to
        // preferences, so later starts read them directly.
        if (TextUtils.isEmpty(commentDomain) || commentSource == 0) {
            try {
                JSONObject jsonObject = new JSONObject(currentGame.f_param);
                commentSource = jsonObject.optInt("commentSource");
                commentDomain = jsonObject.optString("commentDomain");
                commentDomain = commentDomain.startsWith("http://") || commentDomain.startsWith("https://") ? commentDomain : "http://" + commentDomain;
                GlobalPreferences.getInstance().putInt("comment_source_value", commentSource);
                GlobalPreferences.getInstance().putString("comment_read_domain", commentDomain);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Reads the next ten cached rows, starting at infoList.size() and ordered by ascending f_id.
     * cacheInfos gives newer items smaller ids, so this order matches display order.
     */
    private void loadCachedInfos() {
        List<InformationBean> list = null;
        switch (channel.buttonType) {
            //该类是我的收藏
            case 1:
                // The filters match the fields handleInfoResponse stamps on each bean. Column
                // channels are found by f_belongToColumnId and time feeds also by f_roleId, and
                // f_channelType is compared as text.
                list = InfoCacheStorage.getInstance().getInfos("f_gameId = ? AND f_channelId = ? AND f_channelType = ? ",
                        new String[]{"" + currentGame.f_gameId, "" + channel.channelId, "1"}, infoList.size(), 10, "f_id ASC");
                break;

            //该类为动态
            case 2:
                list = InfoCacheStorage.getInstance().getInfos("f_gameId = ? AND f_channelId = ? AND f_channelType = ? AND f_roleId = ?",
                        new String[]{"" + currentGame.f_gameId, "" + channel.channelId, "2", roleId + ""}, infoList.size(), 10, "f_id ASC");
                break;

            //该类为专栏
            case 3:
                list = InfoCacheStorage.getInstance().getInfos("f_gameId = ? AND f_belongToColumnId = ? AND f_channelType = ? ",
                        new String[]{"" + currentGame.f_gameId, "" + channel.channelId, "3"}, infoList.size(), 10, "f_id ASC");
                break;

            default:
                list = InfoCacheStorage.getInstance().getInfos("f_gameId = ? AND f_channelId = ? AND f_channelType = ? ",
                        new String[]{"" + currentGame.f_gameId, "" + channel.channelId, "0"}, infoList.size(), 10, "f_id ASC");
                break;
        }

        // An empty or null result ends paging from the cache by setting noMoreData. New rows are
        // appended and the footer is hidden.
        if (list == null || list.size() == 0) {
            noMoreData = true;
        } else {
            infoList.addAll(list);
            infoAdapter.notifyDataSetChanged();
            footerView.setVisibility(View.GONE);
        }
    }

    private void requestCommentCounts(List<String> targets) {
        // An empty target list sends nothing.
        if (targets.size() < 1) {
            return;
        }
        CommentAmountScene scene = new CommentAmountScene(targets, commentSource, commentDomain);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errCode, final int errSubCode, String errMsg, final
            JSONObject reqParam, Object userData) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (errCode == 0 && errSubCode == 0) {
                            updateCommentNums(reqParam);
                        }
                    }
                });
            }
        });
        // The scene is handed to SceneCenter.getScene, unlike the feed requests, which use send.
        SceneCenter.getInstance().getScene(scene);
    }

    /**
     * Runs on mainHandler for every feed request. It clears loadingMore first, so the next bottom
     * scroll can load even if handling fails.
     */
    private void onLoadFinished(int errCode, int errSubCode, JSONObject reqParam, String errMsg) {
        hideProgressDialog();
        loadingMore = false;
        if (errCode == 0 && errSubCode == 0) {
            handleInfoResponse(reqParam);
        } else {
            onLoadError(errSubCode, errMsg);
        }

        // Both handlers set dataLoaded before this point, so the 500 ms delayed stop only happens
        // when a successful result carried a null body.
        if (!dataLoaded) {
            swipeRefresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }

            }, 500);
        } else {
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * 处理数据请求逻辑
     *
     * @param reqParam
     */
    private synchronized void handleInfoResponse(JSONObject reqParam) {
        // A null body changes nothing and does not set dataLoaded. The empty view is also not
        // refreshed.
        if (reqParam == null) {
            return;
        }

        //替换相关
        boolean replace = false;//是否需要替换
        //通知相关
        List<InformationBean> beans = new ArrayList<>();
        // True only for a load-more page. It reaches cacheInfos as loadCache and selects its
        // append branch.
        boolean hadData = dataLoaded && !pullRefresh;

        // A pull refresh or the first response replaces the list. Every later page is appended.
        if (pullRefresh || !dataLoaded) {
            replace = true;
        }

        dataLoaded = true;
        retryCount = 0;
        footerView.setVisibility(View.GONE);
        JSONObject data = reqParam.optJSONObject("data");

        if (data != null) {
            //普通列表，根据是否为最后一页
            if (channel.buttonType != 1) {
                // When both fields are missing, -1 >= -1 makes the feed finished. With currPage 3
                // and totalPages 3 it also ends, while 2 of 3 keeps paging.
                int totalPages = data.optInt("totalPages", -1);
                int currPage = data.optInt("currPage", -1);

                noMoreData = currPage >= totalPages;
            }

            // Only replacing responses update banners. The array is copied element by element into
            // a JSON string, and an empty string hides the banner header.
            if (replace) {
                JSONArray banners = data.optJSONArray("banners");
                if (banners != null && banners.length() > 0) {
                    JSONArray running = new JSONArray();
                    int size = banners.length();
                    for (int i = 0; i < size; i++) {
                        running.put(banners.optJSONObject(i));
                    }
                    channel.banners = running.toString();
                } else {
                    channel.banners = "";
                }
                updateBanners();
            }

            JSONArray infos = data.optJSONArray("list");
            List<String> targets = new ArrayList<>();
            if (infos != null && infos.length() > 0) {
                // The old items are cleared only when the response has a non-empty list. A refresh
                // that returns no items keeps what was shown.
                if (replace) {
                    infoList.clear();
                    beansByTarget.clear();
                    loadedInfoIds.clear();
                }

                int size = infos.length();
                for (int i = 0; i < size; i++) {
                    JSONObject info = infos.optJSONObject(i);
                    long infoId = info.optLong("iInfoId", -1);
                    // Items missing iInfoId read as -1, so after the first such item, any later
                    // item without an id is dropped as a duplicate.
                    if (loadedInfoIds.contains(infoId)) {
                        continue;
                    }

                    String targetId = info.optString("iCmtAticleId");
                    int cmtType = info.optInt("iCmtType");
                    InformationBean bean = new InformationBean(info);
                    bean.f_type = InfoItemModel.resolveViewType(channel.type, bean.f_infoType);
                    // The target is collected before the collection title filter, so a skipped
                    // collection entry can still be in the count request.
                    if (cmtType == 1 && bean.f_isNew == 0 && !TextUtils.isEmpty(targetId) && !"0".equals(targetId)) {
                        targets.add(targetId);
                    }
                    if (channel.buttonType == 1 && !info.has("sTitle")) {//收藏中没有标题的条目过滤
                        continue;
                    }
                    if (channel.buttonType == 1) {
                        bean.f_isCollected = 1;//我的收藏
                    }
                    // Column items are keyed by column id with channel id 0, and all others the
                    // other way round, matching getInfoChannelId and getColumnId.
                    if (channel.buttonType == 3) {
                        bean.f_belongToColumnId = channel.channelId; //专栏ID
                        bean.f_channelId = 0;
                    } else {
                        bean.f_belongToColumnId = 0;
                        bean.f_channelId = channel.channelId;
                    }
                    bean.f_gameId = currentGame.f_gameId;
                    bean.f_channelType = channel.buttonType;
                    bean.f_roleId = roleId;

                    // Items whose f_isNew is 0 show a comment count stored earlier until
                    // updateCommentNums brings fresh ones.
                    if (bean.f_isNew == 0) {
                        InformationBean local = InfoCacheStorage.getInstance().getItemByInfoId(infoId, channel.buttonType, bean.f_isNew);
                        if (local != null) {
                            bean.f_commentNum = local.f_commentNum;
                        }
                    }
                    loadedInfoIds.add(infoId);
                    beans.add(bean);
                    beansByTarget.put(targetId, bean);
                }
                // The tip and both flag resets happen only when at least one list item came back.
                // With an empty list, pullRefresh stays set for the next response.
                if (replace){
                    if (pullRefresh) {
                        showRefreshTip("(づ￣ 3￣)づ已刷新！");
                    }
                    pullRefresh = false;
                    preferCache = false;//设置不取缓存
                }
                infoList.addAll(beans);
                infoAdapter.notifyDataSetChanged();
                if (targets.size() > 0) {//请求评论数
                    requestCommentCounts(targets);
                }
            }

            // League icons, ads and the hero entry are rebuilt only on replace. The hero entry
            // goes in after infoList is filled so it lands at index 0.
            if (replace) {
                //联赛图标
                JSONArray events = data.optJSONArray("events");
                setLeagueItems(events);
                JSONArray ads = data.optJSONArray("ads");
                updateAdBanner(ads);//更新广告
                insertHeroEntry();
            }
            // replace is assigned twice, so it cannot be captured by the Runnable directly, and
            // copies are made here.
            boolean rep = replace;
            boolean load = hadData;
            //缓存
            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (rep) {
                        GlobalPreferences.getInstance().putString("KEY_INFO_CHANNEL_BANNER" + channel.channelId, channel.banners);
                        if (channel.buttonType == 2) {
                            InfoCacheStorage.getInstance().deleteAllByRoleId(currentGame.f_gameId, getInfoChannelId(channel), roleId, getColumnId(channel));
                        } else {
                            InfoCacheStorage.getInstance().deleteAll(currentGame.f_gameId, getInfoChannelId(channel), getColumnId(channel));
                        }
                    }

                    if (channel.cache && beans.size() > 0) {
                        cacheInfos(beans, load);
                    }
                }
            });
        }
        updateEmptyView();
    }

    /**
     * 存储缓存，并为数据分配缓存ID
     * @param beans
     * @param loadCache 是否为加载更多（非首次加载、非下拉刷新）
     */
    private synchronized void cacheInfos(List<InformationBean> beans, boolean loadCache) {
        // Gives each bean a cache f_id and stores it, so ascending f_id matches display order.
        // Newer items take ids below the current smallest, and older appended items take ids above
        // the current greatest.
        if (beans == null || beans.size() == 0) {
            return;
        }

        InfoCacheStorage storage = InfoCacheStorage.getInstance();
        InformationBean oldestItem = storage.getOldestItem();//已经缓存的资讯里面ID最大的bean
        InformationBean newestItem = storage.getNewestItem();//已经缓存的资讯里面ID最小的bean
        int targetSize = beans.size();
        //判断是否首次加载
        boolean firstStore = !storage.hasCache(currentGame.f_gameId, getInfoChannelId(channel), getColumnId(channel));
        // The batch's starting index in infoList, which is also the offset used to read the
        // matching cached rows. With 30 items and a batch of 10 it is 20, and it never goes below
        // 0.
        int beginPos = infoList.size() - targetSize <= 0 ? 0 : infoList.size() - targetSize;//首次开始读缓存的遍历的索引
        List<InformationBean> cacheStored = storage.getNewestInfosByGame(currentGame.f_gameId, getInfoChannelId(channel), getColumnId(channel), beginPos  , targetSize);
        int cacheStoredSize = cacheStored == null ? 0 : cacheStored.size();
        long curGreatestItemId = oldestItem == null ? 0 : oldestItem.f_id;
        long curSmallestItemId = newestItem == null ? 0 : newestItem.f_id;

        //需要进行范围修正
        boolean needRefresh = false;
        //最小id过小，进行修正
        if (curSmallestItemId < 100000L) {
            long deleted = storage.deleteCache(curSmallestItemId, 200000L);
            if (deleted > 0 && curGreatestItemId >= 10000000L) {
                curSmallestItemId = 200000L;
            } else {
                curSmallestItemId = 10000000L;
                curGreatestItemId = 10000000L;
                //清空全部数据
                storage.delAll();
            }
            needRefresh = true;
        }
        //最大id过大，进行修正
        if (curGreatestItemId > 20000000L) {
            long deleted = storage.deleteCache(19900000L, 20000000L);
            if (deleted > 0) {
                curGreatestItemId = 19900000L;
            }
            needRefresh = true;
        }

        //修正数据范围
        if (needRefresh) {
            firstStore = !storage.hasCache(currentGame.f_gameId, getInfoChannelId(channel), getColumnId(channel));
            cacheStored = storage.getNewestInfosByGame(currentGame.f_gameId, getInfoChannelId(channel), getColumnId(channel), infoList.size() - targetSize , targetSize);
            cacheStoredSize = cacheStored == null ? 0 : cacheStored.size();
        }

        // Ids go directly below the smallest. After a reset with 10 beans, they get 9,999,990 to
        // 9,999,999, so the first bean sorts first.
        if (firstStore) {
            //初始化设置ID，因为Bean的初始ID为0
            for (int i = 0; i < targetSize; i++) {
                beans.get(i).f_id = curSmallestItemId - targetSize + i;
            }
            storage.addList(beans);
        } else if (!loadCache) {
            //首次加载或下拉刷新，刷新范围内的数据
            InformationBean local = null;
            if (cacheStored != null && cacheStored.size() > 0) {
                local = cacheStored.get(0);
            }
            //查找与缓存重复的位置
            int overlapped = 0;
            long infoIdCursor = 0;
            if (local != null) {
                for (int i = 0; i < targetSize; i++) {
                    InformationBean bean = beans.get(i);
                    if (local.f_infoId == bean.f_infoId) {
                        // overlapped starts at 0, so this sets it to the matching index i.
                        // infoIdCursor keeps the cached row's f_id, and 0 there means no match was
                        // found.
                        overlapped += i;
                        infoIdCursor = local.f_id;
                        break;
                    }
                }
            }
            //没有重复数据，ID按顺序分配
            if (infoIdCursor == 0) {
                for (int i = 0; i < targetSize; i++) {
                    beans.get(i).f_id = curSmallestItemId - targetSize + i;
                }
                storage.addOrUpdateList(beans);
            } else if (cacheStoredSize >= targetSize - overlapped) {
                //缓存中对应的数据足够，重叠部分沿用缓存ID
                int cursor = 0;
                for (int i = 0; i < targetSize; i++) {
                    InformationBean bean = beans.get(i);
                    if (i >= overlapped) {
                        bean.f_id = cacheStored.get(cursor).f_id;
                        cursor++;
                    } else {
                        bean.f_id = curSmallestItemId - overlapped + i;
                    }
                }
                storage.addOrUpdateList(beans);
            } else {
                //缓存中对应的数据不足
                int offset = overlapped;//本次刷新信息重叠的位置
                int cursor = 0;
                //绑定重叠的ID
                for (int i = 0; i < cacheStoredSize; i++) {
                    InformationBean bean = beans.get(offset + cursor);
                    bean.f_id = cacheStored.get(cursor).f_id;
                    cursor++;
                }

                //绑定新加数据初始ID
                for (int i = 0; i < offset; i++) {
                    InformationBean bean = beans.get(i);
                    bean.f_id = curSmallestItemId - offset + i;
                }

                //绑定原有数据ID
                for (int i = offset + cacheStoredSize; i < targetSize; i++) {
                    InformationBean bean = beans.get(i);
                    bean.f_id = i + curGreatestItemId - offset - cacheStoredSize + 1;
                }
                storage.addOrUpdateList(beans);
            }
        } else {
            //上拉加载数据，映射缓存到ID
            if (cacheStoredSize >= targetSize) {
                for (int i = 0; i < targetSize && i < cacheStoredSize; i++) {
                    beans.get(i).f_id = cacheStored.get(i).f_id;
                }
            } else {
                for (int i = 0; i < cacheStoredSize; i++) {
                    beans.get(i).f_id = cacheStored.get(i).f_id;
                }
                for (int i = cacheStoredSize; i < targetSize; i++) {
                    //已存在缓存外的数据起始Id
                    beans.get(i).f_id = i + curGreatestItemId - cacheStoredSize + 1;
                }
            }
            //添加或者更新
            storage.addOrUpdateList(beans);
        }
    }

    /**
     * 处理失败
     *
     * @param errSubCode
     * @param errMsg
     */
    private synchronized void onLoadError(int errSubCode, String errMsg) {
        // Before any data has arrived, an error turns cache paging back on for channels that
        // cache.
        if (!dataLoaded) {
            preferCache = true;
        }

        if (pullRefresh) {
            showRefreshTip("刷新失败，请稍候重试");
            pullRefresh = false;
        }
        // Because this sets dataLoaded, the response to an automatic retry appends instead of
        // replacing, so banners, league icons, ads and the hero entry are not rebuilt from it.
        dataLoaded = true;
        footerView.setVisibility(View.GONE);

        // Retries only while nothing is shown. After two retries, an empty list shows the
        // load-error view, whose retry resets page and cursor. Otherwise the tips frame is hidden
        // and the old items stay.
        if (retryCount < 2 && infoList.size()==0) {
            retryCount ++;
            loadData();
        } else if (infoList.size()==0) {
            tipsController.showLoadError(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pageNo = 1;
                    lastIndex = 0;
                    loadData();
                    tipsController.showLoading();
                }
            });
        } else {
            tipsController.hide();
        }
    }

    /**
     * 服务器返回的联赛图标数据
     */
    private void setLeagueItems(JSONArray jDatas){
        // A null or empty array keeps the previous icons. leagueHeader must already exist, because
        // initBannerHeader creates it.
        if (jDatas == null || jDatas.length()==0) {
            return;
        }
        leagueItems.clear();
        for (int i=0;i<jDatas.length();i++){
            JSONObject obj = jDatas.optJSONObject(i);
            if (obj != null) {
                ChartItem item = new ChartItem(obj);
                leagueItems.add(item);
            }
        }
        leagueHeader.setLeagues(leagueItems);
    }

    /**
     * 更新广告的banner
     */
    private void updateAdBanner(JSONArray data) {
        // Does nothing until initBannerHeader has inflated the ad views. Only the first ad is
        // shown, and a null array or a null first element hides all four views.
        if (adView != null && adDivider != null && adShadow != null && adImgLayout != null) {
            if (data == null || data.length() <= 0) {
                adView.setVisibility(View.GONE);
                adDivider.setVisibility(View.GONE);
                adShadow.setVisibility(View.GONE);
                adImgLayout.setVisibility(View.GONE);
                return;
            }

            JSONObject obj = data.optJSONObject(0);
            if (obj == null) {
                adView.setVisibility(View.GONE);
                adDivider.setVisibility(View.GONE);
                adShadow.setVisibility(View.GONE);
                adImgLayout.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.VISIBLE);
                adImgLayout.setVisibility(View.VISIBLE);
                adShadow.setVisibility(View.VISIBLE);
                adArray = data;
                String icon = obj.optString("icon");
                // The object and the URL are stored as tags. The click handler reads the object,
                // and the load callback compares the URL, so an image that finishes after a newer
                // ad was set is ignored.
                adView.setTag(R.id.ad_enter_tag, obj);
                adView.setTag(R.id.ad_bg_url, icon);
                adImage.setTag(R.id.ad_enter_tag, obj);
                adImage.setTag(R.id.ad_bg_url, icon);
                MyImageLoader.getInstance().loadImage(icon, DisplayUtils.adOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        //不做处理
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        //不做处理
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        Object key = adImage.getTag(R.id.ad_bg_url);
                        if (!TextUtils.isEmpty(imageUri) && key != null && key instanceof String && TextUtils.equals(imageUri, (String) key) && bitmap != null) {
                            int picWidth = bitmap.getWidth();
                            int picHeight = bitmap.getHeight();
                            ViewGroup.LayoutParams layoutParams = adImage.getLayoutParams();
                            if (layoutParams != null) {
                                layoutParams.width = DisplayUtils.screenWidth(PushManager.getInstance().getContext());
                                // The image is scaled to screen width with its aspect ratio kept.
                                // A 750×300 bitmap on a 1080-pixel-wide screen gets height
                                // 1080*300/750 = 432, and the multiply comes before the divide in
                                // integer math.
                                layoutParams.height = layoutParams.width * picHeight / picWidth;
                                adImage.setLayoutParams(layoutParams);
                                adImage.setImageBitmap(bitmap);
                                adDivider.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        //不做处理
                    }
                });
            }
        }
    }

    /**
     * 更新评论数
     *
     * @param json
     */
    @SuppressLint("UseSparseArrays")
    private void updateCommentNums(JSONObject json) {
        // Uses the body's own errCode and then a data array of targetid and commentnum pairs. A
        // missing count is stored as -1.
        if (json != null && json.optInt("errCode", -1) == 0) {
            JSONArray amount = json.optJSONArray("data");
            if (amount == null || amount.length() <= 0) {
                return;
            }

            int size = amount.length();
            for (int i = 0; i < size; i++) {
                JSONObject nums = amount.optJSONObject(i);
                String targetId = nums.optString("targetid");
                int num = nums.optInt("commentnum", -1);

                // Beans found through the map are the same objects held in infoList, so one
                // notifyDataSetChanged after the loop shows every count. They are also written to
                // the cache when the channel caches.
                InformationBean b = beansByTarget.get(targetId);
                if (b != null) {
                    b.f_commentNum = num;
                    if (channel.cache) {
                        InfoCacheStorage.getInstance().update(b);
                    }
                }

            }
            infoAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onContentRefresh() {
    }

    /**
     * Items hide both the empty and loading views. If header rows exist, the empty view sits below
     * them at wrap-content height. Without headers it fills the frame. Before any data has loaded,
     * nothing is changed.
     */
    private void updateEmptyView() {
        if (infoList.size() > 0) {
            tipsController.hide();
            noItemView.setVisibility(View.GONE);
        } else if ((extraHeaders != null && extraHeaders.size() > 0 || columnInfo != null && columnHeader != null) && dataLoaded) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noItemView.getLayoutParams();
            int topMargin = 0;
            if (extraHeaders != null && extraHeaders.size() > 0) {
                topMargin = (int) PushManager.getInstance().getContext().getResources().getDimension(R.dimen.information_empty_margin_top);
            } else if (columnInfo != null && columnHeader != null) {
                topMargin = columnHeader.getHeight();
            }
            if (params.topMargin != topMargin) {
                params.setMargins(0, topMargin, 0, 0);
            }
            params.height = FrameLayout.LayoutParams.WRAP_CONTENT;

            noItemView.setLayoutParams(params);
            noItemView.setVisibility(View.VISIBLE);
            tipsController.hide();
        } else if (dataLoaded) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noItemView.getLayoutParams();
            int topMargin = 0;
            if (params.topMargin != topMargin) {
                params.setMargins(0, topMargin, 0, 0);
            }
            params.height = FrameLayout.LayoutParams.MATCH_PARENT;
            noItemView.setLayoutParams(params);
            noItemView.setVisibility(View.VISIBLE);
            tipsController.hide();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        //如果有多个，开启自动播放
        if (extraHeaders != null && extraHeaders.size() > 1 && bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //如果有多个，关闭自动播放
        if (extraHeaders != null && extraHeaders.size() > 1 && bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        // Broadcasts the final subscription state so other listeners can update. This fragment is
        // subscribed to the same event while its view exists.
        if (columnInfo != null) {
            EventCenter.getInstance().postEvent(EventId.ON_COLUMNINFO_CHANGE, columnInfo);
        }

        if (subscribeToast != null) {
            subscribeToast.cancel();
        }

        super.onDestroy();

        GameStatReporter.endDetailEvent(eventId);
        // Reads the rows storage holds as reporting data, sends them in one batch with a shared
        // end time, and then saves them with f_reported set to 1.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<InformationBean> beans = InfoCacheStorage.getInstance().getReportingData(currentGame.f_gameId, getInfoChannelId(channel), getColumnId(channel));
                if (beans != null && beans.size() > 0) {
                    JSONArray array = new JSONArray();
                    long overTime = System.currentTimeMillis();
                    for (InformationBean b : beans) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("iInfoId", b.f_infoId);
                            obj.put("iTitle", b.f_title);
                            obj.put("type", b.f_isVideo);
                            obj.put("iRecommendedID", b.f_recommendedId);
                            obj.put("iRecommendedAlgID", b.f_recommendedAlgId);
                            obj.put("docid", b.f_docid);
                            obj.put("channelId", channel != null ? channel.channelId : 0L);
                            obj.put("pageType", b.f_pageType);
                            obj.put("taskId", b.f_taskId);
                            obj.put("eventOverTime", overTime);
                            array.put(obj);
                            // Set only after its object was added to the array, so a bean whose
                            // JSON building threw keeps its old state.
                            b.f_reported = 1;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (array.length() > 0) {
                        GameStatReporter.reportChannelData(array.toString(), eventId, modId, firstPos, secondPos, channel.channelId);
                        InfoCacheStorage.getInstance().updateList(beans, false);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Undoes the bindings made in onActivityCreated. Arguments are saved before the view goes,
        // so the next onActivityCreated can restore the same channel.
        eventRegistry.unbindAll();
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
        saveArguments();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        saveArguments();
        super.onSaveInstanceState(outState);
    }

    /**
     * 保存参数到arguments
     */
    private void saveArguments() {
        // Writes into the existing arguments Bundle. A fragment whose channel is set needs
        // non-null arguments here. The keys match those read back in restoreArguments.
        if(channel!=null){
            Bundle arguments = getArguments();
            arguments.putInt("modId", modId);
            arguments.putInt("eventId", eventId);
            arguments.putSerializable("channel",channel);
            arguments.putInt("pos1",firstPos);
            arguments.putInt("pos2",secondPos);
            arguments.putLong("roleId", roleId);
            arguments.putSerializable("columninfo", columnInfo);
        }
    }

    /**
     * 恢复参数
     */
    private void restoreArguments(){
        // columnInfo is always taken from arguments. The channel and its statistics fields are
        // taken only when no channel was set directly, so setChannel has priority.
        Bundle arguments = getArguments();
        if(arguments!=null) {
            Channel cChannel = (Channel)arguments.get("channel");
            columnInfo = (ColumnInfo)arguments.get("columninfo");
            if(cChannel!=null&&channel==null){//原来本地没有channel，从arguments恢复
                this.channel = cChannel;
                modId    = arguments.getInt("modId");
                eventId  = arguments.getInt("eventId");
                firstPos = arguments.getInt("pos1");
                secondPos= arguments.getInt("pos2");
                roleId   = arguments.getLong("roleId");
            }
        }
    }

    /**
     * 顶部新消息弹框提示
     *
     * @param content
     */
    private void showRefreshTip(String content) {
        // The tip drops in over 500 ms, stays about 1.5 s through the start offset, slides out
        // over 500 ms, and is then hidden, about 2.5 s in all.
        if (getActivity() == null) {
            return;
        }

        refreshTips.setVisibility(View.VISIBLE);
        refreshTips.setText(content);
        Animation in = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_drop_in_from_top);
        in.setDuration(500);
        final Animation out = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.anim_drop_out_over_top);
        out.setDuration(500);
        out.setStartOffset(1500);
        out.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshTips.setVisibility(View.GONE);
            }

        });
        in.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                refreshTips.startAnimation(out);
            }

        });
        refreshTips.startAnimation(in);
    }

    /**
     * Must be called, or the channel must be in the arguments, before onActivityCreated, because
     * view setup dereferences channel.
     */
    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void eventProc(EventId id, Object data) {
        switch (id) {
            case ON_CLOSE_INFORMATION_TAGS: {
                //不是主页的资讯关闭打开activity
                Activity activity = getActivity();
                // Tag-detail pages, buttonType 4, close their own activity when the tags are
                // closed, unless they are hosted in MainActivity.
                if (activity != null && !(activity instanceof MainActivity)) {
                    if (channel.buttonType == 4) {
                        activity.finish();
                    }
                }
            }
            break;
            case ON_COLUMNINFO_CHANGE: {
                // Handled on the handler, and only if the view and activity still exist. For the
                // same column id, only the subscription flag is copied before the header is
                // rebuilt.
                if (data != null && data instanceof ColumnInfo) {
                    PushManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            ColumnInfo newColumnInfo = (ColumnInfo) data;
                            if (getView() != null) {
                                if (getActivity() == null) {
                                    return;
                                }
                                if (columnInfo != null && columnInfo.f_columnId == newColumnInfo.f_columnId){
                                    columnInfo.f_isSubscribed = newColumnInfo.f_isSubscribed;
                                    updateColumnHeader();
                                }
                            }
                        }
                    });
                }
                break;
            }
            case ON_MAIN_ROLE_CHANGE: {
                //dnf导航更换角色的监听
                if (Channel.isDNFJob(channel.type)) {
                    DnfJobChannelConfigNetScene scene = new DnfJobChannelConfigNetScene();
                    scene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int errCode, int errSubCode, String errMsg, JSONObject response, Object userData) {
                            if (errCode == 0 && errSubCode == 0 && response != null) {
                                channel.param = response.optString("data");
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bindJobHeader();
                                    }
                                });
                            }
                        }
                    });
                    SceneCenter.getInstance().send(scene);
                }
            }
            break;
            case ON_JOB_SUBSCRIBE_STATE_CHANGE: {
                // Applies only to the game id tested here and to the same channel. It copies the
                // new originJson to the channel and to the hero entry at index 0, if that entry is
                // of type 6.
                if (currentGame != null && currentGame.f_gameId == 10014 && channel != null
                        && data != null && data instanceof Channel && infoList != null && infoList.size() > 0) {
                    Channel newChannel = (Channel) data;
                    if (channel.channelId == newChannel.channelId) {
                        channel.originJson = newChannel.originJson;
                        InformationBean bean = infoList.get(0);
                        if (bean.f_type == 6) {
                            bean.f_param = newChannel.originJson;
                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.league_info_button: {
                Intent intent = new Intent(getActivity(), GameLeagueActivity.class);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * 添加banner数据
     *
     * @param array
     */
    private void addBannerData(JSONArray array) {
        // Appends to bannerData without clearing it. updateBanners clears the list first and calls
        // this once more when there are exactly two entries.
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                bannerData.add(array.optJSONObject(i));
            }
        }
    }

    /**
     * 更新头部banner
     */
    private void updateBanners() {
        // Does nothing without an activity and view, since the pager and indicator belong to the
        // view built in initBannerHeader.
        if (getActivity() != null && getView() != null) {
            if (TextUtils.isEmpty(channel.banners)) {
                bannerPager.stopAutoScroll();
                headerView.setVisibility(View.GONE);
                bannerPager.setVisibility(View.GONE);
                bannerIndicator.setVisibility(View.GONE);
                indicatorLayout.setVisibility(View.GONE);
            } else {
                JSONArray array = null;
                try {
                    array = new JSONArray(channel.banners);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (array != null) {
                    bannerData.clear();
                    addBannerData(array);
                    // Two banners are doubled to four with looping on. Any other count turns
                    // looping off.
                    if (bannerData.size() == 2) {
                        //只有2条时数据翻倍，循环展示
                        addBannerData(array);
                        bannerAdapter.setLooping(true);
                    } else {
                        bannerAdapter.setLooping(false);
                    }
                    bannerAdapter.notifyDataSetChanged();
                    bannerIndicator.notifyDataSetChanged();
                    int indicatorWidth = bannerIndicator.getWidth();
                    // Before layout the indicator has no width, so it is measured with unspecified
                    // specs to get one.
                    if (indicatorWidth == 0) {
                        bannerIndicator.measure(0, 0);
                        indicatorWidth = bannerIndicator.getMeasuredWidth();
                    }
                    bannerAdapter.setIndicatorMargin(indicatorWidth);
                }

                if (bannerData.size() < 1) {
                    bannerPager.stopAutoScroll();
                    headerView.setVisibility(View.GONE);
                    bannerPager.setVisibility(View.GONE);
                    bannerIndicator.setVisibility(View.GONE);
                    indicatorLayout.setVisibility(View.GONE);
                } else {
                    headerView.setVisibility(View.VISIBLE);
                    bannerPager.setVisibility(View.VISIBLE);
                    indicatorLayout.setVisibility(View.VISIBLE);
                    bannerIndicator.setVisibility(View.VISIBLE);
                    if (bannerData.size() == 1) {
                        bannerPager.stopAutoScroll();
                        bannerPager.setCurrentItem(0);
                    } else {
                        bannerPager.startAutoScroll(5000);
                        // Starts near the middle of a large index range, at a multiple of the data
                        // size, so the first banner shows. With 3 banners: 1000000/3 = 333333,
                        // halved to 166666, times 3 gives 499998.
                        int startItem = 1000000 / bannerData.size();
                        startItem = (startItem / 2) * bannerData.size();
                        bannerPager.setCurrentItem(startItem);
                    }
                }
            }
        }
    }

    /**
     * 顶部滚动提示
     */
    @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
    private void initBannerHeader() {
        // Without a context, none of these headers or ad views are created, and updateBanners and
        // updateAdBanner then use null fields.
        Context context = getContext();
        if (context != null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.information_header_view, null);
            bannerPager = headerView.findViewById(R.id.tgt_information_header_viewpager);
            indicatorLayout = headerView.findViewById(R.id.tgt_information_indicator_layout);

            bannerPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
            bannerPager.setInterval(5000);
            bannerPager.setAutoScrollDurationFactor(3.0);

            bannerIndicator = (IconPageIndicator) headerView.findViewById(R.id.tgt_information_header_indicator);

            //统计相关
            Bundle bundle = new Bundle();
            bundle.putInt("eventId", eventId + 27);
            bundle.putInt("modId", modId);
            bundle.putInt("pos1", firstPos);
            bundle.putInt("pos2", secondPos);
            bundle.putLong("channelId", channel.channelId);

            bannerAdapter = new BannerFragmentExAdapter(getChildFragmentManager(), bannerData, bundle, bannerPager);
            bannerPager.setAdapter(bannerAdapter);
            bannerIndicator.setViewPager(bannerPager);

            //插入空白头部
            ImageView view = new ImageView(getContext());
            // The 1 here is the header's data object, not a position. The blank row is added first
            // among these four headers.
            listView.addHeaderView(view, 1, true);

            //防止广告点击时，同时在下拉
            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    swipeRefresh.setEnabled(false);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            swipeRefresh.setEnabled(true);
                            break;
                    }
                    return false;
                }
            });

            listView.addHeaderView(headerView);

            //联赛头像组
            if (leagueHeader == null) {
                // Kept across view recreation. Only its view is inflated again and added as a new
                // header.
                leagueHeader = new InformationLeagueHeadView(getActivity(),leagueItems);
            }
            View leagueHeaderView = leagueHeader.inflate(listView, true);
            listView.addHeaderView(leagueHeaderView);
            //广告头部
            adView = LayoutInflater.from(context).inflate(R.layout.information_ad_header_view,null);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored ad JSON becomes a ButtonInfo and goes to ActionRouter with the
                    // current game.
                    Object adTag = v.getTag(R.id.ad_enter_tag);
                    if (adTag != null) {
                        ButtonInfo btn = new ButtonInfo(adTag);
                        ActionRouter.dispatch(getActivity(), currentGame, btn);
                    }
                }
            });
            adImgLayout = adView.findViewById(R.id.img_div_layout);
            adImage = (ImageView) adView.findViewById(R.id.ad_img_view);
            adDivider = adView.findViewById(R.id.ad_divider);
            adDivider.setVisibility(View.GONE);
            adShadow = adView.findViewById(R.id.ad_shadow);
            // Applies ads kept from an earlier response to the new views, because
            // handleInfoResponse updates ads only on replacing responses.
            if (adArray != null) {
                updateAdBanner(adArray);
            }
            listView.addHeaderView(adView);
        }
    }

    /**
     * 绑定dnf头部入口
     */
    private void initJobHeaderIfDnf() {
        // Only job channels get the extra header, added before the column and banner headers, so
        // it is the topmost row.
        if (Channel.isDNFJob(channel.type)) {
            initJobHeader();
        }
    }

    /**
     * 绑定dnf头部入口
     */
    private void initJobHeader() {
        Context context = getContext();
        if (context != null) {
            jobHeader = LayoutInflater.from(context).inflate(R.layout.info_header_job, null);
            listView.addHeaderView(jobHeader);
            bindJobHeader();
        }
    }

    /**
     * 绑定dnf头部入口
     */
    private void bindJobHeader() {
        // Fills the header from channel.param. Any parse or binding failure hides the header and
        // removes it from the list.
        try {
            Context context = getContext();
            if (context != null) {
                final JSONObject jobJson = new JSONObject(channel.param);
                TextView roleJob = jobHeader.findViewById(R.id.tv_header_job);
                TextView preText = jobHeader.findViewById(R.id.tv_header_desc);
                TextView afterText = jobHeader.findViewById(R.id.tv_header_entry);
                ImageView roleIcon = jobHeader.findViewById(R.id.iv_header_job);
                roleJob.setText(jobJson.optString("roleJob"));
                preText.setText(jobJson.optString("preText"));
                afterText.setText(jobJson.optString("afterText"));
                ImageLoader.getInstance().displayImage(jobJson.optString("roleIcon"), roleIcon);

                jobHeader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The click builds its parameters from the header JSON, adds the job
                            // URL, a pattern flag and the title, and dispatches a ButtonInfo with
                            // the fixed type and activity URI.
                            JSONObject paramJson = new JSONObject(jobJson.optString("openParam"));
                            paramJson.put("iJobUrl", jobJson.optString("jobUrl"));
                            paramJson.put("iJobPattern", true);
                            paramJson.put("title", jobJson.optString("roleJob"));
                            ButtonInfo buttonInfo = new ButtonInfo("{}");
                            buttonInfo.param = paramJson;
                            buttonInfo.type = 10005;
                            buttonInfo.uri ="com.tencent.gamehelper.ui.league.LeagueActivity";
                            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                            ActionRouter.dispatch(context, gameItem, buttonInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (jobHeader != null) {
                jobHeader.setVisibility(View.GONE);
                listView.removeHeaderView(jobHeader);
            }
        }
    }

    /**
     * 获取资讯/视频的频道ID
     * @param channel
     * @return
     */
    private long getInfoChannelId(Channel channel) {
        // Column channels, buttonType 3, store 0 as channel id. Every other channel stores its own
        // id, matching how handleInfoResponse stamps beans.
        return (channel == null || channel.buttonType == 3) ? 0 : channel.channelId;
    }

    /**
     * 获取专栏的频道ID
     * @param channel
     * @return
     */
    private long getColumnId(Channel channel) {
        // The counterpart of getInfoChannelId: only column channels have a non-zero column id.
        return (channel != null && channel.buttonType == 3) ? channel.channelId : 0;
    }

    /**
     * 插入英雄的入口
     */
    private void insertHeroEntry() {
        // Only hero parent types get the entry, and only when originJson has a heroUrl or, failing
        // that, a param. A JSON parse error skips it.
        if (Channel.isHero(channel.parenType)) {
            try {
                JSONObject originObj = new JSONObject(channel.originJson);
                String heroUrl = originObj.optString("heroUrl");
                String heroParam = originObj.optString("param");
                if (!TextUtils.isEmpty(heroUrl) || TextUtils.isEmpty(heroUrl) && !TextUtils.isEmpty(heroParam)) {
                    // An earlier hero entry at index 0 is removed first, so repeated replaces keep
                    // a single one.
                    if (infoList.size() > 0) {
                        InformationBean bean = infoList.get(0);
                        if (bean.f_type == 6) {
                            infoList.remove(bean);
                        }
                    }
                    InformationBean bean = new InformationBean();
                    // The synthetic row gets a negative id from the clock. It is not added to
                    // loadedInfoIds or the cache, and its param is the channel's originJson.
                    bean.f_infoId = -System.currentTimeMillis();
                    bean.f_param = channel.originJson;
                    bean.f_type = 6;
                    infoList.add(0, bean);
                    infoAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
