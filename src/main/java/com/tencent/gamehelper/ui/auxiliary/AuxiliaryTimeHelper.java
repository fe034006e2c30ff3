/*
 * Reads and writes a few timestamps and a startup flag kept in two stores. The last auxiliary
 * update time goes through MultiProcessPref, while the last game time, last set time and
 * bind-startup flag go through UserConfigManager. Each value sits under a fixed string key, so
 * getters return whatever the store gives for a key never written.
 */
package com.tencent.gamehelper.ui.auxiliary;

import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.gamehelper.manager.UserConfigManager;

import java.text.SimpleDateFormat;

public class AuxiliaryTimeHelper {

    public static void setAuxiliaryLastUpdateTime(long time) {
        MultiProcessPref.putValue("auxiliary_last_update_time", time);
    }

    public static long getAuxiliaryLastUpdateTime() {
        return MultiProcessPref.getLong("auxiliary_last_update_time");
    }


    /**
     * The pattern has no year, so SimpleDateFormat leaves it at its default of 1970 and the result
     * is epoch milliseconds in the device time zone; for example "03-05 14:30" gives a time on 5
     * March 1970. On null or unparsable input the exception is caught and logged, nothing is saved
     * and 0 is returned.
     */
    public static long parseAndSaveGameTime(String update) {
        //update format: "MM-dd HH:mm"
        long time = 0;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
            time = dateFormat.parse(update).getTime();
            UserConfigManager.getInstance().putLong("last_game_time", time);
        } catch (Exception e) {
            TLog.e("AuxiliaryModuleHelper", "", e);
        }
        return time;
    }

    public static long getLastGameTime() {
        return UserConfigManager.getInstance().getLong("last_game_time");
    }

    public static long getLastSetTime() {
        return UserConfigManager.getInstance().getLong("last_set_time");
    }

    /**
     * The current time is stored as the last set time before the flag, so getLastSetTime reflects
     * the latest call even when the flag value did not change.
     */
    public static void setBindStartupEnabled(boolean enabled) {
        UserConfigManager.getInstance().putLong("last_set_time", System.currentTimeMillis());
        UserConfigManager.getInstance().putBoolean("bind_startup_enable", enabled);
    }

}
