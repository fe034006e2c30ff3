package com.tencent.gamehelper.ui.league;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SubHeroScene;
import com.tencent.gamehelper.ui.league.leaguemodel.LeagueItem;
import com.tencent.gamehelper.ui.league.leaguemodel.MenuInfo;
import com.tencent.gamehelper.ui.league.leagueview.LeagueParentViewPager;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.view.pagerindicator.CenterTabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one league's page. It loads a LeagueItem from the activity intent or from the fragment
 * arguments, turns its menu JSON into MenuInfo tabs, and shows them in a ViewPager with a tab
 * indicator, a header image, an optional back bar and an optional hero-subscribe header. Data
 * flows loadLeagueItem → buildMenus → onContentRefresh, and refreshAll repeats the last two steps
 * plus the job-pattern header whenever the fragment is visible. A tab change, whether from a swipe
 * or an ON_LEAGUE_PAGE_CHANGE event, gives that page's list to the sliding panel. The inner
 * adapter builds page fragments and caches them by league id and button id.
 */
public class LeagueFragment extends BaseContentFragment implements View.OnClickListener, EventListener {

    private View navView;
    private TextView titleView;
    private LeagueParentViewPager viewPager;
    private LeagueFragmentAdapter pagerAdapter;
    private CenterTabPageIndicator tabIndicator;
    // 绑定事件注册器
    private EventBinder eventRegistry;
    /**
     * Only the first entry is used: its icon is the header image and its action is the header's
     * click target. The whole list is replaced in buildMenus.
     */
    private List<ButtonInfo> bannerList = new ArrayList<>();
    private ImageView bgImage;
    /**
     * Used to scale the header's height to the loaded image's aspect ratio.
     */
    private int screenWidth;
    private LeagueItem leagueItem;
    /**
     * Shared with the adapter, which reads it in getCount, getItem and getPageTitle;
     * onContentRefresh calls notifyDataSetChanged after buildMenus changes it.
     */
    private List<MenuInfo> menuItems = new ArrayList<>();
    /**
     * Tab to show. It is set by buildMenus from the buttonId match and by ON_LEAGUE_PAGE_CHANGE
     * from a type match.
     */
    private int selectedIndex;
    /**
     * Button id of the menu to preselect. It comes from the intent, and is 0 when none is given or
     * when the league is parsed from JSON.
     */
    private int buttonId = 0;
    /**
     * A non-empty title shows the nav bar; eventUrl is where openGameHome routes.
     */
    private String eventTitle;
    private String eventUrl;
    /**
     * Copy of the last hint given to setUserVisibleHint; refreshAll accepts either this copy or
     * the framework's hint.
     */
    private boolean userVisibleHint = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new binder is made for each view and released in onDestroyView.
        eventRegistry = new EventBinder();
        eventRegistry.bind(EventId.ON_LEAGUE_PAGE_CHANGE, this);
        eventRegistry.bind(EventId.ON_JOB_PATTERN_CLOSE, this);
        View view = inflater.inflate(R.layout.fragment_league, null);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Order matters: the league must be loaded before refreshAll, and initViews must run first
        // because onContentRefresh uses navView, bgImage, pagerAdapter and tabIndicator.
        loadLeagueItem();
        initViews(view);
        refreshAll(view);
        // The tab from buildMenus; it only changes from 0 if refreshAll actually ran.
        viewPager.setCurrentItem(selectedIndex);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void initViews(View view) {
        navView = view.findViewById(R.id.tgt_league_nav);
        titleView = (TextView) view.findViewById(R.id.tgt_league_title);
        viewPager = (LeagueParentViewPager) view.findViewById(R.id.tgt_league_viewpager);
        bgImage = (ImageView) view.findViewById(R.id.main_content_bg);
        tabIndicator = (CenterTabPageIndicator) view.findViewById(R.id.tgt_league_indicator);
        tabIndicator.setTabStyle(R.attr.vpiLeagueTabPageIndicatorStyle);
        pagerAdapter = new LeagueFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // selectedIndex is still 0 here, because buildMenus has not yet run on this pass;
        // onCreateView selects the right tab after refreshAll.
        viewPager.setCurrentItem(selectedIndex);
        // Each newly selected page takes over the sliding panel.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshPageFragment(position);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisibleHint = isVisibleToUser;
        // Rebuilds menus and header on every hint change while visible; before the view exists
        // getView is null, so only showJobPattern skips.
        refreshAll(getView());
    }

