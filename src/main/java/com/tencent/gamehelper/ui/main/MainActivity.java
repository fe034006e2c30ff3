/*
 * Hosts the main screen: a drawer with a slide menu, a bottom radio-button tab bar whose tabs map
 * to menu fragments held by GameMenuManager, and a full-screen guide frame. onCreate runs the
 * startup sequence (game guide, drawer, update check, game subscription, stored intents and
 * notification events, startup network requests) and binds the activity to a set of event ids, so
 * most later behaviour arrives through eventProc. A game change rebuilds the tab bar and picks a
 * tab, and tab checks flow into selectTab, which records the shown fragment for back presses,
 * result delivery and home page state saving. Preference flags keep guides, advertisements and the
 * automatic drawer opening from repeating.
 */
package com.tencent.gamehelper.ui.main;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nineoldandroids.view.ViewHelper;
import com.tencent.base.dialog.DialogHelper;
import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.MtaHelper;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.MessageTipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AppUpdateScene;
import com.tencent.gamehelper.netscene.GameButtonsScene;
import com.tencent.gamehelper.netscene.GameSubscribeScene;
import com.tencent.gamehelper.netscene.GameTopButtonsScene;
import com.tencent.gamehelper.netscene.RoleRefreshEvent;
import com.tencent.gamehelper.netscene.ConfigScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.BlacklistSyncScene;
import com.tencent.gamehelper.netscene.FriendsSyncScene;
import com.tencent.gamehelper.netscene.StrangersScene;
import com.tencent.gamehelper.netscene.ChatGroupsScene;
import com.tencent.gamehelper.netscene.ChatRolesScene;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.jump.SchemeJumpHelper;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.account.GameIconTable;
import com.tencent.gamehelper.ui.advertisement.AdvertisementActivity;
import com.tencent.gamehelper.ui.personhomepage.HomePageBaseFragment;
import com.tencent.gamehelper.ui.personhomepage.HomePageFragmentV2;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.ui.window.OpenBlackManager;
import com.tencent.gamehelper.ui.window.OpenBlackPopup;
import com.tencent.gamehelper.ui.xuanwu.XuanWuDownloadAPKManager;
import com.tencent.gamehelper.update.ApkDownloader;
import com.tencent.gamehelper.update.DownloadDbHelper;
import com.tencent.gamehelper.update.UpdateController;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.LogReporter;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gsdk.GHObserver;
import com.tencent.gsdk.GSDKManager;
import com.tencent.gsdk.KartinRet;
import com.tencent.honor_img.AuxiliaryAdapter;
import com.tencent.honor_img.AuxiliaryStatus;
import com.tencent.location.LocationService;
import com.tencent.mta.MTA;
import com.tencent.skin.SkinThemeManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements EventListener {

    /**
     * Shared by all instances because it is static; set only by the observer below, and reset to
     * null in onCreate and onDestroy, so it stays null until a qualifying query result arrives.
     */
    public static KartinRet kartinRet;
    /**
     * Static so that the same observer object can be added in onCreate and removed in onDestroy
     * and in its own callback.
     */
    private static final GHObserver kartinObserver = new GHObserver() {
        @Override
        public void OnQueryKartinNotify(KartinRet ret) {
            try {
                // 只取KartinRet一次
                GSDKManager.RemoveObserver(kartinObserver);
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
            // A null result, or one with network_star of zero or less, leaves kartinRet unchanged,
            // which is null after onCreate.
            if (ret != null && ret.network_star > 0) {
                kartinRet = ret;
            }
        }
    };

    /**
     * True for two seconds after the first back press; a second press inside that window finishes
     * the activity.
     */
    private boolean exitPending;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private ViewGroup drawerContentFrame;
    public RadioGroup tabGroup;
    /**
     * Fragment returned by the last completed selectTab; asked first on back presses and checked
     * for HomePageBaseFragment when saving and restoring state.
     */
    private BackPressInterceptor currentFragment;

    /**
     * 悬浮窗增强
     */
    private OpenBlackPopup openBlackPopup;

    private EventBinder eventDispatcher;
    /**
     * View id of the tab that was checked before the activity was recreated; read by the first tab
     * rebuild and then reset to 0.
     */
    private int savedCheckedId;
    /**
     * Home page state taken in onPause, onSaveInstanceState or the restored bundle; cleared once a
     * tab rebuild has applied it.
     */
    private Bundle savedHomePageState;
    /**
     * pendingRequestCode, pendingResultCode and pendingResultData hold an activity result that
     * arrived while no home page fragment with saved state was shown; the next tab rebuild
     * delivers it.
     */
    private int pendingRequestCode;
    private int pendingResultCode;
    private Intent pendingResultData;

    /**
     * 操作tabItem UI的工具类
     */
    private TabBarIconPresenter tabBarIconPresenter = new TabBarIconPresenter();

    /**
     * tab对应的菜单数据
     */
    private List<ButtonInfo> tabItems = new ArrayList<>();

    /**
     * View id of the tab currently shown, 0 before the first selection; canSwitchToTab returns to
     * it when a tab is refused.
     */
    private int currentTabViewId = 0;
    /**
     * Main-thread handler for the exit reset, the delayed drawer opening and the posted home page
     * restore.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a field because the dialog callback in showPlayerInfoGuide reads it after the search
     * loop has stopped on the matching tab.
     */
    private int tabIndex = 0;
    /**
     * Set in onResume and cleared in onPause; showAdvertisement does nothing while it is false.
     */
    private boolean resumed = false;
    /**
     * Set when advertisements were due while the guide frame held a fragment;
     * ON_MAINACTIVITY_HIDE_GUIDE shows them later.
     */
    private boolean pendingAdvertisement = false;
    /**
     * True only until the first ON_GAME_SELECT_CHANGED handled by this instance; passed to
     * ChatRolesScene.
     */
    private boolean firstSelection = true;
    /**
     * Per game id, whether markGuideShown has already run in this instance; an absent key counts
     * as false.
     */
    private Map<Integer, Boolean> tabGuideShown = new HashMap<>();

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent URI and up to three running tasks, each written as ||top:...base:..., are
        // reported; any exception is logged so super.onNewIntent still runs.
        if (intent != null) {
            try {
                String nowUri = intent.toUri(Intent.URI_INTENT_SCHEME);
                StringBuilder stackTrace = new StringBuilder("");
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(3);
                if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                    for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
                        stackTrace.append("||").append("top:").append(info.topActivity.toShortString())
                                .append("base:").append(info.baseActivity.toShortString());
                    }
                }

                GameStatReporter.reportAppNewIntent(nowUri, stackTrace.toString());

            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the httpdns config value to the push game id before the login check, so it runs
        // even when the activity finishes at once.
        MTA.getInstance(getApplication()).setConfig(MtaHelper.keyValue("httpdns", PushManager.getInstance().getGameId()));

        // 用户登录失败了
        if (GlobalPreferences.getInstance().getBooleanOrDefault("LOGIN_STATE_FAILURE_" + GlobalPreferences.getInstance().getString("account_name"), false)) {
            // The failure flag is stored per account name; when it is set the activity finishes
            // before setContentView, so no views, drawer or event bindings are created.
            finish();
            return;
        }

        // Present only on recreation; the tab id and home page state are read later by the tab
        // rebuild in eventProc, since no tabs exist yet.
        if (savedInstanceState != null) {
            savedCheckedId = savedInstanceState.getInt("CheckedRadioButtonId");
            savedHomePageState = savedInstanceState.getBundle("PersonalHomePageSavedState");
        }

        // The layout must be in place before initGameGuide and initDrawer, which both look up
        // views in it.
        setContentView(R.layout.main_drawer);
        if (getSupportActionBar() != null) {
            // 隐藏ActionBar
            getSupportActionBar().hide();
        }

        // Each id bound below is handled in eventProc; onDestroy calls unbindAll on this same
        // binder.
        eventDispatcher = new EventBinder();
        eventDispatcher.bind(EventId.ON_SWITCH_TABBAR, this);
        eventDispatcher.bind(EventId.ON_GAME_SELECT_CHANGED, this);
        eventDispatcher.bind(EventId.ON_MAINACTIVITY_CHANGE_NOROLEBAR, this);
        eventDispatcher.bind(EventId.ADD_TIP_ON_SESSION_TAB, this);
        eventDispatcher.bind(EventId.HIDE_TIP_ON_SESSION_TAB, this);
        eventDispatcher.bind(EventId.SHOW_ADVERTISEMENT, this);
        eventDispatcher.bind(EventId.ON_OPENBLACK_WINDOW_CHANGE, this);
        eventDispatcher.bind(EventId.ON_MAINACTIVITY_HIDE_GUIDE, this);
        eventDispatcher.bind(EventId.ON_NETWORK_STATE_CHANGE, this);
        eventDispatcher.bind(EventId.ON_NEW_MOMENT_TIP, this);
        eventDispatcher.bind(EventId.ON_REMIND_MSG_RECEIVE, this);

        // Runs before initDrawer, which is why initGameGuide looks up drawerLayout itself when it
        // needs to lock the drawer.
        showGameGuide();

        initDrawer();

        // Besides the update request, this re-arms the daily check alarm on every create.
        checkUpdate();

        // Subscribes the configured game at most once per guideKey when the user has not already
        // selected it.
        addCurrentGameIfMissing();

        // A stored intent URI is started once: the key is cleared right after, even when parsing
        // or starting fails.
        String uri = GlobalPreferences.getInstance().getString("alarmwebview_intent");
        TLog.i("MainActivity", "uri = " + uri);
        if (!TextUtils.isEmpty(uri)) {
            try {
                Intent webIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                startActivity(webIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 清空存储的intent.
        GlobalPreferences.getInstance().putString("alarmwebview_intent", "");

        // The stored event names a game and an action; it is dispatched only when both that game
        // and a current game are known, and the key is cleared afterwards whether or not the JSON
        // parsed.
        String eventJson = GlobalPreferences.getInstance().getString("handle_notification_event");
        if (!TextUtils.isEmpty(eventJson)) {
            try {
                final JSONObject notification = new JSONObject(eventJson);
                int gameId = notification.optInt("gameId");
                final GameItem gameItem = GameManager.getInstance().getGameItemById(gameId);
                GameItem currentGameItem = AccountMgr.getInstance().getCurrentGameInfo();
                if (gameItem != null && currentGameItem != null) {
                    // When the target game differs from the current one, a change broadcast goes
                    // out first and the action is dispatched 1000 ms later on PushManager's
                    // handler; otherwise it is dispatched at once.
                    if (gameId != currentGameItem.f_gameId) {
                        Intent changeIntent = new Intent("change_game_broadcast_action");
                        changeIntent.putExtra("key_change_current_game", gameItem.f_gameId);
                        sendBroadcast(changeIntent);
                        PushManager.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ButtonInfo buttonInfo = new ButtonInfo(notification);
                                ActionRouter.dispatch(MainActivity.this, gameItem, buttonInfo);
                            }
                        }, 1000);

                    } else {
                        ButtonInfo buttonInfo = new ButtonInfo(notification);
                        ActionRouter.dispatch(MainActivity.this, gameItem, buttonInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 清空存储的event json.
        GlobalPreferences.getInstance().putString("handle_notification_event", "");

        requestStartupData();

        // Defaults of 6 and 4 are written only when the stored value is zero or less, so values
        // already set are kept.
        if (GlobalPreferences.getInstance().getInt("max_small_uin_num") <= 0) {
            GlobalPreferences.getInstance().putInt("max_small_uin_num", 6);
        }
        if (GlobalPreferences.getInstance().getInt("MAX_CHAT_ROLE_NUM") <= 0) {
            GlobalPreferences.getInstance().putInt("MAX_CHAT_ROLE_NUM", 4);
        }

        TimeUtils.syncServerTime(true);

        // Records the running version code on every start.
        GlobalPreferences.getInstance().putInt("CURRENT_VERSION", DeviceInfo.getInstance().getVersionCode());

        // Cleared first so a result from an earlier instance is not reused; only when the
        // configured game id is 20001 is a new query made, and the observer removes itself on the
        // first result.
        kartinRet = null;
        if (GlobalConfig.gameId == 20001) {
            try {
                GSDKManager.SetUserName(2, "");
                GSDKManager.AddObserver(kartinObserver);
                GSDKManager.QueryKartin("" + System.currentTimeMillis());
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        //合并单聊的session
        if (GlobalPreferences.getInstance().getBooleanOrDefault("MERGE_PRIVATE_CHAT_SESSION", false)) {
            // Each of the three merges is gated by its own preference flag, which defaults to
            // false.
            SessionMgr.getInstance().mergePrivateChatSession();
        }

        if (GlobalPreferences.getInstance().getBooleanOrDefault("MERGE_CHATROOM_SESSION", false)) {
            //合并圈子的session
            SessionMgr.getInstance().mergeChatRoomSession();
        }

        if (GlobalPreferences.getInstance().getBooleanOrDefault("MERGE_CUSTOMGROUP_SESSION", false)) {
            //合并自定义群组的session
            SessionMgr.getInstance().mergeCustomGroupSession();
        }

        // 开始定位
        LocationService.getInstance().startLocation();
    }

    @Override
    public void onLocationPermissionDenied() {
        super.onLocationPermissionDenied();
    }

    @Override
    public void onLocationPermissionGot() {
        super.onLocationPermissionGot();
        // Location starts again once permission is granted, and also after a permanent denial; a
        // plain denial only calls the superclass.
        LocationService.getInstance().startLocation();
    }

    @Override
    public void onLocationPermissionDeniedForever() {
        super.onLocationPermissionDeniedForever();
        LocationService.getInstance().startLocation();
    }

    /**
     * 显示教学引导页
     */
    private void showPlayerInfoGuide() {
        // Needs both the tab bar and the menu list; the loop stops at the shorter of the two and
        // reads item i for child i.
        if (tabGroup == null || tabItems == null)
            return;

        for (tabIndex = 0; tabIndex < tabGroup.getChildCount() && tabIndex < tabItems.size(); ++tabIndex) {
            // Only the first tab whose type is 10024 gets the tip; with no such tab no dialog is
            // shown.
            if (tabItems.get(tabIndex).type == 10024) {
                DialogHelper.showBattleInfoTip(this, "去看看", new DialogHelper.OnOptionClickListener() {
                    @Override
                    public void onResult(int selectTag, final boolean isChecked) {
                        // The choice is saved as a flag, as a 0 or 1 preference and as an upload
                        // plus event report; the matching tab is then clicked on the UI thread,
                        // and the first-show flag is cleared so the tip is not offered again.
                        AuxiliaryStatus.setFlag(MainActivity.this, "game_player_info", isChecked);
                        GlobalPreferences.getInstance().putInt("player_privacy_info", isChecked ? 1 : 0);
                        int playInfo = isChecked ? 1 : 0;
                        AuxiliaryAdapter.uploadSwitchState(playInfo, playInfo, -1);
                        playInfo = isChecked ? 1 : 0;
                        AuxiliaryAdapter.reportSwitchEvent(5, playInfo == 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tabGroup.getChildAt(tabIndex).performClick();
                            }
                        });
                        GlobalPreferences.getInstance().putBoolean("FIRST_SHOW_BATTLE_INFO_GUIDE", false);
                    }
                });
                break;
            }
        }
    }

    /**
     * 展示启动广告、商业广告
     */
    private void showAdvertisement() {
        // Runs on the UI thread; while paused it returns without setting pendingAdvertisement, so
        // that request is dropped.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!resumed) {
                    return;
                }

                // A fragment in the guide frame defers the ads; ON_MAINACTIVITY_HIDE_GUIDE shows
                // them later unless the battle info tip is still due.
                if (getSupportFragmentManager().findFragmentById(R.id.main_guide_frame) != null) {
                    // 有引导页时，稍后再展示广告
                    pendingAdvertisement = true;
                    return;
                }

                GameItem activeGame = AccountMgr.getInstance().getCurrentGameInfo();
                if (activeGame != null) {
                    // The stored JSON array is filtered into validAds; an ad is kept only if the
                    // local file at sAdvertisementUrl exists and its frequency rule allows it.
                    String adsJsonStr = GlobalPreferences.ADVERTISEMENT_JSON_KEY;
                    String advertisementsStr = GlobalPreferences.getInstance().getString(adsJsonStr);
                    if (!TextUtils.isEmpty(advertisementsStr)) {
                        JSONArray validAds = new JSONArray();
                        boolean isHaveAds = false;
                        try {
                            JSONArray ads = new JSONArray(advertisementsStr);
                            for (int i = 0; i < ads.length(); i++) {
                                JSONObject adJson = ads.optJSONObject(i);
                                String url = adJson.optString("sAdvertisementUrl");
                                File file = new File(url);
                                boolean isValidFile = file.exists();
                                int buttonId = adJson.optInt("buttonId");
                                String param = adJson.optString("param");
                                // frequent defaults to 1 when param is empty or has no frequent
                                // key; values other than 1, 2 and 3 never show.
                                int frequent = 1;
                                if (!TextUtils.isEmpty(param)) {
                                    JSONObject paramObj = new JSONObject(param);
                                    frequent = paramObj.optInt("frequent", 1);
                                }
                                // Mode 1 shows until the ADVERTISEMENT_ONCE_ flag for this game
                                // and button is set; these flags are not written in this class.
                                if (frequent == 1) {
                                    boolean runTimesOnce = GlobalPreferences.getInstance().getBoolean("ADVERTISEMENT_ONCE_" + activeGame.f_gameId + "_" + buttonId);
                                    // 一次性广告需要判断是否看过，已经看过的不再显示
                                    if (!runTimesOnce) {
                                        if (isValidFile) {
                                            validAds.put(adJson);
                                            isHaveAds = true;
                                        }
                                    }
                                } else if (frequent == 2) {
                                    // Mode 2 needs the once flag unset and the stored daily key to
                                    // differ from today's key, so an ad last recorded yesterday
                                    // shows and one recorded today does not.
                                    boolean runTimesOnce = GlobalPreferences.getInstance().getBoolean("ADVERTISEMENT_ONCE_" + activeGame.f_gameId + "_" + buttonId);
                                    if (!runTimesOnce) {
                                        boolean runTimesDaily = TextUtils.equals(TimeUtils.currentDateKey(),
                                                GlobalPreferences.getInstance().getString("ADVERTISEMENT_DAILY_" + activeGame.f_gameId + "_" + buttonId));
                                        if (!runTimesDaily) {
                                            if (isValidFile) {
                                                validAds.put(adJson);
                                                isHaveAds = true;
                                            }
                                        }
                                    }
                                } else if (frequent == 3) {
                                    // Mode 3 needs both the once flag and the per-launch
                                    // ADVERTISEMENT_START_APP_ flag unset;
                                    // clearStartAppAdvertisements removes the per-launch flags in
                                    // onDestroy.
                                    boolean runTimesOnce = GlobalPreferences.getInstance().getBoolean("ADVERTISEMENT_ONCE_" + activeGame.f_gameId + "_" + buttonId);
                                    boolean runTimesSession = GlobalPreferences.getInstance().getBoolean("ADVERTISEMENT_START_APP_" + activeGame.f_gameId + "_" + buttonId);
                                    // 单次启动app只弹一次
                                    if (!runTimesOnce && !runTimesSession) {
                                        if (isValidFile) {
                                            validAds.put(adJson);
                                            isHaveAds = true;
                                        }
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            // A parse error stops the scan, but ads collected before it are still
                            // shown.
                            e.printStackTrace();
                        }
                        // All kept ads go to AdvertisementActivity together in one AD_JSON extra,
                        // started in a new task.
                        if (isHaveAds) {
                            Intent intent = new Intent(MainActivity.this, AdvertisementActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("AD_JSON", validAds.toString());
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The browser jump config is checked on every resume, after resumed has been set.
        SchemeJumpHelper.jumpFromBrowserConfig(this);
    }

    /**
     * 所有启动时需要拉取的数据
     */
    private void requestStartupData() {

        // Top buttons are requested unless KEY_NEEDCATEGORY2 is stored as false; an absent key
        // counts as true.
        if (GlobalPreferences.getInstance().getBooleanOrDefault("KEY_NEEDCATEGORY2", true)) {
            GameTopButtonsScene topButtonsScene = new GameTopButtonsScene();
            SceneCenter.getInstance().send(topButtonsScene);
        }

        LoginUtil.reloginExpiredAccounts(getApplicationContext());
        LoginUtil.refreshPlatformTickets(getApplicationContext(), 1085664);

        // 拉取当前角色的群组
        Role role = AccountMgr.getInstance().getCurrentRole();
        long roleId = 0;
        if (role != null) {
            roleId = role.f_roleId;
        }
        // Chat groups are fetched once per role id, and the flag is set once a request succeeds. A
        // failed request is retried on the next start. Role id 0, meaning no current role, never
        // fetches.
        if (!GlobalPreferences.getInstance().getBoolean("HAVE_GOT_CHAT_GROUP_" + roleId) && roleId > 0) {
            // Captured so the success callback marks the role that was requested, even if the
            // current role changes before the reply.
            final long gotRoleId = roleId;
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            // The game id falls back to 0 when there is no current game.
            ChatGroupsScene chatGroupsScene = new ChatGroupsScene(roleId, gameItem != null ? gameItem.f_gameId : 0);
            chatGroupsScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(int errType, int errCode, String errMsg, JSONObject resp, Object extra) {
                    if (errType == 0 && errCode == 0) {
                        GlobalPreferences.getInstance().putBoolean("HAVE_GOT_CHAT_GROUP_" + gotRoleId, true);
                    }
                }
            });
            SceneCenter.getInstance().send(chatGroupsScene);
        }

        // 拉取好友、陌生人、黑名单
        long userId = 0;
        // userId stays 0 when the account is absent or its userId is not a number, so all such
        // cases share the flag ending in _0.
        try {
            userId = Long.valueOf(AccountMgr.getInstance().getPlatformAccountInfo().userId);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

        // Unlike chat groups, the flag is set before the three requests are sent, so each user id
        // triggers them once even if they fail.
        if (!GlobalPreferences.getInstance().getBoolean("HAVE_GOT_FRINED_DATA_" + userId)) {
            GlobalPreferences.getInstance().putBoolean("HAVE_GOT_FRINED_DATA_" + userId, true);
            GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
            int friendGameId = gameItem != null ? gameItem.f_gameId : 0;
            FriendsSyncScene scene = new FriendsSyncScene(friendGameId);
            SceneCenter.getInstance().send(scene);
            StrangersScene strangersScene = new StrangersScene(friendGameId);
            SceneCenter.getInstance().send(strangersScene);
            BlacklistSyncScene blacklistSyncScene = new BlacklistSyncScene(friendGameId);
            SceneCenter.getInstance().send(blacklistSyncScene);
        }

        // Config is requested on every call, with no flag.
        ConfigScene configScene = new ConfigScene();
        SceneCenter.getInstance().send(configScene);
    }

    /**
     * 标记这个Tab引导已经显示过
     */
    private void markGuideShown(int tabId) {
        // Records the id so ON_GAME_SELECT_CHANGED calls this at most once per game in this
        // instance, then calls XuanWuDownloadAPKManager.getInstance for that id; onDestroy calls
        // releaseAll.
        tabGuideShown.put(tabId, true);
        XuanWuDownloadAPKManager.getInstance(tabId);
    }

    private String guideKey() {
        // Prefix followed by version name, version code and game id with no separator, e.g. name
        // 2.0, code 20 and game 7 give the suffix 2.0207, so each new version or game id gets a
        // fresh flag.
        return "h_c_ce_g_" + DeviceInfo.getInstance().getVersionName() +
                DeviceInfo.getInstance().getVersionCode() + GlobalConfig.gameId;
    }

    private void addCurrentGameIfMissing() {
        // Skipped when no game id is configured or the flag for the current guideKey is already
        // set.
        if (GlobalConfig.gameId != 0 && !GlobalPreferences.getInstance().getBooleanOrDefault(guideKey(), false)) {
            List<GameItem> gameItems = GameStorage.getInstance().querySelectGames();
            boolean isAdd = true;
            if (gameItems != null) {
                // isAdd ends false if any selected game matches; a null list counts as no
                // selection.
                for (GameItem gameItem : gameItems) {
                    if (gameItem.f_gameId == GlobalConfig.gameId) {
                        isAdd = false;
                    }
                }
            }
            // When the game is already selected, the else branch sets the flag at once without a
            // request.
            if (isAdd) {
                GameItem currentGameItem = null;
                // The game must also be in the full list; if it is absent nothing is sent and the
                // flag stays unset, so the check repeats on the next onCreate.
                List<GameItem> list = GameStorage.getInstance().getAllItem();
                for (GameItem item : list) {
                    if (item.f_gameId == GlobalConfig.gameId) {
                        currentGameItem = item;
                        break;
                    }
                }

                if (currentGameItem != null) {
                    showProgress("添加游戏，请稍候……");
                    ArrayList<Integer> gameIds = new ArrayList<Integer>();
                    gameIds.add(currentGameItem.f_gameId);
                    GameSubscribeScene scene = new GameSubscribeScene(gameIds);
                    // The item travels as user data so the callback updates that same object.
                    scene.setUserData(currentGameItem);
                    scene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(final int errCode, final int retCode, String errMsg, JSONObject resultData, final Object userData) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Progress is hidden on any outcome; only success marks the
                                    // game selected, saves it, refreshes GameManager and sets the
                                    // flag, so a failed request is tried again on the next start.
                                    hideProgress();
                                    if (errCode == 0 && retCode == 0) {
                                        GameItem gameItem = (GameItem) userData;
                                        gameItem.f_isSelected = true;
                                        GameStorage.getInstance().update(gameItem);
                                        GameManager.getInstance().updateGames();
                                        GlobalPreferences.getInstance().putBoolean(guideKey(), true);
                                    }
                                }
                            });
                        }
                    });
                    SceneCenter.getInstance().send(scene);
                }
            } else {
                GlobalPreferences.getInstance().putBoolean(guideKey(), true);
            }
        }
    }

    @Override
    protected int getLayoutResoucresId() {
        return R.layout.activity_base_for_main;
    }

    @Override
    protected void onDestroy() {

        // The static result and observer are cleared first, since static state outlives this
        // instance.
        kartinRet = null;
        try {
            GSDKManager.RemoveObserver(kartinObserver);
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        try {
            // Each tab's tag is a button id whose fragment is removed with state loss allowed, as
            // state may already have been saved; failures are logged per tab, and a null tabGroup
            // is caught by the outer try.
            for (int i = 0; i < tabGroup.getChildCount(); i++) {
                View child = tabGroup.getChildAt(i);
                try {
                    int tabId = (Integer) child.getTag();
                    GameMenuManager.FragmentInfo info = GameMenuManager.getInstance().findFragmentInfo(tabId);
                    if (info != null) {
                        BaseContentFragment fragment = info.fragment;
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        try {
            // Resets the shared menu manager after the fragments it tracks have been removed.
            GameMenuManager.getInstance().reset();
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        if (eventDispatcher != null) {
            eventDispatcher.unbindAll();
        }
        XuanWuDownloadAPKManager.releaseAll();

        if (openBlackPopup != null) {
            openBlackPopup.dismiss();
        }

        // Cleared so that later ON_GAME_SELECT_CHANGED events no longer skip the role refresh
        // meant for the first open.
        GlobalPreferences.getInstance().putBoolean("FIRST_OPEN_MAINACTIVITY", false);

        // Removes the per-launch advertisement records so mode 3 ads can show again after the next
        // start.
        clearStartAppAdvertisements();

        // When NEED_UPLOAD_LOG is set, the log directory is zipped into rootDir and uploaded on a
        // worker thread; the flag is not cleared here.
        if (GlobalPreferences.getInstance().getBoolean("NEED_UPLOAD_LOG")) {

            ThreadManager.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
                    Role role = AccountMgr.getInstance().getCurrentRole();
                    // Name is userId_uin_millis.zip with 0 for the uin when there is no current
                    // role, e.g. user 123 with no role gives 123_0_<millis>.zip.
                    String targetPath = DirManager.rootDir + File.separator + account.userId + "_" + (role != null ? String.valueOf(role.f_uin) : "0") + "_" + System.currentTimeMillis() + ".zip";
                    String uploadUrl = GlobalConfig.getApiBaseUrl() + "/report/uploadclientlog";
                    LogReporter.reportLogs(MainActivity.this.getApplicationContext(), DirManager.getLogDir(), DirManager.rootDir, targetPath, uploadUrl, false);
                }
            });
        }
        super.onDestroy();
    }

    /**
     * 单次启动app需要清空记录
     */
    private void clearStartAppAdvertisements() {
        // Every key starting with ADVERTISEMENT_START_APP_ is removed; a null map means there is
        // nothing to clear.
        Map<String, Object> stringObjectMap = GlobalPreferences.getInstance().getAll();
        if (stringObjectMap != null) {
            Set<String> keys = stringObjectMap.keySet();
            for (String key : keys) {
                if (key != null && key.startsWith("ADVERTISEMENT_START_APP_")) {
                    GlobalPreferences.getInstance().remove(key);
                }
            }
        }
    }


    private void checkUpdate() {

        // The update request is sent unless KEY_NEEDUPDATE is stored as false.
        if (GlobalPreferences.getInstance().getBooleanOrDefault("KEY_NEEDUPDATE", true)) {
            AppUpdateScene appUpdateScene = new AppUpdateScene("MainActivity");
            appUpdateScene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int errCode, final int retCode, String errMsg, final JSONObject resultData, Object userData) {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the UI thread; only a reply with both codes 0 and
                            // data.update true goes further.
                            hideProgress();
                            if (errCode == 0 && retCode == 0) {
                                JSONObject dataJson = resultData.optJSONObject("data");
                                boolean isNeedUpdate = dataJson.optBoolean("update");
                                if (isNeedUpdate) {
                                    // The dialog is shown if the update is forced, if this APK URL
                                    // is recorded as finished and present, or if no delay is
                                    // active; otherwise the APK downloads quietly over Wi-Fi with
                                    // its md5 set. Example: not forced, not downloaded, delayed
                                    // yesterday leads to the quiet download.
                                    String apkurl = dataJson.optString("apkURL");
                                    boolean forceUpdate = dataJson.optBoolean("force");
                                    // 检测存储中是否已经存在
                                    // 如果已存在、强制更新或未延期则弹框
                                    if (forceUpdate || (DownloadDbHelper.getInstance().isFinished(apkurl)
                                            && ApkDownloader.isApkDownloaded(apkurl)) || !isUpdateDelayed()) {
                                        UpdateController updateController = new UpdateController(MainActivity.this);
                                        updateController.setForceUpdate(forceUpdate);
                                        updateController.setDownloadMode(1);
                                        updateController.setMd5(dataJson.optString("md5"));
                                        String clientVersion = dataJson.optString("clientVersion");
                                        updateController.showUpdateDialog(dataJson.optString("content"), apkurl, dataJson.optString("md5"));
                                        GameStatReporter.reportVersionDetected(clientVersion);
                                    } else {
                                        UpdateController updateController = new UpdateController();
                                        updateController.setMd5(dataJson.optString("md5"));
                                        updateController.autoDownloadWifi(apkurl);
                                    }
                                }
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(appUpdateScene);
        }
        // Runs whether or not the request was sent: cancelling the matching PendingIntent and
        // setting it again keeps a single wake-up alarm one day from now for the check-update
        // broadcast.
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, new Intent("com.tencent.gamehelper.checkupdate"), PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS, sender);
    }

    /**
     * 是否已经设置了更新延期3天
     */
    private boolean isUpdateDelayed() {
        // Passes the elapsed seconds to splitDuration and treats element 0 as days; under 3 counts
        // as delayed, otherwise the stored time is removed so later calls return false until it is
        // set again. An absent key means no delay.
        boolean isUpdateDelayed = false;
        if (GlobalPreferences.getInstance().hasKey("KEY_UPDATE_DELAY")) {
            long lastDelayTime = GlobalPreferences.getInstance().getLong("KEY_UPDATE_DELAY");
            long delayTime = System.currentTimeMillis() - lastDelayTime;
            long days = TimeUtils.splitDuration(delayTime / 1000)[0];
            if (days < 3) {
                // 如果上次延期尚未超过3天，说明现在仍处于延期状态
                isUpdateDelayed = true;
            } else {
                //延期已过3天
                GlobalPreferences.getInstance().remove("KEY_UPDATE_DELAY");
            }
        }
        return isUpdateDelayed;
    }

    private void initDrawer() {
        // 缓存2个全局的游戏Icon表
        GameIconTable.populateTables();
        // Without drawer_layout the method stops before the tab bar and slide fragment are set up,
        // leaving tabGroup and drawerToggle null.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout == null) {
            return;
        }

        drawerLayout.setClickable(true);
        drawerContentFrame = (ViewGroup) findViewById(R.id.draw_menu_content_frame);
        // 改变slider的宽度,按照616/750的比例
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerContentFrame.getLayoutParams();
        // Drawer width is 616/750 of the screen in integer math, e.g. 1080 px gives 1080 * 616 /
        // 750 = 887 px.
        layoutParams.width = screenWidth * 616 / 750;
        drawerContentFrame.setLayoutParams(layoutParams);
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, R.drawable.ic_drawer_light, R.string.a_number_of, R.string.a_number_of) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The main content moves with the drawer: its x shift is the drawer width times
                // the offset, e.g. 887 px at 0.5 gives 443.5 px.
                ViewHelper.setTranslationX(drawerLayout.getChildAt(0), drawerContentFrame.getWidth() * slideOffset);
                // Fully open: the slide guide may show, the slide menu fragment becomes visible
                // and the current tab fragment is marked hidden; fully closed reverses both and
                // posts ON_SLIDE_CLOSED. Offsets in between only move the content.
                if (slideOffset == 1) {
                    // 上报: 戳进 slider menu action
                    GameStatReporter.beginEvent20200();
                    showSlideMenuGuide();
                    SlideMenuFirstFragment fragment = getSlideMenuFragment();
                    if (fragment != null) {
                        fragment.setUserVisibleHint(true);
                    }
                    GameMenuManager.FragmentInfo info = GameMenuManager.getInstance().getCurrentFragmentInfo();
                    if (info != null && info.fragment != null) {
                        info.fragment.setUserVisibleHint(false);
                    }
                } else if (slideOffset == 0) {
                    EventCenter.getInstance().postEvent(EventId.ON_SLIDE_CLOSED, 0);
                    GameStatReporter.endEvent20200();
                    SlideMenuFirstFragment fragment = getSlideMenuFragment();
                    if (fragment != null) {
                        fragment.setUserVisibleHint(false);
                    }
                    GameMenuManager.FragmentInfo info = GameMenuManager.getInstance().getCurrentFragmentInfo();
                    if (info != null && info.fragment != null) {
                        info.fragment.setUserVisibleHint(true);
                    }
                }
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);
        tabGroup = (RadioGroup) findViewById(R.id.main_tab);
        if (tabGroup != null) {
            // The bar stays hidden until a tab rebuild finds a menu game with at least two items.
            tabGroup.setVisibility(View.GONE);
            tabGroup.setOnCheckedChangeListener(tabCheckListener);

        }
        Bundle bundle = new Bundle();
        bundle.putInt("slider_enter_type", 2);
        // The tag first_menu is how getSlideMenuFragment finds this fragment later.
        addSlideFragment(SlideMenuFirstFragment.class, bundle, "first_menu");

    }

    public RadioGroup getTabGroup() {
        return tabGroup;
    }

    /**
     * 监听切换tab事件
     */
    private RadioGroup.OnCheckedChangeListener tabCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // Animated tab icons play only on the checked button; the others rewind to frame 0 and
            // stop, and then the content switches.
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                View view = radioGroup.getChildAt(i);
                if (view instanceof RadioButton) {
                    RadioButton button = (RadioButton) view;
                    Drawable[] topDrawables = button.getCompoundDrawables();
                    for (Drawable drawable : topDrawables) {
                        if (drawable != null && drawable instanceof pl.droidsonroids.gif.GifDrawable) {
                            pl.droidsonroids.gif.GifDrawable gifDrawable = (pl.droidsonroids.gif.GifDrawable) drawable;
                            if (button.getId() == checkedId) {
                                gifDrawable.start();
                            } else {
                                gifDrawable.seekTo(0);
                                gifDrawable.stop();
                            }
                        }
                    }
                }
            }

            selectTab(checkedId);
        }
    };

    /**
     * 切换menu主内容页
     *
     * @param checkedId 选中的tab的view id
     */
    @SuppressLint("NewApi")
    private void selectTab(int checkedId) {
        // The button's tag holds its ButtonInfo id; with no view or no tag nothing happens.
        View button = findViewById(checkedId);
        Integer buttonInfoId = null;
        if (button != null) {
            buttonInfoId = (Integer) button.getTag();
        }
        if (buttonInfoId != null) {

            // 如果切换的菜单是无角色绑定数据的，校验绑定状态，无数据不给切
            if (!canSwitchToTab(checkedId, buttonInfoId)) {
                return;
            }

            if (isFinishing())
                return;

            // Activity.isDestroyed()在API 17才加入
            try {
                if (isDestroyed()) {
                    return;
                }
            } catch (Throwable e) {
                TLog.printStackTrace(e);
            }

            // GameMenuManager shows the fragment for that id and returns it; the home page
            // fragment also triggers the main guide.
            BaseContentFragment fragment = GameMenuManager.getInstance().showFragment(buttonInfoId);
            if (fragment instanceof HomePageFragmentV2) {
                showMainGuide();
            }

            // 上报: 切换至某模块
            reportTabShown(buttonInfoId);
            // Recorded only after a switch completes, so a refused or aborted switch keeps the
            // previous tab as the return target.
            currentTabViewId = checkedId;
            // BaseContentFragment is a BackPressInterceptor, as this assignment requires.
            currentFragment = fragment;
        }
    }

    /**
     * 该菜单是否有效，无效则切换回之前选中的菜单
     */
    private boolean canSwitchToTab(int checkedId, int buttonInfoId) {
        // Only tabs whose button type is among the default types need a bound role; with no
        // current game or no matching item the switch is allowed.
        List<Integer> buttonTypes = GameMenuManager.getInstance().getDefaultButtonTypes();
        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
        if (gameItem != null) {
            ButtonInfo buttonInfo = GameMenuManager.getInstance().getMenuItem(gameItem.f_gameId, buttonInfoId);
            if (buttonInfo != null && buttonTypes.contains(buttonInfo.type)) {
                // Checking the previous button fires the check listener for it again; with no
                // previous tab the requested button, already checked, is checked again and nothing
                // switches.
                if (!RoleBindAlertActivity.checkBindRole(gameItem.f_gameId, this)) {
                    // 如果没有绑定默认是没数据的页面，跳转到之前选中的tab上
                    int checkViewId = checkedId;
                    if (currentTabViewId != 0) {
                        checkViewId = currentTabViewId;
                    }
                    RadioButton checkButton = (RadioButton) tabGroup.findViewById(checkViewId);
                    checkButton.setChecked(true);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer once the restored state has been applied.
        drawerToggle.syncState();
    }


    private void addSlideFragment(Class<? extends Fragment> classType, Bundle bundle, String tag) {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        try {
            // Built by reflection, so the class needs an accessible no-argument constructor;
            // instantiation failures are printed and no fragment is added.
            Fragment fragment = classType.newInstance();
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.menu_content_frame, fragment, tag).commitAllowingStateLoss();
            // Marked not visible at once; onDrawerSlide sets the hint true when the drawer fully
            // opens.
            fragment.setUserVisibleHint(false);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void openDrawer() {
        drawerLayout.openDrawer(Gravity.START);
    }

    public void toggleLeftMenu() {
        toggleDrawer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void toggleDrawer() {
        // Opening through this method also calls onSlideMenuOpened; opening by swipe does not.
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
            SlideMenuFirstFragment fragment = getSlideMenuFragment();
            if (fragment != null) {
                fragment.onSlideMenuOpened();
            }
        }
    }

    @Nullable
    private SlideMenuFirstFragment getSlideMenuFragment() {
        SlideMenuFirstFragment fragment = null;
        try {
            // Returns null when no fragment has the tag or it is not a SlideMenuFirstFragment; the
            // exception is swallowed.
            fragment = (SlideMenuFirstFragment) getSupportFragmentManager().
                    findFragmentByTag("first_menu");
        } catch (Exception e) {

        }
        return fragment;
    }

    public boolean isDrawerOpen() {
        // False when initDrawer found no drawer layout.
        return drawerLayout != null && drawerLayout.isDrawerVisible(Gravity.START);
    }

    private void showSlideMenuGuide() {
        // Shares SLIDER_MENU_GUIDE_SHOW_FLAG with showMainGuide, so checking the box in either
        // guide stops both; the two differ only in guide type and a 108 dp versus 45 dp offset.
        if (!GlobalPreferences.getInstance().getBooleanOrDefault("SLIDER_MENU_GUIDE_SHOW_FLAG", false)) {
            int tabHeight = DisplayUtils.dipToPx(getBaseContext(), 108);
            DialogHelper.showSlideGuide(MainActivity.this, DialogHelper.SLIDE_GUIDE_TYPE.SLIDE_GUIDE_TYPE_MENU,
                    0, tabHeight, new DialogHelper.OnOptionClickListener() {
                        @Override
                        public void onResult(int selectTag, boolean isChecked) {
                            GlobalPreferences.getInstance().putBoolean("SLIDER_MENU_GUIDE_SHOW_FLAG", isChecked);
                        }
                    });
        }
    }

    private void showMainGuide() {
        if (!GlobalPreferences.getInstance().getBooleanOrDefault("SLIDER_MENU_GUIDE_SHOW_FLAG", false)) {
            int tabHeight = DisplayUtils.dipToPx(getBaseContext(), 45);
            DialogHelper.showSlideGuide(MainActivity.this, DialogHelper.SLIDE_GUIDE_TYPE.SLIDE_GUIDE_TYPE_MAIN,
                    0, tabHeight, new DialogHelper.OnOptionClickListener() {
                        @Override
                        public void onResult(int selectTag, boolean isChecked) {
                            GlobalPreferences.getInstance().putBoolean("SLIDER_MENU_GUIDE_SHOW_FLAG", isChecked);
                        }
                    });
        }
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; otherwise the current fragment may consume the press,
        // and only an unconsumed press counts toward exit.
        if (drawerLayout.isDrawerVisible(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if (!(currentFragment != null && currentFragment.interceptBackPress())) {
                System.out.println("点击返回键……");
                handleExitPress();
            }
        }
    }

    private void cancelExitMessage() {
        // Removes what=1 messages from PushManager's handler, not exitResetTask on this activity's
        // handler.
        PushManager.getInstance().getHandler().removeMessages(1);
    }

    private void handleExitPress() {
        // A second press within 2000 ms finishes; the first sets exitPending, posts the reset and
        // shows a toast. Presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms only
        // show the toast twice.
        if (exitPending) {
            cancelExitMessage();
            finish();
        } else {
            exitPending = true;
            handler.postDelayed(exitResetTask, 2000L);
            showToast("再次点击退出");
        }
    }

    private Runnable exitResetTask = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };


    @Override
    public void eventProc(EventId id, Object event) {
        switch (id) {
            case SHOW_ADVERTISEMENT:
                // Shown only when the Integer event equals the current game id, with 0 used when
                // there is no current game.
                if (event != null && event instanceof Integer) {
                    GameItem activeGame = AccountMgr.getInstance().getCurrentGameInfo();
                    int activeGameId = 0;
                    if (activeGame != null) {
                        activeGameId = activeGame.f_gameId;
                    }
                    if ((Integer) event == activeGameId) {
                        showAdvertisement();
                    }
                }
                break;
            case ON_SWITCH_TABBAR:
                if (event != null && event instanceof ButtonInfo) {
                    ButtonInfo buttonInfo = (ButtonInfo) event;
                    if (tabGroup != null) {
                        // Tabs are found by their ButtonInfo id tag; selectTab is called directly
                        // rather than through setChecked, so the icon animation in the check
                        // listener does not run.
                        final View tabView = tabGroup.findViewWithTag(buttonInfo.buttonId);
                        if (tabView != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        selectTab(tabView.getId());
                                    } catch (Exception e) {
                                        TLog.printStackTrace(e);
                                    }
                                }
                            });
                        }
                    }
                }
                break;
            case ON_GAME_SELECT_CHANGED:
                GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                // For game ids 10020 and 10021, markGuideShown runs the first time the game is
                // selected in this instance.
                if (gameItem != null && gameItem.f_gameId == 10020) {
                    if (!tabGuideShown.containsKey(10020)) {
                        tabGuideShown.put(10020, false);
                    }
                    if (!tabGuideShown.get(10020)) {
                        markGuideShown(gameItem.f_gameId);
                    }
                }
                if (gameItem != null && gameItem.f_gameId == 10021) {
                    if (!tabGuideShown.containsKey(10021)) {
                        tabGuideShown.put(10021, false);
                    }
                    if (!tabGuideShown.get(10021)) {
                        markGuideShown(gameItem.f_gameId);
                    }
                }
                // Roles refresh unless this is the first open of the main screen and RoleManager
                // already has roles for the game; FIRST_OPEN_MAINACTIVITY is cleared in onDestroy.
                if (gameItem != null && !(GlobalPreferences.getInstance().getBooleanOrDefault("FIRST_OPEN_MAINACTIVITY", true) && RoleManager.getInstance().getRolesByGameId(gameItem.f_gameId).size() > 0)) {
                    // Chat games fetch chat roles, plus a role refresh for game 10012; non-chat
                    // games with roles get only a role refresh.
                    if (gameItem.f_chat) {
                        if (gameItem.f_gameId == 10012) {
                            RoleRefreshEvent refreshEvent = new RoleRefreshEvent(gameItem.f_gameId, gameItem.f_gameName);
                            SceneCenter.getInstance().send(refreshEvent);
                        }
                        ChatRolesScene chatRolesScene = new ChatRolesScene(gameItem.f_gameId, firstSelection, true);
                        SceneCenter.getInstance().send(chatRolesScene);
                    } else if (gameItem.f_role) {
                        RoleRefreshEvent refreshEvent = new RoleRefreshEvent(gameItem.f_gameId, gameItem.f_gameName);
                        SceneCenter.getInstance().send(refreshEvent);
                    }
                }
                // Game buttons are requested unless KEY_NEEDCATEGORY6 is stored as false.
                if (GlobalPreferences.getInstance().getBooleanOrDefault("KEY_NEEDCATEGORY6", true)) {
                    GameButtonsScene gameButtonsScene = new GameButtonsScene();
                    SceneCenter.getInstance().send(gameButtonsScene);
                }
                firstSelection = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SkinThemeManager.getInstance().applyGameSkin(MainActivity.this);
                    }
                });
            // With no break above, a game change also runs this case, so the tab bar is rebuilt
            // for the new game.
            case ON_MAINACTIVITY_CHANGE_NOROLEBAR:
                // The rebuild runs on the UI thread: refresh the menu manager, reload tabItems,
                // update the icons, then choose which tab to show.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameItem gameItem = AccountMgr.getInstance().getCurrentGameInfo();
                        FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
                        if (gameItem != null && fragmentManager != null) {

                            // 切换游戏的逻辑
                            GameMenuManager.getInstance().refresh(fragmentManager);

                            tabItems = GameMenuManager.getInstance().getMenuItems(gameItem.f_gameId);
                            if (tabItems != null && tabItems.size() > 0) {
                                tabBarIconPresenter.updateTabIcons(MainActivity.this, tabGroup, tabItems, gameItem);
                                // The bar is shown only for games with f_menu and at least two
                                // items; otherwise it is hidden and the first content tab is
                                // selected directly.
                                if (gameItem.f_menu && tabItems.size() > 1) {
                                    tabGroup.setVisibility(View.VISIBLE);
                                    // A saved tab is reused only if its view still exists, is
                                    // visible and is a RadioButton.
                                    if (savedCheckedId > 0 && findViewById(savedCheckedId) != null && findViewById(savedCheckedId).getVisibility() == View.VISIBLE && findViewById(savedCheckedId) instanceof RadioButton) {
                                        RadioButton button = (RadioButton) findViewById(savedCheckedId);
                                        if (button != null) {
                                            // setChecked on an already checked button fires no
                                            // change, so selectTab is called directly in that
                                            // case.
                                            if (button.isChecked()) {
                                                selectTab(savedCheckedId);
                                            } else {
                                                button.setChecked(true);
                                            }
                                        }
                                        // Cleared so only the first rebuild after recreation
                                        // restores the saved tab.
                                        savedCheckedId = 0;
                                        // Posted so it runs after the tab switch above has set
                                        // currentFragment; it restores the saved home page state,
                                        // delivers any stored activity result, and clears both.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (currentFragment != null && currentFragment instanceof HomePageBaseFragment && savedHomePageState != null) {
                                                    HomePageBaseFragment homePageBaseFragment = (HomePageBaseFragment) currentFragment;
                                                    homePageBaseFragment.restoreState(savedHomePageState);
                                                    if (pendingResultData != null) {
                                                        homePageBaseFragment.onResultHandled(savedHomePageState, pendingRequestCode, pendingResultCode, pendingResultData);
                                                    }
                                                    savedHomePageState = null;
                                                    pendingResultData = null;
                                                }
                                            }
                                        });
                                    } else {
                                        RadioButton button = (RadioButton) findViewById(R.id.content_fragment_0);
                                        if (button != null) {
                                            int checkedId = R.id.content_fragment_0;
                                            // For a game with no bound role, the first available
                                            // tab is checked instead. checkedId follows the
                                            // swapped button, so the already-checked branch
                                            // selects the first available tab.
                                            boolean isBindGame = RoleManager.getInstance().isGameBindRole(gameItem.f_gameId);
                                            if (!isBindGame) {
                                                int firstId = GameMenuManager.getInstance().getFirstAvailableId(gameItem.f_gameId);
                                                if (firstId > 0) {
                                                    RadioButton firstTab = (RadioButton) tabGroup.findViewWithTag(firstId);
                                                    if (firstTab != null) {
                                                        checkedId = firstTab.getId();
                                                        button = firstTab;
                                                    }
                                                }
                                            }
                                            if (button.isChecked()) {
                                                selectTab(checkedId);
                                            } else {
                                                button.setChecked(true);
                                            }
                                        }
                                    }
                                } else {
                                    tabGroup.setVisibility(View.GONE);
                                    selectTab(R.id.content_fragment_0);
                                }

                                // Message tips and the moment check run after every rebuild with a
                                // non-empty menu.
                                refreshMessageTips();

                                MessageTipManager.getInstance().judgeNewMoment();
                            }
                        }
                        // The battle info tip is offered after the rebuild if it has not been
                        // shown and no guide fragment is on screen.
                        if (GlobalPreferences.getInstance().getBooleanOrDefault("FIRST_SHOW_BATTLE_INFO_GUIDE", true)) {
                            if (!(getSupportFragmentManager().findFragmentById(R.id.main_guide_frame) != null)) {
                                showPlayerInfoGuide();
                            }
                        }
                    }
                });
                break;
            case ADD_TIP_ON_SESSION_TAB:
            // Both ids do the same thing for a Role event: the message button tip is shown or
            // hidden by whether that role's game has new session messages.
            case HIDE_TIP_ON_SESSION_TAB:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (tabBarIconPresenter == null) {
                            return;
                        }
                        if (event != null && event instanceof Role) {
                            boolean isShow = tabBarIconPresenter.hasSessionNewMessageTip(((Role) event).f_gameId);
                            tabBarIconPresenter.showAddTipButtons(MainActivity.this, tabGroup, (((Role) event).f_gameId), isShow, TabBarIconPresenter.AddTipBtn.MSG_BTN);
                        }
                    }
                });
                break;
            case ON_OPENBLACK_WINDOW_CHANGE:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null event hides the popup.
                        boolean hiddenFlag = event == null || !(event instanceof OpenBlackManager.WindowState);
                        updateWindowOverlay((OpenBlackManager.WindowState) event, hiddenFlag);
                    }
                });
                break;
            case ON_MAINACTIVITY_HIDE_GUIDE:
                // The battle info tip, if still due, takes precedence; pendingAdvertisement then
                // stays set for a later hide event.
                if (GlobalPreferences.getInstance().getBooleanOrDefault("FIRST_SHOW_BATTLE_INFO_GUIDE", true)) {
                    showPlayerInfoGuide();
                    //手动点完教学引导这里就不弹广告了
                } else if (pendingAdvertisement) {
                    showAdvertisement();
                    pendingAdvertisement = false;
                }
                break;
            case ON_NETWORK_STATE_CHANGE:
                // The token refresh runs once per stored failure flag, when a connected network
                // state arrives; the flag is removed before refreshing.
                boolean needUpdateAuthToken = GlobalPreferences.getInstance().getBoolean("KEY_WX_TOKEN_REFRESH_ERR_VIA_NET");
                if (needUpdateAuthToken && event instanceof NetworkInfo
                        && ((NetworkInfo) event).getState() == NetworkInfo.State.CONNECTED) {
                    GlobalPreferences.getInstance().remove("KEY_WX_TOKEN_REFRESH_ERR_VIA_NET");
                    LoginUtil.refreshWxTokens();
                }
                break;
            case ON_NEW_MOMENT_TIP:
                // 圈子新消息提示
                MessageTipManager.getInstance().dealNewMomentTip(event);
                break;
            case ON_REMIND_MSG_RECEIVE:
                // 接受圈子@消息提示
                MessageTipManager.getInstance().dealUnReadMomentTip(event);
                break;
            default:
                break;
        }
    }

    private void refreshMessageTips() {
        // 刷新小红点
        Role role = AccountMgr.getInstance().getCurrentRole();
        MessageTipManager.getInstance().dealMessageTip(role);
    }

    /**
     * 某模块内容展示后，上报相关数据
     */
    private void reportTabShown(int buttonId) {
        // Reports the first matching item with event id 97 plus its eventId, e.g. eventId 3 gives
        // 100.
        if (tabItems != null && tabItems.size() > 0) {
            for (ButtonInfo buttonInfo : tabItems) {
                if (buttonInfo.buttonId == buttonId) {
                    GameStatReporter.reportEventIdMod(97 + buttonInfo.eventId, buttonInfo.modId);
                    break;
                }
            }
        }
    }

    private void initGameGuide() {
        // Looks up an array resource named game_guide_res_ plus the game id; a missing array or
        // one with no valid ids skips the guide and schedules the first drawer opening in 2000 ms.
        String guideResKey = "game_guide_res_" + GlobalConfig.gameId;
        Resources resources = getResources();
        int guideArrayId = resources.getIdentifier(guideResKey, "array", getPackageName());
        if (guideArrayId == 0) {
            scheduleFirstInit(2000L);
            return;
        }
        TypedArray typedArray = resources.obtainTypedArray(guideArrayId);

        List<Integer> guideRes = new ArrayList<Integer>();
        for (int i = 0; i < typedArray.length(); i++) {
            int id = typedArray.getResourceId(i, 0);
            if (id > 0) {
                guideRes.add(id);
            }
        }
        typedArray.recycle();

        if (guideRes.size() == 0) {
            scheduleFirstInit(2000L);
            return;
        }

        // The fingerprint is the md5 of each image's stream, each followed by a dash; a resource
        // that cannot be opened adds nothing to it.
        String md5Key = "KEY_GAME_ALREADY_GUIDE" + GlobalConfig.gameId;
        String md5SP = GlobalPreferences.getInstance().getString(md5Key);
        StringBuilder md5Builder = new StringBuilder();
        final Resources res = getResources();
        for (int resId : guideRes) {
            Uri uri = Uri.parse("android.resource://" + res.getResourcePackageName(resId)
                    + "/" + res.getResourceTypeName(resId) + "/" + res.getResourceEntryName(resId));
            try {
                md5Builder.append(StringUtils.md5OfStream(getContentResolver().openInputStream(uri))).append("-");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        String md5Res = md5Builder.toString();
        if (md5Res.equals(md5SP)) { // 引导资源未变则不再显示
            scheduleFirstInit(2000L);
            return;
        }
        // Changed or first-seen images show the guide, lock the drawer closed and store the new
        // fingerprint; scheduleFirstInit is not called on this path.
        findViewById(R.id.main_guide_frame).setVisibility(View.VISIBLE);
        GuideFragment guideFragment = new GuideFragment();
        guideFragment.setImageResIds(guideRes);
        FragmentTransaction guideTransaction = getSupportFragmentManager().beginTransaction();
        guideTransaction.replace(R.id.main_guide_frame, guideFragment);
        guideTransaction.commit();
        // Looked up here because this runs from onCreate before initDrawer sets the field.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        GlobalPreferences.getInstance().putString(md5Key, md5Res);
    }

    /**
     * 显示游戏引导
     */
    private void showGameGuide() {
        initGameGuide();
    }

    public void scheduleFirstInit(final long delayTime) {
        // Skipped for game 20001 while the battle info tip is still due, and once the
        // first_init_boolean flag for this version code is set.
        int gameId = 0;
        if (AccountMgr.getInstance().getCurrentGameInfo() != null)
            gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        if ((gameId == 20001 && GlobalPreferences.getInstance().getBooleanOrDefault("FIRST_SHOW_BATTLE_INFO_GUIDE", true)) ||
                GlobalPreferences.getInstance().getBoolean("first_init_boolean" + DeviceInfo.getInstance().getVersionCode())) {
            return;
        }
        // After the delay the drawer opens; a worker thread then removes every first_init_boolean
        // key and sets the one for the current version, e.g. first_init_boolean31 for code 31, so
        // the drawer opens once per version.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    openDrawer();
                    ThreadManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Set<String> keys = GlobalPreferences.getInstance().getAll().keySet();
                                for (String key : keys) {
                                    if (!TextUtils.isEmpty(key) && key.startsWith("first_init_boolean")) {
                                        GlobalPreferences.getInstance().remove(key);
                                    }
                                }
                                GlobalPreferences.getInstance().putBoolean("first_init_boolean" + DeviceInfo.getInstance().getVersionCode(), true);
                            } catch (Exception e) {

                            }
                        }
                    });
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            }
        }, delayTime);
    }

    @Override
    protected void onPause() {
        // Home page state is saved on every pause, so a later onActivityResult can restore it.
        if (currentFragment != null && currentFragment instanceof HomePageBaseFragment) {
            savedHomePageState = ((HomePageBaseFragment) currentFragment).saveState();
        }
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (tabGroup != null) {
            // The checked tab id and the home page state are read back in onCreate as
            // savedCheckedId and savedHomePageState.
            outState.putInt("CheckedRadioButtonId", tabGroup.getCheckedRadioButtonId());
        }
        if (currentFragment != null && currentFragment instanceof HomePageBaseFragment) {
            savedHomePageState = ((HomePageBaseFragment) currentFragment).saveState();
            outState.putBundle("PersonalHomePageSavedState", savedHomePageState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With the home page shown and state saved, the state is restored and the result handled
        // now; otherwise the result is stored for the posted restore in the next tab rebuild.
        if (currentFragment != null && currentFragment instanceof HomePageBaseFragment && savedHomePageState != null) {
            HomePageBaseFragment homePageBaseFragment = (HomePageBaseFragment) currentFragment;
            homePageBaseFragment.restoreState(savedHomePageState);
            homePageBaseFragment.onResultHandled(savedHomePageState, requestCode, resultCode, data);
        } else {
            pendingRequestCode = requestCode;
            pendingResultCode = resultCode;
            pendingResultData = data;
        }

        // The current menu fragment also receives the result.
        GameMenuManager.FragmentInfo info = GameMenuManager.getInstance().getCurrentFragmentInfo();
        if (info != null && info.fragment != null) {
            info.fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // The popup is created on first focus; window events that arrive before that are
            // ignored by updateWindowOverlay.
            if (openBlackPopup == null) {
                openBlackPopup = new OpenBlackPopup(this);
            }

            OpenBlackManager.getInstance().refresh();
        }
    }

    private void updateWindowOverlay(OpenBlackManager.WindowState windowState, boolean shouldHide) {
        // Needs both the drawer and the popup; mode 1 shows the counts anchored to the drawer
        // layout, mode 2 updates the counts and blinks, mode 3 dismisses, and other modes do
        // nothing.
        if (drawerLayout != null && openBlackPopup != null) {
            if (shouldHide) {
                openBlackPopup.dismiss();
            } else if (windowState.mode == 1) {
                openBlackPopup.setCounts(windowState.openCount, windowState.totalCount)
                        .show(drawerLayout);
            } else if (windowState.mode == 2) {
                openBlackPopup.setCounts(windowState.openCount, windowState.totalCount)
                        .startBlink();
            } else if (windowState.mode == 3) {
                openBlackPopup.dismiss();
            }
        }
    }

    /**
     * Implemented by tab fragments; returning true consumes a back press before it counts toward
     * exit.
     */
    public interface BackPressInterceptor {
        boolean interceptBackPress();
    }
}
