/*
 * Drives the auxiliary home screen: a grid of six shield and in-game feature switches, an
 * exception banner that prompts for missing permissions, an avatar that opens the drawer, and a
 * network panel whose polling follows the fragment's visibility and lifecycle. Switch states are
 * loaded into AuxiliaryStatus before buildItems copies them into the adapter. Permission flows
 * open system or vendor settings with request codes and continue in onActivityResult, which routes
 * each code to the matching guide. Code 99 leads back into requestAccessibilityPermission until
 * the accessibility service is enabled. Accessibility bind events trigger two global back actions,
 * and game start time events re-evaluate the banner.
 */
package com.tencent.gamehelper.ui.auxiliary;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.base.notification.NotificationCenter;
import com.tencent.base.notification.NotificationListener;
import com.tencent.base.ui.WrapContentGridView;
import com.tencent.bugly.beta.tinker.TinkerManager;
import com.tencent.common.log.TLog;
import com.tencent.common.ui.ListEmptyView;
import com.tencent.common.collection.LongParser;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.collection.MtaHelper;
import com.tencent.common.collection.ThreadManager;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.accessibility.AccEvent;
import com.tencent.game.pluginmanager.accessibility.AccessibilityRouter;
import com.tencent.game.pluginmanager.accessibility.MyAccessibilityService;
import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.EmuiPermissionHelper;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.FloatingWindowChecker;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.GameAccessibilitySetup;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.GeneralPermissionGuide;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.HuaweiPermissionChecker;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.HuaweiPermissionGuide;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.HuaweiSystemManagerUtil;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.HuaweiVersionGuide;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.OppoPermissionChecker;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.OppoPermissionSetting;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.PermissionCheck;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.PermissionVersionChecker;
import com.tencent.game.pluginmanager.accessibility.v2.AppUtil;
import com.tencent.game.pluginmanager.notification.NotificationAccessHelper;
import com.tencent.game.pluginmanager.popup.TipsPopupWindow;
import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.event.EventCenter;
import com.tencent.gamehelper.event.EventId;
import com.tencent.gamehelper.event.EventListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.AppContact;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.ui.main.BaseContentFragment;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.view.CircleImageView;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.gamehelper.webview.WebViewActivity;
import com.tencent.honor_img.AuxiliaryAdapter;
import com.tencent.honor_img.AuxiliaryItem;
import com.tencent.honor_img.AuxiliaryStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 辅助主页
 */
