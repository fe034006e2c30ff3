/*
 * Shows a tabbed pager of information channels. The header gets either a back button or a
 * drawer-toggling avatar. onContentRefresh then fills the shared channels list in one of two ways:
 * with a single local channel picked from intent extras, or with the channel list for the current
 * game and menu button. That list is shown first from InfoChannelStorage and then replaced by a
 * network response. handleChannelResponse parses the list, tracks each channel's lastUpdate in
 * GlobalPreferences, switches between a plain title and tabs, and writes the response back to the
 * cache. ChannelPagerAdapter turns each channel into a child fragment keyed by channelId and marks
 * channels with new content with a red point.
 */
package com.tencent.gamehelper.ui.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Channel;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.InformationChannel;
import com.tencent.gamehelper.netscene.NetSceneChannelList;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.InfoChannelStorage;
import com.tencent.gamehelper.ui.league.LeagueFragment;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.search.SearchActivity;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerindicator.IconProvider;
import com.tencent.gamehelper.view.pagerindicator.TabPageIndicator;
import com.tencent.gamehelper.webview.WebViewFragment;
import com.tencent.gamehelper.webview.WebViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 独立栏目界面
 */
public class InfoFragment extends BaseContentFragment implements View.OnClickListener,EventListener {

    private ParentViewPager viewPager;
    /**
     * Recreated on every onContentRefresh and set to null in onDestroyView; handleChannelResponse
     * checks it for null before touching views, so a late network reply after the view is gone
     * changes no UI.
     */
    private FragmentStatePagerAdapter fragmentPagerAdapter;
    private TabPageIndicator tabIndicator;

    private GameItem currentGame;
    /**
     * buttonId, eventId, modId, subCategory and pageTitle are filled by loadSelectedGame or
     * loadGameFromIntent; currentGame plus buttonId form the channel cache key, and subCategory
     * picks the first tab shown.
     */
    private int buttonId;
    private int eventId;
    private int modId;
    private String subCategory;
    private String pageTitle;

