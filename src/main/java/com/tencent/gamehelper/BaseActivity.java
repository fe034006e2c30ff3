/*
 * Base activity for the app's screens. On creation it applies the skin theme and restores the
 * saved login session, or restarts the app into WelcomeActivity when the session or a selected
 * game cannot be restored. It then builds a shared outer layout with a custom toolbar, title
 * views, a user avatar and an optional left slider button, and places subclass content in a
 * container frame by overriding setContentView. Permission outcomes come back through
 * ActivityPermissions into empty hooks that subclasses override. A broadcast receiver finishes the
 * activity on ACTION_LOGOUT or ACTION_30003, an event binding refreshes the toolbar avatar, and
 * onDestroy releases both.
 */
package com.tencent.gamehelper;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenvelia.supportjar.proxy.PX5GameActivity;
import com.cyvadex.supportjar.proxy.PX52GameActivity;
import com.tencent.android.tpush.TCloudPushMgr;
import com.tencent.base.dialog.DialogHelper;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.event.EventBinder;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.GameManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.LoginScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.chat.longconnection.ClientLongConnectionService;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.utils.TimeUtils;
import com.tencent.gamehelper.utils.DisplayUtils;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.TGTProgressDialog;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.skin.SkinThemeManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set from the custom toolbar view in initToolbar; stays null for WelcomeActivity or when
     * there is no action bar, so subclasses must null-check it.
     */
    protected View mNavSplitView;
    private static final String TAG = "BaseActivity";
    //登出动作
    public static final String ACTION_LOGOUT =
            "action_tencent_game_tool_logout";
    /**
     * Handled like ACTION_LOGOUT: the receiver finishes this activity on either action.
     */
    public static final String ACTION_30003 =
            "ACTION_30003";
    /**
     * Created once in registerReceiver and unregistered in onDestroy; the null check there stops a
     * second registration.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Latest dialog from showProgress; showProgress, hideProgress and setOnProgressDismissListener
     * touch it only inside runOnUiThread.
     */
    private TGTProgressDialog mProgressDialog;
    /**
     * Set when this instance's resume was the first of a new date, so onDestroy pairs the
     * GameStatReporter.beginTask with endTask.
     */
    private boolean mDayFirstStart;
    /**
     * False by default, so the initLeftSliderBtn call inside onCreate hides the slider button
     * until a subclass calls showOpenSliderBtn.
     */
    private boolean mShowLeftSliderEnterBtn = false;

    /**
     * With the button shown, true opens the slider menu at once; false shows the first-use guide
     * instead.
     */
    private boolean mAutoSlideOut = false;

    private TextView mTitleView;
    private TextView mFunctionView;
    /**
     * Created lazily and then reused, so show and close act on the same fragment instance.
     */
    private SliderMenuLeftPopuFragment mSliderMenuLeftPopuFragment;

    /**
     * Created at the end of onCreate; it stays null when onCreate returns early to restart, hence
     * the null check in onDestroy.
     */
    private EventBinder mEventRegProxy;
    /**
     * Accepts either a single AppContact or a List, using the list's first element, and updates
     * the toolbar avatar only for a contact whose f_userId matches the current user id.
     */
    private EventListener mEventHandler = new EventListener() {
        @Override
        public void eventProc(EventId key, Object object) {
            switch (key) {
                case ON_STG_APPCONTACT_MOD:
                {
                    if (object == null) return;
                    try {
                        AppContact appContact = null;
                        if (object instanceof AppContact) {
                            appContact = (AppContact) object;
                        } else if (object instanceof List) {
                            List<AppContact> list = (List<AppContact>) object;
                            appContact = list.get(0);
                        }
                        final AppContact mod = appContact;
                        if (mod == null) return;
                        // f_userId is turned into a string by concatenating "", so for example
                        // 12345 becomes "12345" and is compared with the string id.
                        if (!TextUtils.equals(mod.f_userId + "", ViewUtils.getCurrentUserId())) {
                            return;
                        }
                        // The view update is posted with runOnUiThread so it runs on the main
                        // thread whatever thread delivered the event.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // These checks cover a missing action bar, a missing custom view
                                // (WelcomeActivity's toolbar setup stops before adding one), and a
                                // layout without the icon.
                                if (getSupportActionBar() != null
                                        && getSupportActionBar().getCustomView() != null
                                        && getSupportActionBar().getCustomView().findViewById(R.id.tb_user_icon) != null
                                        && getSupportActionBar().getCustomView().findViewById(R.id.tb_user_icon) instanceof ImageView) {
                                    ImageView imageView = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.tb_user_icon);
                                    initUserIcon(imageView, mod);
                                }
                            }
                        });
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        }
    };

    /**
     * Static flag set in onCreate and cleared in onDestroy of a PX5GameActivity instance.
     */
    public static boolean sPX5GameActivityLaunch = false;

    /**
     * The three granted callbacks log and forward to the matching on...PermissionGot hook.
     */
    void cameraPermGranted() {
        TLog.i(TAG, "requestCamara");
        onCameraPermissionGot();
    }

    void locationPermGranted() {
        TLog.i(TAG, "requestLocation");
        onLocationPermissionGot();
    }

    void writeStoragePermGranted() {
        TLog.i(TAG, "requestWriteExternalStorage");
        onAccessExtStoragePermissionGot();
    }

    /**
     * Shows PermissionDialog's never-ask dialog for the named permission, then calls the
     * DeniedForever hook.
     */
    public void onCameraNeverAsk() {
        TLog.i(TAG, "onCameraNeverAsk");
        PermissionDialog.showNeverAskDialog(this, "相机");
        onCameraPermissionDeniedForever();
    }

    public void locationPermNeverAsk() {
        TLog.i(TAG, "locationPermNeverAsk");
        PermissionDialog.showNeverAskDialog(this, "定位");
        onLocationPermissionDeniedForever();
    }

    /**
     * Both storage-denied callbacks end in onAccessExtStoragePermissionDenied after dismissing any
     * open permission dialog.
     */
    public void writeExternalStorageDenied() {
        TLog.i(TAG, "writeExternalStorageDenied");
        PermissionDialog.dismissDialog();
        onAccessExtStoragePermissionDenied();
    }

    public void cameraPermDenied() {
        TLog.i(TAG, "cameraPermDenied");
        PermissionDialog.dismissDialog();
        onCameraPermissionDenied();
    }

    public void locationPermDenied() {
        TLog.i(TAG, "locationPermDenied");
        PermissionDialog.dismissDialog();
        onLocationPermissionDenied();
    }

    public void writeStoragePermDenied() {
        TLog.i(TAG, "writeStoragePermDenied");
        PermissionDialog.dismissDialog();
        onAccessExtStoragePermissionDenied();
    }

    /**
     * The rationale callbacks pass the pending request to showRationale with a short label for the
     * permission.
     */
    public void cameraPermShowRationale(final PermissionRequest callback) {
        TLog.i(TAG, "cameraPermShowRationale");
        showRationale(callback, "相机");
    }

    public void locationShowRationale(final PermissionRequest callback) {
        TLog.i(TAG, "locationShowRationale");
        showRationale(callback, "位置");
    }

    public void writeExternalStorageShowRationale(final PermissionRequest callback) {
        TLog.i(TAG, "locationShowRationale");
        showRationale(callback, "存储");
    }

    /**
     * Requests go through ActivityPermissions with this activity; outcomes return via
     * onRequestPermissionsResult.
     */
    public void requestCameraPermission() {
        ActivityPermissions.requestCameraPermission(this);
    }
    public void requestLocationPermission() {
        ActivityPermissions.requestLocationPermission(this);
    }
    public void requestAccessExtStoragePermission() {
        ActivityPermissions.requestStoragePermission(this);
    }

    /**
     * Empty default hooks: a subclass overrides only the permission outcomes it handles, and the
     * rest do nothing.
     */
    public void onCameraPermissionGot() {

    }

    public void onLocationPermissionGot() {

    }

    public void onAccessExtStoragePermissionGot() {

    }

    public void onCameraPermissionDenied() {

    }

    public void onCameraPermissionDeniedForever() {

    }

    public void onLocationPermissionDenied() {

    }

    public void onLocationPermissionDeniedForever() {

    }

    public void onAccessExtStoragePermissionDenied() {

    }

    /**
     * Confirming continues the pending request through callback.proceed; cancelling abandons it
     * through callback.cancel.
     */
    private void showRationale(final PermissionRequest callback, String description) {
        PermissionDialog.showRationaleDialog(this, description, new PermissionDialog.PermissionDialogCallback() {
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

    /**
     * Calls super so the framework's own dispatch still runs, then lets ActivityPermissions map
     * the request code and grant results back to the callbacks above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        TLog.i(TAG, "onRequestPermissionResult " + requestCode + ", " + Arrays.toString(permissions) + ", " + Arrays.toString(grantResults));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityPermissions.onPermissionsResult(this, requestCode, grantResults);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //应用主题
        SkinThemeManager s = SkinThemeManager.getInstance();
        // setTheme runs before initContent calls super.onCreate and inflates the layout, so the
        // views pick it up; only activities whose theme resolves to the default AppTheme switch to
        // the game theme.
        if(com.tencent.common.log.R.style.AppTheme == s.getActivityThemeResId(this)){
            setTheme(SkinThemeManager.getInstance().getThemeId());
            TLog.d(TAG, "设置相对游戏的主题：" + SkinThemeManager.getInstance().getThemeId());
        }else{
            TLog.d(TAG, "单独设置的主题，暂不修改：" + getLocalClassName());
        }
        // The restore runs for every activity except WelcomeActivity and only while
        // WelcomeActivity.isShowing is false; a successful restore sets that flag, so later
        // activities skip it.
        if (!(this instanceof WelcomeActivity) && !WelcomeActivity.isShowing) {
            // manualInitData returns whether a selected game was set, so noLogin is also true for
            // a valid session with no selected game.
            boolean noLogin = !manualInitData(null, true);
            if (noLogin) {
                // initContent still runs here because it calls super.onCreate, which every
                // Activity.onCreate must call even when it then exits.
                initContent(savedInstanceState);
                restartApp();
                return;
            } else {
                WelcomeActivity.isShowing = true;
            }
        }

        // For these two activity types a RuntimeException from initContent triggers one retry
        // followed by a restart; if the retry also throws, setup carries on to the receiver
        // registration below.
        if (this instanceof PX5GameActivity || this instanceof PX52GameActivity) {
            try {
                initContent(savedInstanceState);
            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    initContent(savedInstanceState);
                    restartApp();
                    return;
                } catch (Exception e1) {
                }
            }

            if (this instanceof PX5GameActivity) {
                sPX5GameActivityLaunch = true;
            }
        } else {
            initContent(savedInstanceState);
        }

        // Reached only on paths that did not return for a restart.
        registerReceiver();
        mEventRegProxy = new EventBinder();
        mEventRegProxy.bind(EventId.ON_STG_APPCONTACT_MOD, mEventHandler);
    }

    /**
     * Subclasses may return another outer layout; it must contain base_activity_container_view for
     * setContentView and base_activity_show_slider, which initLeftSliderBtn uses without a null
     * check.
     */
    protected int getLayoutResoucresId() {
        return R.layout.activity_base;
    }

    /**
     * Calls super.setContentView directly, because the overridden setContentView looks for a
     * container that exists only after this layout is inflated.
     */
    private void initContent(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(getLayoutResoucresId());
        initStatusBar();
        initToolbar();
        initLeftSliderBtn();
    }

    /**
     * Hides the tb_gradient view when present, adds FLAG_TRANSLUCENT_STATUS on KitKat and later by
     * OR-ing it into the existing flags, then applies the game skin.
     */
    private void initStatusBar() {
        View gradientView = findViewById(R.id.tb_gradient);
        if (gradientView != null) {
            gradientView.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    attributes.flags;
        }

        SkinThemeManager.getInstance().applyGameSkin(this);

    }


    /**
     * WelcomeActivity gets the toolbar as action bar but no custom view, so its mTitleView stays
     * null and setTitle does nothing there.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        if (this instanceof WelcomeActivity) {
            return;
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);

            View customView = LayoutInflater.from(this).inflate(R.layout.title_bar_custom_view, null);
            actionBar.setCustomView(customView);
            // setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces every display option, so
            // the custom view's back button, not the home-as-up arrow, handles going back.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

            mTitleView = ((TextView) customView.findViewById(R.id.title));
            mFunctionView = ((TextView) customView.findViewById(R.id.funcation));
            mNavSplitView = customView.findViewById(R.id.nav_split);

            View closeBtn = customView.findViewById(R.id.back);
            closeBtn.setOnClickListener(mOnClickListener);

            CircleImageView imageView = (CircleImageView) customView.findViewById(R.id.tb_user_icon);
            AppContact appContact = null;
            // A failure leaves appContact null, which initUserIcon ignores.
            try {
                appContact = AppContactManager.getInstance().getMySelfContact();
            } catch (Exception e) {
                e.printStackTrace();
            }
            initUserIcon(imageView, appContact);
        }
    }

    private SliderMenuLeftPopuFragment getSliderMenuLeftPopuFragment() {
        if (mSliderMenuLeftPopuFragment == null) {
            mSliderMenuLeftPopuFragment = new SliderMenuLeftPopuFragment();
        }
        return mSliderMenuLeftPopuFragment;
    }

    private void showOutMenuLeftPopuFragment() {
        // Shows only when the fragment is not added, removing or visible, so repeated taps or an
        // auto-open do not add it twice under the "base_left_slider" tag.
        if (!getSliderMenuLeftPopuFragment().isAdded() && !(getSliderMenuLeftPopuFragment().isRemoving()) && !getSliderMenuLeftPopuFragment().isVisible()) {
            getSliderMenuLeftPopuFragment().showDialog(getSupportFragmentManager(), "base_left_slider");
        } else {
            TLog.d(TAG, "showOutMenuLeftPopuFragment() do nothing");
        }
    }

    /**
     * Runs from initContent with the default flags and again from showOpenSliderBtn with the
     * caller's flags.
     */
    private void initLeftSliderBtn() {
        View sliderBtn = findViewById(R.id.base_activity_show_slider);
        if (mShowLeftSliderEnterBtn) {
            sliderBtn.setVisibility(View.VISIBLE);
            sliderBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showOutMenuLeftPopuFragment();
                }
            });

            if (mAutoSlideOut) {
                showOutMenuLeftPopuFragment();
            } else {
                checkShowSliderLeftGuide();
            }
        } else {
            sliderBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Static so other code can reuse it; null arguments or an empty f_avatar leave the image as it
     * is.
     */
    public static void initUserIcon(ImageView imageView, AppContact appContact) {
        if (imageView == null || appContact == null) return;
        String avatar = appContact.f_avatar;
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().displayImage(avatar, imageView, DisplayUtils.avatarOptions);
        }
    }

    /**
     * Subclass layouts are inflated into base_activity_container_view instead of replacing the
     * whole window content, so the base toolbar stays on screen.
     */
    @Override
    public void setContentView(int layoutResID) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_activity_container_view);
        getLayoutInflater().inflate(layoutResID, frameLayout);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    /**
     * Null params default to MATCH_PARENT in both directions, which is also the path for the
     * one-argument overload.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_activity_container_view);
        if (params == null) {
            frameLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            frameLayout.addView(view, params);
        }
    }

    /**
     * A field initializer, so it already exists when initToolbar attaches it to the back view
     * during onCreate.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    BaseActivity.this.onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Returns false with no side effects when token, user id or account name is empty, when the
     * account's login-failure flag is set, or when the login type is not 1 or 2 or lacks its
     * stored credential. Otherwise it publishes the account info, picks the current game and role,
     * optionally registers push, and sends a LoginScene; the result is true only when a selected
     * game was found.
     */
    protected boolean manualInitData(OnNetEndListener listener, boolean registerPush) {

        String token = GlobalPreferences.getInstance().getString("token");
        String userId = GlobalPreferences.getInstance().getString("user_id");
        String account = GlobalPreferences.getInstance().getString("account_name");
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userId) || TextUtils.isEmpty(account)) {
            return false;
        }

        // A true value here marks a failed login state for this account, so the
        // restore is refused.
        boolean loginFailed = GlobalPreferences.getInstance().getBooleanOrDefault("LOGIN_STATE_FAILURE_" + GlobalPreferences.getInstance().getString("account_name"), false);
        if (loginFailed) {
            return false;
        }
        int loginType = GlobalPreferences.getInstance().getInt("g_last_login_account_type");
        // Type 2 requires a stored WX_AUTH_CODE and type 1 a local ticket for the account; any
        // other type refuses the restore.
        if (loginType == 2) {
            if (!GlobalPreferences.getInstance().hasKey("WX_AUTH_CODE")) {
                return false;
            }
        } else if (loginType == 1) {
            if (GlobalPreferences.getInstance().getLocalTicket(account, 64) == null) {
                return false;
            }

        } else {
            return false;
        }

        AccountMgr.PlatformAccountInfo platformAccountInfo = new AccountMgr.PlatformAccountInfo();
        platformAccountInfo.isLogin = true;
        platformAccountInfo.token = token;
        platformAccountInfo.uin = account;
        platformAccountInfo.userId = userId;
        platformAccountInfo.nickName = GlobalPreferences.getInstance().getString("nickname");
        platformAccountInfo.loginType = loginType;
        AccountMgr.getInstance().setPlatformAccountInfo(platformAccountInfo);

        LoginScene s;
        if (loginType == 2) {
            String wx_auth_code = GlobalPreferences.getInstance().getString("WX_AUTH_CODE");
            s = new LoginScene(wx_auth_code, false, false);
        } else {
            s = new LoginScene(false, false);
        }

        // The callback acts only on success, when errorType and errorCode are both 0: it opens the
        // long connection, logs in the IM service, then forwards to listener, so listener never
        // hears about failures.
        s.setCallback(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errorType, int errorCode, String errorMsg, JSONObject responseObject, Object requestObject) {
                if (errorType == 0 && errorCode == 0) {

                    ClientLongConnectionService.startOpenConnection(PushManager.getInstance().getContext());
                    LoginActivity.loginImService();

                    if (listener != null) {
                        listener.onNetEnd(errorType, errorCode, errorMsg, responseObject, requestObject);
                    }
                }
            }
        });

        StorageManager.getInstance().initManual(userId);

        // Uses the stored game id first; when storage has no item for it, falls back to the first
        // game of the ordered selected list.
        int currentSelectedGame = UserConfigManager.getInstance().getInt(UserConfigManager.KEY_CURRENT_SELECTED_GAME_ID);
        GameItem currentGame = GameStorage.getInstance().getItemByGameId(currentSelectedGame);
        if (currentGame == null) {
            List<GameItem> gameItems = GameManager.getInstance().getSelectedGameListByOrder();
            if (gameItems != null && gameItems.size() > 0) {
                currentGame = gameItems.get(0);
            }
        }

        boolean isSelectedGame = false;
        // Only a game marked f_isSelected sets the current game and role and registers push;
        // otherwise the method returns false after sending the login.
        if (currentGame != null && currentGame.f_isSelected) {
            isSelectedGame = true;
            AccountMgr.getInstance().setCurrentGame(currentGame.f_gameId, false);

            // Among roles with f_receive == 1, the one whose id matches the stored selection wins;
            // failing that, the first receiving role is taken and then replaced by the last
            // receiving role with f_isMainRole. Example: A(receive 1), B(receive 0, main),
            // C(receive 1, main) with no id match gives A, then C.
            Role mainRole = null;
            if (currentGame.f_chat) {
                long selectedRoleId = UserConfigManager.getInstance().getLong(
                        UserConfigManager.KEY_CURRENT_SELECTED_ROLEID + currentGame.f_gameId);
                List<Role> roleList = RoleManager.getInstance().getRolesByGameId(currentGame.f_gameId);
                if (roleList != null && roleList.size() > 0) {
                    for (Role role : roleList) {
                        if (role.f_receive == 1 && role.f_roleId == selectedRoleId) {
                            mainRole = role;
                        }
                    }

                    if (mainRole == null) {
                        for (Role role : roleList) {
                            if (role.f_receive == 1) {
                                mainRole = role;
                                break;
                            }
                        }

                        for (Role role : roleList) {
                            if (role.f_receive == 1 && role.f_isMainRole) {
                                mainRole = role;
                            }
                        }
                    }
                }
            }
            // For a game without f_chat mainRole stays null and the current role is set to null.
            AccountMgr.getInstance().setCurrentRole(mainRole, false);
            if (registerPush) {
                // ACTION_UNREGISTER_NOTIFY goes out before push is initialised again for this user
                // id.
                sendBroadcast(new Intent("ACTION_UNREGISTER_NOTIFY"));
                PushManager.getInstance().initXGPush(getApplication(), AccountMgr.getInstance().getPlatformAccountInfo().userId);
                PushManager.getInstance().registerXiaomiPush();
                TCloudPushMgr.getInstance().regAndLoginTCloudPush();
            }
        }
        // Sent once the stored game is read: the login's answer fetches the game settings, which
        // store the build's game as the selected one.
        SceneCenter.getInstance().send(s);

        return isSelectedGame;
    }

    /**
     * Finishes this activity and its task, schedules WelcomeActivity 500 ms later through
     * AlarmManager, then kills the process so the app starts again in a new process.
     */
    @SuppressLint("NewApi")
    private void restartApp() {
        finish();

        try {
            // finishAffinity arrived in API 16; catching Throwable keeps older devices on the
            // plain finish above.
            finishAffinity();
        } catch (Throwable e) {
        }

        Intent mStartActivity = new Intent(getApplicationContext(), WelcomeActivity.class);
        int mPendingIntentId = 0;
        // FLAG_CANCEL_CURRENT replaces any pending intent already held with request code 0.
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 500, mPendingIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Writes to the custom title view instead of the action bar title; ignored while mTitleView is
     * null.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitleView != null) {
            mTitleView.setText(titleId);
        }
    }

    public TextView getFunctionView() {
        return mFunctionView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    /**
     * The daily start check runs on every resume, and any kept progress dialog becomes cancelable
     * again.
     */
    @Override
    protected void onResume() {
        reportDateFirstLogin();
        if (mProgressDialog != null) {
            mProgressDialog.setCancelable(true);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Creates a dialog only when none is showing, so repeated calls keep the first message; the
     * nested hideProgress runs at once because runOnUiThread executes immediately when already on
     * the UI thread.
     */
    public void showProgress(final String strMsg) {
        runOnUiThread(new Runnable() {
            public void run() {
                if ((mProgressDialog == null) || !mProgressDialog.isShowing()) {
                    try {
                        hideProgress();
                        mProgressDialog = TGTProgressDialog.showDialog(BaseActivity.this, strMsg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Applies only to the current dialog; a later showProgress creates a dialog without this
     * listener.
     */
    public void setOnProgressDismissListener(final DialogInterface.OnDismissListener listener) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mProgressDialog != null) {
                    mProgressDialog.setOnDismissListener(listener);
                }
            }
        });
    }

    /**
     * Keeps the dialog reference after dismissing, and only prints the stack trace of any
     * exception dismiss throws.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Both toast helpers use the context held by PushManager rather than this activity and swallow
     * any Throwable, so a toast failure never reaches the caller.
     */
    protected void showToast(String text) {
        try {
            TGTToast.showToast(PushManager.getInstance().getContext(), text, Toast.LENGTH_SHORT);
        } catch (Throwable throwable) {
        }
    }

    protected void showToastCenter(String text) {
        try {
            TGTToast.showToastCenter(PushManager.getInstance().getContext(), text, Toast.LENGTH_LONG);
        } catch (Throwable throwable) {
        }
    }


    /**
     * Each live instance registers its own receiver, so one logout broadcast finishes all of them;
     * the single unregisterReceiver in onDestroy removes both filter registrations.
     */
    private void registerReceiver() {
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ACTION_LOGOUT)) {
                        BaseActivity.this.finish();
                    } else if (intent.getAction().equals(ACTION_30003)) {
                        BaseActivity.this.finish();
                    }
                }
            };
            registerReceiver(mReceiver, new IntentFilter(ACTION_LOGOUT));
            registerReceiver(mReceiver, new IntentFilter(ACTION_30003));
        }
    }

    /**
     * Volatile so a read on another thread sees the write from onDestroy; isDestroyed_ also
     * reports true once finishing, and uses this flag instead of Activity.isDestroyed, which needs
     * API 17.
     */
    private volatile boolean destroyed;

    public boolean isDestroyed_() {
        return destroyed || isFinishing();
    }

    /**
     * Bindings and the receiver are released before super.onDestroy; endTask runs only in the
     * instance that began the day's task.
     */
    @Override
    protected void onDestroy() {
        destroyed = true;
        if (mEventRegProxy != null) {
            mEventRegProxy.unbindAll();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mDayFirstStart) {
            GameStatReporter.endTask();
        }
        ViewUtils.clearInputMethodViews(this);
        super.onDestroy();

        if (this instanceof PX5GameActivity) {
            sPX5GameActivityLaunch = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存状态
    }

    /**
     * Compares the stored STARTAPP_TIME with today's key and overwrites it on every resume.
     * Example: a key left from yesterday makes beginNow true, so this instance calls beginTask; a
     * second activity resumed later the same day finds matching keys and does not.
     */
    private void reportDateFirstLogin() {
        String last = GlobalPreferences.getInstance().getString("STARTAPP_TIME");
        boolean beginNow = !TimeUtils.currentDateKey().equals(last);
        if (beginNow) {
            mDayFirstStart = true;
        }
        GlobalPreferences.getInstance().putString("STARTAPP_TIME", TimeUtils.currentDateKey());
        if (beginNow) {
            GameStatReporter.beginTask();
        }
    }

    protected boolean isShowingProgress() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    /**
     * Stores both flags and reapplies them at once, so call it after onCreate has inflated the
     * slider button.
     */
    public void showOpenSliderBtn(boolean showSlider, boolean autoOpen) {
        mShowLeftSliderEnterBtn = showSlider;
        mAutoSlideOut = autoOpen;
        initLeftSliderBtn();
    }


    /**
     * The guide keeps appearing while SLIDER_MENU_GUIDE_SHOW_FLAG is false; the dialog's
     * checkedStatus is saved as that flag. The 190 dp offset becomes pixels for the screen
     * density, for example 570 px at density 3.0.
     */
    private void checkShowSliderLeftGuide() {
        boolean isShow = GlobalPreferences.getInstance().getBooleanOrDefault("SLIDER_MENU_GUIDE_SHOW_FLAG", false);

        if (!isShow) {
            final int slideOffset = DisplayUtils.dipToPx(getBaseContext(), 190);
            DialogHelper.showSlideGuide(this, DialogHelper.SLIDE_GUIDE_TYPE.SLIDE_GUIDE_TYPE_LEFT, 0, slideOffset, new DialogHelper.OnOptionClickListener() {
                @Override
                public void onResult(int result, boolean checkedStatus) {
                    GlobalPreferences.getInstance().putBoolean("SLIDER_MENU_GUIDE_SHOW_FLAG", checkedStatus);
                }
            });
        }
    }

    /**
     * Goes through the lazy getter, so it creates a fragment if none was shown yet.
     */
    public void toCloseSliderMenu() {
        //关闭slider
        getSliderMenuLeftPopuFragment().dismissWithBackground();
    }

    public ActionBar getInternalActionBar() {
        return getSupportActionBar();
    }

    /**
     * Hides the action bar when one exists; a missing one is ignored.
     */
    public void hideInternalActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }


}
