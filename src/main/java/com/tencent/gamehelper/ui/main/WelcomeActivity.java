/*
 * Runs the app's launch screen, which gates startup on permissions, login and initial game data
 * before it opens MainActivity. After the permission flow, checkVersionAndInit either reuses
 * cached init data, when the stored version code matches the installed one, or restores a session
 * by ticket or by wx auth code, falling back to LoginActivity. Login outcomes return through
 * onActivityResult. Init-data outcomes arrive as EventCenter events in eventProc, which picks the
 * current game and role and posts ON_INIT_GAME_AND_ROLE_SUCCESS. That handler sends background
 * requests and then calls enterMainPage, which keeps the screen up for at least one second. The
 * paths share state through GlobalPreferences keys such as account_name, token, user_id and
 * g_last_login_account_type.
 */
package com.tencent.gamehelper.ui.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.android.tpush.TCloudPushMgr;
import com.tencent.common.collection.CollectionUtils;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.PermissionDialog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleFriendShipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.model.RoleFriendShip;
import com.tencent.gamehelper.netscene.AddLocationNetScene;
import com.tencent.gamehelper.netscene.GameClockScene;
import com.tencent.gamehelper.netscene.LoginScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.ReportReasonScene;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.netscene.SmobaAssistsScene;
import com.tencent.gamehelper.netscene.UserInfoScene;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.game.GameSelectActivity;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.LocationHelper;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.honor_img.AuxiliaryStatus;