    /**
     * Shared by the adapter, the page listener and the response handler; a channel's index here is
     * its pager position, so the list must only change before the adapter is notified.
     */
    private List<Channel> channels = new ArrayList<Channel>();
    /**
     * Switches between a loading or error tip and the content views (header row and pager) it was
     * given.
     */
    private PageStateController tipsController;
    /**
     * Read from the intent with 0 when absent; passed to child fragments and used to decide
     * whether a moment channel belongs to the current user.
     */
    private long roleId;
    private EventBinder eventSubscriber;
    /**
     * Records the selected channel's lastUpdate as seen, which clears its red point in
     * getIconResId, then redraws the tabs and broadcasts the new position.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            try {
                // While channels is still empty (for example the direct call right after
                // onContentRefresh with no cache), get throws and the catch below drops it.
                Channel channel = channels.get(position);
                if (channel.lastUpdate > 0){
                    // Storing the current lastUpdate makes getIconResId's lastUpdate > stored test
                    // false, so the red point for this tab disappears on the redraw below.
                    GlobalPreferences.getInstance().putLong("CHANNEL_LAST_UPDAT_" + channel.channelId, channel.lastUpdate);
                }
                tabIndicator.notifyDataSetChanged();
                EventCenter.getInstance().postEvent(EventId.ON_INFO_CHANNEL_CHANGED, position);
            }
            catch (Exception e) {
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the caller attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_info_tabcontainer, null);
        eventSubscriber = new EventBinder();
        // Keeps the avatar in sync with contact changes; every binding is released in
        // onDestroyView.
        eventSubscriber.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((BaseActivity) getActivity()).getSupportActionBar().hide();

        // 主界面，显示角标和侧滑按钮
        ViewGroup parent = (ViewGroup) getView().findViewById(R.id.tgt_information_tab_items_view);
        // Outside MainActivity the avatar is removed and the back button finishes the activity
        // through onClick. Inside MainActivity the back button is removed and the avatar opens the
        // drawer.
        if (!isMainActivity(getActivity())) {
            parent.removeView(getView().findViewById(R.id.tgt_id_small_avatar));
            View backView = parent.findViewById(R.id.tgt_information_iv_back);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        } else {
            parent.removeView(getView().findViewById(R.id.tgt_information_iv_back));
            View imageView = parent.findViewById(R.id.tgt_id_small_avatar);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getMainActivity().toggleDrawer();
                            GameStatReporter.reportEvent20903();
                        }
                    }
            );
            // Initial avatar; eventProc redraws it when the current user's contact record changes.
            BaseActivity.initUserIcon((CircleImageView) imageView.findViewById(R.id.tgt_id_small_avatar), AppContactManager.getInstance().getMySelfContact());
        }

        View container = getView();
        viewPager = (ParentViewPager) container.findViewById(R.id.tgt_information_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabIndicator = (TabPageIndicator) container.findViewById(R.id.tgt_information_indicator);
        tabIndicator.setHorizontalFadingEdgeEnabled(true);
        int normalText = (int) getResources().getDimension(R.dimen.n_textsize_32px);
        int selectText = (int) getResources().getDimension(R.dimen.n_textsize_36px);
        // Unselected and selected tab label sizes, taken from dimension resources.
        tabIndicator.setTabTextSizes(normalText, selectText);

        View emptyView = container.findViewById(R.id.tgt_information_tab_items_view);
        View hostView = container.findViewById(R.id.tgt_information_viewpager);
        View tipsView = container.findViewById(R.id.information_tips_view);
        // The header row and pager are the views hidden while the loading or error tip is showing.
        tipsController = new PageStateController(getActivity().getApplicationContext(), (LinearLayout) tipsView, Arrays.asList(emptyView, hostView) );

        container.findViewById(R.id.iv_search).setOnClickListener(this);
        // Must run first so the adapter and channels exist. The direct onPageSelected(0) then
        // marks the first channel as seen without waiting for a swipe.
        onContentRefresh();
        pageChangeListener.onPageSelected(0);
    }

    @Override
    public void onContentRefresh(){
        // 根据数据构造界面
        View rootView = getView();
        FragmentActivity parent = getActivity();
        // A fresh list and adapter each time, so the adapter's fragment cache starts empty and the
        // indicator rebinds to the new adapter.
        channels = new ArrayList<>();
        fragmentPagerAdapter = new ChannelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(fragmentPagerAdapter);
        tabIndicator.setViewPager(viewPager);

        String title = "";
        Intent data = parent.getIntent();
        roleId = data.getLongExtra("KEY_INFORMATION_ROLE_ID",0L);
        boolean star = data.getBooleanExtra("KEY_SMOBA_MOMENT",false);
        boolean tags = data.getBooleanExtra("KEY_INFORMATION_TAGS",false);
        int flag = 0;
        if (data.hasExtra("KEY_HOMEPAGEFUNCTION_PARAM")) {
            String ext = data.getStringExtra("KEY_HOMEPAGEFUNCTION_PARAM");
            try {
                // flag becomes 1 only when isCollectionInfos is exactly 1; a missing key yields -1
                // and so 0. isSmobaMoment overrides the boolean extra only when the key is
                // present. On a parse error flag stays 0 and star keeps the extra's value.
                JSONObject param = new JSONObject(ext);
                flag = (param.optInt("isCollectionInfos",-1) == 1)?1:0;
                if (param.has("isSmobaMoment")){
                    star = param.optInt("isSmobaMoment") == 1;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 我的收藏flag == 1 王者时刻star == true 话题tags == true
        if (flag != 0) {
            Channel channel = new Channel();
            channel.channelName = "我的收藏";
            // Each local channel uses a fixed negative channelId (-1, -2, -3) and its own
            // buttonType, and these reach the child fragment through the Channel passed to the
            // factory.
            channel.channelId = -1L;
            channel.type = "text";
            channel.cache = true;
            channel.buttonType = 1;
            channels.add(channel);

            title = channel.channelName;
            fragmentPagerAdapter.notifyDataSetChanged();
        } else if (star) {
            Channel channel = new Channel();
            channel.channelId = -2L;
            channel.type = "video";
            // A role owned by the current user gets the "my" title with caching on; any other
            // roleId gets the other-person title with caching off.
            if (RoleManager.getInstance().containsRole(roleId)){
                channel.channelName = "我的王者时刻";
                channel.cache = true;
            } else {
                channel.channelName = "TA的王者时刻";
                channel.cache = false;
            }
            channel.buttonType = 2;
            channels.add(channel);
            fragmentPagerAdapter.notifyDataSetChanged();

            title = channel.channelName;
        } else if (tags) {
            String tagParam = data.getStringExtra("tagParam");
            try {
                // The tag name becomes both the page title and the channel name. If tagParam does
                // not parse, the title stays empty, but the raw tagParam is still stored in
                // channel.param.
                JSONObject json = new JSONObject(tagParam);
                title = json.optString("tagName");
            } catch (Exception e) {
                e.printStackTrace();
            }
            Channel channel = new Channel();
            channel.channelName = title;
            channel.channelId = -3L;
            channel.type = "text";
            channel.cache = true;
            channel.buttonType = 4;
            channel.param = tagParam;
            channels.add(channel);
            fragmentPagerAdapter.notifyDataSetChanged();
        } else {
            // On the main screen the game and menu come from the stored selection and tabIndex;
            // elsewhere they come from intent extras, and loadGameFromIntent fails when no game matches.
            boolean isLoadSuccess = isMainActivity(getActivity()) ? loadSelectedGame() : loadGameFromIntent();
            if (isLoadSuccess) {
                TextView titleTv = (TextView) rootView.findViewById(R.id.tgt_fragment_title);
                titleTv.setText(""+pageTitle);
                // Title and tabs stay hidden until handleChannelResponse knows whether there is
                // one channel or several.
                titleTv.setVisibility(View.GONE);
                tabIndicator.setVisibility(View.INVISIBLE);
                try {
                    // The search icon shows only when the game's f_param JSON has search == 1. A
                    // null game, unparsable JSON or any other value hides it.
                    JSONObject searchObject = new JSONObject(currentGame.f_param);
                    if (searchObject.optInt("search") == 1 && !star && flag == 0){
                        rootView.findViewById(R.id.iv_search).setVisibility(View.VISIBLE);
                    }else {
                        rootView.findViewById(R.id.iv_search).setVisibility(View.GONE);
                    }
                }catch (Exception e){
                    rootView.findViewById(R.id.iv_search).setVisibility(View.GONE);
                }
                // The cache is shown at once (or a loading tip when there is none); the network
                // reply then replaces it.
                loadCachedChannels();
                requestChannels();
            } else {
                // No game or no menu item: an error tip with no retry action.
                tipsController.showLoadError(null);
            }
        }

        // The local single-channel modes show their title text and never show the tab strip.
        if (flag != 0 || tags || star) {
            TextView titleTv = (TextView) rootView.findViewById(R.id.tgt_fragment_title);
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
            tabIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private boolean loadSelectedGame() {
        // Uses the stored selected game and this fragment's tabIndex. Success depends only on the
        // menu having an item there, and that item supplies the ids, subCategory and title.
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        currentGame = GameStorage.getInstance().getItemByGameId(gameId);
        ButtonInfo buttonInfo = GameMenuManager.getInstance().getMenuItem(gameId, tabIndex);
        if (buttonInfo == null) return false;
        eventId = buttonInfo.eventId;
        modId = buttonInfo.modId;
        buttonId = buttonInfo.buttonId;
        subCategory = buttonInfo.subCategory;
        pageTitle = buttonInfo.name;
        return true;
    }

    private boolean loadGameFromIntent() {
        Intent intent = getActivity().getIntent();
        // Missing extras give gameId 0, eventId and modId 0, and buttonId -1; success requires a
        // stored game with that id.
        int gameId = intent.getIntExtra("game_ID", 0);
        currentGame = GameStorage.getInstance().getItemByGameId(gameId);
        eventId = intent.getIntExtra("eventId", 0);
        modId = intent.getIntExtra("modId", 0);
        buttonId = intent.getIntExtra("KEY_INFORMATION_BUTTON_ID", -1);
        subCategory = intent.getStringExtra("information_subcategory");
        pageTitle = intent.getStringExtra("KEY_INFORMATION_TITLE");
        return currentGame != null;
    }

    /**
     * Shared by the cache path (isCache true) and the network path. A null payload does nothing.
     * Any returnCode other than 0, including a missing one (-1), shows an error tip with retry. A
     * missing or empty channel array leaves the screen and the cache unchanged.
     */
    private void handleChannelResponse(final JSONObject data, final boolean isCache) {
        if (data != null) {
            int returnCode = data.optInt("returnCode", -1);
           if (returnCode == 0) {
               tipsController.hide();
               JSONObject dataDict = data.optJSONObject("data");
               if (dataDict != null) {
                   JSONArray channelsArray = dataDict.optJSONArray("channels");
                   if (channelsArray != null && channelsArray.length() > 0) {
                       if (!isCache) {
                           // A network reply replaces whatever the cache put in the list. The
                           // cache path appends to the list that onContentRefresh has just
                           // emptied.
                           channels.clear();
                       }
                       int count = channelsArray.length();
                       for (int i = 0; i < count; i++) {
                           JSONObject dict = channelsArray.optJSONObject(i);
                           Channel channel = Channel.parse(dict);
                           // A channel's lastUpdate is stored only the first time it is seen, so
                           // new channels start without a red point. Later, a newer server value
                           // shows the dot: stored 100 and server 150 gives a red point until the
                           // tab is selected and 150 is stored.
                           if (channel.lastUpdate > 0 && GlobalPreferences.getInstance().getLong("CHANNEL_LAST_UPDAT_" + channel.channelId) <= 0){
                               GlobalPreferences.getInstance().putLong("CHANNEL_LAST_UPDAT_" + channel.channelId, channel.lastUpdate);
                           }
                           JSONArray subChannelArray = dict.optJSONArray("subChannels");
                           ArrayList<Channel> list = new ArrayList<>();
                           if (subChannelArray != null && subChannelArray.length() > 0) {
                               int subLen = subChannelArray.length();
                               for (int j = 0; j < subLen; j++) {
                                   Channel subChannel = Channel.parse(subChannelArray.optJSONObject(j));
                                   if (subChannel.lastUpdate > 0 && GlobalPreferences.getInstance().getLong("CHANNEL_LAST_UPDAT_" + subChannel.channelId) <= 0){
                                       GlobalPreferences.getInstance().putLong("CHANNEL_LAST_UPDAT_" + subChannel.channelId, subChannel.lastUpdate);
                                   }
                                   // Sub-channels carry the parent's type for their own fragments.
                                   subChannel.parenType = channel.type;
                                   list.add(subChannel);
                               }
                           }
                           // Always a list, empty when the channel has no subChannels.
                           channel.subChannels = list;
                           channels.add(channel);
                       }


                       // 保存评论源
                       GlobalPreferences.getInstance().remove("comment_source_value");
                       // Old values are removed first, so a response without a comment block
                       // leaves neither key set.
                       GlobalPreferences.getInstance().remove("comment_read_domain");
                       JSONObject commentObject = dataDict.optJSONObject("comment");
                       if (commentObject != null) {
                           int source = commentObject.optInt("source", -1);
                           String domain = commentObject.optString("domain");
                           if (!domain.startsWith("http://") && !domain.startsWith("https://")) {
                               domain = "http://" + domain;
                           }
                           GlobalPreferences.getInstance().putInt("comment_source_value", source);
                           if (!TextUtils.isEmpty(commentObject.optString("domain"))) {
                               GlobalPreferences.getInstance().putString("comment_read_domain", domain);
                           }
                       }


                       // The view may be gone when an asynchronous reply arrives, and the adapter
                       // is null after onDestroyView.
                       if (fragmentPagerAdapter != null && getView() != null) {
                           TextView titleTv = (TextView) getView().findViewById(R.id.tgt_fragment_title);
                           // One channel shows its name as the title and hides the tabs. Several
                           // channels show the tabs and then jump to the channel named by
                           // subCategory.
                           if (channels.size() == 1) {
                               titleTv.setVisibility(View.VISIBLE);
                               titleTv.setText(channels.get(0).channelName);
                               fragmentPagerAdapter.notifyDataSetChanged();
                               tabIndicator.setVisibility(View.INVISIBLE);
                           } else {
                               titleTv.setVisibility(View.GONE);
                               tabIndicator.setVisibility(View.VISIBLE);
                               fragmentPagerAdapter.notifyDataSetChanged();
                               tabIndicator.notifyDataSetChanged();
                               selectChannelFromExtra();
                           }
                       }
                       // 缓存
                       InformationChannel informationChannel = new InformationChannel();
                       // The whole response is saved under game and button so the next
                       // loadCachedChannels replays it; replaying the cache rewrites the same row.
                       informationChannel.f_buttonId = buttonId;
                       informationChannel.f_gameId = currentGame.f_gameId;
                       informationChannel.f_channelInfo = data.toString();
                       InfoChannelStorage.getInstance().addOrUpdate(informationChannel);
                   }
                   }
               } else {
                   tipsController.showLoadError(new View.OnClickListener() {
                       @Override
                       public void onClick(View v) {
                           requestChannels();
                       }
                   });
               }
            }
    }

