/*
 * Receives game lifecycle callbacks and passes them on to the shielding, accessibility and
 * reporting helpers. The state, heartbeat and event calls each record the game id and the in-game
 * flag on ShieldManager and MyAccessibilityService, and the state and heartbeat calls also
 * register or unregister ShieldManager's receiver. Only onSdkInit uses the private handler thread,
 * for a delayed report; the other callbacks run on the caller's thread. normalizeKey rewrites a
 * three-part game id into a single underscore-joined key.
 */
package com.tencent.game.pluginmanager.event;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.tencent.process.ProcessDispatcher;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.AlarmMgr;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.game.pluginmanager.StatReporter;
import com.tencent.game.pluginmanager.accessibility.MyAccessibilityService;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryTimeHelper;
import com.tencent.gamehelper.ui.auxiliary.traffic.TrafficStatManager;

import java.util.Properties;

/**
 * description: SDK对外接口事件接收处理类<br/>
 */
public class BaseEventHandler implements GameEventCallback{
    /**
     * Bound to this instance's own HandlerThread, which the constructor starts, so each subclass
     * instance gets its own thread.
     */
    protected Handler handler;
    /**
     * Set through setStateListener; only onGameState notifies it, and while it is null nobody is
     * told.
     */
    private StateListener listener = null;

    public BaseEventHandler(){
        HandlerThread event_handler_thread = new HandlerThread("EventHandler");
        event_handler_thread.start();
        handler = new Handler(event_handler_thread.getLooper());
    }

    @Override
    public void onSdkInit() {
        // Waits 5000 ms, then reports the four shield and capture switches, and only if
        // StatReporter says the app has finished starting; otherwise nothing is reported.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(StatReporter.isAppInited()){
                    boolean cap = MultiProcessPref.getBoolean("cap_game_event");
                    boolean appNoti = MultiProcessPref.getBoolean("shield_notification");
                    boolean phone = MultiProcessPref.getBoolean("shield_phone");
                    boolean sms = MultiProcessPref.getBoolean("shield_sms");

                    Properties properties = new Properties();
                    properties.setProperty("cap", Boolean.toString(cap));
                    properties.setProperty("app_noti", Boolean.toString(appNoti));
                    properties.setProperty("phone", Boolean.toString(phone));
                    properties.setProperty("sms", Boolean.toString(sms));
                    StatReporter.reportEvent("SDK_INT", properties);
                }
            }
        }, 5000);

        // Runs at once on the caller's thread, not on the handler.
        Context context = PushManager.getInstance().getContext();
        new TrafficStatManager(context).registerListener();
        TrafficStatManager.requestNetStatPermission(PushManager.getInstance().getContext(), 0);
    }

    @Override
    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    @Override
    public void requestCapturePermission() {

    }

    @Override
    public void onGameState(String from, boolean inGame) {
        AuxiliaryTimeHelper.setAuxiliaryLastUpdateTime(System.currentTimeMillis());

        ShieldManager.getInstance().setOriginalGameId(from);
        // Entering the game registers with reason GAME_START and leaving unregisters with
        // GAME_OVER; both pass the game id.
        if(inGame)
            ShieldManager.getInstance().registerReceiver(AlarmMgr.AlarmReson.GAME_START, from);
        else ShieldManager.getInstance().unregisterReceiver(AlarmMgr.AlarmReson.GAME_OVER, from);
        ShieldManager.getInstance().setGameState(inGame);

        MyAccessibilityService.setGameState(inGame);

        // The in-game flag is passed as the permission flag, so the listener hears true on entry
        // and false on exit.
        if(listener != null){
            listener.onCapturePermissionChanged(inGame);
        }
    }

    @Override
    public void onGameHeartbeat(String from, boolean inGame) {
        // Makes the same shield and accessibility updates as onGameState, but without the time
        // stamp or the listener call.
        TLog.i("BaseEventHandler", "onGameHeatbeat, state:"+inGame);
        ShieldManager.getInstance().setOriginalGameId(from);
        if(inGame)
            ShieldManager.getInstance().registerReceiver(AlarmMgr.AlarmReson.GAME_START, from);
        else ShieldManager.getInstance().unregisterReceiver(AlarmMgr.AlarmReson.GAME_OVER, from);
        ShieldManager.getInstance().setGameState(inGame);

        MyAccessibilityService.setGameState(inGame);
    }

    @Override
    public void onGameEvent(String from, String addrs, String eventName) {
        // Any game event implies the game is running, so both flags are forced to true whatever
        // the last state call said.
        ShieldManager.getInstance().setOriginalGameId(from);
        ShieldManager.getInstance().setGameState(true);

        MyAccessibilityService.setGameState(true);
    }

    @Override
    public void onGameStart(String from, String playersInfo) {
        TLog.i("BaseEventHandler", "ongameStart:"+from+", playersInfo:"+playersInfo);

        Properties properties = new Properties();
        // Records only whether playersInfo is empty, not its content: an empty or null value gives
        // "true".
        properties.setProperty("playersInfo", ""+ TextUtils.isEmpty(playersInfo));
        properties.setProperty("gameId", ""+from);
        StatReporter.reportEvent("GAME_START", properties);
        ProcessDispatcher.getInstance().notifyGameStart();
    }

    @Override
    public void onGameDestroy() {
        ShieldManager.getInstance().unregisterReceiver(AlarmMgr.AlarmReson.DESTROY, null);
    }

    /**
     * 把 "a|b|pid" 形式的多进程游戏id转成 "a_pid_b"
     *
     * @param origin 多进程游戏id
     * @return 原始游戏进程id
     */
    public static String normalizeKey(String origin) {
        String key = origin;
        if (!TextUtils.isEmpty(key)) {
            // Only exactly three parts are rewritten. "a|b" or "a|b|c|d" come back unchanged, and
            // so does "a|b|", because split drops the trailing empty part.
            String[] keys = key.split("\\|");
            if (keys != null && keys.length == 3) {
                Long pid = null;
                try {
                    // A numeric pid is trimmed and narrowed to int, so " 42" becomes "42". If
                    // parsing fails, the raw third part is kept as it is, spaces included.
                    pid = Long.parseLong(keys[2].trim());
                } catch (Throwable e) {
                }
                String pidStr = pid == null?keys[2]:(""+pid.intValue());
                // For example, "x|y|42" gives "x_42_y".
                key = String.format("%s_%s_%s", keys[0], pidStr, keys[1]);
            }
        }
        return key;
    }
}
