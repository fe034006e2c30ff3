/*
 * Builds and drives a side drawer that shows the signed-in user's card, a header for the current
 * game and role, and a list of menu buttons parsed from the current game's slide configuration
 * JSON, plus game and role panels that slide in over the menu. The games, roles and buttonInfos
 * lists are shared by reference with the list adapters, so every reload clears and refills them in
 * place before notifying. Setup runs in a fixed order: onCreateView binds storage and account
 * events, and onViewCreated loads the lists, builds the views, registers a game-change broadcast
 * receiver and calls switchGame, which persists the chosen index, rebuilds the buttons and tells
 * AccountMgr. Later changes arrive through eventProc, the broadcast receiver and the last-feed
 * network reply. Each of them updates currentGameIndex, currentRoleId or momentItem on the main
 * thread and then redraws the affected rows.
 */
package com.tencent.gamehelper.ui.main;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.BaseFragment;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.feedback.FeedbackActivity;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.MsgInfo;
import com.tencent.gamehelper.model.RemindMsg;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.LastFeedScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RemindMsgStorage;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.chat.ChatUtil;
import com.tencent.gamehelper.ui.chat.emoji.EmojiParser;
import com.tencent.gamehelper.ui.game.AddGameActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageActivity;
import com.tencent.gamehelper.ui.personhomepage.PrivateInfoActivity;
import com.tencent.gamehelper.ui.personhomepage.VisitHistoryActivity;
import com.tencent.gamehelper.ui.personhomepage.view.VipTipsPopup;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.ViewHolderUtil;
import com.tencent.gamehelper.view.commonheader.ComAvatarViewGroup;
import com.tencent.gamehelper.view.commonheader.ComNickNameGroup;
import com.tencent.skin.SkinSupportType;
import com.tencent.skin.SkinThemeManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives taps from the user card through onClick and bus events through eventProc. The event
 * bindings last only from onCreateView to onDestroyView, while the broadcast receiver stays
 * registered until onDestroy.
 */
public class SlideMenuFirstFragment extends BaseFragment implements View.OnClickListener, EventListener {

    private static final String TAG = "devuser|" + SlideMenuFirstFragment.class.getSimpleName();

    private ListView gameListView;
    private ListView roleListView;
    private ListView menuListView;

    private View gameLayout;
    private View roleLayout;

    private View gameTop;
    private View roleTop;
    private View menuTop;

    /**
     * These two views share one slot in the menu header, and refreshCurrentRole shows exactly one
     * of them: the role row when the stored role id resolves to a role, the account-manager row
     * otherwise.
     */
    private View currentRoleView;
    private View currentManagerView;

    private View gameManagerView;
    private View roleManagerView;

    private GameListAdapter gameListAdapter;
    private RoleAdapter roleAdapter;
    private MenuAdapter menuAdapter;

    private View menuLayout;

    /**
     * Handed to MenuAdapter by reference. loadSlideButtons clears and refills this same instance,
     * so assigning a new list to the field would leave the adapter drawing the old one.
     */
    private List<ButtonInfo> buttonInfos = new ArrayList<>();
    /**
     * Shared the same way with RoleAdapter; loadRoles refills it with the main role at index 0.
     */
    private List<Role> roles = new ArrayList<>();
    /**
     * Ordered selected games from GameManager. currentGameIndex indexes into this list, and the
     * game list adapter is built over it.
     */
    private List<GameItem> games = new ArrayList<>();
    /**
     * -1 means no entry of games is current. Each use either bounds-checks it against games.size()
     * or passes it through switchGame, which replaces an out-of-range value with 0.
     */
    private int currentGameIndex = -1;
    /**
     * Paired with currentGameIndex so that switchGame skips only a true repeat, since after a
     * reload the same index can hold a different game. With games [10, 20], index 1 and lastGameId
     * 20, switchGame(1) returns at once; if the list becomes [20, 10], the same call proceeds
     * because game 10 differs from 20. Starting at -1 lets the first call run.
     */
    private int lastGameId = -1;

    /**
     * Entry mode taken from the slider_enter_type argument: 2 when the key is absent, 0 when there
     * are no arguments at all. Mode 1 disables the game list from the header, opens the role list
     * shortly after creation, switches games without reordering roles and closes through
     * toCloseSliderMenu. Mode 2 closes through toggleDrawer.
     */
    private int sliderEnterType;

    /**
     * Role id stored for the current game and reloaded by refreshCurrentRole. RoleAdapter marks
     * the matching row, and the role events compare their payload against it.
     */
    private long currentRoleId = -1;
    /**
     * A new binder is created in each onCreateView and released in onDestroyView.
     */
    private EventBinder eventBinder;
    /**
     * State behind the moment menu row's badges and preview. Null means that row is drawn like any
     * other button. The last-feed reply fills it, and the moment events adjust it.
     */
    private MomentItem momentItem;

    public SlideMenuFirstFragment() {
        // The fragment has no context of its own while it is being constructed, so the animations
        // are loaded with the context held by PushManager.
        Context context = PushManager.getInstance().getContext();
        slideInAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.slide_in_from_right);
        // setDuration replaces whatever duration the animation resource declares.
        slideInAnimation.setDuration(500);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // menuListView is assigned only in initViews, after this constructor has run, so
                // the listener has to tolerate null.
                if (menuListView != null) {
                    menuListView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        slideOutAnimation = (TranslateAnimation) AnimationUtils.loadAnimation(context, R.anim.slide_out_from_left);
        slideOutAnimation.setDuration(500);
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Starting this animation immediately starts slideInAnimation on the menu list, so
                // the two run together rather than one after the other.
                if (menuListView != null) {
                    menuListView.startAnimation(slideInAnimation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 刷新用户名片信息
     */
    public void refreshUserInfo() {
        // Entry point for callers outside the fragment. refreshUserCard does nothing until the
        // fragment has a view.
        refreshUserCard();
    }

    /** The drawer was opened from code: the user card is brought up to date. */
    public void onSlideMenuOpened() {
        // Same work as refreshUserInfo; before the view exists the call returns without effect.
        refreshUserCard();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not applied here; the
        // lint warning for that is suppressed.
        View view = inflater.inflate(R.layout.slide_menu_drawer, null);

        // Every binding below routes to eventProc, and all of them are dropped together by
        // unbindAll in onDestroyView.
        eventBinder = new EventBinder();
        eventBinder.bind(EventId.ON_STG_GAME_ADD, this);
        eventBinder.bind(EventId.ON_STG_GAME_MOD, this);
        eventBinder.bind(EventId.ON_STG_GAME_DEL, this);
        eventBinder.bind(EventId.ON_STG_ROLE_ADD, this);
        eventBinder.bind(EventId.ON_STG_ROLE_MOD, this);
        eventBinder.bind(EventId.ON_STG_ROLE_DEL, this);
        eventBinder.bind(EventId.ON_ACCOUNT_SWITCH, this);
        eventBinder.bind(EventId.ON_GAMEINFO_UPDATE, this);
        eventBinder.bind(EventId.ON_GAME_SELECT_CHANGED, this);
        eventBinder.bind(EventId.ON_STG_APPCONTACT_ADD, this);
        eventBinder.bind(EventId.ON_STG_APPCONTACT_MOD, this);
        eventBinder.bind(EventId.ON_STG_APPCONTACT_DEL, this);
        eventBinder.bind(EventId.ON_LEFT_SLIDE_MENU_CHANGE, this);
        eventBinder.bind(EventId.ON_STG_MOMENT_HOMEPAGE_ENTER, this);
        eventBinder.bind(EventId.ON_MOMENT_UNREAD_NUM, this);
        eventBinder.bind(EventId.ON_NEW_MOMENT_TIP, this);
        eventBinder.bind(EventId.ON_STG_FEED_ITEM_ADD,this);
        eventBinder.bind(EventId.ON_STG_FEED_ITEM_MOD,this);
        eventBinder.bind(EventId.ON_STG_FEED_ITEM_DEL,this);
        eventBinder.bind(EventId.ON_STG_FRIEND_MOMENT_LAST_MOMENTID,this);
        eventBinder.bind(EventId.ON_REMIND_MSG_RECEIVE,this);
        eventBinder.bind(EventId.ON_REMIND_MSG_VISITED,this);
        eventBinder.bind(EventId.ON_STG_MOMENT_NEW_MSG_READ, this);
        eventBinder.bind(EventId.ON_STG_MOMENT_CIRCLE_VIEW_CREATED, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinds before the base class tears the view down. Events raised after this no longer
        // reach eventProc, though work already posted to the main thread can still run.
        eventBinder.unbindAll();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initSelection has to come first: it fills games and roles and sets currentGameIndex, and
        // initViews builds the adapters over those lists.
        initSelection();
        initViews();
        // Registered on the activity here and unregistered in onDestroy.
        getActivity().registerReceiver(gameChangeReceiver, new IntentFilter("change_game_broadcast_action"));
        // A game change saved under HANDLE_GAME_CHANGE is replayed through the receiver registered
        // above and then reset to 0, so it fires once. sendBroadcast delivers asynchronously, so
        // the receiver handles it after this method, and therefore after the switchGame call
        // below.
        int gameId = GlobalPreferences.getInstance().getInt("HANDLE_GAME_CHANGE");
        if (gameId > 0) {
            Intent intent = new Intent("change_game_broadcast_action");
            intent.putExtra("key_change_current_game", gameId);
            getActivity().sendBroadcast(intent);
            GlobalPreferences.getInstance().putInt("HANDLE_GAME_CHANGE", 0);
        }
        // Brings the push topic subscriptions in line with the stored selected games.
        syncPushTags();
        // When initSelection did not find the current game in the list, the index saved under
        // game_index_<account name> is used instead. switchGame replaces an index outside the list
        // with 0, so a saved 5 with three games selects the first game.
        if (currentGameIndex == -1) {
            String accountName = GlobalPreferences.getInstance().getString("account_name");
            int gameIndex = GlobalPreferences.getInstance().getInt(
                    "game_index_" + accountName);
            // Mode 1 passes false for autoChangeRoleOrder; every other mode passes true.
            if (sliderEnterType == 1) {
                switchGame(gameIndex, false);
            } else {
                switchGame(gameIndex, true);
            }
        } else {
            // switchGame still does its work even though the index is unchanged, because
            // lastGameId starts at -1. The call therefore persists the index and loads the buttons
            // for that game.
            if (sliderEnterType == 1) {
                switchGame(currentGameIndex, false);
            } else {
                switchGame(currentGameIndex, true);
            }
        }

        // The card and header are filled after switchGame has asked AccountMgr to make the chosen
        // game current.
        refreshUserCard();
        refreshCurrentRole();

        // Starts the request whose reply fills momentItem for the moment menu row.
        pullLastMomentData();

        // In mode 1 the role panel opens after 300 ms. showRoleList reads the panel heights when
        // it is called, and a view that has not been laid out reports a height of 0, which would
        // leave both panels with no slide offset.
        if (sliderEnterType == 1) {
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRoleList();
                }
            }, 300);
        }
    }

    private void initSelection() {
        if (getArguments() != null) {
            // getInt falls back to 2 when the key is missing. Without any arguments the field
            // keeps its current value, which is 0 on a fresh instance.
            sliderEnterType = getArguments().getInt("slider_enter_type", 2);
        }
        loadGames();
        loadRoles();
        // Matches by game id. If nothing matches, currentGameIndex keeps its earlier value (-1 on
        // first creation), and onViewCreated then falls back to the saved index.
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null) {
            for (int i = 0; i < games.size(); i++) {
                if (gameItem.f_gameId == games.get(i).f_gameId) {
                    currentGameIndex = i;
                    break;
                }
            }
        } else {
            TLog.e(TAG, "gameItem is null");
        }
    }

