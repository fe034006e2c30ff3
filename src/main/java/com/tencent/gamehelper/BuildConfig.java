package com.tencent.gamehelper;

/**
 * Build switches of this build: a release build, with the logging, crash report and leak check
 * the release flavour turns on.
 */
public final class BuildConfig {
    /**
     * Debug tools, the host switch screen and debug logging.
     */
    public static final boolean GDEBUG = false;
    public static final boolean LogUtil_ON = false;
    public static final boolean LogUtil_WriteToFile = false;
    /**
     * Release crash-report app id (true) or the test one (false).
     */
    public static final boolean BuglyInit = true;
    public static final boolean AutoExceptionCaught = true;
    public static final boolean LeakCanaryInit = false;
    /**
     * Whether the user may add games to the game list.
     */
    public static final boolean GAMECANADD = true;
    /**
     * Id of the patch build this app is; read by reflection for crash reports.
     */
    public static final String TinKerId = "base";
}
