/*
 * Holds app-wide values fixed at class load from the game id and a debug flag, and lazily picks
 * the API and socket endpoints from that flag and the stored KEY_HOST_TYPE. The static block reads
 * through PushManager and GlobalPreferences, so PushManager.init must already have run.
 */
package com.tencent.gamehelper.global;

import android.text.TextUtils;

import com.tencent.gamehelper.BuildConfig;

public class GlobalConfig {
    public final static boolean isDebug;
    public final static int gameId;
    public final static boolean gameCanAdd;
    public final static String splashFileName;
    public final static String advertisementFileName;
    public static long interval = 9l;
    private static String tcpHost;
    private static int tcpPort;
    private static String apiBaseUrl;

    static {
        isDebug = isDebugMode();
        gameId = PushManager.getInstance().getGameId();
        gameCanAdd = BuildConfig.GAMECANADD;
        // Names are per game, e.g. game id 10010 gives "/SPLASHSCREENFILENAME_10010".
        splashFileName = "/SPLASHSCREENFILENAME_" + gameId;
        advertisementFileName = "/ADVERTISEMENT_" + gameId;
    }

    private static void initHosts() {
        // Sets all three endpoint fields at once; in debug, host type 3 picks one host pair and
        // any other value another, both on port 9503. Nothing resets them, so a later host type
        // change applies only in a new process.
        if (isDebug) {
            int type = GlobalPreferences.getInstance().getInt("KEY_HOST_TYPE");
            if (type == 3) {
                apiBaseUrl = "http://stage.gateway.example";
                tcpHost = "stage.gateway.example";
            } else {
                apiBaseUrl = "http://qa.gateway.example";
                tcpHost = "qa.gateway.example";
            }
            tcpPort = 9503;
        } else {
            apiBaseUrl = "http://gateway.example";
            tcpHost = "socket.gateway.example";
            tcpPort = 80;
        }
    }

    /**
     * 获取Api地址
     */
    public static String getApiBaseUrl() {
        if (TextUtils.isEmpty(apiBaseUrl)) {
            initHosts();
        }
        return apiBaseUrl;
    }

    public static String getTcpHost() {
        if (TextUtils.isEmpty(tcpHost)) {
            initHosts();
        }
        return tcpHost;
    }

    public static int getTcpPort() {
        if (tcpPort == 0) {
            initHosts();
        }
        return tcpPort;
    }

    public static boolean isDebugMode() {
        boolean isDebug = true;
        // No stored host type lets the build flag decide; a stored 1 forces release and any other
        // stored value, including 0, forces debug.
        if (GlobalPreferences.getInstance().hasKey("KEY_HOST_TYPE") == false) {
            isDebug = BuildConfig.GDEBUG;
        } else if (GlobalPreferences.getInstance().getInt("KEY_HOST_TYPE") == 1) {
            isDebug = false;
        } else {
            isDebug = true;
        }
        return isDebug;
    }
}
