/*
 * Holds the keys, version numbers and switches shared by the support classes. Most are constants;
 * ProductName, OPEN_LOG and CLASSES_NAME are mutable statics, and OldVersionPluginUtil overwrites
 * OPEN_LOG and ProductName each time it fetches the old distributor. X5Log reads OPEN_LOG to
 * decide whether debug output is written.
 */
package com.cyvadex.supportjar.utils;

import android.os.Build;

import com.cyvadex.supportjar.anno.VersionTag;

/**
 * 专门用于存放X52相关的常量
 */
public class X52Support_Global {


	/** 分发实现类名的KEY */
	public static final String DISTRIBUTE_IMPL_KEY = "implName";
	/**
	 * 产品名的KEY
	 */
	public static final String PRODUCTNAME_KEY = "productName";
	/**
	 * 意图打开 扩展Activity的KEY
	 */
	public static final String TARGET_INS_ACTIVITY_BUNDLE_KEY = "target_ins_activity";
	
	/**启动服务时传递的Key*/
	public static final String START_SERVICE_KEY = "start_service_key";
	/** 产品名称 */
	public static String ProductName = "qqx52_community";

	/** X52的Bundle中进入游戏时播放转场动画画的key */
	public static final String PLAY_ACTVITY_ENTER_ANIM_KEY = "playActivityEnterAnimation";

	/** 日志开关的key */
	public static final String OPEN_LOG_KEY = "openLog";

	/**
	 * 引用该变量来控制打开log，true - 打印调试log，false - 关闭log打印
	 */
	public static boolean OPEN_LOG = CONFIG.get_OPEN_LOG();
	/** 旧版本support的版本号 */
	public static final int OLD_SUPPORT_VERSION = 10;
	/** 当前support的版本号 */
	public static final int CURRENT_SUPPORT_VERSION = 20;
	/** 启动的packageName对应类的txt文件路径 */
	public static final String LOAD_CLASSES_FILE_NAME = "distribute_path.txt";

	/**
	 * Key for a support version; the two version numbers defined here are OLD_SUPPORT_VERSION and
	 * CURRENT_SUPPORT_VERSION.
	 */
	public static final String SUPPORT_VERSION_KEY = "supportVersion";

	/**
	 * Tagged with version 10, the same value as OLD_SUPPORT_VERSION and the target support version
	 * OldVersionPluginUtil writes to the plugin.
	 */
	@VersionTag(10)
	public static final String S_NOTIFY_RES_KEY = "notify_res_key";// 开启activty的notify显示，显示的绘制资源包名

	/**
	 * OldVersionPluginUtil fills this key with the id of the game_support_icon_hall_chongzhi
	 * resource before opening the game.
	 */
	@VersionTag(10)
	public static final String S_DIAMOND_RESOURCE_ID = "diamond_resource";// 如果打开界面充值,此变量代表充值按钮的resourceId.

	@VersionTag(10)
	public static final String PROXY_BUNDLE_ROLE = "bundle_role"; // X52ProxyBundle中new的角色Role

	/** SDK版本是否不高于10 */
	public static final boolean IS_LOW_SDK_LEVEL = Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;

	/** 分发类的类名 */
	public static String CLASSES_NAME = "support.X5GameDistribute";

	/** 选择角色的Bundle中服务器的key */
	public static final String S_CHOOSE_ROLE_BUNDLE_SERVER_KEY = "bundle_server_key";

	/** 选择角色的Bundle中uid的key */
	public static final String S_CHOOSE_ROLE_BUNDLE_UID_KEY = "_uid";

	/** TEST_RUN的值为true时，则走调试模式 */
	public static final boolean TEST_RUN = false;
	
	/**腾讯Tick的Bundle callBack的key*/
	public static final String S_TENCENT_TICK_CALLBACK_ID = "tencent_tick_callBack";

}
