/*
 * Selects build-time behaviour flags from a single profile constant. NOW_USE_DISPOSITION names one
 * of four profiles (0 development, 1 H3D test, 2 game helper, 3 release), and every getter
 * switches on it to return that profile's value. With the current value 3, the copy mode is
 * USE_LOCAL_SUPPORT and the release payment environment is on. Crash catching, beacon reporting,
 * role debugging and logging are all off.
 */
package com.zenvelia.supportjar.utils;

public class CONFIG {
    //把主要的配置写在这里，作为枚举。
    private final static int RELEASE_DISPOSITION      = 3;   //默认是发布
    /**
     * The getters read only this constant; each getter's initial value applies only when it
     * matches none of the cases.
     */
    private final static int NOW_USE_DISPOSITION      = 3;   //现在用的是什么配置，是发布了，还是测试,还是调试.等。
    private final static int DEVELOPMENT_DISPOSITION  = 0;
    private final static int H3D_TEST_DISPOSITION     = 1;
    private final static int GAME_HELPER_DISPOSITION  = 2;


    // 从哪里拷贝游戏的支持库so.
    public final static int NORMAL_COPY_SUPPORT       = 0; //默认实路径的拷贝.
    public final static int USE_ASSETS_SUPPORT        = 1; //从assets里拷贝这些.
    public final static int USE_LOCAL_SUPPORT         = 2; //从手机上拷贝这些。


    /**
     * Chooses where support .so files come from: release gives 2 (the device), H3D test gives 1
     * (assets), and development and game helper give 0.
     */
    public static int get_COPY_ASSERT_TAG(){
        int stat = NORMAL_COPY_SUPPORT;
        switch (NOW_USE_DISPOSITION){
            case RELEASE_DISPOSITION:
                stat = USE_LOCAL_SUPPORT;
                break;
            case H3D_TEST_DISPOSITION:
                stat = USE_ASSETS_SUPPORT;
                break;
            case DEVELOPMENT_DISPOSITION:
                stat = NORMAL_COPY_SUPPORT;
                break;
            case GAME_HELPER_DISPOSITION:
                stat = NORMAL_COPY_SUPPORT;
                break;
        }
        return stat;
    }

    /**
     * True for every profile except release.
     */
    public  static boolean get_debug_choose_role() {
        boolean stat = false;
        switch (NOW_USE_DISPOSITION){
            case RELEASE_DISPOSITION:
                stat = false;
                break;
            case H3D_TEST_DISPOSITION:
                stat = true;
            case DEVELOPMENT_DISPOSITION:
                stat = true;
                break;
            case GAME_HELPER_DISPOSITION:
                stat = true;
                break;
        }
        return stat;
    }

    /**
     * True only for the H3D test profile.
     */
    public static boolean get_catchCrash() {
        boolean result = true;
        switch (NOW_USE_DISPOSITION){
            case RELEASE_DISPOSITION:
                result = false;
                break;
            case H3D_TEST_DISPOSITION:
                result = true;
                break;
            case DEVELOPMENT_DISPOSITION:
                result = false;
                break;
            case GAME_HELPER_DISPOSITION:
                result = false;
                break;
        }
        return result;
    }

    /**
     * False for every profile.
     */
    public static boolean get_enable_beacon_crash_report() {
        boolean result = false;
        switch (NOW_USE_DISPOSITION){
            case RELEASE_DISPOSITION:
                result = false;
                break;
            case H3D_TEST_DISPOSITION:
                result = false;
            case DEVELOPMENT_DISPOSITION:
                result = false;
                break;
            case GAME_HELPER_DISPOSITION:
                result = false;
                break;
        }
        return result;
    }

    /**
     * True only for the release profile.
     */
    public static boolean get_USE_MIDAS_RELEASE_ENV() {
        boolean result = true;
        switch (NOW_USE_DISPOSITION){
            case RELEASE_DISPOSITION:
                result = true;
                break;
            case H3D_TEST_DISPOSITION:
                result = false;
            case DEVELOPMENT_DISPOSITION:
                result = false;
                break;
            case GAME_HELPER_DISPOSITION:
                result = false;
                break;
        }
        return result;
    }

    /**
     * False only for the release profile.
     */
    public static boolean get_OPEN_LOG() {
        boolean result = true;
        switch (NOW_USE_DISPOSITION){
            case RELEASE_DISPOSITION:
                result = false;
                break;
            case H3D_TEST_DISPOSITION:
                result = true;
            case DEVELOPMENT_DISPOSITION:
                result = true;
                break;
            case GAME_HELPER_DISPOSITION:
                result = true;
                break;
        }
        return result;
    }
}