    private void refreshAll(View view) {
        // Hidden instances skip the rebuild entirely.
        if (getUserVisibleHint() || userVisibleHint) {
            buildMenus();
            onContentRefresh();
            showJobPattern(view);
        }
    }

    /**
     * 显示业务定义的数据，添加到listview的上面.
     */
    private void showJobPattern(View view) {
        // Any JSON or view failure is caught and printed, leaving the header as far as it got.
        try {
            if (view == null || leagueItem == null) {
                return;
            }
            if (TextUtils.isEmpty(leagueItem.param)) {
                return;
            }
            final JSONObject json = new JSONObject(leagueItem.param);
            //赛事存在iJobPattern参数，则说明存在showJobPattern的配置.
            if (json.optInt("iJobPattern") == 1) {
                Context context = PushManager.getInstance().getContext();
                //添加到此container中.
                FrameLayout flContainer = (FrameLayout) view.findViewById(R.id.fl_league_header_container);
                // Cleared first so repeated refreshAll calls do not stack headers.
                flContainer.removeAllViews();
                //inflate新的view
                View childrenView = LayoutInflater.from(context).inflate(R.layout.league_job_pattern, null);
                // Full width, 130 dp tall, pinned to the bottom of the container.
                FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        DisplayUtils.dipToPx(context, 130));
                frameLayoutParam.gravity = Gravity.BOTTOM;
                childrenView.setLayoutParams(frameLayoutParam);
                //插入到这里,配置布局.
                TextView tvName = (TextView) childrenView.findViewById(R.id.tv_lea_job);
                final String heroName = json.optString("heroName");
                tvName.setText(heroName);
                final TextView subscribeButton = (TextView) childrenView.findViewById(R.id.tv_subscribe);
                // A "sub" of 1 means already followed, so the button offers to unfollow and is
                // shown as selected.
                if (json.optInt("sub") == 1) {
                    subscribeButton.setText(context.getString(R.string.un_subscribe));
                    subscribeButton.setSelected(true);
                } else {
                    subscribeButton.setText(context.getString(R.string.subscribe));
                    subscribeButton.setSelected(false);
                }
                subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "sub" is read on each click, and a success writes it back, so clicks
                        // alternate. For example, sub 1 sends targetSub 0; after success sub
                        // becomes 0, so the next click sends 1.
                        int heroId = json.optInt("heroId");
                        int targetSub = json.optInt("sub") == 1 ? 0 : 1;
                        SubHeroScene subHeroScene = new SubHeroScene(heroId, targetSub, heroName);
                        final int finalTargetSub = targetSub;
                        subHeroScene.setListener(new OnNetEndListener() {
                            @Override
                            public void onNetEnd(final int resultCode, final int errorCode, String reason, final JSONObject responseData, Object userData) {
                                // The result is handled on PushManager's handler rather than in
                                // the network callback's thread, and only there are the button and
                                // toasts touched.
                                PushManager.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success needs both the result code and the error code to
                                        // be 0.
                                        boolean success = resultCode == 0 && errorCode == 0;
                                        // Names the action tried: unfollow when the target is 0,
                                        // follow otherwise. The success or failure suffix is added
                                        // below.
                                        String msg = (finalTargetSub == 0 ? "取消关注" : "关注");
                                        if (success) {
                                            // The label now offers the opposite action, and the
                                            // selected state matches the new subscription.
                                            subscribeButton.setText(finalTargetSub == 0 ? "关注" : "取消关注");
                                            subscribeButton.setSelected(finalTargetSub == 1);
                                            TGTToast.showToast(msg + "成功");

                                            JSONObject data = responseData != null ? responseData.optJSONObject("data") : null; // 取得data节点
                                            try {
                                                if (data != null) {
                                                    // Marks the response data with the new state before
                                                    // it is broadcast.
                                                    data.put("subState", finalTargetSub);
                                                }
                                                json.put("sub", finalTargetSub);
                                                // Written back into leagueItem.param, so a later
                                                // refreshAll rebuilds the header in the new state.
                                                leagueItem.param = json.toString();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // data is null when the response has no "data" object;
                                            // the event is posted anyway.
                                            EventCenter.getInstance().postEvent(EventId.ON_HERO_SUBSCRIBE_CHANGE, data);
                                        } else {
                                            TGTToast.showToast(msg + "失败，请稍后重试");
                                        }
                                    }
                                });
                            }
                        });
                        SceneCenter.getInstance().send(subHeroScene);
                    }
                });
                flContainer.addView(childrenView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inside LeagueActivity the serialized item and button id come from the intent. Otherwise the
     * arguments, which must be present, give the item as a JSON string plus the event title and
     * URL.
     */
    private void loadLeagueItem() {
        if (getActivity() instanceof LeagueActivity) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                leagueItem = (LeagueItem) intent.getSerializableExtra("league_item");
                buttonId = intent.getIntExtra("button_id", 0);
            }
        } else {
            Bundle bundle = getArguments();
            String json = bundle.getString("league_item");
            eventTitle = bundle.getString("eventTitle");
            eventUrl = bundle.getString("eventUrl");
            parseLeagueItem(json);
        }
    }

    /**
     * Null, empty or invalid JSON leaves leagueItem as it was. A successful parse resets buttonId
     * to 0, so only a menu whose button id is 0 gets preselected.
     */
    private void parseLeagueItem(String json) {
        if (json != null && !TextUtils.isEmpty(json)) {
            JSONObject object = null;
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (object != null) {
                leagueItem = new LeagueItem(object);
                buttonId = 0;
            }
        }
    }

    /**
     * Each array entry becomes a MenuInfo ranked by its 1-based position. The last entry whose
     * buttonId matches sets selectedIndex; with no match the old index stays. Example: buttonId 7
     * and button ids [3, 7, 9] give selectedIndex 1.
     */
    private void buildMenus() {
        if (leagueItem == null) {
            return;
        }

        String menuListJson = leagueItem.menuList;
        if (menuListJson != null) {
            int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
            try {
                JSONArray menuListJA = new JSONArray(menuListJson);
                // Cleared before parsing so repeated calls do not duplicate tabs. If a parse error
                // occurs partway, the entries read so far are kept.
                menuItems.clear();
                for (int i = 0; i < menuListJA.length(); i++) {
                    JSONObject menuObj = menuListJA.getJSONObject(i);
                    MenuInfo menuItem = new MenuInfo(menuObj, gameId, leagueItem.id, i + 1, 0);
                    if (menuItem.buttonId == buttonId) {
                        selectedIndex = i;
                    }
                    menuItems.add(menuItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The banners are refreshed only when a menu list exists.
            bannerList = LeagueItem.getBannerList(leagueItem.bannerList);
        }

    }

    /**
     * Pushes the current state into the views, then notifies the adapter and rebuilds the tabs so
     * the pager matches menuItems. It does nothing without a league item.
     */
    @Override
    public void onContentRefresh() {
        if (leagueItem == null) {
            return;
        }

        if (!TextUtils.isEmpty(eventTitle)) {
            navView.setVisibility(View.VISIBLE);
            titleView.setText(eventTitle);
            navView.setOnClickListener(this);
        } else {
            navView.setVisibility(View.GONE);
        }

        String iconURL = null;
        // The first banner's icon wins, and only then is the header clickable; otherwise the
        // league's own icon is shown with no click action.
        if (bannerList.size() > 0) {
            iconURL = bannerList.get(0).icon;
            bgImage.setOnClickListener(this);
        } else {
            iconURL = leagueItem.icon;
            bgImage.setOnClickListener(null);
        }

        ImageLoader.getInstance().displayImage(iconURL, bgImage, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage != null) {
                    // The height follows the image's aspect ratio. For example, a 750×300 image on
                    // a 1080 px screen gives a rate of 0.4 and a height of 432 px.
                    float rate = loadedImage.getHeight() * 1.0f / loadedImage.getWidth();
                    try {
                        int showHeight = (int) (rate * screenWidth);
                        if (bgImage != null) {
                            ViewGroup.LayoutParams params = bgImage.getLayoutParams();
                            params.height = showHeight;
                            bgImage.setLayoutParams(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtil.d("", "error");
            }
        });
        pagerAdapter.notifyDataSetChanged();
        tabIndicator.populateTabs();
    }

    /**
     * Only stores the values; the views change on the next refreshAll or onContentRefresh.
     */
    public void setEventInfo(String json, String title, String url) {
        eventTitle = title;
        eventUrl = url;
        parseLeagueItem(json);
    }

    @Override
    public void onClick(View v) {
        // Both views get this listener in onContentRefresh; the header only when a banner exists.
        switch (v.getId()) {
            case R.id.tgt_league_nav:
                openGameHome();
                break;
            case R.id.main_content_bg:
                openBannerDetail();
                break;
        }
    }

    /**
     * Routes through ActionRouter to eventUrl with a ButtonInfo of type 10003, titled with the
     * game_league string, cache 0 and "isBack" true, for the current game.
     */
    private void openGameHome() {
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        ButtonInfo bi = new ButtonInfo();
        bi.type = 10003;
        bi.uri = eventUrl;
        bi.name = getResources().getString(R.string.game_league);
        bi.cache = 0;
        try {
            if (bi.param == null) {
                bi.param = new JSONObject();
            }
            bi.param.put("isBack", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ActionRouter.dispatch(getContext(), gameItem, bi);
    }

    /**
     * Runs the first banner's action; does nothing without a league item or banners.
     */
    private void openBannerDetail() {
        if (leagueItem == null || bannerList.size() == 0) {
            return;
        }
        ButtonInfo data = bannerList.get(0);
        GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
        ActionRouter.dispatch(getActivity(), item, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //消除事件注册器
        eventRegistry.unbindAll();
    }

    @Override
    public void eventProc(EventId id, Object param) {
        // ON_LEAGUE_PAGE_CHANGE takes an Integer page type and selects the first menu of that type
        // on the UI thread; if none matches, the previous selectedIndex is shown again.
        switch (id) {
            case ON_LEAGUE_PAGE_CHANGE:
                if (getActivity() == null) return;
                if (menuItems == null) return;
                if (param instanceof Integer) {
                    final int pageType = (Integer) param;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < menuItems.size(); i++) {
                                MenuInfo tmpMenuInfo = menuItems.get(i);
                                if (tmpMenuInfo.type == pageType) {
                                    selectedIndex = i;
                                    break;
                                }
                            }
                            viewPager.setCurrentItem(selectedIndex);
                        }
                    });
                }
                break;
            // Closes the host activity, but only for a league whose param has iJobPattern 1.
            case ON_JOB_PATTERN_CLOSE:
                try {
                    if (leagueItem == null) {
                        break;
                    }
                    if (TextUtils.isEmpty(leagueItem.param)) {
                        break;
                    }
                    Activity act = getActivity();
                    if (new JSONObject(leagueItem.param).optInt("iJobPattern") == 1) {
                        act.finish();
                    }
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            default:
                break;
        }
    }

    /**
     * For example, league id 12 and button id 3 give "12_3"; this is the adapter's cache key.
     */
    public static String buildPageKey(MenuInfo menuInfo) {
        return menuInfo.leagueId + "_" + menuInfo.buttonId;
    }

    /**
     * instantiateItem returns the fragment the pager holds for that position. For a sub page, its
     * current inner fragment is the one that gets the panel.
     */
    private void refreshPageFragment(int position) {
        LeagueBaseFragment adapterItem = (LeagueBaseFragment) pagerAdapter.instantiateItem(viewPager, position);
        LeagueContentFragment contentFragment = null;
        if (adapterItem != null && adapterItem instanceof LeagueContentFragment) {
            contentFragment = (LeagueContentFragment) adapterItem;
        } else if (adapterItem != null && adapterItem instanceof LeagueSubFragment) {
            contentFragment = ((LeagueSubFragment) adapterItem).getCurrentFragment();
        }

        if (contentFragment != null) {
            contentFragment.attachToSlidingPanel();
        }
    }

    public class LeagueFragmentAdapter extends FragmentStatePagerAdapter {

        private LeagueFragmentFactory fragmentFactory = new LeagueFragmentFactory();
        /**
         * Keyed by buildPageKey. An entry is reused only while it is not added; otherwise it is
         * replaced with a new instance.
         */
        private Map<String, LeagueBaseFragment> fragmentCache = new HashMap<>();

        @SuppressLint("UseSparseArrays")
        public LeagueFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            MenuInfo menuInfo = menuItems.get(i);

            String pageKey = LeagueFragment.buildPageKey(menuInfo);
            LeagueBaseFragment fragment = null;

            if (fragmentCache.containsKey(pageKey)) {
                fragment = fragmentCache.get(pageKey);
            }
            // A fragment that is already added cannot be given to the pager again, so a new one is
            // built.
            if (fragment == null || fragment.isAdded()) {
                if (menuInfo.isSub) {
                    Bundle bundle = new Bundle();
                    // Sub pages get their MenuInfo under "menu_item", which getMenuInfo reads
                    // back.
                    bundle.putSerializable("menu_item", menuInfo);

                    fragment = new LeagueSubFragment();
                    fragment.setArguments(bundle);
                } else {
                    fragment = fragmentFactory.createFragment(menuInfo);
                }
                fragmentCache.put(pageKey, fragment);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return menuItems.get(position).name;
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // A NullPointerException from the base class is caught and printed, so the pager
            // update goes on.
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }
    }

}
