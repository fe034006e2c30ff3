/*
 * Constants and mutable settings for the support library. OPEN_LOG and COPY_ASSERT_TAG take their
 * start values from CONFIG when the class loads, and neither is final. The copy buffer defaults to
 * 256 KiB. IS_LOW_SDK_LEVEL is true on API 10 and below.
 */
package com.zenvelia.supportjar.utils;

import android.os.Build;

public class X5Support_Global {
    
    public static final int X5_GAMEID = 10020;
    
    public static String ProductName = "qqx5_community";

    public static int COPY_ASSERT_CACHE_BYTE_LENGTH = 256 * 1024;
    public static int COPY_ASSERT_TAG = CONFIG.get_COPY_ASSERT_TAG();
    public static int COPY_ASSERT_SLEEP_SPEED = 0;

    public static boolean OPEN_LOG = CONFIG.get_OPEN_LOG();


    public final static String S_NOTIFY_RES_KEY = "notify_res_key";
    public final static String S_DIAMOND_RESOURCE_ID = "diamond_resource";
	public final static String S_TENCENT_TICK_CALLBACK_ID = "tencent_tick_callBack";
    
    public final static String S_CHOOSE_ROLE_BUNDLE_SERVER_KEY = "bundle_server_key";
    public final static String S_CHOOSE_ROLE_BUNDLE_UID_KEY = "_uid";
    public final static String PROXY_BUNDLE_ROLE = "bundle_role";
    
    public final static boolean IS_LOW_SDK_LEVEL = Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;

}