    private void showRetryTips(){
        // The error tip appears only when nothing is on screen, so a failed request after a cache
        // hit keeps the cached tabs.
        if (channels.size() == 0) {
            tipsController.showLoadError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestChannels();
                }
            });
        }
    }

    private void loadCachedChannels() {
        // Only the first matching row is used; with no row a loading tip shows until the request
        // finishes.
        List<InformationChannel> channelList = InfoChannelStorage.getInstance().getChannels("f_gameId = ? AND f_buttonId = ?", new String[]{currentGame.f_gameId + "", buttonId + ""});
        if (channelList == null || channelList.size() == 0) {
            tipsController.showLoading();
        } else {
            try {
                JSONObject jsonObject = new JSONObject(channelList.get(0).f_channelInfo);
                // An unparsable cached row is only logged, and the screen waits for the network
                // result.
                handleChannelResponse(jsonObject, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void requestChannels() {
        // The request is identified by game, menu button and event id.
        NetSceneChannelList netSceneChannelList = new NetSceneChannelList(currentGame.f_gameId, buttonId, eventId);
        netSceneChannelList.setOnNetEndListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int errType, final int errCode, String errMsg, final JSONObject responseData, Object extra) {
                // The result is posted through PushManager's handler before it touches channels,
                // the adapter or views.
                PushManager.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (errType == 0 && errCode == 0) {
                            handleChannelResponse(responseData, false);
                        } else {
                            showRetryTips();
                        }
                    }
                });
            }
        }
        );
        SceneCenter.getInstance().send(netSceneChannelList);
    }

    // 重设viewPager页面
    private void selectChannelFromExtra() {
        int pos = 0;
        try {
            // subCategory is parsed as an int compared with each channelId. A null or non-numeric
            // value throws NumberFormatException and falls back to page 0. Example: "12" with
            // channel id 12 at index 2 selects page 2.
            int id = Integer.valueOf(subCategory);
            for (int i = 0, count = channels.size(); i < count; i++) {
                if (id == channels.get(i).channelId) {
                    viewPager.setCurrentItem(i);
                    pos = i;
                    break;
                }
            }
        }
        catch(NumberFormatException e) {
            e.printStackTrace();
        }
        // Also applied when nothing matched, which resets the pager to the first page.
        viewPager.setCurrentItem(pos);
    }

    @Override
    public void onDestroyView() {
        // Nulling the adapter first makes any later response skip its view updates; event bindings
        // and the page listener are released here too.
        fragmentPagerAdapter = null;
        if ( eventSubscriber != null) {
            eventSubscriber.unbindAll();
        }
        super.onDestroyView();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }


    class ChannelPagerAdapter extends FragmentStatePagerAdapter implements IconProvider {

        /**
         * One fragment per channelId, reused across getItem calls and used by notifyDataSetChanged
         * to push updated channel data.
         */
        private Map<Long, BaseFragment> fragmentCache = new HashMap<>();

        @SuppressLint("UseSparseArrays")
        public ChannelPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Channel channel = channels.get(position);

            // Child fragments receive a 1-based position.
            int pos = position + 1;
            BaseFragment baseFragment;
            if (fragmentCache.containsKey(channel.channelId)) {
                baseFragment = fragmentCache.get(channel.channelId);
                // A cached fragment that is still added cannot be returned again, so a fresh one
                // is created and replaces it in the cache; a detached one is reused as is.
                if (baseFragment.isAdded()) {
                    baseFragment = InformationFragmentFactory.getInstance().createFragment(channel);
                    bindArguments(baseFragment, channel, pos);
                    fragmentCache.put(channel.channelId, baseFragment);
                }
            }
            else {
                baseFragment = InformationFragmentFactory.getInstance().createFragment(channel);
                bindArguments(baseFragment, channel, pos);
                fragmentCache.put(channel.channelId, baseFragment);
            }
            return baseFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Channel channel = channels.get(position);
            return channel.channelName;
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public void notifyDataSetChanged() {
            // After the base refresh, each cached and added fragment receives its updated Channel
            // by its type; fragments not added, or of other types, are skipped.
            super.notifyDataSetChanged();

            for (Channel channel : channels) {
                if (fragmentCache.containsKey(channel.channelId)) {
                    BaseFragment baseFragment = fragmentCache.get(channel.channelId);
                    if (baseFragment == null || !baseFragment.isAdded()) continue;
                    if (baseFragment instanceof InformationFragment) {
                        ((InformationFragment)baseFragment).setChannel(channel);
                    }
                    else if (baseFragment instanceof SubInfoFragment) {
                        ((SubInfoFragment) baseFragment).updateChannel(channel);
                    }else if (baseFragment instanceof WebViewFragment){
                        ((WebViewFragment) baseFragment).onContentRefresh();
                    }else if (baseFragment instanceof LeagueFragment){
                        ((LeagueFragment) baseFragment).setEventInfo(channel.param,channel.eventTitle,channel.eventUrl);
                    }else if (baseFragment instanceof ColumnInfoFragment){
                        ((ColumnInfoFragment) baseFragment).onContentRefresh();
                    }
                }
            }
        }

        private void bindArguments(BaseFragment fragment, Channel channel, int pos) {
            // Each fragment type gets its inputs its own way; every branch includes channelId,
            // while fragments of other types get no arguments.
            if (fragment instanceof InformationFragment || fragment instanceof ColumnInfoFragment) {
                Bundle args = new Bundle();
                args.putInt("modId", modId);
                args.putInt("eventId", eventId);
                args.putSerializable("channel", channel);
                args.putInt("pos1", pos);
                args.putLong("roleId",roleId);
                args.putLong("channelId", channel.channelId);
                fragment.setArguments(args);
            } else if (fragment instanceof SubInfoFragment) {
                SubInfoFragment subInfoFragment = (SubInfoFragment) fragment;
                subInfoFragment.setChannel(channel);
                subInfoFragment.setAreaId(tabIndex);
                subInfoFragment.setSourcePos(pos);
                Bundle args = new Bundle();
                args.putLong("channelId",channel.channelId);
                subInfoFragment.setArguments(args);
            } else if (fragment instanceof WebViewFragment){
                WebViewFragment webViewFragment = (WebViewFragment) fragment;
                    // gameId falls back to 0 when no game is loaded; createArguments may return
                    // null, in which case an empty bundle still carries channelId.
                    int gameId = 0;
                    if (currentGame != null){
                        gameId = currentGame.f_gameId;
                    }
                    Bundle args =  WebViewHelper.createArguments(gameId,channel.channelName,channel.urlType,channel.url,webViewFragment);
                    webViewFragment.setEmbedded(true);
                    if (args == null) {
                        args = new Bundle();
                    }
                    args.putLong("channelId",channel.channelId);
                    webViewFragment.setArguments(args);
            }else if (fragment instanceof LeagueFragment){
                LeagueFragment leagueFragment = (LeagueFragment) fragment;
                Bundle args = new Bundle();
                args.putString("league_item",channel.param);
                args.putString("eventTitle",channel.eventTitle);
                args.putString("eventUrl",channel.eventUrl);
                args.putLong("channelId",channel.channelId);
                leagueFragment.setArguments(args);
            }
        }

        @Override
        public int getIconResId(int position) {
            Channel channel = channels.get(position);
            long last = GlobalPreferences.getInstance().getLong("CHANNEL_LAST_UPDAT_" + channel.channelId);
            // A red point only when both values are positive and the channel's lastUpdate is newer
            // than the stored one: stored 100 and channel 150 gives the dot; equal values or no
            // stored value give 0, no icon.
            if (channel.lastUpdate > 0 && last > 0 && channel.lastUpdate > last){
                return R.drawable.indicator_red_point;
            }
            return 0;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                // A NullPointerException from the base finishUpdate is printed instead of crashing
                // the pager.
                super.finishUpdate(container);
            }
            catch(NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tgt_information_iv_back:
                Activity activity = getActivity();
                // The back button only finishes the activity outside MainActivity.
                if (activity != null && !isMainActivity(activity)) {
                    activity.finish();
                }
                break;
            case R.id.iv_search:
                // Reports the search click, then opens SearchActivity with mode 1.
                GameStatReporter.reportEvent23600();
                SearchActivity.start(getContext(), 1);
                break;
        }
    }

    @Override
    public void eventProc(EventId id, Object data) {
        switch (id) {
            case ON_STG_APPCONTACT_MOD:
                // The payload is either one AppContact or a list whose first element is used; an
                // empty list throws and is swallowed by the catch.
                if (data != null) {
                    try {
                        AppContact appContact = null;
                        if (data instanceof AppContact) {
                            appContact = (AppContact)data;
                        }
                        else if (data instanceof List) {
                            appContact = ((List<AppContact>) data).get(0);
                        }
                        if (appContact != null) {
                            if (getActivity() != null){
                                // Only a change to the current user's own contact redraws the
                                // avatar.
                                if (TextUtils.equals("" + appContact.f_userId,ViewUtils.getCurrentUserId())){
                                    final AppContact myContact = appContact;
                                    // The avatar is redrawn on the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The avatar view was removed outside MainActivity, so
                                            // the lookup is null there and nothing is drawn.
                                            if (getView() != null && getView().findViewById(R.id.tgt_id_small_avatar) != null && getView().findViewById(R.id.tgt_id_small_avatar) instanceof ImageView){
                                                BaseActivity.initUserIcon((ImageView) getView().findViewById(R.id.tgt_id_small_avatar), myContact);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                break;
        }
    }
}
