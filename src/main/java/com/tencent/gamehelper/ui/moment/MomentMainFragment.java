/*
 * Shows the moments home as a two-tab pager, a friend feed tab and a lobby tab, under a header
 * that has an avatar opening the drawer inside MainActivity and a back button anywhere else.
 * onCreateView binds the hot-change event, onViewCreated wires the header and indicator and calls
 * onContentRefresh to build fresh feed params and a new pager adapter, and onDestroyView unbinds
 * the event. The adapter creates the tab fragments and keeps the friend feed in a weak reference,
 * so a tab touch or friends added from the suggestions can scroll that feed to the top. Every page
 * switch posts a video-pause event.
 */
package com.tencent.gamehelper.ui.moment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.moment.common.MomentAdviseFriendsLayout;
import com.tencent.gamehelper.ui.moment.message.MessageMomentActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.ParentViewPager;
import com.tencent.gamehelper.view.pagerindicator.MomentTabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class MomentMainFragment extends BaseContentFragment implements View.OnClickListener, EventListener {
    private ParentViewPager viewPager;
    private MomentTabPageIndicator pageIndicator;
    private FragmentStatePagerAdapter pagerAdapter;
    private MomentParams momentParams;
    /**
     * Set with hideTitleBar true by initParams and passed to each friend feed fragment the adapter
     * creates.
     */
    private FriendMomentFragment.FriendFeedOptions feedOptions;
    private EventBinder eventBinder;
    /**
     * Points at the most recently created friend feed; when that fragment is collected, scrolling
     * to the top does nothing.
     */
    private WeakReference<FriendMomentFragment> friendFragmentRef;
    private MomentTabPageIndicator.TabPageTouchListener tabTouchListener = new MomentTabPageIndicator.TabPageTouchListener() {
        @Override
        public void onTouchTab(MotionEvent motionEvent) {
            MomentMainFragment.this.scrollFriendMomentToTop();
        }
    };

    /**
     * Constant order fixes tab positions: MOMENT is position 0 and LOBBY is position 1, and the
     * number of constants is the page count.
     */
    enum TabView {
        MOMENT("好友"),
        LOBBY("广场");
        
        private String name;

        private TabView(String name) {
            this.name = name;
        }

        public String getName() {
            return this.name;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        getView().findViewById(R.id.more_menu).setOnClickListener(this);
        ViewGroup viewGroup = (ViewGroup) getView().findViewById(R.id.tgt_information_tab_items_view);
        // Outside MainActivity the avatar is removed and a back button shown; inside it the back
        // button is removed and the avatar opens the drawer.
        if (!isMainActivity(getActivity())) {
            viewGroup.removeView(getView().findViewById(R.id.tgt_id_small_avatar));
            View backView = viewGroup.findViewById(R.id.tgt_information_iv_back);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(this);
        } else {
            viewGroup.removeView(getView().findViewById(R.id.tgt_information_iv_back));
            final View avatarView = viewGroup.findViewById(R.id.tgt_id_small_avatar);
            avatarView.setVisibility(View.VISIBLE);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast in getMainActivity is reached only from this branch, which runs
                    // when isMainActivity returned true.
                    MomentMainFragment.this.getMainActivity().toggleDrawer();
                    GameStatReporter.reportEvent20903();
                }
            });
            BaseActivity.initUserIcon((CircleImageView) avatarView.findViewById(R.id.tgt_id_small_avatar), AppContactManager.getInstance().getMySelfContact());
        }
        this.viewPager = (ParentViewPager) getView().findViewById(R.id.tgt_information_viewpager);
        this.pageIndicator = (MomentTabPageIndicator) getView().findViewById(R.id.tgt_information_indicator);
        this.pageIndicator.setOnTabTouchListener(this.tabTouchListener);
        // Dimensions are truncated to whole pixels for the normal and selected tab text sizes.
        int normalTextSize = (int) getResources().getDimension(R.dimen.n_textsize_32px);
        int selectedTextSize = (int) getResources().getDimension(R.dimen.n_textsize_36px);
        this.pageIndicator.setTabTextSizes(normalTextSize, selectedTextSize);
        // onContentRefresh must run before showAdviseFriends because it sets momentParams, whose gameId
        // is read there.
        onContentRefresh();
        showAdviseFriends();
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Posted on every page change so a video in the tab left behind is paused; the
                // payload is the Long 0.
                EventCenter.getInstance().postEvent(EventId.ON_MOMENT_VIDEO_PAUSE, Long.valueOf(0));
            }
        });
    }

    private void initParams() {
        this.momentParams = new MomentParams();
        // Friend id 0, scene 0 and source type 5, the source type that MomentMainActivity maps to
        // FriendMomentFragment.
        this.momentParams.initFromAccount(0, 0, 5);
        this.feedOptions = new FriendMomentFragment.FriendFeedOptions();
        this.feedOptions.hideTitleBar = true;
    }

    // Shows the friend suggestions only once.
    private void showAdviseFriends() {
        // The flag is written right after the stub is inflated, so later views skip the
        // suggestions even when the layout is recreated; adding friends from them scrolls the
        // friend feed to the top.
        if (!GlobalPreferences.getInstance().getBoolean("MOMENT_ADVISE_FRIENDS")) {
            ((MomentAdviseFriendsLayout) ((ViewStub) getView().findViewById(R.id.moment_advise_id)).inflate()).show(getActivity(), this.momentParams.gameId, new MomentAdviseFriendsLayout.AdviseListener() {
                @Override
                public void onFriendsAdded() {
                    MomentMainFragment.this.scrollFriendMomentToTop();
                }
            });
            GlobalPreferences.getInstance().putBoolean("MOMENT_ADVISE_FRIENDS", true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView, so hot-change events stop reaching this fragment
        // once its view is gone.
        this.eventBinder.unbindAll();
    }

    @Override
    public void onContentRefresh() {
        // Params and options are rebuilt first because the adapter below reads them when it
        // creates tab fragments.
        initParams();
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        // The child fragment manager keeps tab pages nested under this fragment, and each refresh
        // starts a new adapter with an empty fragment cache.
        this.pagerAdapter = new MomentPagerAdapter(getChildFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        this.pageIndicator.setViewPager(this.viewPager);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so layout params declared on the layout's root are not
        // applied.
        View root = layoutInflater.inflate(R.layout.fragment_moment_main, null);
        this.eventBinder = new EventBinder();
        this.eventBinder.bind(EventId.ON_MOMENT_HOT_CHANGE, this);
        return root;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.more_menu:
                GameItem currentGameInfo = AccountMgr.getInstance().getCurrentGameInfo();
                // Nothing happens when there is no current game or checkBindRole returns false;
                // only a passing check opens the message list.
                if (currentGameInfo != null && RoleBindAlertActivity.checkBindRole(currentGameInfo.f_gameId, getActivity())) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.startActivity(new Intent(activity, MessageMomentActivity.class));
                        // Posts true to mark new moment messages as read once the message page is
                        // started.
                        EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_NEW_MSG_READ, Boolean.valueOf(true));
                        return;
                    }
                    return;
                }
                return;
            case R.id.tgt_information_iv_back:
                Activity currentActivity = getActivity();
                // Back finishes only a host that is not MainActivity, so the main screen is never
                // closed from here.
                if (currentActivity != null && !isMainActivity(currentActivity)) {
                    currentActivity.finish();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void eventProc(EventId eventId, Object param) {
        switch (eventId) {
            case ON_MOMENT_HOT_CHANGE:
                Activity activity = getActivity();
                if (activity != null) {
                    // The indicator change is posted to the UI thread because it touches a view,
                    // and skipped when the fragment is detached; position 1 is the LOBBY tab.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MomentMainFragment.this.pageIndicator.showTabRedPoint(1, R.drawable.indicator_red_point);
                        }
                    });
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void scrollFriendMomentToTop() {
        if (this.friendFragmentRef != null) {
            FriendMomentFragment friendMomentFragment = this.friendFragmentRef.get();
            if (friendMomentFragment != null) {
                friendMomentFragment.scrollToTop();
            }
        }
    }

    private MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    class MomentPagerAdapter extends FragmentStatePagerAdapter {
        private Map<Integer, WeakReference<MomentBaseFragment>> fragmentRefs = new HashMap<>();

        public MomentPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // A cached fragment that is already added is not returned; a fresh one is created
            // instead. A cached one not yet added is returned as is, and a missing or collected
            // entry also leads to a new fragment, so position 0 after its first page is added
            // yields a new FriendMomentFragment.
            if (this.fragmentRefs.containsKey(position)) {
                WeakReference<MomentBaseFragment> weakReference = this.fragmentRefs.get(position);
                if (weakReference != null) {
                    fragment = weakReference.get();
                    if (fragment != null && fragment.isAdded()) {
                        fragment = createTabFragment(position);
                    }
                }
            }
            return fragment == null ? createTabFragment(position) : fragment;
        }

        private MomentBaseFragment createTabFragment(int position) {
            MomentBaseFragment tabFragment;
            // The position indexes the enum directly, which stays in range while positions come
            // from getCount.
            TabView tabView = TabView.values()[position];
            switch (tabView) {
                case LOBBY:
                    tabFragment = new LobbyFragment();
                    break;
                case MOMENT:
                    tabFragment = new FriendMomentFragment();
                    // Each new friend feed replaces the reference, so scrolling targets the newest
                    // one.
                    MomentMainFragment.this.friendFragmentRef = new WeakReference<>((FriendMomentFragment) tabFragment);
                    tabFragment.setDataSource(MomentMainFragment.this.momentParams);
                    ((FriendMomentFragment) tabFragment).setOptions(MomentMainFragment.this.feedOptions);
                    break;
                default:
                    tabFragment = null;
                    break;
            }
            if (tabFragment != null) {
                // Overwrites any earlier entry for this position.
                this.fragmentRefs.put(position, new WeakReference<>(tabFragment));
            }
            return tabFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TabView.values()[position].getName();
        }

        @Override
        public int getCount() {
            return TabView.values().length;
        }
    }
}
