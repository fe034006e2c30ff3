/*
 * Extends the V18 handling with screen capture of game events and a delayed upload after the game
 * ends. refreshConfig caches the cap_game_event switch in the static userAllowed; it runs at
 * construction, at SDK init, and at game start when the switch was off. onGameEvent captures only
 * when that switch is on and ScreenshotManager already holds capture permission, and it reports
 * statistics in both cases. Leaving the game pauses capture and schedules an upload. Below Android
 * N, SDK init also starts InnerService to put the running remote service into the foreground.
 */
package com.tencent.game.pluginmanager.event;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.collection.ThreadManager;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.honor.UploadManager;
import com.tencent.game.pluginmanager.notification.NotificationUtil;
import com.tencent.game.pluginmanager.screenshot.ScreenshotManager;
import com.tencent.game.pluginmanager.service.AIDLRemoteService;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.global.PushManager;

import java.util.Properties;

/**
 * Adds screen capture and upload to the V18 handling. Its own singleton comes from getInstance,
 * which hides the one that returns a GameEventHandlerV18.
 */
public class GameEventHandlerV21 extends GameEventHandlerV18 {

    private static GameEventHandlerV21 instance = null;
    /**
     * Shared ScreenshotManager instance; permission checks, requests, pause, resume and capture
     * all go through it.
     */
    private ScreenshotManager capManager = ScreenshotManager.getInstance();
    /**
     * Static cache of the cap_game_event switch. It is false until refreshConfig runs, and only
     * refreshConfig changes it.
     */
    private static boolean userAllowed = false;
    private static SharedPreferences prefs;
    /**
     * Static, so uploads posted by any call share one token, and each new post replaces the
     * pending one.
     */
    private static final Object RELEASE_TOKEN = new Object();

    /**
     * Private so that only getInstance creates it. refreshConfig also sets prefs, which
     * onGameEvent reads.
     */
    private GameEventHandlerV21() {
        refreshConfig();
    }

    /**
     * Synchronized as a whole, unlike the double-checked parents; the first call constructs the
     * handler and so runs refreshConfig.
     */
    public static synchronized GameEventHandlerV21 getInstance() {
        if (instance == null) {
            instance = new GameEventHandlerV21();
        }
        return instance;
    }

