/*
 * Keeps one process-wide GameLogin, created and configured on the first getInstance call under
 * double-checked locking. Later calls return the same holder and ignore their context argument.
 * The GameLogin is set up with the application context rather than the caller's, together with the
 * app's version name and code, and both wait limits are set before first use.
 */
package com.tencent.gamehelper.ui.scannercode;

import android.content.Context;

import com.tencent.gamehelper.device.DeviceInfo;

import gameloginsdk.GameLogin;

public class GameLoginHolder {
    private static volatile GameLoginHolder instance = null;
    private static GameLogin gameLogin;

    public static GameLoginHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (GameLoginHolder.class) {
                if (instance == null) {
                    instance = new GameLoginHolder();
                    gameLogin = new GameLogin();
                    gameLogin.init(context.getApplicationContext(), 34,
                            DeviceInfo.getInstance().getVersionName(),
                            DeviceInfo.getInstance().getVersionCode());
                    gameLogin.setRespLimitTime(300000L);
                    gameLogin.setWaitPushTime(300000L);
                }
            }
        }
        return instance;
    }

    public GameLogin getGameLogin() {
        return gameLogin;
    }
}
