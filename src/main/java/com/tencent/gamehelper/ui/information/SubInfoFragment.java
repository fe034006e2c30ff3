/*
 * Shows one information channel as a pager of its sub-channels, each page an InformationFragment,
 * with an optional auto-scrolling banner above it and, for hero-type channels, an extra "more"
 * button. setChannel or updateChannel supplies the parent Channel, whose subChannels list becomes
 * the pager's data; setAreaId and setSourcePos add values that are read when the content is built.
 * onContentRefresh picks a tab or view indicator by channel type, loads eventId and modId, then
 * builds the banner and the more entry. Page selection stores per-channel read times that the
 * adapter compares to draw red dots. Hero subscription events edit the sub-channel list in place
 * and rebuild the pages.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.imagesave.BatchImageLoader;
import com.tencent.gamehelper.imagesave.ImageListCallback;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.league.LeagueBaseFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerindicator.CenterTabPageIndicator;
import com.tencent.gamehelper.view.pagerindicator.IconProvider;
import com.tencent.gamehelper.view.pagerindicator.RectanglePageIndicator;
import com.tencent.gamehelper.view.pagerindicator.TabViewProvider;
import com.tencent.gamehelper.view.pagerindicator.ViewPageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description Fragment支持子频道
 */
public class SubInfoFragment extends LeagueBaseFragment implements EventListener {
    /**
     * Parent channel; its type decides between hero-style view tabs and plain text tabs, and it
     * also holds the banner and "more" button data.
     */
    private Channel channel;
    /**
     * The parent's subChannels list itself, not a copy, so inserts and removals in eventProc
     * change that Channel's list too.
     */
    private List<Channel> channels = new ArrayList<>();
    private ChannelPagerAdapter pagerAdapter;
    private ParentViewPager viewPager;
    private CenterTabPageIndicator tabIndicator;
    private AutoScrollViewPager bannerPager;
    private ViewPageIndicator viewIndicator;
    /**
     * Stores the read time of the selected sub-channel and refreshes whichever indicator is in use
     * so its red dot disappears.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Any exception in this block is swallowed, including a null or empty channel list
            // when page 0 is selected by hand from onViewCreated.
            try {
                Channel channel = channels.get(position);
                // The key built here must match the one in getIconResId; saving lastUpdate makes
                // the red-dot test "lastUpdate greater than stored time" false for this channel.
                if (channel.lastUpdate > 0) {
                    String key = "CHANNEL_LAST_UPDAT_" + channel.channelId;
                    GlobalPreferences.getInstance().putLong(key, channel.lastUpdate);
                }

                // Only the indicator made visible in onContentRefresh is repopulated, chosen by
                // the same hero-type test.
                if (SubInfoFragment.this.channel != null &&
                        Channel.isHero(SubInfoFragment.this.channel.type)) {
                    viewIndicator.populate();
                } else {
                    tabIndicator.populateTabs();
                }

                EventCenter.getInstance().postEvent(EventId.ON_INFO_CHANNEL_CHANGED, position);
            } catch (Exception ex) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * eventId and modId come from the game menu entry or the launching intent in onContentRefresh
     * and are passed to each page and the banner.
     */
    private int eventId;
    private int modId;
    /**
     * Set through setAreaId before content is built; used only for the menu lookup in
     * onContentRefresh.
     */
    private int areaId;
    /**
     * Passed to child fragments and banners as "pos1".
     */
    private int sourcePos;
    /**
     * Created in onViewCreated and released in onDestroy.
     */
    private EventBinder eventRegistry;

    /**
     * A null channel leaves the current sub-channel list in place but still clears the parent
     * channel, which turns off the hero layout, banner and more entry.
     */
    public void setChannel(Channel channel) {
        if (channel != null) {
            this.channels = channel.subChannels;
        }
        this.channel = channel;
    }