    @Override
    public void onSdkInit() {
        super.onSdkInit();

        // Re-reads the switch after the base init, so the log and the checks below use the current
        // value.
        refreshConfig();
        TLog.i("GameEventHandlerV21", "onGameSDKInit mUserAllowed:" + userAllowed);
        // Below Android N this starts InnerService, which puts AIDLRemoteService's running
        // instance into the foreground.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Intent intent = new Intent(PushManager.getInstance().getContext(),
                    InnerService.class);
            PushManager.getInstance().getContext().startService(intent);
        }
        // Asks for capture permission at init only when the user enabled capture and permission is
        // not already held.
        if(userAllowed && !capManager.hasCapturePermission()){
            capManager.requestCapturePermission();
        }
    }

    /**
     * Static and synchronized on the class, so it shares a lock with getInstance; it can run
     * before any instance exists.
     */
    public static synchronized void refreshConfig(){
        userAllowed = MultiProcessPref.getBoolean("cap_game_event");

        if(prefs == null){
            // Opened with MODE_MULTI_PROCESS so the file can be shared with the app's other
            // processes.
            prefs = MainApplication.getMainApplication().getApplication().getSharedPreferences("auxiliary_config_file",
                    Context.MODE_PRIVATE|Context.MODE_MULTI_PROCESS);
        }
        TLog.d("GameEventHandlerV21", "after refresh mUserAllow:"+userAllowed
                +", share pro:"+prefs.getBoolean("honor_image_save_switch", false));
    }

    @Override
    public void requestCapturePermission() {
        // The base method does nothing, so the actual request comes from capManager.
        super.requestCapturePermission();
        capManager.requestCapturePermission();
    }

    @Override
    public void onGameStart(String from, String playersInfo) {
        super.onGameStart(from, playersInfo);

        // A false switch is re-read here in case it was turned on since init; a true one is kept
        // without re-reading.
        if(!userAllowed){
            TLog.i("GameEventHandlerV21", "user not allow cap, refresh again");
            refreshConfig();
        }
        if(userAllowed && !capManager.hasCapturePermission()){
            TLog.i("GameEventHandlerV21", "onGameStart request perssion");
            requestCapturePermission();

            // Reports after 1000 ms, once the permission request has had time to resolve.
            MainThreadHandler.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Properties properties = new Properties();
                    properties.setProperty("cap", Boolean.toString(capManager.hasCapturePermission()));
                    StatReporter.reportEvent("REQ_CAP_BEFORE_GAME", properties);
                }
            }, 1000);
        }
    }

    @Override
    public void onGameState(String from, boolean inGame) {
        super.onGameState(from,inGame);
        // Capture runs only while in game: entering resumes it and leaving pauses it.
        if(inGame){
            capManager.resume();
        }else{
            capManager.pause();
        }

        // Heartbeats also call this, so a game exit seen by either path restarts the 3000 ms
        // upload delay.
        scheduleCaptureRelease(from, inGame);
        TLog.i("GameEventHandlerV21", "has CapturePermission:"+capManager.hasCapturePermission());
    }

    @Override
    public void onGameHeartbeat(String from, boolean inGame) {
        super.onGameHeartbeat(from, inGame);
        scheduleCaptureRelease(from, inGame);
    }

    @Override
    public void onGameEvent(final String from, final String addrs, final String eventName) {
        super.onGameEvent(from, addrs,eventName);
        // Permission is read once here and used for every report and for the capture decision
        // below.
        boolean hasPerm = capManager.hasCapturePermission();
        TLog.i("GameEventHandlerV21", "hasPerm:"+hasPerm);

        // With the switch off nothing is captured, and only DISABLE_PIC_CAP is reported with the
        // honor_image_save_switch value. prefs is read without a null check, so refreshConfig must
        // already have run; the constructor makes sure of that.
        if (!userAllowed) {
            TLog.i("GameEventHandlerV21", "userAllowed:" + userAllowed);
            Properties properties = new Properties();
            properties.setProperty("pref", ""+prefs.getBoolean("honor_image_save_switch", false));

            StatReporter.reportEvent("DISABLE_PIC_CAP", properties);
        } else {
            // While capture is allowed, each event is reported as GAME_EVENT with its name and SDK
            // level.
            Properties properties = new Properties();
            properties.setProperty("eventName", ""+eventName);
            properties.setProperty("os_ver", "" + Build.VERSION.SDK_INT);
            StatReporter.reportEvent("GAME_EVENT", properties);

            // Without permission, an SDK_PERM_INFO report is sent, and notification 1010 asks the
            // user to turn on notification shielding and allow background running; tapping it
            // opens the launch intent.
            if (userAllowed && !hasPerm) {
                Properties pProperties = new Properties();
                pProperties.setProperty("allowed", Boolean.toString(userAllowed));
                pProperties.setProperty("model", ""+Build.MODEL);
                pProperties.setProperty("os_ver", "" + Build.VERSION.SDK_INT);
                pProperties.setProperty("permission", Boolean.toString(false));
                pProperties.setProperty("shieldNoti", Boolean.toString(MultiProcessPref.getBoolean("shield_notification")));

                StatReporter.reportEvent("SDK_PERM_INFO", pProperties);
                NotificationUtil.showNotification(PushManager.getInstance().getContext(), 1010, "王者荣耀助手荣誉截图",
                        "截图进程被杀，打开屏蔽通知功能并允许王者荣耀助手后台运行", null, null, NotificationUtil.getLaunchPendingIntent(PushManager.getInstance().getContext()));
            }
            Properties properties1 = new Properties();
            properties1.setProperty("perm", Boolean.toString(hasPerm));
            properties1.setProperty("event", ""+eventName);
            StatReporter.reportEvent("CAP_REQ", properties1);

            if(hasPerm){
                // Only with permission does the event reach capManager for capture.
                capManager.onGameEvent(from, addrs, eventName);
            }else{
                TLog.i("GameEventHandlerV21", "no cap permission and geek pic was disabled");
            }
        }
    }

    @Override
    public void onGameDestroy() {
        super.onGameDestroy();
    }

    /**
     * On leaving the game, uploads for gameId after 3000 ms on the thread pool. Each call first
     * clears its own pending upload post on the shared MainThreadHandler handler, so repeated calls
     * reset the delay.
     */
    private void scheduleCaptureRelease(final String gameId, boolean inGame){
        // Only leaving the game does anything here; an in-game call leaves any pending upload in
        // place.
        if(!inGame){
            MainThreadHandler.getHandler().removeCallbacksAndMessages(RELEASE_TOKEN);
            // The main-thread post only hands the upload to ThreadManager, so the upload itself
            // does not run on the main thread.
            MainThreadHandler.getHandler().postAtTime(new Runnable() {
                @Override
                public void run() {
                    ThreadManager.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            UploadManager.getInstance().upload(gameId, true, false);
                        }
                    });
                }
            }, RELEASE_TOKEN, SystemClock.uptimeMillis() + 3000);
        }
    }

    /**
     * If service is null nothing happens, and innerService is then neither put in the foreground
     * nor stopped.
     */
    private static void startForegroundInner(Service service, Service innerService) {
        TLog.i("GameEventHandlerV21", "start foreground");
        if (service != null) {
            service.startForeground(1003, buildForegroundNotification());

            // innerService 使用同一前台通知 id 后立即停止
            if (innerService != null) {
                innerService.startForeground(1003, buildForegroundNotification());
                innerService.stopSelf();
                TLog.i("GameEventHandlerV21", "innerService stopself");
            }
        }
    }

    /**
     * Builds a new notification on each call, with a fixed title and a text saying the capture
     * plugin is running.
     */
    private static Notification buildForegroundNotification(){
        String title = "王者荣耀助手";
        String content = "截图插件正在运行";
        return NotificationUtil.buildNotification(PushManager.getInstance().getContext(),
                title, content, null, null, null, false, false).build();
    }

    /**
     * Helper service started only from onSdkInit below Android N; besides logging, its only work
     * is calling startForegroundInner from onStartCommand.
     */
    public static class InnerService extends Service {

        @Override
        public void onCreate(){
            super.onCreate();
            TLog.i("GameEventHandlerV21", "innerservice oncreate");
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            TLog.i("GameEventHandlerV21", "innerservice onBind");
            // Returns null, so the service cannot be bound.
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            TLog.i("GameEventHandlerV21", " innerservice onStartCommand");
            // AIDLRemoteService.runningService may be null, in which case this service stays
            // running.
            startForegroundInner(AIDLRemoteService.runningService, this);
            return super.onStartCommand(intent, flags, startId);
        }
    }
}