    private void loadGames() {
        // Cleared and refilled in place because the adapters hold this list; a null result from
        // GameManager leaves it empty.
        games.clear();
        List<GameItem> gameInfos = GameManager.getInstance().getSelectedGameListByOrder();
        if (gameInfos != null) {
            games.addAll(gameInfos);
        } else {
            TLog.e(TAG, "gameinfos is null");
        }
    }

    private void loadRoles() {
        // Only roles of the current game are loaded; with no current game the list stays empty.
        roles.clear();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem == null) {
            TLog.e(TAG, "gameItem is null, return");
            return;
        }
        List<Role> roleList = RoleManager.getInstance().getRolesByGameId(gameItem.f_gameId);
        // Main roles go to the front and the others are appended in order. For example, [A, M, B]
        // with M as the main role becomes [M, A, B]. If several roles are main roles, the last one
        // seen ends up first.
        for (Role r : roleList) {
            if (r.f_isMainRole) {
                roles.add(0, r);
            } else {
                roles.add(r);
            }
        }
    }

    private void initViews() {
        // refreshCurrentRole and the four panel animations read the view fields assigned below, so
        // they rely on this method having run to completion.
        if (getView() == null) {
            TLog.e(TAG, "getView(）is null, return");
            return;
        }

        menuLayout = getView().findViewById(R.id.ll_menu);
        menuTop = menuLayout.findViewById(R.id.ll_menu_top);
        menuListView = (ListView) menuLayout.findViewById(R.id.lv_slider_menu);
        // Taps are handled by itemClickListener, which reads the tapped ButtonInfo from the
        // adapter.
        menuListView.setOnItemClickListener(itemClickListener);
        menuListView.setFooterDividersEnabled(false);
        // The adapter wraps buttonInfos itself, so when loadSlideButtons refills that list it also
        // refills what the adapter draws.
        menuAdapter = new MenuAdapter(buttonInfos);
        menuListView.setAdapter(menuAdapter);
        currentRoleView = menuLayout.findViewById(R.id.current_role);
        currentManagerView = menuLayout.findViewById(R.id.current_manager);
        // The header tap depends on GlobalConfig.gameId. When it is 0, the tap opens the game
        // list, except in entry mode 1 where it does nothing; otherwise it opens the role list.
        // refreshCurrentRole makes the same split for the header text and arrow.
        if (GlobalConfig.gameId == 0) {
            menuTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (sliderEnterType != 1) {
                        showGameList();
                    }
                }
            });
        } else {
            menuTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRoleList();
                }
            });
        }
        // Each header row leads somewhere different: the role row opens the role panel, and the
        // manager row opens the account management screen.
        currentRoleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoleList();
            }
        });
        currentManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManageActivity2.start(getContext());
            }
        });

        roleLayout = getView().findViewById(R.id.ll_role);
        roleTop = roleLayout.findViewById(R.id.ll_role_top);
        roleListView = (ListView) roleLayout.findViewById(R.id.lv_slider_role);
        roleListView.setFooterDividersEnabled(false);
        // RoleAdapter draws the shared roles list.
        roleAdapter = new RoleAdapter(roles);
        roleListView.setAdapter(roleAdapter);
        roleManagerView = roleLayout.findViewById(R.id.tv_role_manager);

        // Tapping the role panel's top bar slides the panel away and brings the menu back.
        roleTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideRoleList();
            }
        });
        roleManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountManageActivity2.start(getContext());
            }
        });

        gameLayout = getView().findViewById(R.id.ll_game);
        gameTop = gameLayout.findViewById(R.id.ll_game_top);
        gameListView = (ListView) gameLayout.findViewById(R.id.lv_slider_game);
        gameListView.setFooterDividersEnabled(false);
        // On a tap, selectGame runs first so that AccountMgr already reports the new game when the
        // adapter's highlight is reset from it.
        gameListAdapter = new GameListAdapter(getContext(), games);
        gameListAdapter.setSelectedGame(AccountMgr.getInstance().getCurrentGameInfo());
        gameListView.setAdapter(gameListAdapter);
        gameListAdapter.setOnItemClickListener(new GameListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectGame(position);
                gameListAdapter.setSelectedGame(AccountMgr.getInstance().getCurrentGameInfo());
                gameListAdapter.notifyDataSetChanged();
            }
        });

        gameManagerView = gameLayout.findViewById(R.id.ll_game_manager);

        // Clicks on the root view are also routed to onClick, which acts only on the ids it lists.
        getView().setOnClickListener(this);
        // A tap on the game panel's top bar closes it; the manager entry below opens
        // AddGameActivity.
        gameTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideGameList();
            }
        });
        gameManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddGameActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * 刷新用户名片信息
     */
    private void refreshUserCard() {
        // Can run before onViewCreated, through refreshUserInfo or onSlideMenuOpened, so it
        // returns when there is no view. The click listeners are reattached on every call.
        if (getView() == null) {
            return;
        }

        getView().findViewById(R.id.iv_info_edit).setOnClickListener(this);
        ImageView avatar = (ImageView) getView().findViewById(R.id.slide_left_avatar);
        avatar.setOnClickListener(this);
        getView().findViewById(R.id.followed_layout).setOnClickListener(this);
        getView().findViewById(R.id.today_num_layout).setOnClickListener(this);
        getView().findViewById(R.id.total_num_layout).setOnClickListener(this);

        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // Stops here when the host activity is destroyed or finishing.
        if (isDestroyedOrFinishing()) {
            return;
        }
        // The card is filled only from a cached contact for the signed-in user id. If none is
        // cached, the views keep what they showed before.
        AppContact contact = AppContactManager.getInstance().getAppContact(StringUtils.parseLong(platformAccountInfo.userId));
        if (contact == null) {
            return;
        }

        // 昵称
        TextView nickName = (TextView) getView().findViewById(R.id.slide_left_name);
        // An empty nickname or avatar on the contact falls back to the value saved in
        // GlobalPreferences.
        if (!TextUtils.isEmpty(contact.f_nickname)) {
            nickName.setText(contact.f_nickname);
        } else {
            nickName.setText(GlobalPreferences.getInstance().getString("nickname"));
        }
        if (!TextUtils.isEmpty(contact.f_nickNameColor)) {
            nickName.setTextColor(StringUtils.parseColorId(contact.f_nickNameColor));
        }

        // VIP标记
        ImageView vipView = (ImageView) getView().findViewById(R.id.vip_view);
        // The VIP mark gets its click listener only when there is tip text; onClick shows that
        // text in a popup.
        if (!TextUtils.isEmpty(contact.f_vipTips)) {
            vipView.setVisibility(View.VISIBLE);
            vipView.setOnClickListener(this);
        } else {
            vipView.setVisibility(View.GONE);
        }

        // 等级标签
        TextView userLevel = (TextView) getView().findViewById(R.id.user_level);
        if (!TextUtils.isEmpty(contact.f_userLevel)) {
            userLevel.setVisibility(View.VISIBLE);
            ComNickNameGroup.setLevelText(userLevel, contact.f_userLevel);
        } else {
            userLevel.setVisibility(View.GONE);
        }

        // 头像
        if (!TextUtils.isEmpty(contact.f_avatar)) {
            ImageLoader.getInstance().displayImage(contact.f_avatar, avatar);
        } else {
            ImageLoader.getInstance().displayImage(
                    GlobalPreferences.getInstance().getString("avatar"), avatar);
        }

        // 性别
        ImageView sex = (ImageView) getView().findViewById(R.id.slide_left_sex);
        // Only the values 1 and 2 set an icon; any other value leaves the image the view already
        // had.
        if (contact.f_sex == 1) {
            sex.setImageResource(R.drawable.contact_male);
        } else if (contact.f_sex == 2) {
            sex.setImageResource(R.drawable.contact_female);
        }

        // 头像框
        ImageView border = (ImageView) getView().findViewById(R.id.slide_left_border);
        // The border view is null-checked, so a layout without it is tolerated.
        // loadAvatarWithBorder also receives the sex icon.
        if (TextUtils.isEmpty(contact.f_border)) {
            if (border != null) {
                border.setVisibility(View.GONE);
            }
        } else {
            if (border != null) {
                border.setVisibility(View.VISIBLE);
                ComAvatarViewGroup.loadAvatarWithBorder(border, sex, contact.f_border);
            }
        }

        // 粉丝、访客、总访客数
        ((TextView) getView().findViewById(R.id.slide_left_followed)).setText(String.valueOf(contact.f_followed));
        ((TextView) getView().findViewById(R.id.slide_left_today_num)).setText(String.valueOf(contact.f_todayNum));
        ((TextView) getView().findViewById(R.id.slide_total_num)).setText(String.valueOf(contact.f_totalNum));
    }

    private void refreshCurrentRole() {
        // The role id is stored per game under key_current_selected_roleid_<gameId>. When there is
        // no current game, 0 is used as the game id.
        GameItem currentGameItem = AccountMgr.getInstance().getCurrentGameInfo();
        int currentGameId = currentGameItem == null ? 0 : currentGameItem.f_gameId;
        currentRoleId = UserConfigManager.getInstance().getLong("key_current_selected_roleid_" + currentGameId);
        TextView curGameTv = (TextView) menuTop.findViewById(R.id.tv_current_text);
        ImageView arrowIv = (ImageView) menuTop.findViewById(R.id.iv_current_img);
        // When GlobalConfig.gameId is 0, the header shows the current game's name with an arrow.
        // Otherwise it shows fixed text and no arrow, matching the role-list-only tap wired in
        // initViews.
        if (GlobalConfig.gameId == 0) {
            arrowIv.setVisibility(View.VISIBLE);
            curGameTv.setVisibility(View.VISIBLE);
            if (currentGameItem != null) {
                curGameTv.setText(currentGameItem.f_gameName);
            }
        } else {
            arrowIv.setVisibility(View.GONE);
            curGameTv.setVisibility(View.VISIBLE);
            curGameTv.setText("切换游戏角色");
        }

        // A role found for the stored id shows the role row; otherwise the manager row appears in
        // its place.
        Role role = RoleManager.getInstance().getRoleByRoleId(currentRoleId);
        if (role != null) {
            currentRoleView.setVisibility(View.VISIBLE);
            currentManagerView.setVisibility(View.GONE);
            TextView tv = (TextView) currentRoleView.findViewById(R.id.tv_role_name);
            tv.setText(role.f_roleName);
            ImageView typeIv = (ImageView) currentRoleView.findViewById(R.id.tv_role_type);
            // The main-role check comes before the vest flag. INVISIBLE hides the icon but keeps
            // its space in the layout.
            if (role.f_isMainRole) {
                typeIv.setVisibility(View.VISIBLE);
                SkinThemeManager.getInstance().addSkinAttr(typeIv, new int[]{87}, SkinSupportType.Background);
            } else if (role.f_vest == 1) {
                typeIv.setVisibility(View.VISIBLE);
                typeIv.setBackgroundResource(R.drawable.slider_menu_type_vest);
            } else {
                typeIv.setVisibility(View.INVISIBLE);
            }
            LinearLayout layout = (LinearLayout) currentRoleView.findViewById(R.id.slider_role_desc);
            // Cleared first so that repeated refreshes don't stack descriptions. If the role text
            // is malformed JSON, the row is left without a description.
            layout.removeAllViews();
            try {
                if (!TextUtils.isEmpty(role.f_roleText)) {
                    JSONArray jsonArray = new JSONArray(role.f_roleText);
                    appendRoleDesc(jsonArray, layout, 12, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ImageView arrow = (ImageView) currentRoleView.findViewById(R.id.iv_role_right);
            arrow.setBackgroundResource(R.drawable.slider_menu_switch);
        } else {
            currentRoleView.setVisibility(View.GONE);
            currentManagerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any id not listed does nothing.
        switch (v.getId()) {
            case R.id.slide_left_avatar:
                // Opens the signed-in user's own home page with scene 1, then reports the tap.
                long userId = StringUtils.parseLong(AccountMgr.getInstance().getPlatformAccountInfo().userId);
                Intent intent = new Intent(getActivity(), HomePageActivity.class);
                intent.putExtra("scene", 1);
                HomePageActivity.start(getActivity(), intent, userId);
                GameStatReporter.reportCustomEvent("23303", "3");
                GameStatReporter.reportUserEvent21501();
                break;
            case R.id.iv_info_edit: {
                GameStatReporter.reportCustomEvent("23304", "3");
                Intent linkPersonalInfoIntent = new Intent(getActivity(), PrivateInfoActivity.class);
                startActivity(linkPersonalInfoIntent);
                break;
            }
            // Followers open the history with type 0; the today and total visitor counts both open
            // it with type 1.
            case R.id.followed_layout:
                openVisitHistory(0);
                break;
            case R.id.today_num_layout:
            case R.id.total_num_layout:
                openVisitHistory(1);
                break;
            case R.id.vip_view: {
                // The contact is read again at tap time, so the popup shows the current tip text
                // and is skipped if the tip has since become empty.
                AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
                if (info != null) {
                    AppContact contact = AppContactManager.getInstance().getAppContact(StringUtils.parseLong(info.userId));
                    if (contact != null && !TextUtils.isEmpty(contact.f_vipTips)) {
                        GameStatReporter.reportCustomEvent("23305", "3");
                        VipTipsPopup popup = new VipTipsPopup(getActivity(), contact.f_vipTips);
                        popup.show(v);
                    }
                }
            }
            break;
        }
    }

    private void openVisitHistory(int type) {
        // The gameId extra is -1 when there is no current game.
        Intent intent = new Intent(getActivity(), VisitHistoryActivity.class);
        intent.putExtra("followed_or_visited", type);
        intent.putExtra("userId", StringUtils.parseLong(AccountMgr.getInstance().getPlatformAccountInfo().userId));
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        intent.putExtra("gameId", gameItem == null ? -1 : gameItem.f_gameId);
        startActivity(intent);
    }

    private void selectGame(int position) {
        // Selections from the game list and from the broadcast receiver always let AccountMgr
        // reorder roles.
        switchGame(position, true);
    }

    /**
     * 切换游戏
     *
     * @param position 切换的游戏Index
     */
    private void switchGame(int position, boolean autoChangeRoleOrder) {
        // With an empty list nothing changes, not even the persisted index.
        if (CollectionUtils.isEmpty(games)) {
            return;
        }
        // Any out-of-range position, including -1, selects the first game.
        if (position < 0 || position >= games.size()) {
            position = 0;
        }
        GameItem gameItem = games.get(position);
        // The same index with the same game id means nothing changed, so none of the steps below
        // run.
        if (currentGameIndex == position && lastGameId == gameItem.f_gameId) {
            return;
        }
        // dispatchPause is called before any state moves to the new game.
        GameMenuManager.getInstance().dispatchPause();

        currentGameIndex = position;
        lastGameId = gameItem.f_gameId;

        String accountName = GlobalPreferences.getInstance().getString("account_name");
        // The index is saved per account name; onViewCreated reads it back when the current game
        // is not in the list.
        GlobalPreferences.getInstance().putInt("game_index_" + accountName, currentGameIndex);
        // The buttons are rebuilt before AccountMgr and the skin theme are switched to the new
        // game id.
        loadSlideButtons(currentGameIndex);
        AccountMgr.getInstance().setCurrentGame(gameItem.f_gameId, autoChangeRoleOrder);
        SkinThemeManager.getInstance().changeTheme(getActivity(), gameItem.f_gameId);
    }

    private void loadSlideButtons(int gameIndex) {
        // Precondition: gameIndex must lie inside games, since games.get throws otherwise. Every
        // caller checks or clamps the index first.
        buttonInfos.clear();
        String config = games.get(gameIndex).f_slideConfig;
        if (config != null && !TextUtils.isEmpty(config)) {
            try {
                // A parse failure anywhere stops the loop and keeps the buttons parsed before the
                // bad element. A null or empty config leaves the menu empty.
                JSONArray jsonArray = new JSONArray(config);
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ButtonInfo buttonInfo = new ButtonInfo(object);
                    // Buttons of type 10021 are kept only when the preference addLaunchGameButton
                    // is true; buttons of every other type are always kept.
                    if (buttonInfo.type == 10021) {
                        if (GlobalPreferences.getInstance().getBooleanOrDefault("addLaunchGameButton", false)) {
                            buttonInfos.add(buttonInfo);
                        }
                    } else {
                        buttonInfos.add(buttonInfo);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // menuAdapter is null before initViews. Once it exists, it redraws from the refilled list.
        if (menuAdapter != null) {
            menuAdapter.notifyDataSetChanged();
        }
    }

    private void syncPushTags() {
        // Skipped while the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        List<GameItem> gameItems = GameStorage.getInstance().getAllItem();
        // Every stored game is visited, selected or not. A selected game has the tag gameId_<id>
        // set and subscribed in both push clients; any other game has it removed. Game 7, for
        // example, maps to gameId_7.
        for (GameItem gameItem : gameItems) {
            if (gameItem.f_isSelected) { // 订阅
                XGPushManager.setTag(PushManager.getInstance().getContext(), "gameId_" + gameItem.f_gameId);
                MiPushClient.subscribe(PushManager.getInstance().getContext(), "gameId_" + gameItem.f_gameId, null);
            } else { // 取消订阅
                XGPushManager.deleteTag(PushManager.getInstance().getContext(), "gameId_" + gameItem.f_gameId);
                MiPushClient.unsubscribe(PushManager.getInstance().getContext(), "gameId_" + gameItem.f_gameId, null);
            }
        }
    }

    /**
     * Holds the list passed in, normally the fragment's roles, so loadRoles followed by
     * notifyDataSetChanged updates it. A null list is replaced by a private empty one that nothing
     * refills.
     */
    class RoleAdapter extends BaseAdapter {
        private List<Role> roles;

        public RoleAdapter(List<Role> roles) {
            this.roles = roles;
            if (this.roles == null) {
                this.roles = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return roles.size();
        }

        @Override
        public Object getItem(int position) {
            return roles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are rebound field by field. Every view below is set on each call, so
            // nothing carries over from the role the row showed last.
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.slider_listview_role_item, parent, false);
            }
            final Role role = roles.get(position);
            TextView tv = (TextView) view.findViewById(R.id.tv_role_name);
            tv.setText(role.f_roleName);
            ImageView typeIv = (ImageView) view.findViewById(R.id.tv_role_type);
            // The type icon follows the same rules as the header row: main role first, then vest,
            // otherwise hidden with its space kept.
            if (role.f_isMainRole) {
                typeIv.setVisibility(View.VISIBLE);
                SkinThemeManager.getInstance().addSkinAttr(typeIv, new int[]{87}, SkinSupportType.Src);
            } else if (role.f_vest == 1) {
                typeIv.setVisibility(View.VISIBLE);
                typeIv.setBackgroundResource(R.drawable.slider_menu_type_vest);
            } else {
                typeIv.setVisibility(View.INVISIBLE);
            }
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.slider_role_desc);
            layout.removeAllViews();
            try {
                if (!TextUtils.isEmpty(role.f_roleText)) {
                    JSONArray jsonArray = new JSONArray(role.f_roleText);
                    appendRoleDesc(jsonArray, layout, 12, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ImageView iv = (ImageView) view.findViewById(R.id.iv_role_right);
            // The check mark appears only on the role whose id equals currentRoleId. The -1 test
            // stops a role with id -1 from matching the unset value.
            if (role.f_roleId == currentRoleId && currentRoleId != -1) {
                iv.setVisibility(View.VISIBLE);
                SkinThemeManager.getInstance().addSkinAttr(iv, new int[]{85}, SkinSupportType.Src);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
            // A new listener is attached on each bind so that it captures this row's role.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameStatReporter.reportCustomEvent("23301", "3");
                    // The tapped role becomes current and the role panel slides back. 300 ms later
                    // the drawer is closed in the way the entry mode calls for; modes other than 1
                    // and 2 leave it open.
                    AccountMgr.getInstance().setCurrentRole(role);
                    hideRoleList();
                    MainThreadHandler.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment can be detached during the delay, so the activity is
                            // checked before use.
                            if (getActivity() == null) {
                                return;
                            }
                            // The casts assume the host is a BaseActivity in mode 1 and a
                            // MainActivity in mode 2.
                            if (sliderEnterType == 1) {
                                ((BaseActivity) getActivity()).toCloseSliderMenu();
                            } else if (sliderEnterType == 2) {
                                ((MainActivity) getActivity()).toggleDrawer();
                            }
                        }
                    }, 300);
                }
            });
            return view;
        }
    }

    /**
     * Adds one TextView per non-empty string with " | " separators between them.
     * trailingSeparator decides whether a trailing separator follows the last item. For example,
     * ["A","B"] with false gives "A | B".
     */
    private void appendRoleDesc(JSONArray jsonArray, LinearLayout layout, int size, boolean trailingSeparator) {
        // Needs an activity to create the TextViews, so it does nothing when detached. It also
        // does nothing when the array is null or empty.
        if (getActivity() == null) {
            return;
        }
        if (jsonArray == null || jsonArray.length() <= 0) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            TextView tv = new TextView(getActivity());
            // Item text uses c1_alpha_50; separators use c1_alpha_20. Both are drawn at the given
            // size.
            tv.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c1_alpha_50));
            tv.setTextSize(size);
            String text = jsonArray.optString(i);
            // Empty strings add neither text nor a separator. For example, ["A", "", "B"] with
            // false: A is not last so it gets a separator, the empty entry is skipped, and B is
            // last so it gets none, giving A | B.
            if (!TextUtils.isEmpty(text)) {
                tv.setText(text);
                layout.addView(tv);
                boolean showSeparateLine = i == jsonArray.length() - 1 ? trailingSeparator : true;
                if (showSeparateLine) { // 分隔线
                    TextView sepLine = new TextView(getActivity());
                    sepLine.setText(" | ");
                    sepLine.setTextSize(size);
                    sepLine.setTextColor(PushManager.getInstance().getContext().getResources().getColor(R.color.c1_alpha_20));
                    layout.addView(sepLine);
                }
            }
        }
    }

    /**
     * Reverse of showRoleList. The menu drops in from one menu height above while fading in, and
     * the role panel slides down by its own height while fading out, all over 300 ms. With a 600
     * px menu, its translationY runs from -600 to 0.
     */
    private void hideRoleList() {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animatorTranY1 = ObjectAnimator.ofFloat(menuLayout,
                "translationY", -menuLayout.getHeight(), 0);
        ObjectAnimator animatorAlpha1 = ObjectAnimator.ofFloat(menuLayout, "alpha", 0f, 1f);
        ObjectAnimator animatorTranY2 = ObjectAnimator.ofFloat(roleLayout,
                "translationY", 0, roleLayout.getHeight());
        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(roleLayout, "alpha", 1f, 0f);

        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.playTogether(animatorTranY2, animatorAlpha2, animatorTranY1, animatorAlpha1);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The menu is made visible at the start so it can fade in. The role panel is
                // hidden only at the end, with INVISIBLE, so it stays laid out and its height is
                // still known to the next showRoleList.
                menuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                roleLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.setDuration(300).start();
    }

    /**
     * Same motion as hideRoleList, with the game panel in place of the role panel.
     */
    private void hideGameList() {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animatorTranY1 = ObjectAnimator.ofFloat(menuLayout,
                "translationY", -menuLayout.getHeight(), 0);
        ObjectAnimator animatorAlpha1 = ObjectAnimator.ofFloat(menuLayout, "alpha", 0f, 1f);
        ObjectAnimator animatorTranY2 = ObjectAnimator.ofFloat(gameLayout,
                "translationY", 0, gameLayout.getHeight());
        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(gameLayout, "alpha", 1f, 0f);

        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.playTogether(animatorTranY2, animatorAlpha2, animatorTranY1, animatorAlpha1);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                menuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // INVISIBLE keeps gameLayout laid out, so showGameList can still read its height.
                gameLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.setDuration(300).start();
    }

    /**
     * Slides the menu up by its own height while fading it out, and brings the role panel up from
     * one panel height below to 0 while fading it in. Both heights are read at call time.
     */
    private void showRoleList() {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animatorTranY1 = ObjectAnimator.ofFloat(menuLayout,
                "translationY", 0, -menuLayout.getHeight());
        ObjectAnimator animatorAlpha1 = ObjectAnimator.ofFloat(menuLayout, "alpha", 1f, 0f);
        ObjectAnimator animatorTranY2 = ObjectAnimator.ofFloat(roleLayout,
                "translationY", roleLayout.getHeight(), 0);
        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(roleLayout, "alpha", 0f, 1f);

        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.playTogether(animatorTranY1, animatorAlpha1, animatorTranY2, animatorAlpha2);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The role panel is shown at the start, and the menu is hidden only after it has
                // faded out.
                roleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                menuLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.setDuration(300).start();
    }

    /**
     * Same as showRoleList, with the game panel in place of the role panel.
     */
    private void showGameList() {
        AnimatorSet animSet = new AnimatorSet();
        ObjectAnimator animatorTranY1 = ObjectAnimator.ofFloat(menuLayout,
                "translationY", 0, -menuLayout.getHeight());
        ObjectAnimator animatorAlpha1 = ObjectAnimator.ofFloat(menuLayout, "alpha", 1f, 0f);
        ObjectAnimator animatorTranY2 = ObjectAnimator.ofFloat(gameLayout,
                "translationY", gameLayout.getHeight(), 0);
        ObjectAnimator animatorAlpha2 = ObjectAnimator.ofFloat(gameLayout, "alpha", 0f, 1f);

        animSet.setInterpolator(new AccelerateInterpolator());
        animSet.playTogether(animatorTranY1, animatorAlpha1, animatorTranY2, animatorAlpha2);
        animSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                gameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                menuLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animSet.setDuration(300).start();

    }

    @Override
    public void onDestroy() {
        // Wrapped in try because unregistering a receiver that was never registered throws
        // IllegalArgumentException, for example when onViewCreated never ran. Any such failure is
        // logged and destruction continues.
        try {
            getActivity().unregisterReceiver(gameChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Handles change_game_broadcast_action. The game id defaults to -1 and the role id to -2,
     * which marks the role as absent. A game that is not in games is ignored, together with any
     * role sent with it.
     */
    private BroadcastReceiver gameChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int gameId = intent.getIntExtra("key_change_current_game", -1);
            long roleId = intent.getLongExtra("KEY_CHANGE_CURRENT_ROLE", -2);
            for (int i = 0; i < games.size(); i++) {
                if (games.get(i).f_gameId == gameId) {
                    Role role = null;
                    // The role is stored as the game's selected role before selectGame runs, so
                    // refreshCurrentRole below reads it for that game. An unknown role id is
                    // skipped.
                    if (roleId != -2) {
                        role = RoleManager.getInstance().getRoleByRoleId(roleId);
                        if (role != null) {
                            UserConfigManager.getInstance().putLong("key_current_selected_roleid_" + gameId, role.f_roleId);
                        }
                    }
                    // setCurrentRole comes after selectGame so that it applies to the game just
                    // made current.
                    selectGame(i);
                    if (role != null) {
                        AccountMgr.getInstance().setCurrentRole(role);
                    }
                    refreshCurrentRole();
                    break;
                }
            }
        }
    };

    /**
     * Assigned in the constructor, whose body runs after all field initializers no matter where
     * the fields are declared.
     */
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;

    /**
     * Handles taps on menu buttons, reading the ButtonInfo at the tapped position from the
     * adapter.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MenuAdapter adapter = (MenuAdapter) parent.getAdapter();
            ButtonInfo buttonInfo = (ButtonInfo) adapter.getItem(position);
            // The menu's items come from games.get(currentGameIndex), so a tap is ignored while
            // the index does not point into the list.
            if (currentGameIndex < 0 || currentGameIndex >= games.size()) {
                return;
            }
            GameItem gameItem = games.get(currentGameIndex);
            if (buttonInfo != null) {
                // Tapping the moment entry clears the new-feed mark, posts
                // ON_STG_MOMENT_SLIDER_ENTER and redraws the menu. The tap then still goes on to
                // the dispatch below.
                if ("com.tencent.gamehelper.ui.moment.MomentMainActivity".equals(buttonInfo.uri)) {
                    if (momentItem != null){
                        momentItem.hasNewFeed = 0;
                    }
                    EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_SLIDER_ENTER, null);
                    if (menuAdapter != null){
                        menuAdapter.notifyDataSetChanged();
                    }
                }
                // Type 10005 buttons whose uri names the settings or feedback screen open that
                // screen directly with a slide-in transition. Every other button goes to
                // ActionRouter.
                if (buttonInfo.type == 10005 && TextUtils.equals(buttonInfo.uri, "com.tencent.gamehelper.ui.main.SetActivity")) {
                    try {
                        Intent intent = new Intent(getActivity(), SetActivity.class);
                        // The settings screen receives the current game's id under game_ID.
                        intent.putExtra("game_ID", games.get(currentGameIndex).f_gameId);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.empty);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (buttonInfo.type == 10005 && TextUtils.equals(buttonInfo.uri, "com.tencent.gamehelper.feedback.FeedbackActivity")) {
                    Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.empty);
                } else {
                    if (TextUtils.equals(buttonInfo.uri, "com.tencent.gamehelper.ui.information.InfoActivity")) {
                        GameStatReporter.reportCustomEvent("146700", "211");
                    }
                    try {
                        // lobby is set to 1 on the button's own param object, so it stays on that
                        // ButtonInfo until loadSlideButtons rebuilds the list. A failed put is
                        // only logged.
                        buttonInfo.param.put("lobby", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ActionRouter.dispatch(getActivity(), gameItem, buttonInfo);
                }
            }
        }
    };

    /**
     * Every case except ON_STG_MOMENT_CIRCLE_VIEW_CREATED posts its work to the main thread before
     * touching the lists or views; that one case runs on the calling thread. The posted runnables
     * capture the data argument.
     */
    @Override
    public void eventProc(EventId id, Object data) {
        switch (id) {
            case ON_STG_GAME_ADD:
            case ON_STG_GAME_MOD:
            case ON_STG_GAME_DEL:
            case ON_GAMEINFO_UPDATE: {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Games and roles are both reloaded, and the index is recomputed from
                        // AccountMgr by game id, since the list order can change. It stays -1 when
                        // the current game is no longer in the list.
                        loadGames();
                        loadRoles();
                        GameItem current = AccountMgr.getInstance().getCurrentGameInfo();
                        currentGameIndex = -1;
                        for (int i = 0; current != null && i < games.size(); i++) {
                            if (current.f_gameId == games.get(i).f_gameId) {
                                currentGameIndex = i;
                                break;
                            }
                        }
                        // Buttons are reloaded only when the game was found; otherwise the menu
                        // keeps its previous buttons.
                        if (currentGameIndex != -1) {
                            loadSlideButtons(currentGameIndex);
                        }
                        // Push tags, the role header and both adapters are then brought up to
                        // date.
                        syncPushTags();
                        refreshCurrentRole();
                        if (roleAdapter != null) {
                            roleAdapter.notifyDataSetChanged();
                        }
                        if (gameListAdapter != null) {
                            gameListAdapter.setSelectedGame(AccountMgr.getInstance().getCurrentGameInfo());
                            gameListAdapter.setSelectedGame(AccountMgr.getInstance().getCurrentGameInfo());
                            gameListAdapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            }
            case ON_STG_ROLE_ADD:
            case ON_STG_ROLE_DEL:
            case ON_STG_ROLE_MOD: {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // The role panel is always reloaded.
                        loadRoles();
                        if (roleAdapter != null) {
                            roleAdapter.notifyDataSetChanged();
                        }
                        // The header is refreshed only when data is a non-empty list of Role that
                        // contains the current role id. For example, a change delivering the role
                        // with id 5 while currentRoleId is 5 refreshes it; other payloads update
                        // only the panel.
                        if (data != null && data instanceof List) {
                            List l = (List) data;
                            if (l.size() > 0 && l.get(0) instanceof Role) {
                                for (Role r : (List<Role>) data) {
                                    if (r.f_roleId == currentRoleId) {
                                        refreshCurrentRole();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                });

                break;
            }
            case ON_ACCOUNT_SWITCH: {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // After an account switch the role panel and header are rebuilt; the game
                        // list is left as it is.
                        loadRoles();
                        if (roleAdapter != null) {
                            roleAdapter.notifyDataSetChanged();
                        }
                        refreshCurrentRole();
                    }
                });
                break;
            }
            case ON_GAME_SELECT_CHANGED: {
                MainThreadHandler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // data holds the old and the new GameItem. When their ids are equal,
                        // including when both are null and so both read as 0, the menu list is
                        // made visible.
                        GameItem[] gameItems = (GameItem[]) data;
                        int oldGameId = 0, newGameId = 0;
                        if (gameItems[0] != null) {
                            oldGameId = gameItems[0].f_gameId;
                        }
                        if (gameItems[1] != null) {
                            newGameId = gameItems[1].f_gameId;
                        }
                        if (oldGameId == newGameId) {
                            menuListView.setVisibility(View.VISIBLE);
                        }

                        // The index is then matched against AccountMgr's current game and becomes
                        // -1 when that game is not in the list. Only the index and push tags
                        // change here; the buttons are not reloaded.
                        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                        if (gameItem == null) {
                            return;
                        }

                        int newIndex = -1;
                        for (int i = 0; i < games.size(); i++) {
                            if (gameItem.f_gameId == games.get(i).f_gameId) {
                                newIndex = i;
                                break;
                            }
                        }

                        // Push tags are re-synced only when the index actually changed.
                        if (currentGameIndex != newIndex) {
                            currentGameIndex = newIndex;
                            syncPushTags();
                        }
                    }
                });
                break;
            }
            case ON_STG_APPCONTACT_ADD:
            case ON_STG_APPCONTACT_MOD:
            case ON_STG_APPCONTACT_DEL:
                // These events redraw the user card; nothing happens while the fragment is
                // detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshUserCard();
                        }
                    });
                }
                break;
            case ON_LEFT_SLIDE_MENU_CHANGE: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reloads the buttons for the current index, when the index points
                            // into the list.
                            if (currentGameIndex >= 0 && currentGameIndex < games.size()) {
                                loadSlideButtons(currentGameIndex);
                            }
                        }
                    });
                }
                break;
            }
            case ON_STG_MOMENT_HOMEPAGE_ENTER:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Entering the moment home page clears only the new-feed mark; the
                            // unread count is kept.
                            if (momentItem != null) {
                                momentItem.hasNewFeed = 0;
                                if (menuAdapter != null) {
                                    menuAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
                break;
            case ON_MOMENT_UNREAD_NUM: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Payloads other than a JSONObject are ignored. A missing unreadNum
                            // reads as 0, which clears the count badge. The item is created if
                            // needed, so a count can show before any feed reply has arrived.
                            if (data != null && data instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) data;
                                int unreadNum = jsonObject.optInt("unreadNum");
                                TLog.d(TAG, "receive ON_MOMENT_UNREAD_NUM broadcast, unreadNum=" + unreadNum);
                                if (momentItem == null) {
                                    momentItem = new MomentItem();
                                    momentItem.unreadNum = unreadNum;
                                } else {
                                    momentItem.unreadNum = unreadNum;
                                }
                                if (menuAdapter != null) {
                                    menuAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
                break;
            }
            case ON_NEW_MOMENT_TIP: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null && data instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) data;
                                // Only momentFeed tips for the game id stored under
                                // key_current_selected_game_id are accepted, and only when
                                // momentInfo is present.
                                String type = jsonObject.optString("type");
                                if (TextUtils.equals("momentFeed", type)) {
                                    int gameId = jsonObject.optInt("gameId");
                                    if (gameId != UserConfigManager.getInstance().getInt("key_current_selected_game_id")) {
                                        TLog.e(TAG, "receive ON_NEW_MOMENT_TIP broadcast, gameid different, return");
                                        return;
                                    }

                                    JSONObject momentInfo = jsonObject.optJSONObject("momentInfo");
                                    if (momentInfo == null) {
                                        TLog.e(TAG, "receive ON_NEW_MOMENT_TIP broadcast, momentInfo is null, return");
                                        return;
                                    }
                                    if (momentItem == null) {
                                        momentItem = new MomentItem();
                                    }
                                    // The preview fields are overwritten from momentInfo and
                                    // hasNewFeed is set to 1; unreadNum and isOpen keep their
                                    // values.
                                    momentItem.momentId = StringUtils.parseDigitsLong(momentInfo.optString("momentId"));
                                    momentItem.text = momentInfo.optString("text");
                                    momentItem.links = momentInfo.optString("links");
                                    momentItem.thumb = momentInfo.optString("thumb");
                                    momentItem.count = momentInfo.optInt("count");
                                    momentItem.icon = momentInfo.optString("icon");
                                    momentItem.name = momentInfo.optString("name");
                                    momentItem.desc = momentInfo.optString("desc");
                                    momentItem.hasNewFeed = 1;
                                    TLog.d(TAG, "receive ON_NEW_MOMENT_TIP broadcast, momentItem=" + momentItem.toString());
                                    if (menuAdapter != null) {
                                        menuAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            }
            case ON_STG_FEED_ITEM_ADD:
            case ON_STG_FEED_ITEM_MOD:
            case ON_STG_FEED_ITEM_DEL: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any of these feed storage events triggers a fresh last-feed request.
                            pullLastMomentData();
                        }
                    });
                }
                break;
            }
            case ON_STG_FRIEND_MOMENT_LAST_MOMENTID: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // data must be a Long. A new request is sent only when the latest id
                            // differs from the one shown; with no momentItem the event is ignored.
                            if (momentItem != null && data != null) {
                                long momentId = (Long) data;
                                TLog.d(TAG, "receive ON_STG_FRIEND_MOMENT_LAST_MOMENTID, lastid=" + momentId + " currentid=" + momentItem.momentId);
                                if (momentId != momentItem.momentId) {
                                    pullLastMomentData();
                                }
                            }
                        }
                    });
                }
                break;
            }
            case ON_REMIND_MSG_RECEIVE: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null && data instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) data;
                                // Only momentRemind messages for the current game count. The
                                // increase is read from links[0][3], a JSON string whose
                                // param.incrNum is added to the count: unread 2 plus incrNum 3
                                // gives 5. Missing links, a first link shorter than 4 entries, or
                                // a missing param stop without any change.
                                String messageType = jsonObject.optString("messageType");
                                if ("momentRemind".equals(messageType)) {
                                    int gameId = jsonObject.optInt("gameId");
                                    if (gameId != UserConfigManager.getInstance().getInt("key_current_selected_game_id")) {
                                        TLog.e(TAG, "receive ON_REMIND_MSG_RECEIVE broadcast, gameid different, return");
                                        return;
                                    }

                                    JSONArray jsonArray = jsonObject.optJSONArray("links");
                                    if (jsonArray == null || jsonArray.length() < 1) {
                                        TLog.e(TAG, "receive ON_REMIND_MSG_RECEIVE broadcast, links is empty, return");
                                        return;
                                    }

                                    JSONArray firstLink = jsonArray.optJSONArray(0);
                                    if (firstLink == null || firstLink.length() < 4) {
                                        TLog.e(TAG, "receive ON_REMIND_MSG_RECEIVE broadcast, links array size < 4, return");
                                        return;
                                    }

                                    try {
                                        // Element 3 must parse as JSON; otherwise the exception is
                                        // logged and the count stays as it was.
                                        JSONObject linkPayload = new JSONObject(firstLink.optString(3));
                                        JSONObject param = linkPayload.optJSONObject("param");
                                        if (param==null){
                                            return;
                                        }
                                        int incrNum = param.optInt("incrNum");
                                        if (momentItem == null) {
                                            momentItem = new MomentItem();
                                            momentItem.unreadNum = incrNum;
                                        } else {
                                            momentItem.unreadNum += incrNum;
                                        }
                                        if (menuAdapter != null) {
                                            menuAdapter.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            }
            case ON_REMIND_MSG_VISITED: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null && data instanceof MsgInfo) {
                                MsgInfo msgInfo = (MsgInfo) data;
                                // The stored remind message for this server id must exist and be a
                                // momentRemind. Its link payload must also belong to the current
                                // game and carry a param.
                                RemindMsg remindMsg = RemindMsgStorage.getInstance().getRemindMsgBySvrId(msgInfo.f_svrId);
                                if (remindMsg != null) {
                                    if (!"momentRemind".equals(remindMsg.f_messageType)) {
                                        return;
                                    }
                                    JSONObject jsonObject = ChatUtil.parseLinkPayload(msgInfo);
                                    if (jsonObject != null) {
                                        int gameId = jsonObject.optInt("gameId");
                                        if (gameId != UserConfigManager.getInstance().getInt("key_current_selected_game_id")) {
                                            TLog.e(TAG, "receive ON_REMIND_MSG_VISITED broadcast, gameid different, return");
                                            return;
                                        }

                                        JSONObject param = jsonObject.optJSONObject("param");
                                        if (param == null) {
                                            return;
                                        }

                                        // Only a locally combined message clears both counters; a
                                        // single visited remind leaves them as they are.
                                        boolean isLocalCombineMsg = jsonObject.optBoolean("isLocalCombineMsg");
                                        if (isLocalCombineMsg) {
                                            if (momentItem != null) {
                                                momentItem.unreadNum = 0;
                                                momentItem.hasNewFeed = 0;
                                                if (menuAdapter != null) {
                                                    menuAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
                break;
            }
            case ON_STG_MOMENT_NEW_MSG_READ: {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reading new messages clears both the count and the dot.
                            if (momentItem != null) {
                                momentItem.unreadNum = 0;
                                momentItem.hasNewFeed = 0;
                                if (menuAdapter != null) {
                                    menuAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
                break;
            }
            case ON_STG_MOMENT_CIRCLE_VIEW_CREATED: {
                // Answers the circle view by republishing the badge state, using the same mapping
                // as bindMomentRow: the unread count when it is non-zero, 0 when there is only a
                // new feed, -1 otherwise. With no momentItem nothing is posted.
                if (momentItem != null) {
                    if (momentItem.unreadNum != 0){
                        EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_SLIDER_UNREAD,momentItem.unreadNum);
                    }else if (momentItem.hasNewFeed == 1){
                        EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_SLIDER_UNREAD,0);
                    }else{
                        EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_SLIDER_UNREAD,-1);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Menu icons are scaled to exactly the size of their image views.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

    /**
     * Wraps the fragment's buttonInfos; a null list is swapped for a private empty one.
     */
    class MenuAdapter extends BaseAdapter {
        private List<ButtonInfo> buttonInfos;

        public MenuAdapter(List<ButtonInfo> buttonInfos) {
            this.buttonInfos = buttonInfos;
            if (this.buttonInfos == null) {
                this.buttonInfos = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return buttonInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return buttonInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView != null) {
                view = convertView;
            } else {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.slider_listview_menu_item, parent, false);
            }
            // Only position 0 gets a top padding. A recycled view that later shows another
            // position has it removed.
            if (position == 0) {
                view.setPadding(0, DisplayUtils.pxToDip(getContext(), 32f), 0, 0);
            } else {
                view.setPadding(0, 0, 0, 0);
            }
            ButtonInfo button = buttonInfos.get(position);
            ImageView imgView = (ImageView) ViewHolderUtil.findViewCached(view, R.id.slide_main_list_icon);
            ImageLoader.getInstance().displayImage(button.icon, imgView, options);
            TextView nameTv = (TextView) ViewHolderUtil.findViewCached(view, R.id.slide_main_list_name);
            nameTv.setText(button.name);
            TextView redpoint = (TextView) ViewHolderUtil.findViewCached(view,R.id.tv_slider_redpoint);
            View smallredpoint = ViewHolderUtil.findViewCached(view, R.id.tv_slider_small_redpoint);
            LinearLayout recentLayout = (LinearLayout) ViewHolderUtil.findViewCached(view, R.id.ll_recent);
            // The moment row is recognised by its uri and gets badges and a preview from
            // bindMomentRow when momentItem exists. Every other row hides them, which also clears
            // a recycled view that last showed the moment row.
            if ("com.tencent.gamehelper.ui.moment.MomentMainActivity".equals(button.uri) && momentItem != null){
                bindMomentRow(view);
            }else {
                redpoint.setVisibility(View.INVISIBLE);
                smallredpoint.setVisibility(View.GONE);
                recentLayout.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * 拉取好友动态数据
     */
    private void pullLastMomentData() {
        //拉取信息
        int gameId = UserConfigManager.getInstance().getInt("key_current_selected_game_id");
        // The request needs the game id stored under key_current_selected_game_id and the
        // signed-in user id. When the game id is 0 or there is no user id, nothing is sent.
        String userId = "";
        AccountMgr.PlatformAccountInfo info = AccountMgr.getInstance().getPlatformAccountInfo();
        if (info != null) {
            userId = info.userId;
        }
        if (gameId == 0 || TextUtils.isEmpty(userId)) {
            TLog.e(TAG, "pullLastMomentData, gameid or useid is null, gameid=" + gameId + " userid=" + userId);
            return;
        }
        int type = 0;
        // The user id string is converted to a Long for the scene, which requests type 0. The
        // reply goes to netEndListener.
        LastFeedScene scene = new LastFeedScene(gameId, Long.valueOf(userId), type);
        scene.setListener(netEndListener);
        TLog.d(TAG, "GetLastFeedScene, gameid=" + gameId + " targetUserId=" + userId + " type=" + type);
        SceneCenter.getInstance().send(scene);
    }
    
    private OnNetEndListener netEndListener = new OnNetEndListener() {
        @Override
        public void onNetEnd(final int type, final int code, final String message, final JSONObject responseJson, Object userData) {
            // Replies are handled on the main thread and dropped once the fragment is detached or
            // its host is destroyed or finishing.
            MainThreadHandler.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (isDetached() || isDestroyedOrFinishing()) {
                        return;
                    }
                    // Only type 0 with code 0 counts as success. A missing data object, or an
                    // isOpen other than 1, leaves momentItem null, so the moment row looks like a
                    // plain button. A failure does the same and also shows the server message.
                    if (type == 0 && code == 0) {
                        JSONObject jsonObject = responseJson.optJSONObject("data");
                        if (jsonObject == null) {
                            momentItem = null;
                            if (menuAdapter != null) {
                                menuAdapter.notifyDataSetChanged();
                            }
                        } else {
                            TLog.d(TAG, "GetLastFeedScene rsp, data=" + jsonObject.toString());
                            momentItem = new MomentItem(jsonObject);
                            if (momentItem.isOpen != 1) {
                                momentItem = null;
                            }
                            if (menuAdapter != null) {
                                menuAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        momentItem = null;
                        if (menuAdapter != null) {
                            menuAdapter.notifyDataSetChanged();
                        }
                        showToast(message);
                    }
                }
            });
        }
    };

    /**
     * Snapshot of the latest friend moment together with the badge counters. The last-feed reply
     * fills it, and the events change it in place.
     */
    private static class MomentItem {
        /**
         * 图片数目
         */
        int count;
        /**
         * 描述
         */
        String desc;
        /**
         * 头像地址
         */
        String icon;
        /**
         * 是否开启了好友动态
         */
        int isOpen;
        /**
         * 是否是视频
         */
        String isVideo;
        /**
         * 动态中的链接
         */
        String links;
        /**
         *动态ID
         */
        long momentId;
        /**
         * 昵称
         */
        String name;
        /**
         * 是否有新动态（小红点）
         */
        int hasNewFeed;
        /**
         * 缩略图url
         */
        String thumb;
        /**
         * 内容
         */
        String text;
        /**
         * 未读消息数目
         */
        int unreadNum;

        public MomentItem(){}
        /**
         * The preview fields come from the nested moment object, while isOpen, unreadNum and
         * hasNewFeed sit at the top level. Missing keys give 0 or an empty string through the opt
         * calls. A null argument leaves every field at its default.
         */
        public MomentItem(JSONObject responseJson) {
            if (responseJson != null) {
                JSONObject jsonObject = responseJson.optJSONObject("moment");
                if (jsonObject != null) {
                    momentId = StringUtils.parseDigitsLong(jsonObject.optString("momentId"));
                    text = jsonObject.optString("text");
                    links = jsonObject.optString("links");
                    thumb = jsonObject.optString("thumb");
                    count = jsonObject.optInt("count");
                    isVideo = jsonObject.optString("isVideo");
                    icon = jsonObject.optString("icon");
                    name = jsonObject.optString("name");
                    desc = jsonObject.optString("desc");
                }

                isOpen = responseJson.optInt("isOpen");
                unreadNum = responseJson.optInt("unreadNum");
                hasNewFeed = responseJson.optInt("hasNewFeed");
            }
        }

        @Override
        public String toString() {
            return "MomentItem{" +
                    "isOpen=" + isOpen +
                    ", unreadNum=" + unreadNum +
                    ", hasNewFeed=" + hasNewFeed +
                    ", momentId=" + momentId +
                    ", text='" + text + '\'' +
                    ", links='" + links + '\'' +
                    ", thumb='" + thumb + '\'' +
                    ", count=" + count +
                    ", isvideo='" + isVideo + '\'' +
                    ", icon='" + icon + '\'' +
                    ", name='" + name + '\'' +
                    ", desc='" + desc + '\''+
                    '}';
        }
    }

    /**
     * 根据信息来刷新红点、item
     */
    private void bindMomentRow(View view) {
        // Called from MenuAdapter.getView for the moment row, so it runs, and posts
        // ON_STG_MOMENT_SLIDER_UNREAD, on every redraw of that row.
        if (view == null || momentItem == null){
            return;
        }
        TextView red_point = (TextView) view.findViewById(R.id.tv_slider_redpoint);
        ImageView small_red_point = (ImageView) view.findViewById(R.id.tv_slider_small_redpoint);
        // Badge priority: a non-zero unread count shows the numbered badge; otherwise a hasNewFeed
        // of 1 shows the small dot; otherwise neither shows. Unread 3 posts 3, a new feed alone
        // posts 0, and nothing pending posts -1.
        if (momentItem.unreadNum != 0) {
            small_red_point.setVisibility(View.GONE);
            red_point.setVisibility(View.VISIBLE);
            red_point.setBackgroundResource(R.drawable.slider_menu_redpoint);
            red_point.setText(String.valueOf(momentItem.unreadNum));
            red_point.setVisibility(View.VISIBLE);
            EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_SLIDER_UNREAD, momentItem.unreadNum);
        } else if (momentItem.hasNewFeed == 1) {
            small_red_point.setVisibility(View.VISIBLE);
            red_point.setVisibility(View.GONE);
            EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_SLIDER_UNREAD, 0);
        } else {
            small_red_point.setVisibility(View.GONE);
            red_point.setVisibility(View.INVISIBLE);
            EventCenter.getInstance().postEvent(EventId.ON_STG_MOMENT_SLIDER_UNREAD,-1);
        }
        LinearLayout ll_recent = (LinearLayout) view.findViewById(R.id.ll_recent);
        ll_recent.setVisibility(View.VISIBLE);
        LinearLayout ll_recent_top = (LinearLayout) view.findViewById(R.id.ll_recent_top);
        ImageView iv_top_sep = (ImageView) view.findViewById(R.id.iv_top_sep);
        // The author line is hidden when icon, name and desc are all empty. desc alone decides
        // whether the level text and its icon show, and INVISIBLE keeps their space when they
        // don't.
        if (TextUtils.isEmpty(momentItem.icon) && TextUtils.isEmpty(momentItem.name) && TextUtils.isEmpty(momentItem.desc)) {
            ll_recent_top.setVisibility(View.GONE);
            iv_top_sep.setVisibility(View.GONE);
        } else {
            ll_recent_top.setVisibility(View.VISIBLE);
            iv_top_sep.setVisibility(View.VISIBLE);
            ImageView iv_recent_head = (ImageView) view.findViewById(R.id.iv_recent_head);
            ImageLoader.getInstance().displayImage(momentItem.icon, iv_recent_head);
            TextView tv_recent_name = (TextView) view.findViewById(R.id.tv_recent_name);
            tv_recent_name.setText(momentItem.name);
            ImageView iv_recent_temp = (ImageView) view.findViewById(R.id.iv_recent_temp);
            TextView tv_recent_level = (TextView) view.findViewById(R.id.tv_recent_level);
            if (TextUtils.isEmpty(momentItem.desc)) {
                iv_recent_temp.setVisibility(View.INVISIBLE);
                tv_recent_level.setVisibility(View.INVISIBLE);
            } else {
                iv_recent_temp.setVisibility(View.VISIBLE);
                tv_recent_level.setVisibility(View.VISIBLE);
                tv_recent_level.setText(momentItem.desc);
            }
        }
        RelativeLayout rl_pic = (RelativeLayout) view.findViewById(R.id.rl_pic);
        ImageView iv_recent_pic = (ImageView) view.findViewById(R.id.iv_recent_pic);
        TextView tv_recent_pic_num = (TextView) view.findViewById(R.id.tv_recent_pic_num);
        ImageView iv_recent_play = (ImageView) view.findViewById(R.id.iv_recent_play);
        // The picture block shows only when there is a thumbnail. Within it, a count of 0 hides
        // the number, and an isVideo equal to "1" shows the play icon.
        if (TextUtils.isEmpty(momentItem.thumb)) {
            rl_pic.setVisibility(View.GONE);
        } else {
            rl_pic.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(momentItem.thumb, iv_recent_pic);
            if (momentItem.count == 0) {
                tv_recent_pic_num.setVisibility(View.GONE);
            } else {
                tv_recent_pic_num.setText(String.valueOf(momentItem.count));
                tv_recent_pic_num.setVisibility(View.VISIBLE);
            }
            if ("1".equals(momentItem.isVideo)) {
                iv_recent_play.setVisibility(View.VISIBLE);
            } else {
                iv_recent_play.setVisibility(View.GONE);
            }
        }
        TextView tv_recent_content = (TextView) view.findViewById(R.id.tv_recent_content);
        // Emoji in the text are drawn 23 dp square, converted to pixels with the context held by
        // PushManager. The moment's links are passed to the parser together with the text.
        int wh = DisplayUtils.dipToPx(PushManager.getInstance().getContext(), 23);
        CharSequence content = EmojiParser.parse(momentItem.text, momentItem.links, wh, wh);
        TLog.d(TAG, "updateMomentItem, content = " + content);
        tv_recent_content.setText(content);
    }
}
