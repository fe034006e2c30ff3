/*
 * Schedules a repeating wake-up broadcast to PollReceiver through AlarmManager and cancels it
 * again. Both startAlarm and stopAlarm build their PendingIntent with buildPendingIntent, so they
 * refer to the same pending broadcast. The Context for both comes from PushManager.
 */
package com.tencent.game.pluginmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.receiver.PollReceiver;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.PushManager;

/**
 * 和 {@link PollReceiver} 配合使用, 定时发送轮询广播.
 */
public class AlarmMgr {

    private static AlarmMgr sInstance;

    /**
     * Lazily creates the single instance; the class lock keeps two threads from each creating one.
     */
    public static final synchronized AlarmMgr getInstance() {
        if (sInstance == null) {
            sInstance = new AlarmMgr();
        }
        return sInstance;
    }

    /**
     * Set to true by startAlarm and to false by stopAlarm.
     */
    private boolean alarmRunning;

    /**
     * Milliseconds, used as both the first delay and the repeat period: 5000 in debug builds,
     * 15000 otherwise.
     */
    public static final long POLL_INTERVAL = GlobalConfig.isDebug ? 5000 : 15000;

    private AlarmMgr() {
    }

    @Deprecated
    public void startAlarm(AlarmReson reson, String gameId, String from) {
        TLog.i("AlarmMgr", "start alarm, reson:" + reson);
        alarmRunning = true;
        AlarmManager mgr = (AlarmManager) PushManager.getInstance()
            .getContext().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP fires even while the device sleeps; the first broadcast comes one interval
        // after now, e.g. 15000 ms later.
        mgr.setRepeating(AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + POLL_INTERVAL, POLL_INTERVAL,
            buildPendingIntent(gameId, from));
    }

    @Deprecated
    public void stopAlarm(AlarmReson reson, String gameId) {
        alarmRunning = false;
        AlarmManager mgr = (AlarmManager) PushManager.getInstance()
            .getContext().getSystemService(Context.ALARM_SERVICE);
        // The "stop" extra does not matter for the lookup, because PendingIntent matching ignores
        // extras and compares request code, action and component.
        PendingIntent intent = buildPendingIntent(gameId, "stop");
        TLog.i("AlarmMgr", "stop alarm, reson:" + reson + ", intent:"
            + intent + ", " + ProcessUtil.getProcessThreadInfo());
        mgr.cancel(intent);
        // Cancelling the PendingIntent as well as the alarm means the next getBroadcast call
        // creates a fresh one.
        intent.cancel();
    }

    private static PendingIntent buildPendingIntent(String gameId, String from) {
        Intent intent = buildIntent(gameId, from);

        // Request code 1024 with the fixed action and component yields the same PendingIntent each
        // time; FLAG_UPDATE_CURRENT overwrites its extras with the latest gameId and from.
        return PendingIntent.getBroadcast(
            PushManager.getInstance().getContext(), 1024, intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @NonNull
    public static Intent buildIntent(String gameId, String from) {
        Intent intent = new Intent(PushManager.getInstance().getContext(),
            PollReceiver.class);
        intent.setAction("com.tencent.gamehelper.smoba.poll_action");
        intent.putExtra("game_id", gameId);
        intent.putExtra("from", from);
        return intent;
    }

    /**
     * 闹钟启停的原因
     */
    public enum AlarmReson {
        TIME_OUT("timeout"), GAME_OVER("game_over"), GAME_START("game_start"),
        POLL_GAME_OVER("poll_game_over"), POLL_IN_GAME("poll_in_game"), DESTROY(
            "service_destroy"), SWITCH_CHANGE("switch_changed");

        private final String label;

        AlarmReson(@NonNull String label) {
            this.label = label;
        }

        /**
         * The label is what appears in the start and stop log lines.
         */
        @Override
        @NonNull
        public String toString() {
            return label;
        }
    }
}