    /**
     * Inflates with no parent, so the root layout's own layout params are not applied from a
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subinformation, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        viewPager = (ParentViewPager) view.findViewById(R.id.tgt_sub_information_viewpager);
        // Listener is removed again in onDestroyView so a destroyed view's pager does not keep a
        // reference to this fragment.
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabIndicator = (CenterTabPageIndicator) view.findViewById(R.id.tgt_sub_information_indicator);
        tabIndicator.setTabStyle(R.attr.vpiTabTextViewStyle);
        viewIndicator = (ViewPageIndicator) view.findViewById(R.id.tgt_sub_information_view_indicator);
        viewIndicator.setIndicatorStyle(R.attr.vpiViewPageIndicatorStyle);

        // The adapter and indicators must be set up first, because the manual selection below
        // reads the channel list and repopulates an indicator.
        onContentRefresh();
        // Runs the selection handler for page 0 directly so the first page's read time and
        // indicator state are set when the view first appears.
        pageChangeListener.onPageSelected(0);
        // 注册事件
        eventRegistry = new EventBinder();
        eventRegistry.bind(EventId.ON_HERO_SUBSCRIBE_CHANGE, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eventRegistry != null) {
            eventRegistry.unbindAll();
        }
    }

    /**
     * Rebuilds the whole page set with a fresh adapter and lays out the controls; later calls
     * replace the earlier adapter and banner.
     */
    @Override
    public void onContentRefresh() {
        pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        int showShadow;
        View rootView = getView();
        // Hero channels use the view indicator with its shadow; any other or null channel uses the
        // centered text tabs with the shadow hidden.
        if (channel != null && Channel.isHero(channel.type)) {
            viewIndicator.setVisibility(View.VISIBLE);
            viewIndicator.setViewPager(viewPager);
            tabIndicator.setVisibility(View.GONE);
            //设置viewpager在viewindicator下方
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            // The BELOW rule only applies when the pager sits in a RelativeLayout; otherwise the
            // layout params are left untouched.
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.addRule(RelativeLayout.BELOW, R.id.tgt_sub_information_view_indicator);
                viewPager.setLayoutParams(params);
            }

            showShadow = View.VISIBLE;
        } else {
            tabIndicator.setVisibility(View.VISIBLE);
            tabIndicator.setViewPager(viewPager);
            viewIndicator.setVisibility(View.GONE);
            //设置viewpager在tab indicator下方
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
                params.addRule(RelativeLayout.BELOW, R.id.tgt_sub_information_indicator);
                viewPager.setLayoutParams(params);
            }

