/*
 * Build-time switches: NOW_USE_DISPOSITION selects one of four environments, the logging and
 * role-choosing getters derive their flags from it, and the remaining getters return fixed values.
 */
package com.cyvadex.supportjar.utils;

import com.cyvadex.supportjar.anno.VersionTag;

public class CONFIG
{

    private static final int DEVELOPMENT_DISPOSITION = 0;//开发环境
    private static final int H3D_TEST_DISPOSITION = 1;//H3D环境
    private static final int GAME_HELPER_DISPOSITION = 2;//盒子环境
    private static final int RELEASE_DISPOSITION = 3;//正式环境

    /**
     * Set to RELEASE_DISPOSITION, so get_OPEN_LOG and get_debug_choose_role both return false;
     * setting it to any of the other three listed values turns both on.
     */
    private static final int NOW_USE_DISPOSITION = RELEASE_DISPOSITION; //使用环境设置

    // 是否打开日志
    public static boolean get_OPEN_LOG()
    {
        // Only an unlisted value reaches the fall-through after the switch, and that enables
        // logging.
        switch (NOW_USE_DISPOSITION)
        {
            case DEVELOPMENT_DISPOSITION:
            case GAME_HELPER_DISPOSITION:
                return true;
            case RELEASE_DISPOSITION:
                return false;
            case H3D_TEST_DISPOSITION:
                return true;
            default:
                break;
        }
        return true;
    }

    public static boolean get_USE_MIDAS_RELEASE_ENV(){
        return true;
    }

    // 是否启用beacon崩溃上报
    @VersionTag(10)
    public static boolean get_enable_beacon_crash_report(){
        return false;
    }

    /**
     * 是否在h3d测试站或者开发环境中，这里会启用选角模式
     *
     * @return 如果是h3d测试站 返回true
     */
    public static boolean get_debug_choose_role()
    {
        switch (NOW_USE_DISPOSITION)
        {
            case DEVELOPMENT_DISPOSITION:
            case GAME_HELPER_DISPOSITION:
            case H3D_TEST_DISPOSITION:
                return true;
            case RELEASE_DISPOSITION:
                return false;
            default:
                break;
        }
        return false;

    }

    // 是否进行catch捕获处理
    @VersionTag(10)
    public static boolean get_catchCrash(){
        return false;
    }

}