import java.util.List;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity implements EventListener {

    private static final String LOG_TAG = "wonlangwu|" + WelcomeActivity.class.getSimpleName();
    /**
     * Public static flag that onCreate sets to true, so other classes can read it.
     */
    public static boolean isShowing = false;

    /**
     * Routes the five init events bound in onCreate to eventProc; onDestroy unbinds it so no event
     * reaches a destroyed activity.
     */
    private EventBinder eventCenter;
    /**
     * Captured when the instance is constructed, before onCreate runs; enterMainPage measures the
     * one-second minimum display time from this value.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Read from the launching intent. When true, a failed login also clears
     * g_last_login_account_type, and the error codes -30002 and -30003 are treated as failures
     * instead of being skipped.
     */
    private boolean autoLogin = false;
    /**
     * Set by openGameSelect. An empty game list seen a second time finishes the activity instead
     * of reopening the selector.
     */
    private boolean gameSelectOpened = false;
    /** Set once the main page is entered: the init events that lead there come more than once. */
    private boolean mainPageEntered = false;

    /**
     * Declared in a static context, so it holds no reference to any activity instance. A
     * successful fix sends the coordinates to the server; a failure is ignored.
     */
    private static LocationHelper.LocationCallback locationListener = new LocationHelper.LocationCallback() {
        @Override
        public void onSuccess(double latitude, double longitude) {
            AddLocationNetScene scene = new AddLocationNetScene(latitude, longitude);
            SceneCenter.getInstance().send(scene);
        }

        @Override
        public void onFailure() {
        }
    };
    /**
     * Request codes that onActivityResult uses to tell results apart; they must stay distinct from
     * each other.
     */
    private static int REQUEST_GAME_SELECT = 1126;
    private static int REQUEST_LOGIN = 1127;
    private static int REQUEST_PLATFORM_LOGIN = 1128;
    private static int REQUEST_LOGIN_RESULT = 1129;
    /**
     * Makes the rationale dialog appear at most once per activity instance; later rationale
     * requests proceed without asking.
     */
    private boolean rationaleShown;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written before super.onCreate, so the stored start time also covers the base class
        // setup.
        GlobalPreferences.getInstance().putLong("WELCOME_PAGE_START_TIME", System.currentTimeMillis());
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        isShowing = true;

        // All five init events are bound before the permission flow begins, so no event posted by
        // that flow or by the init requests is missed.
        eventCenter = new EventBinder();
        eventCenter.bind(EventId.ON_UPDATE_GAME_AND_ROLE, this);
        eventCenter.bind(EventId.ON_INIT_GAME_AND_ROLE_FAILS, this);
        eventCenter.bind(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, this);
        eventCenter.bind(EventId.ON_GET_INIT_DATA_FROM_NET_SUCCESS, this);
        eventCenter.bind(EventId.ON_GET_INIT_DATA_FROM_NET_ERROR, this);
        setContentView(R.layout.welcome);

        // Any exception while reading the extra leaves autoLogin at false.
        try {
            autoLogin = getIntent().getBooleanExtra("a_utoLogin", false);
        } catch (Exception e) {
            // ignore
        }

        initViews();
        // The permission answer comes back through onRequestPermissionsResult, which passes it to
        // the same helper.
        WelcomePermissionHelper.requestPermissionsOrProceed(this);

        TLog.d(LOG_TAG, "savedInstanceState:" + savedInstanceState);
        // Runs on every creation and only records the launch URI in preferences.
        handleBrowserScheme();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WelcomePermissionHelper.handleRequestResult(this, requestCode, grantResults);
    }

    /**
     * Starts a stats session, then waits 50 ms on the PushManager handler before deciding the
     * route. Cached data is tried only when CURRENT_VERSION equals the installed version code. If
     * manualInitData then reports success, the success event is posted directly and login is
     * skipped. Otherwise checkLoginAndNavigate restores or asks for a login.
     */
    public void checkVersionAndInit() {
        //获取基础信息及更新
        TLog.d(LOG_TAG, "requestNeccessaryPermissionBeforeLaunch");

        GameStatReporter.beginSession();

        // Passed to manualInitData. Only a result with sceneId 0 and errCode 0 triggers
        // updateInitDataFromNet(false); any error is ignored here.
        final OnNetEndListener netEndListener = new OnNetEndListener() {
            @Override
            public void onNetEnd(int sceneId, int errCode, String errMsg, JSONObject sceneData, Object userData) {
                if (sceneId == 0 && errCode == 0) {
                    RoleManager.getInstance().updateInitDataFromNet(false);
                }
            }
        };

        // 初始化数据
        PushManager.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: stored 120 and installed 121 leaves needUpdate true and takes the login
                // path. Stored 121 and installed 121, with manualInitData returning true, sets
                // needUpdate false and posts the success event.
                boolean needUpdate = true;
                int storedVersion = GlobalPreferences.getInstance().getInt("CURRENT_VERSION");
                int installedVersion = DeviceInfo.getInstance().getVersionCode();
                if (storedVersion == installedVersion) {
                    needUpdate = !manualInitData(netEndListener, false);
                }
                if (!needUpdate) {
                    EventCenter.getInstance().postEvent(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, null);
                } else {
                    checkLoginAndNavigate();
                }
            }
        }, 50);
    }

    /**
     * The first call shows a dialog naming the phone and storage permissions; confirming continues
     * the request and cancelling aborts it. Any later call continues without showing the dialog
     * again, because rationaleShown stays set.
     */
    public void showRationaleForPermission(final permissions.dispatcher.PermissionRequest callback) {
        TLog.d(LOG_TAG, "showRationaleForNeccessaryPermission");

        if (rationaleShown) {
            callback.proceed();
        } else {
            rationaleShown = true;
            PermissionDialog.showRationale(this, "电话、访问存储", new PermissionDialog.PermissionDialogCallback() {
                @Override
                public void onConfirm() {
                    callback.proceed();
                }

                @Override
                public void onCancel() {
                    callback.cancel();
                }
            });
        }
    }

    public void showNeverAskForPermission() {
        TLog.i(LOG_TAG, "showNeverAskForNeccessaryPermission");
        PermissionDialog.showNeverAskDialog(WelcomeActivity.this, "电话、存储空间");
    }

    /**
     * Shown when the permissions are refused. Retry runs the whole permission request again
     * through the helper.
     */
    public void onPermissionRefused() {
        TLog.d(LOG_TAG, "onPermissionRefuse both");
        PermissionDialog.showPermissionDenied(WelcomeActivity.this, new PermissionDialog.PermissionDeniedCallback() {
            @Override
            public void onRetry() {
                WelcomePermissionHelper.requestPermissionsOrProceed(WelcomeActivity.this);
            }
        });
    }

    /**
     * The stored config is removed first, so a URI from an earlier launch never survives into this
     * one. A new URI is stored only when its scheme equals "tencentgamehelper" exactly; with no
     * intent data the key simply stays cleared.
     */
    private void handleBrowserScheme() {
        GlobalPreferences.getInstance().remove("KEY_START_APP_FROM_BROWSWER_CONFIG");
        Uri uri = getIntent().getData();
        if (uri == null) return;
        if ("tencentgamehelper".equals(uri.getScheme())) {
            GlobalPreferences.getInstance().putString("KEY_START_APP_FROM_BROWSWER_CONFIG", uri.toString());
        }
    }

    /**
     * Sets CHATROOM_OFFLINE_MESSAGE_<roleId> to true for each chat-room relationship. A null list
     * does nothing, and a duplicate role id only rewrites the same key.
     */
    private void markChatRoomOfflineMessages() {
        List<RoleFriendShip> roleFriendShipList = RoleFriendShipManager.getInstance().getAllChatRoomShip();
        if (roleFriendShipList != null) {
            for (RoleFriendShip ship : roleFriendShipList) {
                GlobalPreferences.getInstance().putBoolean("CHATROOM_OFFLINE_MESSAGE_" + ship.f_roleId, true);
            }
        }
    }

    /**
     * The splash image is replaced only when both the cached bitmap and the splash JSON exist. A
     * tap parses that JSON into a ButtonInfo and dispatches it for the currently selected game.
     */
    private void initViews() {
        TextView copyrightInfo = findViewById(R.id.tv_copyright);
        copyrightInfo.setText(ViewUtils.getCopyright(false));
        // The cache directory path and splashFileName are joined with no separator, so
        // splashFileName has to supply its own leading slash.
        Bitmap bmp = FileUtils.loadBitmap(PushManager.getInstance().getContext().getCacheDir().getAbsolutePath() + GlobalConfig.splashFileName);
        final String splashJson = GlobalPreferences.getInstance().getString(GlobalPreferences.SPLASH_SCREEN_JSON_KEY);
        if (bmp != null && !TextUtils.isEmpty(splashJson)) {
            ImageView ivIcon = findViewById(R.id.tgt_id_welcome_logo);
            ivIcon.setImageBitmap(bmp);
            ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ButtonInfo buttonInfo = new ButtonInfo(splashJson);
                        int gameId = UserConfigManager.getInstance().getInt(
                                "key_current_selected_game_id");
                        GameItem gameItem = GameStorage.getInstance().getItemByGameId(gameId);
                        // If the stored game id has no matching stored game, the tap does nothing.
                        // Any parse or dispatch exception is caught and printed.
                        if (gameItem != null) {
                            ActionRouter.dispatch(WelcomeActivity.this, gameItem, buttonInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void logWelcome(String msg) {
        TLog.i(LOG_TAG, msg);
    }

    /**
     * Chooses a login route from g_last_login_account_type: 1 uses the stored ticket, 2 repeats
     * the wx login, and any other value waits 500 ms before deciding.
     */
    private void checkLoginAndNavigate() {
        String uin = GlobalPreferences.getInstance().getString("account_name");
        // Without autoLogin, an account flagged with LOGIN_STATE_FAILURE loses its stored login
        // type, so that earlier type does not steer the choice below.
        if (!autoLogin) {
            boolean loginStateFailure = GlobalPreferences.getInstance().getBooleanOrDefault("LOGIN_STATE_FAILURE_" + uin, false);
            if (loginStateFailure) {
                GlobalPreferences.getInstance().remove("g_last_login_account_type");
            }
        }
        int loginType = GlobalPreferences.getInstance().getInt("g_last_login_account_type");
        if (loginType == 1) {
            // sso ticket 登录
            loginWithTicket();
        } else if (loginType == 2) {
            // wx 第二次登录
            loginWithWxAuthCode(false);
        } else {
            PushManager.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Read again when the delayed task runs, so the decision uses the preference
                    // state after the delay.
                    String uin = GlobalPreferences.getInstance().getString("account_name");
                    boolean loginStateFailure = GlobalPreferences.getInstance().getBooleanOrDefault("LOGIN_STATE_FAILURE_" + uin, false);
                    logWelcome("account：" + uin + "， login state fail:" + loginStateFailure);
                    // An account name that is present and not flagged as failed is promoted to
                    // type 1 and retried by ticket. Otherwise LoginActivity opens with
                    // REQUEST_TYPE 1 for internal games and 3 for the rest, and its result arrives
                    // under REQUEST_LOGIN_RESULT.
                    if (!TextUtils.isEmpty(uin) && !loginStateFailure) {
                        GlobalPreferences.getInstance().putInt("g_last_login_account_type", 1);
                        loginWithTicket();
                        return;
                    }
                    if (PushManager.getInstance().isInternalGame()) {
                        logWelcome("custom edition");
                        Intent requestIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        requestIntent.putExtra("REQUEST_TYPE", 1);
                        startActivityForResult(requestIntent, REQUEST_LOGIN_RESULT);
                    } else {
                        logWelcome("else");
                        Intent requestIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        requestIntent.putExtra("REQUEST_TYPE", 3);
                        startActivityForResult(requestIntent, REQUEST_LOGIN_RESULT);
                    }
                }
            }, 500);
        }
    }

    /**
     * 尝试使用ticket登录
     */
    private void loginWithTicket() {
        // Goes to the login page when token, user_id or account_name is empty, when no local
        // ticket exists for the uin, or when IsUserHaveA1 is false for that uin and the fixed
        // number passed. Only when all of these checks pass is a LoginScene sent to refresh the
        // session.
        String ssoToken = GlobalPreferences.getInstance().getString("token");
        String userId = GlobalPreferences.getInstance().getString("user_id");
        String uin = GlobalPreferences.getInstance().getString("account_name");
        Ticket ticket = null;
        if (!TextUtils.isEmpty(uin)) {
            ticket = GlobalPreferences.getInstance().getLocalTicket(uin, 64);
        }
        WtloginHelper wtloginHelper = new WtloginHelper(this);
        Ticket finalTicket = ticket;

        if (TextUtils.isEmpty(ssoToken) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(uin) ||
                finalTicket == null || !wtloginHelper.IsUserHaveA1(uin,
                1600000018L)) {
            goToLoginPage();
        } else {
            // 尝试自动登录
            LoginScene scene = new LoginScene(false, autoLogin);
            scene.setListener(new OnNetEndListener() {
                @Override
                public void onNetEnd(final int sceneId, final int code, final String errmsg, final JSONObject sceneData, Object userData) {
                    // The callback is moved onto the UI thread because its branches start
                    // activities and write the account state.
                    WelcomeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (sceneId == 0) {
                                if (code == 0) {
                                    // On success with no data object, no branch runs and the
                                    // screen stays put.
                                    JSONObject jsonObject = sceneData.optJSONObject("data");
                                    if (jsonObject != null) {
                                        // The fresh token and userId replace the stored ones and
                                        // login type 1 is kept. The nickname comes from the local
                                        // login helper, and a null nickname becomes an empty
                                        // string.
                                        String token = jsonObject.optString("token");
                                        String userId = jsonObject.optString("userId");
                                        // 重新保存数据
                                        GlobalPreferences.getInstance().putString("token", token);
                                        GlobalPreferences.getInstance().putString("user_id", userId);
                                        GlobalPreferences.getInstance().putInt("g_last_login_account_type", 1);
                                        WtloginHelper wtloginHelper = new WtloginHelper(getApplicationContext());
                                        WloginSimpleInfo simpleInfo = new WloginSimpleInfo();
                                        wtloginHelper.GetBasicUserInfo(uin, simpleInfo);
                                        AccountMgr.PlatformAccountInfo accountInfo = new AccountMgr.PlatformAccountInfo();
                                        accountInfo.isLogin = true;
                                        accountInfo.token = token;
                                        accountInfo.uin = uin;
                                        accountInfo.userId = userId;
                                        accountInfo.loginType = 1;
                                        accountInfo.nickName = simpleInfo._nick == null ? "" : new String(simpleInfo._nick);

                                        // Account info is set before ON_PLATFORM_ACCOUNT_LOGIN is
                                        // posted, so listeners can read it. The failure flag is
                                        // then cleared, and the long connection and IM login are
                                        // started.
                                        AccountMgr.getInstance().setPlatformAccountInfo(accountInfo);
                                        EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN, null);
                                        GlobalPreferences.getInstance().putBoolean("LOGIN_STATE_FAILURE_" + accountInfo.uin, false);
                                        ClientLongConnectionService.startOpenConnection(PushManager.getInstance().getContext());
                                        LoginActivity.loginImService();
                                    }
                                } else if (code != -30002 && code != -30003 || autoLogin) {
                                    goToLoginPage();
                                    GameStatReporter.reportResult(sceneId, code, "调用登录接口失败：" + errmsg, sceneData);
                                    if (autoLogin) {
                                        // Dropping the stored type means the next launch does not
                                        // go straight back to the ticket path.
                                        GlobalPreferences.getInstance().remove("g_last_login_account_type");
                                    }
                                }
                            } else {
                                // A non-zero sceneId counts as a failure whatever the code.
                                goToLoginPage();
                                GameStatReporter.reportResult(sceneId, code, "调用登录接口失败：" + errmsg, sceneData);
                                if (autoLogin) {
                                    GlobalPreferences.getInstance().remove("g_last_login_account_type");
                                }
                            }
                        }
                    });
                }
            });
            SceneCenter.getInstance().send(scene);
        }
    }

    /**
     * 尝试重新使用微信登录
     */
    private void loginWithWxAuthCode(boolean bindAccount) {
        // The stored WX_AUTH_CODE value is passed to the LoginScene; checkLoginAndNavigate always
        // calls this method with bindAccount false.
        String uin = GlobalPreferences.getInstance().getString("WX_AUTH_CODE");
        LoginScene scene = new LoginScene(uin, bindAccount, autoLogin);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(final int sceneId, final int code, final String errmsg, final JSONObject sceneData, Object userData) {
                WelcomeActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sceneId == 0) {
                            if (code == 0) {
                                // 登陆成功
                                // 保存用户数据、启动应用
                                if (sceneData != null) {
                                    // A missing data object ends the callback with no navigation;
                                    // a null sceneData does the same.
                                    JSONObject jsonObject = sceneData.optJSONObject("data");
                                    if (jsonObject == null) {
                                        return;
                                    }
                                    String userToken = jsonObject.optString("token");
                                    final String userId = jsonObject.optString("userId");
                                    String openId = jsonObject.optString("uin");
                                    String wxName = jsonObject.optString("nickname");
                                    String wxAccessToken = jsonObject.optString("accessToken");
                                    String wxRefreshToken = jsonObject.optString("refreshToken");
                                    String wxOpen = jsonObject.optString("appOpenid");
                                    // Each field is stored only when it is non-empty, so an empty
                                    // field in the response keeps the previously saved value.
                                    if (!TextUtils.isEmpty(userToken)) {
                                        GlobalPreferences.getInstance().putString("token", userToken);
                                    }
                                    if (!TextUtils.isEmpty(userId)) {
                                        GlobalPreferences.getInstance().putString("user_id", userId);
                                    }
                                    if (!TextUtils.isEmpty(openId)) {
                                        GlobalPreferences.getInstance().putString("account_name", openId);
                                    }
                                    if (!TextUtils.isEmpty(wxName)) {
                                        GlobalPreferences.getInstance().putString("nickname", wxName);
                                    }
                                    if (!TextUtils.isEmpty(wxAccessToken)) {
                                        // The wx tokens and app openid are saved per account,
                                        // keyed by the openId from this response.
                                        GlobalPreferences.getInstance().putWxAccessToken(openId, wxAccessToken);
                                    }
                                    if (!TextUtils.isEmpty(wxRefreshToken)) {
                                        GlobalPreferences.getInstance().putWxRefreshToken(openId, wxRefreshToken);
                                    }
                                    if (!TextUtils.isEmpty(wxOpen)) {
                                        GlobalPreferences.getInstance().putWxOpenId(openId, wxOpen);
                                    }
                                    // Must come after the writes above, because
                                    // handleSecondLoginResult builds the account info from those
                                    // preferences.
                                    handleSecondLoginResult(Activity.RESULT_OK, null);
                                    ClientLongConnectionService.startOpenConnection(PushManager.getInstance().getContext());
                                    LoginActivity.loginImService();
                                }
                            } else if (code != -30002 && code != -30003 || autoLogin) {
                                Intent requestIntent = new Intent(getApplicationContext(), LoginActivity.class);
                                requestIntent.putExtra("REQUEST_TYPE", 3);
                                startActivityForResult(requestIntent, REQUEST_LOGIN_RESULT);
                                showToast(getString(R.string.login_exp));
                                if (autoLogin) {
                                    GlobalPreferences.getInstance().remove("g_last_login_account_type");
                                }
                            }
                        } else {
                            // A non-zero sceneId is handled like a failed login, whatever the
                            // code.
                            Intent requestIntent = new Intent(getApplicationContext(), LoginActivity.class);
                            requestIntent.putExtra("REQUEST_TYPE", 3);
                            startActivityForResult(requestIntent, REQUEST_LOGIN_RESULT);
                            showToast(getString(R.string.login_exp));
                            if (autoLogin) {
                                GlobalPreferences.getInstance().remove("g_last_login_account_type");
                            }
                        }
                    }
                });
            }
        });
        SceneCenter.getInstance().send(scene);
    }

    @Override
    protected void onDestroy() {
        // Unbinding before super.onDestroy stops events from reaching the activity while it tears
        // down.
        eventCenter.unbindAll();
        super.onDestroy();
    }

    /**
     * Handles the bound init events. The FAILS case clears local data and refetches. The net-data
     * SUCCESS case chooses a game and role and then posts ON_INIT_GAME_AND_ROLE_SUCCESS, which
     * sends background requests and enters the main page. The net ERROR case closes the activity.
     */
    @Override
    public void eventProc(EventId id, final Object param) {
        switch (id) {
            case ON_UPDATE_GAME_AND_ROLE: {
                // Passes true here, while the cached-data listener in checkVersionAndInit passes
                // false.
                RoleManager.getInstance().updateInitDataFromNet(true);
            }
            break;
            // This event is reached from the cached-version path and from
            // ON_GET_INIT_DATA_FROM_NET_SUCCESS. Everything in this block must tolerate running
            // again if the event is posted again. enterMainPage is called last, after the
            // background requests are sent, and opens the main page only the first time.
            case ON_INIT_GAME_AND_ROLE_SUCCESS: {
                // Push setup reads userId from the current platform account info, so that info
                // must be set before this event is posted.
                sendBroadcast(new Intent("ACTION_UNREGISTER_NOTIFY"));
                markChatRoomOfflineMessages();
                //初始化xg push
                PushManager.getInstance()
                        .initXGPush(this.getApplication(), AccountMgr.getInstance().getPlatformAccountInfo().userId);
                PushManager.getInstance().registerXiaomiPush();
                AppContact mycontact = AppContactManager.getInstance().getMySelfContact();
                // With no self contact, the user-info refresh, the location request and the
                // reminder fetch are all skipped.
                if (mycontact != null) {
                    UserInfoScene scene = new UserInfoScene(mycontact.f_userId);
                    scene.setListener(new OnNetEndListener() {
                        @Override
                        public void onNetEnd(int sceneId, int errCode, String errMsg, JSONObject sceneData, Object userData) {
                            // Runs after the user-info request ends, whatever its result. Location
                            // is requested only when fine-location permission is already held, and
                            // the call is posted to the main-thread handler.
                            if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(WelcomeActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                                MainThreadHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        requestLocationIfNeeded();
                                    }
                                });
                            } else {
                                Log.i(LOG_TAG, "No permission skip");
                            }
                        }
                    });
                    SceneCenter.getInstance().send(scene);
                    // firstLogin defaults to true when the key is absent. It is cleared before the
                    // fetch, so reminders are requested only once even if that request fails.
                    boolean firstLogin = GlobalPreferences.getInstance().getBooleanOrDefault("firstLogin", true);
                    if (firstLogin) {
                        GlobalPreferences.getInstance().putBoolean("firstLogin", false);
                        fetchAndScheduleReminders(mycontact.f_userId);
                    }
                }
                // With no current game, the display settings and report reasons are not requested.
                GameItem item = AccountMgr.getInstance().getCurrentGameInfo();
                if (item != null) {
                    loadPlayerDisplaySettings(item.f_gameId, AccountMgr.getInstance().getPlatformAccountInfo().userId);

                    // 更新举报原因
                    reportReasons(item.f_gameId);
                }
                // 注册腾讯云推
                TCloudPushMgr.getInstance().regAndLoginTCloudPush();

                // 进入主页面
                enterMainPage();
            }
            break;
            case ON_INIT_GAME_AND_ROLE_FAILS: {
                // Wipes the stored roles and games before refetching, so the next result is built
                // only from fresh server data.
                RoleStorage.getInstance().delAll();
                GameStorage.getInstance().delAll();
                RoleManager.getInstance().getInitDataFromNet();
                RoleManager.getInstance().getRemarksFromNet();
            }
            break;
            case ON_GET_INIT_DATA_FROM_NET_ERROR: {
                // Shows the toast, finishes, and reports the failure with zero codes.
                this.showToastAndFinish("拉取初始化信息失败，请稍后再打开app尝试");
                GameStatReporter.reportResult(0, 0, "拉取初始化信息失败", null);
            }
            break;
            case ON_GET_INIT_DATA_FROM_NET_SUCCESS: {
                List<GameItem> rlist = GameManager.getInstance().getSelectedGameList();
                // The first empty list opens the game selector. If the list is still empty after
                // the selector has been opened, the activity finishes with a toast.
                if (CollectionUtils.isEmpty(rlist)) {
                    if (gameSelectOpened) {
                        showToastAndFinish("游戏添加失败，请稍后再打开app尝试");
                    } else {
                        openGameSelect();
                    }
                } else {
                    //默认选中最近一次选中的游戏
                    int gameId = UserConfigManager.getInstance().getInt(
                            "key_current_selected_game_id");
                    GameItem defaultItem = null;
                    // The loop has no break, so the last match wins. Example: ids [5, 8] with a
                    // stored 8 picks 8; a stored 3 matches nothing and falls back to 5, the first
                    // item.
                    for (GameItem item : rlist) {
                        if (item.f_gameId == gameId) {
                            defaultItem = item;
                        }
                    }
                    if (defaultItem == null) {
                        defaultItem = rlist.get(0);
                    }
                    AccountMgr.getInstance().setCurrentGame(defaultItem.f_gameId, false);
                    //默认选中游戏主角色
                    List<Role> all = RoleManager.getInstance().getRolesByGameId(defaultItem.f_gameId);
                    Role mainRole = null;
                    if (CollectionUtils.isEmpty(all)) {
                        TLog.e(LOG_TAG, "rlist is null");
                    } else {
                        // Starts with the first role whose f_receive is 1, then overrides it with
                        // the last role that is both main and received. Example: roles A
                        // (received), B (main, received) gives B; with no received role, null is
                        // set as the current role.
                        for (Role role : all) {
                            if (role.f_receive == 1) {
                                mainRole = role;
                                break;
                            }
                        }
                        for (Role role : all) {
                            if (role.f_isMainRole && role.f_receive == 1) {
                                mainRole = role;
                            }
                        }
                    }
                    AccountMgr.getInstance().setCurrentRole(mainRole, false);
                    // Posting success leads to the ON_INIT_GAME_AND_ROLE_SUCCESS case above, which
                    // is built to tolerate running more than once.
                    EventCenter.getInstance().postEvent(EventId.ON_INIT_GAME_AND_ROLE_SUCCESS, null);
                }
            }
            break;
        }
    }

    /**
     * 拉取提醒并创建本地调度
     */
    private void fetchAndScheduleReminders(final long userId) {
        // Each reminder entry that is a JSON object is scheduled locally; null entries are
        // skipped, and missing fields fall back to 0 or an empty string.
        GameClockScene clockScene = new GameClockScene(userId);
        clockScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int sceneId, int errCode, String errMsg, JSONObject sceneData, Object userData) {
                if (sceneId != 0 || errCode != 0) {
                    return;
                }
                JSONArray jsonArray = sceneData.optJSONArray("data");
                if (jsonArray == null) {
                    return;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.optJSONObject(i);
                    if (json != null) {
                        long clockId = json.optLong("clockId");
                        long clockTime = json.optLong("time");
                        long expTime = json.optLong("deadline");
                        int type = json.optInt("type");
                        String title = json.optString("title");
                        String message = json.optString("content");
                        String url = json.optString("url");
                        // time and deadline come in seconds and are converted to milliseconds, so
                        // time 120 becomes 120000.
                        TimeUtils.scheduleReminder(WelcomeActivity.this, clockId, clockTime * 1000, expTime * 1000, type, title, message, url, false);
                    }
                }
            }
        });

        SceneCenter.getInstance().send(clockScene);
    }

    /**
     * Fetches the report reasons for a game and stores them as one underscore-terminated string
     * under REPORT_REASON. Any error or missing level of the response leaves the stored value
     * unchanged.
     */
    private void reportReasons(int gameId) {
        ReportReasonScene scene = new ReportReasonScene(gameId);
        scene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int sceneId, int errCode, String errMsg, JSONObject sceneData, Object userData) {
                if (sceneId != 0 || errCode != 0) {
                    return;
                }
                if (sceneData == null) {
                    return;
                }
                JSONObject data = sceneData.optJSONObject("data");
                if (data == null) {
                    return;
                }
                JSONArray reasons = data.optJSONArray("list");
                if (reasons == null) {
                    return;
                }
                // Every item is followed by "_". Example: ["a","b"] becomes "a_b_"; an empty list
                // becomes "_" because optString(0) returns an empty string.
                String res = reasons.optString(0) + "_";
                for (int i = 1; i < reasons.length(); i++) {
                    res += reasons.optString(i) + "_";
                }
                GlobalPreferences.getInstance().putString("REPORT_REASON", res);
            }
        });

        SceneCenter.getInstance().send(scene);
    }

    /**
     * Fetches per-game display switches and stores them as AuxiliaryStatus flags and preference
     * ints. A non-zero value means true, and a missing field reads as 0, which means false.
     */
    private void loadPlayerDisplaySettings(int gameId, String userId) {
        SmobaAssistsScene smobaAssistsScene = new SmobaAssistsScene(gameId, userId);
        smobaAssistsScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int sceneId, int errCode, String errMsg, JSONObject sceneData, Object userData) {
                if (sceneId != 0 || errCode != 0) {
                    return;
                }
                if (sceneData == null) {
                    return;
                }
                JSONObject data = sceneData.optJSONObject("data");
                if (data == null) {
                    return;
                }

                int isShowBattle = data.optInt("isShowBattle");
                AuxiliaryStatus.setFlag(WelcomeActivity.this, "game_player_info", isShowBattle == 0 ? false : true);
                boolean firstShowBattleInfoGuide = GlobalPreferences.getInstance().getBooleanOrDefault("FIRST_SHOW_BATTLE_INFO_GUIDE", true);
                // While FIRST_SHOW_BATTLE_INFO_GUIDE is true, or absent, privacy is forced to 1;
                // only after that is the server's isShowPrivacy value stored.
                int isShowPrivacy = firstShowBattleInfoGuide ? 1 : data.optInt("isShowPrivacy");
                GlobalPreferences.getInstance().putInt("player_privacy_info", isShowPrivacy);

                int getInfoType = data.optInt("getBtType");
                // The server field getBtType is stored under the name getInfoType.
                GlobalPreferences.getInstance().putInt("getInfoType", getInfoType);

                boolean showSkill = data.optInt("isShowSkill") == 0 ? false : true;
                AuxiliaryStatus.setFlag(WelcomeActivity.this, "against_skill", showSkill);

                boolean showIntro = data.optInt("isShowIntro") == 0 ? false : true;
                AuxiliaryStatus.setFlag(WelcomeActivity.this, "hero_jiadian", showIntro);

                boolean showQueue = data.optInt("isShowQueue") == 0 ? false : true;
                AuxiliaryStatus.setFlag(WelcomeActivity.this, "hero_chuzhao", showQueue);

                boolean showEquip = data.optInt("isShowEquip") == 0 ? false : true;
                AuxiliaryStatus.setFlag(WelcomeActivity.this, "hero_chuzhuang", showEquip);
            }
        });

        SceneCenter.getInstance().send(smobaAssistsScene);
    }

    private void openGameSelect() {
        // Set before the start, so an empty list seen again after the selector finishes the
        // activity instead of looping. The pick returns under REQUEST_GAME_SELECT.
        gameSelectOpened = true;
        Intent intent = new Intent(this, GameSelectActivity.class);
        startActivityForResult(intent, REQUEST_GAME_SELECT);
    }

    /**
     * The guard keeps the main page from opening more than once when the success event repeats.
     */
    private void enterMainPage() {
        if (mainPageEntered) {
            return;
        }
        mainPageEntered = true;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // If the current account is flagged as failed, the activity finishes without
                // starting MainActivity; the stats session ends in both cases.
                boolean isLoginFailure = GlobalPreferences.getInstance().getBooleanOrDefault(
                        "LOGIN_STATE_FAILURE_" + GlobalPreferences.getInstance().getString(
                                "account_name"), false);
                if (!isLoginFailure) {
                    Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("from", "WelcomeActivity2");
                    startActivity(intent);
                }
                finish();
                GameStatReporter.endSession();
            }
        };
        long curTime = System.currentTimeMillis();
        // Keeps the screen up for at least one second from startTime. Example: 300 ms elapsed
        // delays the task by 700 ms; 1500 ms elapsed posts it at once.
        if (curTime - startTime >= 1000) {
            new Handler(Looper.getMainLooper()).post(task);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(task, 1000 - (curTime - startTime));
        }
    }

    private void requestLocationIfNeeded() {
        AppContact contact = AppContactManager.getInstance().getMySelfContact();
        // A location permission request is made only when the self contact has f_location equal to
        // 1.
        if (contact != null && contact.f_location == 1) {
            requestLocationPermission();
        }
    }

    @Override
    public void onLocationPermissionGot() {
        super.onLocationPermissionGot();
        // Built on the application context. The static listener uploads the location it gets.
        LocationHelper helper = new LocationHelper(getApplication());
        helper.requestLocation(locationListener);
        TLog.i(LOG_TAG, "onLocationPermissionGot:" + Thread.currentThread().getId());
    }

    private void goToLoginPage() {
        // REQUEST_TYPE 1 with REQUEST_LOGIN sends the result to handlePlatformLoginResult.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("REQUEST_TYPE", 1);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GAME_SELECT) {
            // A successful game pick asks for the init data again; a cancelled or failed pick
            // finishes the activity and reports it.
            if (resultCode == Activity.RESULT_OK) {
                RoleManager.getInstance().getInitDataFromNet();
            } else {
                showToastAndFinish("游戏添加失败，请稍后再打开app尝试");
                GameStatReporter.reportResult(0, 0, "用户首次游戏添加失败", null);
            }
        } else if (requestCode == REQUEST_LOGIN) {
            handlePlatformLoginResult(resultCode, data);
        } else if (requestCode == REQUEST_PLATFORM_LOGIN) {
            // 第二次平台登录
            handleSecondLoginResult(resultCode, data);
        } else if (requestCode == REQUEST_LOGIN_RESULT) {
            // 尝试登录后的结果，包括两次登录
            handleLoginRequestResult(resultCode, data);
        }
        // super.onActivityResult runs after the routing, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showToastAndFinish(String msg) {
        // A long toast is shown before finishing, so the message is still visible after the
        // activity closes.
        TGTToast.showToast(this, msg, Toast.LENGTH_LONG);
        this.finish();
    }

    /**
     * 处理首次登录结果
     */
    private void handlePlatformLoginResult(int resultCode, Intent data) {
        // On RESULT_OK the data intent must not be null, since token, uin, userId and nickName are
        // read from its extras.
        if (resultCode == Activity.RESULT_OK) {    // 登入平台成功
            AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
            info.isLogin = true;
            info.token = data.getStringExtra("token");
            info.uin = data.getStringExtra("uin");
            info.userId = data.getStringExtra("userId");
            info.nickName = data.getStringExtra("nickName");
            info.loginType = 1;
            AccountMgr.getInstance().setPlatformAccountInfo(info);
            // Storing type 1 lets the next launch take the ticket path. The failure flag is
            // cleared for the uin that just logged in.
            GlobalPreferences.getInstance().putInt("g_last_login_account_type", 1);
            EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN, null);
            GlobalPreferences.getInstance().putBoolean("LOGIN_STATE_FAILURE_" + info.uin, false);
        } else if (resultCode == Activity.RESULT_CANCELED) {    // 放弃登入
            // A cancelled login closes the app's entry screen; any other non-OK code shows a toast
            // first.
            finish();
            GameStatReporter.reportResult(0, 0, "用户登录失败", null);
        } else {    // 登入失败
            showToastAndFinish("登陆失败，请稍后重试");
            GameStatReporter.reportResult(0, 0, "用户登录失败", null);
        }
    }

    /**
     * Builds the account info from preferences already written by the wx login path and stores
     * type 2. A cancelled result finishes, and other codes do nothing.
     */
    private void handleSecondLoginResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 登陆成功
            AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
            info.isLogin = true;
            info.loginType = 2;
            info.token = GlobalPreferences.getInstance().getString("token");
            info.userId = GlobalPreferences.getInstance().getString("user_id");
            info.uin = GlobalPreferences.getInstance().getString("account_name");
            info.nickName = GlobalPreferences.getInstance().getString("nickname");
            AccountMgr.getInstance().setPlatformAccountInfo(info);
            GlobalPreferences.getInstance().putInt("g_last_login_account_type", 2);
            EventCenter.getInstance().postEvent(EventId.ON_PLATFORM_ACCOUNT_LOGIN, null);
            GlobalPreferences.getInstance().putBoolean("LOGIN_STATE_FAILURE_" + info.uin, false);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // 取消
            finish();
        }
    }

    /**
     * 最终登录结果
     */
    private void handleLoginRequestResult(int resultCode, Intent data) {
        // On RESULT_OK the data intent must not be null. Its REQUEST_TYPE picks the handler: 1
        // takes the first-login path and 2 the second; any other value, or no extra, does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("REQUEST_TYPE")) {
                int requestType = data.getIntExtra("REQUEST_TYPE", -1);
                if (requestType == 1) {
                    handlePlatformLoginResult(resultCode, data);
                } else if (requestType == 2) {
                    handleSecondLoginResult(resultCode, data);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled login finishes the activity; other non-OK codes are ignored.
            finish();
        }
    }
}
