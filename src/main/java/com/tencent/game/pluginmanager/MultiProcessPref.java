/*
 * Reads and writes settings shared between processes through SettingManager. Each read reloads the
 * store first, so values written by another process are seen. Each write is followed by a refresh
 * broadcast naming the key. All three methods lock on the class.
 */
package com.tencent.game.pluginmanager;

import com.tencent.common.log.TLog;
import com.tencent.common.settings.SettingManager;
import com.tencent.game.pluginmanager.receiver.IPCReceiver;
import com.tencent.gamehelper.global.PushManager;

/**
 * 多进程共享配置的读写工具
 */
public class MultiProcessPref {

    public synchronized static boolean getBoolean(String key) {
        SettingManager settingManager = SettingManager.getInstance(PushManager.getInstance().getContext());
        settingManager.reload();
        // A missing key reads as false; getLong below uses 0 in the same way.
        return settingManager.getBoolean(key, false);
    }

    public synchronized static long getLong(String key) {
        SettingManager settingManager = SettingManager.getInstance(PushManager.getInstance().getContext());
        settingManager.reload();
        return settingManager.getLong(key, 0l);
    }

    public synchronized static void putValue(String key, Object value) {
        SettingManager.getInstance(PushManager.getInstance().getContext()).putValue(key, value);
        TLog.d("MultiProcessPrefUtil", "key:" + key + ", state:" + value);
        // The refresh command carries only the key, not the value.
        IPCReceiver.sendRefreshConfigCmd(key);
    }
}