public class AuxiliaryFragment extends BaseContentFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private static final String TAG = "AuxiliaryFragment";
    private View rootView;
    private WrapContentGridView functionGrid;
    private ListEmptyView emptyView;
    private AuxiliaryAdapter adapter;
    private CircleImageView avatarView;
    /**
     * Created in onCreateView and released in onDestroyView; between those, setUserVisibleHint,
     * onResume and onStop switch its polling on and off.
     */
    private AuxiliaryNetworkPanel presenter;
    private LinearLayout exceptionLayout;
    private ImageView helpImage;
    /**
     * Starts from AppUtil.isAutoSetPermToday in onCreateView and becomes true when request code 99
     * returns with accessibility enabled. While it is false, a click on a visible exception banner
     * opens the permission guide instead of the help page.
     */
    private boolean permissionGranted;
    /**
     * Built by observeGameTime on each view creation and removed in onDestroyView, so it exists
     * only while the view does.
     */
    private EventListener gameTimeListener;

    /**
     * Registered in onCreate and unregistered in onDestroy, not in the view callbacks, so it stays
     * active while the view is torn down and recreated.
     */
    private NotificationListener<AccEvent> accessibilityEventListener = new NotificationListener<AccEvent>() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onNotify(final AccEvent accEvent) {
            TLog.i(TAG, "accevent:" + accEvent);
            // Only bind events are acted on; any other AccEvent is logged and dropped.
            if (!accEvent.isBind) {
                return;
            }
            // performGlobalAction needs API 16, so older systems ignore the event.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return;
            }
            // The first back runs at once; the posted runnable repeats it 800 ms later on the main
            // thread handler, using the service captured from the same event.
            performBack(accEvent);
            // 稍后再返回一次
            MainThreadHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    performBack(accEvent);
                }
            }, 800);
        }
    };

    /**
     * Ignores ok and details and only closes the tips popup; used by the code 405 branch, which
     * shows the popup first.
     */
    private ResultCallback pluginStopCallback = new ResultCallback() {
        @Override
        public void onResult(boolean ok, int details) {
            TipsPopupWindow.getInstance(getActivity()).dismiss();
        }
    };

    /**
     * Passed to the floating window guides of the code 404 branch, and likewise only dismisses the
     * popup.
     */
    private ResultCallback pluginStartCallback = new ResultCallback() {
        @Override
        public void onResult(boolean ok, int details) {
            TipsPopupWindow.getInstance(getActivity()).dismiss();
        }
    };

    /**
     * Passed to HuaweiVersionGuide.runPermissionGuide for code 402; it closes the popup whatever
     * the outcome.
     */
    private ResultCallback permissionCallback = new ResultCallback() {
        @Override
        public void onResult(boolean ok, int details) {
            TipsPopupWindow.getInstance(getActivity()).dismiss();
        }
    };

    @Override
    public void onContentRefresh() {

    }

    /**
     * Clicks are handled by listeners set on individual views in onCreateView and onViewCreated,
     * so this fragment-level handler does nothing.
     */
    @Override
    public void onClick(View v) {}

    /**
     * Pull to refresh rebuilds the six items from the current AuxiliaryStatus values; it does not
     * reload them from storage.
     */
    @Override
    public void onRefresh() {
        refreshList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // presenter is created in onCreateView, so a hint that arrives before the view exists
        // is skipped here.
        if (presenter != null) {
            presenter.setPollingActive(isVisibleToUser);
        }
    }

    /**
     * 辅助功能启动异常时，请提示用户移步到设置页进行手动授权
     * 返回结果：true,尚需手动授权
     */
    private boolean needsManualPermission() {
        // Without an attached activity no check can run, so the banner is not forced by this
        // method.
        FragmentActivity act = getActivity();
        if (act == null)
            return false;
        boolean shouldStartup = true;
        // The checks run in a fixed priority and only the first matching branch decides: devices
        // matched by FloatingWindowChecker use OppoPermissionChecker, then the new flow uses
        // EmuiPermissionHelper, then the isMiui branch uses the auto-run check, then an enabled
        // floating window leads to the all-permissions check.
        if (FloatingWindowChecker.isHuaweiDevice() || FloatingWindowChecker.isOppoDevice(act)) {
            boolean result = OppoPermissionChecker.hasAllOppoPermissions(act);
            shouldStartup = !result;
        } else {
            if (PermissionVersionChecker.isNewFlow()) {
                shouldStartup = !EmuiPermissionHelper.isGranted(act);
            } else {
                if (AppUtil.isMiui()) {
                    shouldStartup = !PermissionCheck.isAutoRunEnabled(act);
                } else {
                    if (HuaweiSystemManagerUtil.isFloatingWindowEnabled(act)) {
                        shouldStartup = !HuaweiPermissionChecker.isAllPermissionsGranted(act);
                    } else {
                        // No branch applies here, so nothing is reported as missing.
                        shouldStartup = false;
                    }
                }
            }
        }
        return shouldStartup;
    }

    /**
     * Every branch first makes sure the accessibility service is on: if it is off, settings open
     * with request code 99, and onActivityResult calls this method again once it is on, so the
     * vendor permission request comes on the second pass.
     */
    private void requestAccessibilityPermission(Activity activity) {
        if(FloatingWindowChecker.isHuaweiDevice() || FloatingWindowChecker.isOppoDevice(activity)){
            if (!OppoPermissionChecker.hasAllOppoPermissions(getActivity())) {
                if (!MyAccessibilityService.isAccessibilityEnabled(TinkerManager.getApplication())) {
                    AppUtil.openAccessibilitySettings(getActivity(), 99);
                } else {
                    // 辅助权限打开后，申请其他权限
                    OppoPermissionChecker.checkOppoPermissions(getActivity());
                }
                // The return happens only when permissions are missing; if all are granted,
                // matched devices fall through to the generic chain below.
                return;
            }
        }
        if (PermissionVersionChecker.isNewFlow() && !EmuiPermissionHelper.isGranted(getActivity())) {
            // 辅助权限
            if (!MyAccessibilityService.isAccessibilityEnabled(getActivity())) {
                AppUtil.openAccessibilitySettings(getActivity(), 99);
            } else {
                EmuiPermissionHelper.request(getActivity());
            }
        } else {
            if (AppUtil.isMiui()) {
                if (!MyAccessibilityService.isAccessibilityEnabled(getActivity())) {
                    AppUtil.openAccessibilitySettings(getActivity(), 99);
                } else {
                    PermissionCheck.checkPermissions(getActivity());
                }
            } else {
                // On devices that reach no branch, nothing is opened or requested.
                if (HuaweiSystemManagerUtil.isFloatingWindowEnabled(getActivity())) {
                    if (!MyAccessibilityService.isAccessibilityEnabled(getActivity())) {
                        AppUtil.openAccessibilitySettings(getActivity(), 99);
                    } else {
                        HuaweiPermissionChecker.checkAndRequestPermissions(activity);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.d(TAG, "onResume, isBackground:" + ProcessUtil.isAppForeground(getActivity()));
        // Polling resumes only when the fragment is the visible page; a hidden page waits for
        // setUserVisibleHint.
        presenter.resumePolling(getUserVisibleHint());
        refreshList();
        // refreshList already hands a new list to the adapter; this extra call also redraws items
        // whose state comes from the adapter itself, such as the screenshot permission flag.
        adapter.notifyDataSetChanged();

        // The banner is re-evaluated because the user may be returning from a settings screen
        // where permissions changed.
        refreshExceptionLayout();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.pausePolling();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before onCreateView binds it to the grid and passes it to
        // the start button and the result handlers.
        adapter = new AuxiliaryAdapter(getActivity());

        // The shield availability check and the rebind run on a worker thread rather than during
        // creation on the main thread.
        ThreadManager.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(!NotificationShieldChecker.isShieldAvailable()){
                    NotificationAccessHelper.rebindNotificationService(getActivity());
                }
            }
        });
        // 监听辅助服务事件
        NotificationCenter.getInstance().register(AccEvent.class, accessibilityEventListener);
    }

    private void observeGameTime() {
        gameTimeListener = new EventListener() {
            @Override
            public void eventProc(EventId eventId, Object param) {
                if (param == null) {
                    TLog.w(TAG, "empty gameTime");
                    return;
                }
                // The event parameter must be a Long: the cast unboxes it, so any other type
                // throws ClassCastException.
                long gameTime = (long) param;
                TLog.i(TAG, "gameTime:" + gameTime +
                        ", lastActiveTime:" + AuxiliaryTimeHelper.getAuxiliaryLastUpdateTime());
                // The stored flag is rewritten only when the last set time is older than the last
                // game time. Example: service last active at 1000 and game at 2000 gives an
                // exception, so false is stored.
                if (AuxiliaryTimeHelper.getLastSetTime() < AuxiliaryTimeHelper.getLastGameTime()) {
                    boolean startupException = isBindStartUpException();
                    UserConfigManager.getInstance().putBoolean("bind_startup_enable", !startupException);
                }
                // The banner is refreshed after every non-null game time event, whether or not the
                // flag was rewritten.
                refreshExceptionLayout();
            }
        };
        EventCenter.getInstance().addListener(EventId.GAME_START_TIME, gameTimeListener);
    }

    /**
     * 辅助功能启动异常时，请提示用户移步到设置页进行手动授权
     * 返回结果：true,启动异常
     */
    private boolean isBindStartUpException() {
        // 辅助最后启动时间早于最近一次游戏启动时间即视为启动异常
        long lastActiveTime = AuxiliaryTimeHelper.getAuxiliaryLastUpdateTime();
        long gameTime = AuxiliaryTimeHelper.getLastGameTime();
        // Equal times do not count as an exception; only a strictly earlier service start does.
        // Example: 1500 against 1500 returns false.
        return lastActiveTime < gameTime;
    }

    private void refreshExceptionLayout() {
        // The work is posted to the main thread handler, so the views are changed on the main
        // thread whether the caller is onResume or the game time listener.
        MainThreadHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // A detached fragment has no activity and no permission checks can run, so the
                // update is skipped.
                if (activity == null)
                    return;
                boolean isBindException = isBindStartUpException();
                // The layout is shown when the service last started before the latest game launch,
                // or when needsManualPermission reports that manual permission is still needed; the
                // help icon takes the opposite visibility.
                boolean showException = isBindException || needsManualPermission();
                TLog.i(TAG, "isBindStartUpException:" + isBindException + ", showException:" + showException);
                exceptionLayout.setVisibility(showException ? View.VISIBLE : View.GONE);
                helpImage.setVisibility(showException ? View.GONE : View.VISIBLE);
                exceptionLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The guide opens only for a shown banner with accessibility already on
                        // and no grant recorded today; every other case, including a hidden
                        // banner, opens the help page with type 0 and an empty function.
                        if(showException && AppUtil.isAccessibilityEnabled(getActivity()) && !permissionGranted) {
                            PermissionSettingGuidActivity.startForResult(getActivity(), 99);
                        }else {
                            openHelpPage(getActivity(), 0, "");
                        }
                    }
                });
                TextView hintText = rootView.findViewById(R.id.hint_text);
                // The warning tip is chosen only for a startup exception; a banner shown only
                // because of missing permissions gets the guide tip.
                hintText.setText(isBindException ? AppUtil.getWarningTip(activity) : AppUtil.getGuideTip(activity));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it registered would keep calling back
        // into a destroyed fragment.
        NotificationCenter.getInstance().unregister(AccEvent.class, accessibilityEventListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void performBack(AccEvent accEvent) {
        TLog.i(TAG, "performback");
        // The service comes from the event itself, so the back action goes through whichever
        // service instance reported the bind.
        AccessibilityService service = accEvent.service;
        service.performGlobalAction(AccessibilityService.GLOBAL_ACTION_BACK);
    }

    Role getRole() {
        return AccountMgr.getInstance().getCurrentRole();
    }

    /**
     * Fills the static AuxiliaryStatus switches that buildItems reads, so onCreateView calls it
     * before the first refreshList.
     */
    private void loadUserShieldState() {
        Role role = AccountMgr.getInstance().getCurrentRole();
        // Without a current role the switches load with an empty open id.
        String openId = "";
        if (role != null) {
            openId = role.f_openId;
        }
        // The application context from PushManager is used rather than the fragment's activity.
        AuxiliaryStatus.loadAuxiliary(PushManager.getInstance().getContext(), openId);
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * On API 19 and later the placeholder stays visible and reserves space under the status bar;
     * on older systems it is removed.
     */
    private void adjustStatusBarHolder(View rootView) {
        if (isKitKatOrLater()) {
            rootView.findViewById(R.id.status_bar_holder).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.status_bar_holder).setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_auxiliary_v2, container, false);

        adjustStatusBarHolder(rootView);
        emptyView = rootView.findViewById(R.id.loading_layout);
        // Must come before refreshList below; otherwise the grid would be built from switch values
        // that have not been loaded yet.
        loadUserShieldState();

        permissionGranted = AppUtil.isAutoSetPermToday();

        View btnStartGame = rootView.findViewById(R.id.start_game);
        btnStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter is passed so the launch can use the switch states the grid currently
                // holds.
                ProcessUtil.launchGameWithAuxiliary(getActivity(), adapter, null);
            }
        });
        helpImage = rootView.findViewById(R.id.auxliary_help);
        helpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage(getActivity(), 0, "");
            }
        });
        exceptionLayout = rootView.findViewById(R.id.exception_layout);
        functionGrid = rootView.findViewById(R.id.function_grid);
        functionGrid.setAdapter(adapter);

        // The loading state lasts only until the next line: buildItems runs synchronously, sets
        // the status to empty and hides the view.
        emptyView.setStatus(ListEmptyView.STATUS_LOADING);
        refreshList();
        // The panel is created after the grid is set up and then gets its friend list, polling and
        // last network status in that order.
        presenter = new AuxiliaryNetworkPanel(this, rootView);
        presenter.refreshOnlineFriends();
        presenter.startPolling();
        presenter.loadLastNetworkStatus();

        // A new game time listener is added each time the view is created; onDestroyView removes
        // it.
        observeGameTime();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        avatarView = (CircleImageView) view.findViewById(R.id.tgt_id_main_small_avatar);
        avatarView.setVisibility(View.VISIBLE);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The drawer toggle and the stat report run only when the host is MainActivity;
                // elsewhere the tap does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).toggleDrawer();
                    GameStatReporter.reportEvent20903();
                }
            }
        });
        loadAvatar();
    }

    private void loadAvatar() {
        AccountMgr.PlatformAccountInfo platformAccountInfo = AccountMgr.getInstance().getPlatformAccountInfo();
        // With an account, the contact's stored avatar is used and nothing is loaded if that
        // contact is absent or has an empty URL; without an account, the URL saved under the
        // avatar preference is used.
        if (platformAccountInfo != null) {
            long userId = LongParser.parseLong(platformAccountInfo.userId);
            AppContact appContact = AppContactManager.getInstance().getAppContact(userId);
            if (appContact != null && !TextUtils.isEmpty(appContact.f_avatar)) {
                ImageLoader.getInstance().displayImage(appContact.f_avatar, avatarView);
            }
        } else {
            String url = GlobalPreferences.getInstance().getString("avatar");
            ImageLoader.getInstance().displayImage(url, avatarView);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the presenter creation and the listener added in onCreateView, which can run
        // again for a new view.
        presenter.release();
        EventCenter.getInstance().removeListener(EventId.GAME_START_TIME, gameTimeListener);
    }

    private void refreshList() {
        adapter.setDataList(buildItems());
    }

    /**
     * The six items are always built in the same order, each with a type code, a zero count, a
     * label and its switch value from AuxiliaryStatus.
     */
    private List<AuxiliaryItem> buildItems() {
        List<AuxiliaryItem> list = new ArrayList<>();
        AuxiliaryItem phoneShield = new AuxiliaryItem();
        phoneShield.type = 0x02;
        phoneShield.count = 0;
        phoneShield.desc = "屏蔽来电";
        phoneShield.userSwitchStatus = AuxiliaryStatus.rejectPhone;
        list.add(phoneShield);

        final AuxiliaryItem smsShield = new AuxiliaryItem();
        smsShield.type = 0x04;
        smsShield.count = 0;
        smsShield.desc = "屏蔽短信";
        smsShield.userSwitchStatus = AuxiliaryStatus.rejectSms;
        list.add(smsShield);

        AuxiliaryItem notification = new AuxiliaryItem();
        notification.type = 0x03;
        notification.count = 0;
        notification.desc = "屏蔽通知";
        notification.userSwitchStatus = AuxiliaryStatus.rejectNotify;
        // The notification shield is marked as supported on API 18 and later; the call and SMS
        // items leave sysOk at the AuxiliaryItem default.
        notification.sysOk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        list.add(notification);

        AuxiliaryItem myMatchItem = new AuxiliaryItem();
        myMatchItem.type = 0x05;
        myMatchItem.count = 0;
        myMatchItem.desc = "对局先知";
        myMatchItem.userSwitchStatus = AuxiliaryStatus.gamePlayerInfo;
        myMatchItem.sysOk = true;
        list.add(myMatchItem);

        AuxiliaryItem picItem = new AuxiliaryItem();
        picItem.type = 0x00;
        picItem.count = 0;
        picItem.desc = "荣誉截图";
        picItem.userSwitchStatus = AuxiliaryStatus.honorImageSaveSwitch;
        // The honour screenshot item needs API 21, while the match info and skill items are always
        // supported.
        picItem.sysOk = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        list.add(picItem);

        AuxiliaryItem tipItem = new AuxiliaryItem();
        tipItem.type = 0x06;
        tipItem.count = 0;
        tipItem.desc = "对局技巧";
        tipItem.userSwitchStatus = AuxiliaryStatus.againstSkill;
        tipItem.sysOk = true;
        list.add(tipItem);

        // As a side effect, every rebuild replaces the loading state and hides the empty view.
        emptyView.setStatus(ListEmptyView.STATUS_EMPTY);
        emptyView.setVisibility(View.GONE);

        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TLog.i(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Code 100 handles the screenshot permission: a result of OK enables the item only if
        // ProcessUtil also confirms media projection is allowed; a denial or a cancel shows a
        // toast.
        if (100 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (ProcessUtil.isProjectMediaAllowed(getActivity())) {
                    TLog.i(TAG, "onActivityResult setHonorPicStatus");
                    adapter.setHonorPicEnabled(true);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setHonorPicEnabled(false);
                    TGTToast.showToast(getActivity(), "请按照提示给游戏截图授权", Toast.LENGTH_SHORT);
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                TGTToast.showToast(getActivity(), "请按照提示给游戏截图授权", Toast.LENGTH_SHORT);
            }
        } else {
            // For code 300 the grid is redrawn once notification access is on; the accessibility
            // check below still runs for this code and all others except 100.
            if (300 == requestCode) {
                if (NotificationAccessHelper.isNotificationListenerEnabled(getActivity())) {
                    adapter.notifyDataSetChanged();
                }
            }
            // When accessibility is still off, a toast asks for it, and only code 99 records a
            // cancel event.
            if (!MyAccessibilityService.isAccessibilityEnabled(getActivity())) {
                TLog.w(TAG, "accessibility not enable");
                TGTToast.showToast(getActivity(), "请按照提示打开王者荣耀辅助权限", Toast.LENGTH_SHORT);
                if (requestCode == 99) {
                    MtaHelper.traceEvent("PERM_CHECK_CANCEL");
                }
            } else {
                if (requestCode == 99) {
                    // Code 99 stores the grant time under auto_set_perm_time, which makes the next
                    // check of the permission-granted flag hold for the day, and then resumes
                    // requestAccessibilityPermission.
                    permissionGranted = true;
                    UserConfigManager.getInstance().putLong("auto_set_perm_time", System.currentTimeMillis());
                    TLog.d(TAG, "launch from onActivityResult");
                    MtaHelper.traceEvent("PERM_CHECK_OK");
                    requestAccessibilityPermission(getActivity());

                } else if (200 == requestCode) {
                    enableSmsShield(adapter, getActivity());
                } else if (400 == requestCode) {
                    enableNotificationShield(adapter, getActivity());
                } else if (401 == requestCode) {
                    openTrustGuide(adapter, getActivity());
                } else if (402 == requestCode) {
                    // For code 402 only the new flow starts a guide; other devices get no action.
                    if (PermissionVersionChecker.isNewFlow()) {
                        HuaweiVersionGuide.runPermissionGuide(getActivity(), permissionCallback);
                    } else if (AppUtil.isFlyme()){
                    }
                } else if (requestCode == 404) {
                    // For code 404 the first matching device check picks the floating window
                    // guide; a device that matches none gets none.
                    if (FloatingWindowChecker.isHuaweiDevice()) {
                        OppoPermissionSetting.openOppoFloatingWindowPermission(getActivity(), pluginStartCallback);
                    } else if (PermissionVersionChecker.isNewFlow()) {
                        HuaweiVersionGuide.showShieldGuideByVersion(getActivity(), pluginStartCallback);
                    } else if (AppUtil.isMiui()) {
                        GameAccessibilitySetup.openFloatingWindowPermission(getActivity(), pluginStartCallback);
                    }
                } else if (requestCode == 405) {
                    // For code 405 the popup is shown before the auto-run guide starts, and
                    // pluginStopCallback closes it when the guide reports back.
                    if (FloatingWindowChecker.isHuaweiDevice()) {
                        TipsPopupWindow.getInstance(getActivity()).showDefault();
                        OppoPermissionSetting.openOppoAutoRunPermission(getActivity(), pluginStopCallback);
                    } else if (PermissionVersionChecker.isNewFlow()) {
                    }
                }
            }
        }
    }

    /**
     * The popup is shown before either guide starts, and the callback closes it, redraws the grid
     * when an adapter is given, and reports the outcome. The adapter may be null here.
     */
    public static void enableNotificationShield(final AuxiliaryAdapter adapter, final Activity activity) {
        TipsPopupWindow.getInstance(activity).showDefault();
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(boolean ok, int details) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                TipsPopupWindow.getInstance(activity).dismiss();
                ManualOpenReporter.reportManualShieldNotification(ok);
            }
        };
        // The new flow uses the version-specific guide; every other device uses
        // GeneralPermissionGuide.
        if (PermissionVersionChecker.isNewFlow()) {
            HuaweiVersionGuide.showPermissionGuideByVersion(activity, resultCallback);
        } else {
            GeneralPermissionGuide.open(resultCallback);
        }
    }

    /**
     * Unlike enableNotificationShield, this needs a non-null adapter. The popup is shown only on
     * branches that start a guide, so the other paths leave the popup untouched.
     */
    public static void openTrustGuide(final AuxiliaryAdapter adapter, final Activity activity) {
        final ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(boolean ok, int details) {
                adapter.notifyDataSetChanged();
                TipsPopupWindow.getInstance(activity).dismiss();
            }
        };
        if (PermissionVersionChecker.isNewFlow()) {
            TipsPopupWindow.getInstance(activity).showDefault();
            HuaweiVersionGuide.showTrustGuideByVersion(activity, resultCallback);
        } else {
            // OPPO
            if (FloatingWindowChecker.isOppoDevice(activity)) {
                TipsPopupWindow.getInstance(activity).showDefault();
                OppoPermissionSetting.openOppoPhonePermission(activity, resultCallback);
                return;
            }
            if (HuaweiSystemManagerUtil.isFloatingWindowEnabled(activity)) {
                TipsPopupWindow.getInstance(activity).showDefault();
                HuaweiPermissionGuide.showTrustGuideByVersion(activity, resultCallback);
            } else if (AppUtil.isMiui()) {
            }
        }
    }

    public static void enableSmsShield(final AuxiliaryAdapter adapter, final Activity activity) {
        // When AccessibilityRouter says the service fallback is not used, the method returns at
        // once without showing the popup or opening any guide.
        if (!AccessibilityRouter.shouldUseServiceFallback())
        {
            return;
        }
        TipsPopupWindow.getInstance(activity).showDefault();
        // The callback needs a non-null adapter. It redraws the grid, closes the popup, traces the
        // result with device properties and stores details under shield_sms_version.
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onResult(boolean ok, int details) {
                adapter.notifyDataSetChanged();
                TipsPopupWindow.getInstance(activity).dismiss();
                Properties properties = MtaHelper.buildDeviceProperties();
                properties.setProperty("result", Boolean.toString(ok));
                MtaHelper.traceEvent("MANUAL_SHIELD_SMS", properties);
                UserConfigManager.getInstance().putInt("shield_sms_version", details);
            }
        };
        if (PermissionVersionChecker.isNewFlow()) {
            HuaweiVersionGuide.showPermissionGuideByVersion(activity, resultCallback);
        } else {
            GeneralPermissionGuide.openSmsShield(resultCallback);
        }
    }

    /**
     * The URL is built by buildHelpUrl and opened in the app's own WebViewActivity.
     */
    public static void openHelpPage(Context context, int permType, String funcType) {
        String url = buildHelpUrl(permType, funcType);
        WebViewActivity.open(context, url);
    }

    /**
     * The base URL gets device, system and app parameters appended through Uri.Builder, which
     * encodes each value. Example: permType 0 with an empty funcType gives perm_type=0 and an
     * empty func_type, and a release of 9 gives systemid android9.
     */
    public static String buildHelpUrl(int permType, String funcType) {
        String url = "";
        url = "https://help.example/app/yxzj/gl/help";
        try {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            uriBuilder.appendQueryParameter("brand", Build.MANUFACTURER);
            uriBuilder.appendQueryParameter("rom", AppUtil.getRomVersion());
            uriBuilder.appendQueryParameter("sec_ver", AppUtil.getRomVersionName());
            uriBuilder.appendQueryParameter("gameid", "20001");
            uriBuilder.appendQueryParameter("model", Build.MODEL);
            uriBuilder.appendQueryParameter("os_ver_code", Build.VERSION.SDK_INT + "");
            uriBuilder.appendQueryParameter("os_ver_name", Build.VERSION.RELEASE);
            uriBuilder.appendQueryParameter("app_ver_code", DeviceInfo.getInstance().getVersionCode() + "");
            uriBuilder.appendQueryParameter("systemid", "android" + Build.VERSION.RELEASE);
            uriBuilder.appendQueryParameter("perm_type", permType + "");
            // String concatenation turns a null funcType into the text null rather than failing.
            uriBuilder.appendQueryParameter("func_type", funcType + "");
            TLog.d(TAG, "url:" + uriBuilder.build().toString());
            url = uriBuilder.build().toString();
        } catch (Exception e) {
        }
        return url;
    }
}