            showShadow = View.GONE;
        }

        if (rootView != null) {
            rootView.findViewById(R.id.iv_vpiShadow).setVisibility(showShadow);
        }

        // In the main activity the values come from the menu item for the selected game and
        // areaId, and stay unchanged if none is found; elsewhere they come from intent extras,
        // defaulting to 0.
        if (isMainActivity(getActivity())) {
            int currentGameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            ButtonInfo buttonInfo = GameMenuManager.getInstance().getMenuItem(currentGameId, areaId);
            if (buttonInfo != null) {
                eventId = buttonInfo.eventId;
                modId = buttonInfo.modId;
            }
        } else {
            Intent intent = getActivity().getIntent();
            eventId = intent.getIntExtra("eventId", 0);
            modId = intent.getIntExtra("modId", 0);
        }

        // With zero or one sub-channel there is nothing to switch between, so the indicator shown
        // above is hidden again.
        if (channels == null || channels.size() < 2) {
            if (channel != null && Channel.isHero(channel.type)) {
                viewIndicator.setVisibility(View.GONE);
            } else {
                tabIndicator.setVisibility(View.GONE);
            }
        }

        // Called after eventId and modId are set because setupBanner copies them into the banner
        // arguments.
        setupBanner();
        setupMoreEntry();
    }

    /**
     * Shows the "more" button beside the hero indicator, configured from the JSON in
     * channel.param, or hides it when shouldShowMoreEntry is false.
     */
    private void setupMoreEntry() {
        View rootView = getView();
        if (rootView != null) {
            final LinearLayout linearLayout = (LinearLayout)rootView.findViewById(R.id.ll_more);
            final ImageView moreview = (ImageView)rootView.findViewById(R.id.iv_more);

            if (shouldShowMoreEntry()) {
                // The app-wide context is used for resources and click dispatch, since the
                // callbacks may outlive this fragment's activity.
                final Context context = PushManager.getInstance().getContext();
                linearLayout.setVisibility(View.VISIBLE);
                try {
                    final JSONObject json = new JSONObject(channel.param);
                    // Index 0 is the normal image and index 1 the pressed image; a missing key
                    // yields an empty string.
                    final List<String> images = Arrays.asList(json.optString("icon"), json.optString("icon2"));

                    // Shows the normal image at once, before the batch load below replaces it with
                    // the two-state drawable.
                    ImageLoader.getInstance().displayImage(images.get(0), moreview);

                    //修正图片宽度
                    {
                        int iconWidth = json.optInt("w");
                        int iconHeight = json.optInt("h");
                        if (iconWidth > 0 && iconHeight > 0) {
                            ViewGroup.LayoutParams layoutParams = moreview.getLayoutParams();
                            // Before layout the view height is 0, so the item_hero_height
                            // dimension stands in for it.
                            int imageHeight = moreview.getHeight() != 0
                                    ? moreview.getHeight()
                                    : (int) context.getResources().getDimension(R.dimen.item_hero_height);
                            double ratio = iconWidth * 1.0 / iconHeight;
                            // Width follows the icon's aspect ratio plus padding, e.g. w=60, h=30,
                            // height 40px gives ratio 2.0 and width 80px plus left and right
                            // padding.
                            layoutParams.width = (int) (ratio * imageHeight)
                                    + moreview.getPaddingLeft() + moreview.getPaddingRight();
                            moreview.setLayoutParams(layoutParams);
                        }
                    }

                    //加载图片，通过StateListDrawable设置Button的状态
                    BatchImageLoader.getInstance().load(images, new ImageListCallback() {
                        // Unpressed state uses the first bitmap and pressed state the second,
                        // matching the order of the images list.
                        @Override
                        public void onComplete(List<Bitmap> bitmaps) {
                            StateListDrawable stateListDrawable = new StateListDrawable();
                            stateListDrawable.addState(new int[]{-android.R.attr.state_pressed},
                                    new BitmapDrawable(context.getResources(), bitmaps.get(0)));
                            stateListDrawable.addState(new int[]{android.R.attr.state_pressed},
                                    new BitmapDrawable(context.getResources(), bitmaps.get(1)));
                            moreview.setImageDrawable(stateListDrawable);
                        }

                        @Override
                        public void onFailed(String error) {

                        }
                    });

                    //OnClick监听
                    moreview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The same param JSON is read as a ButtonInfo, so the click target is
                            // defined in channel.param next to the icons.
                            ButtonInfo buttonInfo = new ButtonInfo(json);
                            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                            ActionRouter.dispatch(context, gameItem, buttonInfo);
                            GameStatReporter.reportEvent22621();//加统计
                        }
                    });

                    //计算右间距
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewIndicator.getLayoutParams();
                    // Keeps the indicator from running under the more entry by placing it to the
                    // entry's left.
                    params.addRule(RelativeLayout.LEFT_OF, R.id.ll_more);
                    viewIndicator.setLayoutParams(params);

                    // Fallbacks used when there is no activity to resolve the indicator style
                    // from.
                    int bgColor = 0xFFFFFF;
                    int dividerSift = 0;
                    {
                        Activity activity = getActivity();
                        if (activity != null) {
                            TypedValue typedValue = new TypedValue();
                            // Reads the background color and divider shift from the theme's
                            // view-indicator style so the more entry matches the indicator's look.
                            activity.getTheme().resolveAttribute(R.attr.vpiViewPageIndicatorStyle, typedValue, true);
                            TypedArray typedArray = context.obtainStyledAttributes(typedValue.resourceId,
                                    new int[]{R.attr.vpiBgColor, R.attr.vpiDividerShift});
                            bgColor = typedArray.getColor(0, 0xFFFFFF);
                            dividerSift = typedArray.getDimensionPixelOffset(1, 0);
                            typedArray.recycle();
                        }
                    }

                    //计算more按钮的垂直位置
                    params = (RelativeLayout.LayoutParams)linearLayout.getLayoutParams();
                    params.addRule(RelativeLayout.ALIGN_TOP, R.id.tgt_sub_information_view_indicator);
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tgt_sub_information_view_indicator);
                    // The shift is added to the existing margin, so the entry ends above the
                    // indicator's divider by that many pixels.
                    params.bottomMargin += dividerSift;
                    linearLayout.setLayoutParams(params);
                    linearLayout.setBackgroundColor(bgColor);


                }  catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Shown or hidden on every refresh, so a channel change away from hero removes the
                // button.
                linearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlike setChannel, a null channel is ignored completely; the adapter refresh recreates pages
     * and pushes the new Channel objects into live fragments.
     */
    public void updateChannel(Channel channel) {
        if (channel != null) {
            this.channels = channel.subChannels;
            this.channel = channel;
            if (pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds the auto-scrolling banner from channel.banners, a JSON array string, and hides the
     * banner area when there is nothing to show.
     */
    @SuppressWarnings("deprecation")
    private void setupBanner() {
        // Needs an attached activity, a view and a channel; without them the banner keeps its
        // previous state.
        if (getActivity() == null || getView() == null || channel == null) {
            return;
        }

        View rootView = getView();
        View bannerView = rootView.findViewById(R.id.tgt_sub_information_banner);
        bannerView.setVisibility(View.GONE);
        RectanglePageIndicator pageIndicator = (RectanglePageIndicator) rootView.findViewById(R.id.tgt_information_header_indicator);
        bannerPager = (AutoScrollViewPager) bannerView.findViewById(R.id.tgt_information_header_viewpager);
        bannerPager.setSlideBorderMode(AutoScrollViewPager.SLIDE_BORDER_MODE_TO_PARENT);
        bannerPager.setInterval(5000);
        bannerPager.setAutoScrollDurationFactor(3.0);
        // Arguments shared by every banner page; "pos2" is fixed at 0 and "channelId" names the
        // parent channel.
        final Bundle arguments = new Bundle();
        arguments.putInt("eventId", this.eventId + 27);
        arguments.putInt("modId", this.modId);
        arguments.putInt("pos1", sourcePos);
        arguments.putInt("pos2", 0);
        arguments.putLong("channelId", this.channel.channelId);
        // Filled after the adapter is created, then the adapter and indicator are told to refresh.
        List<JSONObject> displayBanners = new ArrayList<>();
        BannerFragmentAdapter adapter = new BannerFragmentAdapter(getChildFragmentManager(), displayBanners, arguments);
        bannerPager.setAdapter(adapter);
        pageIndicator.setViewPager(bannerPager);

        // Empty or null banner data hides the whole banner area and stops scrolling.
        if (TextUtils.isEmpty(channel.banners)) {
            bannerPager.stopAutoScroll();
            bannerView.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
            return;
        }

        JSONArray bannerList = null;
        try {
            // Malformed JSON is logged and leaves bannerList null, so no banners are added and the
            // area is hidden below.
            bannerList = new JSONArray(channel.banners);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != bannerList) {
            if (bannerList.length() > 0) {
                for (int ii = 0; ii < bannerList.length(); ii++) {
                    JSONObject obj = bannerList.optJSONObject(ii);
                    displayBanners.add(obj);
                }
            }

            // Exactly two banners are added a second time, e.g. [A, B] becomes [A, B, A, B], and
            // looping is turned on only in this case.
            if (displayBanners.size() == 2) {
                for (int ii = 0; ii < bannerList.length(); ii++) {
                    JSONObject obj = bannerList.optJSONObject(ii);
                    displayBanners.add(obj);
                }
                adapter.setLooping(true);
            } else {
                adapter.setLooping(false);
            }
            adapter.notifyDataSetChanged();
            pageIndicator.notifyDataSetChanged();

            int width;
            // A width of 0 means the indicator is not laid out yet, so it is measured with
            // unspecified specs to get its natural width.
            if ((width = pageIndicator.getWidth()) == 0) {
                pageIndicator.measure(0,0);
                width = pageIndicator.getMeasuredWidth();
            }
            // The indicator's width is passed to the adapter as a margin for the banner pages.
            adapter.setIndicatorMargin(width);
        }

        // Covers both a parse failure and an empty array.
        if (displayBanners.size() < 1) {
            bannerPager.stopAutoScroll();
            bannerView.setVisibility(View.GONE);
            bannerPager.setVisibility(View.GONE);
            pageIndicator.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerPager.setVisibility(View.VISIBLE);
            // A single banner shows no indicator and does not scroll.
            if (displayBanners.size() == 1) {
                pageIndicator.setVisibility(View.GONE);
                bannerPager.stopAutoScroll();
                bannerPager.setCurrentItem(0);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
                bannerPager.startAutoScroll(5000);
                // Starts near the middle of a large index range at a multiple of the banner count,
                // e.g. 3 banners gives 1000000/3 = 333333, /2 = 166666, times 3 = 499998.
                int count = 1000000 / displayBanners.size();
                bannerPager.setCurrentItem(count / 2 * displayBanners.size());
            }
        }
    }

    /**
     * Resumes banner scrolling paused in onPause; a fragment that never built a banner has a null
     * pager and does nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerPager != null) {
            bannerPager.startAutoScroll();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * Scrolling is stopped here as well, since the banner pager belongs to the view being
     * destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        if (bannerPager != null) {
            bannerPager.stopAutoScroll();
        }
    }

    /**
     * Must be called before onContentRefresh to affect the menu lookup there.
     */
    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setSourcePos(int sourcePos) {
        this.sourcePos = sourcePos;
    }

    /**
     * Handles hero subscribe changes by adding, moving or removing one sub-channel, keeping the
     * user on the same sub-channel where it still exists.
     */
    @Override
    public void eventProc(EventId eventid, Object param) {
        switch (eventid) {
            case ON_HERO_SUBSCRIBE_CHANGE: {
                //更新关注英雄
                if (channel != null && Channel.isHero(channel.type)) {
                    // The edit runs later on the PushManager handler, so list and views are
                    // changed from that handler's thread.
                    PushManager.getInstance().getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (param instanceof JSONObject) {
                                // The current sub-channel's id is taken before the list changes so
                                // the same channel can be found again afterwards.
                                long channelId = channels.get(viewPager.getCurrentItem()).channelId;
                                JSONObject jsonObject = (JSONObject)param;
                                Channel changedChannel = Channel.parse(jsonObject);
                                changedChannel.cache = true;
                                changedChannel.parenType = channel.type;

                                // Any existing entry with the same channelId is removed first, so
                                // a subscribe moves the channel instead of duplicating it.
                                int index = -1;
                                for (int ii = 0, size = channels.size(); ii < size; ii++) {
                                    Channel tmp = channels.get(ii);
                                    if (tmp.channelId == changedChannel.channelId) {
                                        index = ii;
                                        break;
                                    }
                                }
                                if (index != -1) {
                                    channels.remove(index);
                                }

                                // subState 1 means the channel goes back in; any other value
                                // leaves it removed.
                                int subState = jsonObject.optInt("subState");
                                if (subState == 1) {
                                    // Default position is 1 when channels remain and 0 when the
                                    // list is empty; an order past the end falls back the same
                                    // way, e.g. order 5 with 3 channels becomes 1.
                                    int order = jsonObject.optInt("order", channels.size() > 0 ? 1 : 0);
                                    if (order > channels.size()) {
                                        order = channels.size() > 0 ? 1 : 0;
                                    }
                                    channels.add(order, changedChannel);
                                }

                                //刷新指示器
                                viewIndicator.populate();
                                //更新view
                                pagerAdapter.notifyDataSetChanged();

                                //置current item
                                int curIndex = 0;
                                // If the previously shown channel was removed, curIndex stays 0
                                // and the pager returns to the first page.
                                for (int ii = 0, size = channels.size(); ii < size; ii++) {
                                    Channel tmp = channels.get(ii);
                                    if (tmp.channelId == channelId) {
                                        curIndex = ii;
                                        break;
                                    }
                                }
                                viewPager.setCurrentItem(curIndex);

                                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                                // The job-subscription event is posted only for the game whose id
                                // matches this check.
                                if (gameItem != null && gameItem.f_gameId == 10014) {
                                    //发送职业订阅状态变更事件
                                    EventCenter.getInstance().postEvent(EventId.ON_JOB_SUBSCRIBE_STATE_CHANGE, changedChannel);
                                }
                            }
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * True only for a hero-type parent channel that has a non-empty param string, which
     * setupMoreEntry parses as JSON.
     */
    private boolean shouldShowMoreEntry() {
        return channel != null && Channel.isHero(channel.type) && !TextUtils.isEmpty(channel.param);
    }

    /**
     * Supplies one InformationFragment per sub-channel, text titles for the tab indicator, and
     * icon views and red-dot flags for the view indicator, all read live from the outer channels
     * list.
     */
    class ChannelPagerAdapter extends FragmentStatePagerAdapter implements IconProvider, TabViewProvider {
        /**
         * Caches fragments by channelId so a page for the same channel can reuse its fragment.
         */
        private Map<Long, InformationFragment> channelFragments = new HashMap<>();

        @SuppressLint("UseSparseArrays")
        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A cached fragment is returned only while it is not added; an added one is replaced by a
         * new fragment, which then becomes the cache entry.
         */
        @Override
        public Fragment getItem(int i) {
            Channel channel = channels.get(i);
            InformationFragment infoFragment;
            if (channelFragments.containsKey(channel.channelId)) {
                infoFragment = channelFragments.get(channel.channelId);
                if (infoFragment.isAdded()) {
                    // 已添加的Fragment不复用，新建一个替代
                    infoFragment = new InformationFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("modId", modId);
                    bundle.putInt("eventId", eventId);
                    bundle.putSerializable("channel", channel);
                    // "pos2" is the one-based page position, e.g. page index 0 gets 1.
                    bundle.putInt("pos2", i + 1);
                    bundle.putInt("pos1", sourcePos);
                    infoFragment.setArguments(bundle);
                    channelFragments.put(channel.channelId, infoFragment);
                }
            } else {
                infoFragment = new InformationFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("modId", modId);
                bundle.putInt("eventId", eventId);
                bundle.putSerializable("channel", channel);
                bundle.putInt("pos2", i + 1);
                bundle.putInt("pos1", sourcePos);
                infoFragment.setArguments(bundle);
                channelFragments.put(channel.channelId, infoFragment);
            }
            return infoFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).channelName;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        /**
         * Always reporting POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
         * pages, which the reordering in eventProc relies on.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * After the base refresh, each added fragment whose channelId is still in the list gets
         * the current Channel object.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            for (Channel channel : channels) {
                if (channelFragments.containsKey(channel.channelId)) {
                    InformationFragment fragment = channelFragments.get(channel.channelId);
                    if (fragment != null && fragment.isAdded()) {
                        fragment.setChannel(channel);
                    }
                }
            }
        }

        /**
         * Returns the red-dot drawable only when lastUpdate and a positive stored read time both
         * exist and lastUpdate is newer, e.g. 200 against a stored 150; 0 means no icon.
         */
        @Override
        public int getIconResId(final int position) {
            Channel channel = channels.get(position);
            String key = "CHANNEL_LAST_UPDAT_" + channel.channelId;
            long lastReadTime = GlobalPreferences.getInstance().getLong(key);
            if (channel.lastUpdate > 0 && lastReadTime > 0 && channel.lastUpdate > lastReadTime) {
                return R.drawable.indicator_red_point;
            }

            return 0;
        }

        /**
         * Builds a hero tab from the channel's originJson: "icon" goes to the avatar, "corner" to
         * the tag, and "w"/"h" size the tag.
         */
        @Override
        public View getView(int position) {
            Context context = PushManager.getInstance().getContext();
            View view = LayoutInflater.from(context).inflate(R.layout.item_hero, null);

            ImageView iconview = (ImageView) view.findViewById(R.id.iv_avatar);
            ImageView tagview = (ImageView) view.findViewById(R.id.iv_tag);

            try {
                JSONObject json = new JSONObject(channels.get(position).originJson);

                ImageLoader.getInstance().displayImage(json.optString("icon"), iconview);

                int iconWidth = json.optInt("w");
                int iconHeight = json.optInt("h");
                if (iconWidth > 0 && iconHeight > 0) {
                    ViewGroup.LayoutParams layoutParams = tagview.getLayoutParams();

                    float scale = context.getResources().getDisplayMetrics().density;
                    // Sizes are treated as double-density pixels, e.g. w=40 at density 3.0 gives
                    // 40*3/2 = 60px.
                    layoutParams.width = (int)(iconWidth * scale / 2.0f);
                    layoutParams.height = (int)(iconHeight * scale / 2.0f);

                    tagview.setLayoutParams(layoutParams);
                }

                ImageLoader.getInstance().displayImage(json.optString("corner"), tagview);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Tab count always equals the page count, since both read the same channels list.
         */
        public int getTabCount() {
            return channels.size();
        }

        /**
         * A NullPointerException thrown by the superclass is caught and printed so the pager
         * update returns normally.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException){
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }
}
