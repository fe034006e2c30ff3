/*
 * Manages loading of native .so libraries grouped into named modules, and checks those modules for
 * updates. setServerConfig saves two flags from a server JSON config into per-process
 * SharedPreferences. initUpdateLib later reads the flags back, builds the module-to-file map,
 * notes whether the network is wifi and initialises the system-load object with the cache
 * directory and the update endpoint. LoadLibrary and GetLocalFilePath then go through that object
 * when init succeeded and loading of updated libraries is on; otherwise they fall back to a plain
 * native load or the app's lib directory. All state is static and shared. Automatic update checks
 * need a successful init, wifi and both flags.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNative;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used through static methods; the single instance only matters because constructing it calls
 * initUpdateLib(null).
 */
public class UpdateLibHelper {
	private static UpdateLibHelper mInstance;
	private static boolean checkUpdate = true;  //是否做升级检测
	private static boolean soLoad = true;       //是否加载升级后的库
	private static int randomMTAReport = 0;     //针对MTA的上报方式。具体值跟给MTA的方式相关。
	/**
	 * Set to true in initUpdateLib from the network type at that moment; it gates both the startup
	 * check and the check made after each LoadLibrary.
	 */
	private static boolean isWifi = false;
	/**
	 * Context for all later calls. It is fixed by the first initUpdateLib that sees a non-null
	 * one; GetLocalFilePath returns "" while it is null.
	 */
	private static Context mContext =null ;
	private static Context mApplicationContext =null ;
	/**
	 * Fallback context for initUpdateLib. getInstance passes null, so this must be set first or
	 * that init attempt is skipped.
	 */
	public static void setApplicationContext(Context context){
		mApplicationContext=context;
	}
	/**
	 * True only after InitTSystemLoad returns true; while false, loads use NativeLoadLibrary and
	 * update checks return early.
	 */
	private static boolean loadSuccess = false;    //模块update库启动ok
	/**
	 * Set only at the end of a successful initUpdateLib, so an attempt with no context or a failed
	 * InitTSystemLoad can be retried by a later call.
	 */
	private static boolean isInit = false;
	/**
	 * Module key to the .so file names it contains, filled by initModuleMap. Modules with no
	 * entry, such as statistics, ckey or log, are skipped by every update-check method here.
	 */
	private static HashMap<String, List<String>> mModuleMap = new HashMap<String, List<String>>();
	/**
	 * Public and non-final, so callers can change the endpoint, but only values set before
	 * initUpdateLib reach InitTSystemLoad.
	 */
	public static String UPDATE_HOST = "commdata.v.qq.com";     //升级host name
	public static int UPDATE_HOST_PORT = 80;      //升级端口
	public static String UPDATE_HOST_PATH = "/commdatav2?cmd=51";   //升级路径
	private static final int MODE_SPEC = (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) ? 0x0004 : 0;    //service进程和主进程通讯
	public static final String LIB_P2P_PROXY  = "libp2pproxy.so";   //p2p 模块动态库
	public static final String LIB_STA_JNI    = "libsta_jni.so";    //统计控制逻辑库
	public static final String LIB_PLAYER_HW_DEC_9 = "libHWDec9.so";  //硬解9代码库
	public static final String LIB_PLAYER_HW_DEC_14 = "libHWDec14.so";  //硬解14代码库
	public static final String LIB_PLAYER_HW_DEC_16 = "libHWDec16.so";  //硬解16代码库
	public static final String LIB_PLAYER_HW_DEC_17 = "libHWDec17.so";  //硬解17代码库
	public static final String LIB_PlAYER_CORE      = "libPlayerCore.so";  //播放器逻辑库
	public static final String LIB_PLAYER_CORE_NEON = "libPlayerCore_neon.so";  //播放器逻辑库neon
	public static final String LIB_C_KEY_GENERATATOR    = "libckeygenerator.so";  //Ckey生成库
	public static final String LIB_PLAYER_CORE_64 = "libPlayerCore_64.so";  //播放器逻辑库neon for armv8
	public static final String LIB_WASABI_JNI   = "libWasabiJni.so";     //wasabi 模块动态库

	public static final String LIB_P2P_LIVE = "libp2plive.so";   //模块升级中不应该用了。


	public static final String LIB_PLAYER_CORE_X86    = "libPlayerCore_x86.so";    //x86播放器逻辑库
	public static final String LIB_PLAYER_CORE_MIPS   = "libPlayerCore_mips.so";   //mips播放器逻辑库
	public static final String LIB_STA_JNI_X86 		  = "libsta_jni_x86.so";
	public static final String LIB_STA_JNI_MIPS 	  = "libsta_jni_mips.so";
	public static final String LIB_P2P_PROXY_X86  	  = "libp2pproxy_x86.so";
	public static final String LIB_P2P_PROXY_MIPS 	  = "libp2pproxy_mips.so";
	public static final String LIB_C_KEY_GENERATATOR_X86 = "libckeygenerator_x86.so";
	public static final String LIB_C_KEY_GENERATATOR_MIPS = "libckeygenerator_mips.so";
	public static final String LIB_TX_CODEC             = "libTxCodec.so";  //播放器逻辑库
	public static final String LIB_TX_CODEC_NEON        = "libTxCodec_neon.so";  //播放器逻辑库
	public static final String LIB_TX_CODEC_X86        = "libTxCodec_x86.so";  //播放器逻辑库
	public static final String LIB_TX_CODEC_MIPS       = "libTxCodec_mips.so";  //播放器逻辑库
	public static final String LIB_PI_LOG       = "libpilog.so";  //pilog库


	/**
	 * 下面的 MODULE_* 为升级服务器后台的模块枚举值
	 */
	public static final String MODULE_DEFAULT_VERSION   = "V0.0.0.0";
	/**
	 * Used for the x86 and mips player-core modules in place of MODULE_DEFAULT_VERSION when no
	 * loaded version is available.
	 */
	public static final String MODULE_DEFAULT_VERSION_X86   = "V_X860.0.0.0";
	public static final String MODULE_DEFAULT_VERSION_MIPS   = "V_MIPS0.0.0.0";
	/**
	 * Module keys must match keys of mModuleMap for an update check to go ahead.
	 */
	public static final String MODULE_P2P   = "p2p";
	public static final String MODULE_OMX_HW_DEC_9  = "omx_hw_dec_9";
	public static final String MODULE_OMX_HW_DEC_14 = "omx_hw_dec_14";
	public static final String MODULE_OMX_HW_DEC_16 = "omx_hw_dec_16";
	public static final String MODULE_OMX_HW_DEC_17 = "omx_hw_dec_17";
	public static final String MODULE_PLAYER_CORE_NENO     = "player_core_neon";
	public static final String MODULE_PLAYER_CORE_C  	= "player_core_c";
	public static final String MODULE_STATISTICS  	     = "statistics";
	public static final String MODULE_CKEY   	     	 = "ckey";
	public static final String MODULE_PLAYER_CORE_64  	 = "player_core_64";
	public static final String MODULE_LOG  	             = "log";
	public static final String MODULE_WASABI           = "wasabi";

	public static final String MODULE_PLAYER_CORE_X86  = "player_core_x86";
	public static final String MODULE_PLAYER_CORE_MIPS  = "player_core_mips";
	public static final String MODULE_STATISTICS_X86 = "statistics_x86";
	public static final String MODULE_STATISTICS_MIPS = "statistics_mips";
	public static final String MODULE_CKEY_X86 = "ckey_x86";
	public static final String MODULE_CKEY_MIPS = "ckey_mips";
	public static final String MODULE_P2P_X86 = "p2p_x86";
	public static final String MODULE_P2P_MIPS = "p2p_mips";

	/**
	 * Lazily creates the single instance; construction runs initUpdateLib(null), which depends on
	 * mApplicationContext being set already.
	 */
	public static synchronized UpdateLibHelper getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateLibHelper();
		}
		return mInstance;
	}

	/**
	 * Missing flag keys default to true, and a present key enables only when it equals 1. For
	 * example, autoUpdateLib 0 or 2 both give false. The flags are only written to preferences and
	 * are read back by the next initUpdateLib; in-memory flags of an init already done stay as
	 * they were. Parse errors are logged and change nothing.
	 */
	public static void setServerConfig(String jsonConfig,Context context) {
		try {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "json:" + jsonConfig);
			JSONObject jsonroot = new JSONObject(jsonConfig);
			if (jsonroot.has(MODULEUPDATE_CONFIG)) {
				// The config value is parsed again as its own JSON document.
				String json = jsonroot.optString(MODULEUPDATE_CONFIG);
				JSONObject jo = new JSONObject(json);
				ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "json:" + json);
				boolean needCheckProperty = true;
				if(jo.has("autoUpdateLib")){
					needCheckProperty = 1 == jo.optInt("autoUpdateLib");
				}
				boolean needLoadProperty=true;
				if(jo.has("autoLoadUpdateLib")){
					needLoadProperty = 1 == jo.optInt("autoLoadUpdateLib");
				}

				// Held only in memory; initUpdateLib hands it to the report info once, so it must
				// be set before init to take effect.
				if(jo.has("randomMTAReport")){
					randomMTAReport = jo.optInt("randomMTAReport");
				}
				setUpdateLibConfig(context,needCheckProperty, needLoadProperty);
			}
		} catch (JSONException e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "设置下发配置错误："+e.toString());
			e.printStackTrace();
		} catch (Throwable e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "设置下发配置错误："+e.toString());
			e.printStackTrace();
		}
	}

	private static SharedPreferences getSharedPreferences(Context context,String preference_name, int mode) {
		Log.i("UpdateLibHelper", "getSharedPreferences, name = " + preference_name);
		return context.getSharedPreferences(preference_name, mode);
	}

	/**
	 * The file name is prefixed with the current process name, so each process keeps its own
	 * flags: process "app:svc" gives "app:svc_" plus the base name. An empty process name uses the
	 * base name alone. Both flags default to true when nothing was stored; a null context leaves
	 * the static flags unchanged.
	 */
	private static void loadUpdateLibConfig(Context context) {
		if(context != null) {
			String process = GlobalInfo.getCurProcessName(context);
			String configName;
			if (TextUtils.isEmpty(process)) {
				configName = UpdateLibConfigName;
			} else {
				String p = process;
				configName = p + "_" + UpdateLibConfigName;
			}
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[getUpdateLibConfig] configName = " + configName);
			checkUpdate = getSharedPreferences(context,configName, Context.MODE_PRIVATE).getBoolean(UpdateLibConfigName_checkUpdate, true);
			soLoad = getSharedPreferences(context,configName, Context.MODE_PRIVATE).getBoolean(UpdateLibConfigName_soLoad, true);
		}
	}

	/**
	 * The parameters shadow the static flags, so only the stored preferences change here. The
	 * naming rule must stay the same as in loadUpdateLibConfig, or saved flags are not found. Each
	 * flag is committed in its own synchronous edit; a null context does nothing.
	 */
	private static void setUpdateLibConfig(Context context,boolean checkUpdate, boolean soLoad) {
		if(context != null) {
			String process = GlobalInfo.getCurProcessName(context);
			String configName;
			if (TextUtils.isEmpty(process)) {
				configName = UpdateLibConfigName;
			} else {
				String p = process;
				configName = p + "_" + UpdateLibConfigName;
			}

			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[setUpdateLibConfig] configName = " + configName);
			getSharedPreferences(context,configName, Context.MODE_PRIVATE).edit().putBoolean(UpdateLibConfigName_checkUpdate, checkUpdate).commit();
			getSharedPreferences(context,configName, Context.MODE_PRIVATE).edit().putBoolean(UpdateLibConfigName_soLoad, soLoad).commit();
		}
	}

	public static synchronized void initUpdateLib(Context context) {
		if(isInit){
			return;
		}
		// A context kept from an earlier attempt wins; a later argument never replaces it.
		if(mContext==null) {
			mContext = context;
		}
		if(mContext==null) {
			mContext = mApplicationContext;
		}
		if(mContext==null) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[initUpdateLib] context is null" );
			return;
		}
		// Flags must be loaded before SetUpdateable and CheckModuleIsUpdate, which read them.
		loadUpdateLibConfig(mContext);
		long startTime = System.currentTimeMillis();
		try {
			// Any failure in report setup is ignored and init goes on.
			ReportInfoFactory.getReportInfo().setContext(mContext);
			ReportInfoFactory.getReportInfo().setRandomMTAReport(randomMTAReport);
		} catch(Throwable e) {}
		// Runs on each init attempt; put replaces entries, so repeated attempts do not duplicate
		// lists.
		initModuleMap();
		// Null if getCacheDir throws; a null path is then passed to InitTSystemLoad.
		File file = getInternalDirectory(mContext);
		ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "升级模块 initModuleMap():耗时  :" + (System.currentTimeMillis() - startTime));
		startTime = System.currentTimeMillis();
		// 网络类型为1或5时视为wifi
		int type = DeviceInfo.getNetworkType(mContext);
		if (1 == type||5 == type) {
			isWifi = true;
		}
		ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "soUpdate = " + checkUpdate + "; isWifi = " + (isWifi) + "; soLoad = " + soLoad +"; app_id = " + DecoderSelector.getAppId());
		SystemLoadFactory.getSystemLoad().SetUpdateable(checkUpdate, soLoad);
		boolean ret = SystemLoadFactory.getSystemLoad().InitTSystemLoad(null == file ? null : file.getAbsolutePath(), UPDATE_HOST, UPDATE_HOST_PORT,UPDATE_HOST, UPDATE_HOST_PATH,mContext);
		// On failure isInit stays false as well, so loads fall back to NativeLoadLibrary until a
		// later call to init succeeds.
		if (!ret) {
			loadSuccess = false;
			return;
		}

		loadSuccess = true;

		ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "升级模块 InitTSystemLoad():耗时  :" + (System.currentTimeMillis() - startTime));
		// Runs only after loadSuccess is true, because moduleUpdateIfInExistence returns early
		// without it.
		CheckModuleIsUpdate();
		isInit = true;
	}

	/**
	 * Checks exactly one player-core module chosen by CPU architecture, plus p2p, and each only if
	 * it has no local copy. Example: arch 7 with the neon-for-64 setting on checks
	 * player_core_neon instead of player_core_64; arch 3 falls through to player_core_c.
	 */
	private synchronized static void CheckModuleIsUpdate() {
		if (checkUpdate && isWifi&&soLoad) {
			long startTime = System.currentTimeMillis();
			// CPU架构：1为x86，2为mips，6及以上为支持neon的arm，7为arm64
			if(DeviceInfo.getCpuArch()==1){
				moduleUpdateIfInExistence(MODULE_PLAYER_CORE_X86,MODULE_DEFAULT_VERSION_X86);
			}else if(DeviceInfo.getCpuArch()==2){
				moduleUpdateIfInExistence(MODULE_PLAYER_CORE_MIPS,MODULE_DEFAULT_VERSION_MIPS);
			}else if(DeviceInfo.getCpuArch()>=6) {
				if (DeviceInfo.getCpuArch() == 7) {
					if(MediaPlayerConfig.PlayerConfig.is_use_neonso_for_arch64)
						moduleUpdateIfInExistence(MODULE_PLAYER_CORE_NENO, MODULE_DEFAULT_VERSION);
					else
					moduleUpdateIfInExistence(MODULE_PLAYER_CORE_64,MODULE_DEFAULT_VERSION);
				}else{
					moduleUpdateIfInExistence(MODULE_PLAYER_CORE_NENO,MODULE_DEFAULT_VERSION);
				}

			}else{
				moduleUpdateIfInExistence(MODULE_PLAYER_CORE_C,MODULE_DEFAULT_VERSION);
			}

			// p2p is checked on every architecture, with the arm default version.
			moduleUpdateIfInExistence(MODULE_P2P,MODULE_DEFAULT_VERSION);
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "升级模块 moduleUpdateIfInExistence():耗时  :" + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * 加载so库接口
	 * @param module so所属的模块
	 * @param fileName 加载库名称
	 * @return 是否加载成功
	 */
	public static boolean LoadLibrary(String module, String fileName) {
		// Empty module or file name returns false without logging or reporting.
		boolean retVal = false;
		if (TextUtils.isEmpty(module) || TextUtils.isEmpty(fileName)) {
			return retVal;
		}
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[LoadLibrary] module = " + module + " fileName = " + fileName );
			// Updated path: load through the system-load object, then, on wifi with checks on,
			// report the loaded version and start a check. Whether the load succeeded decides
			// between the real version and the default one.
			if (loadSuccess&&soLoad) {
				retVal = SystemLoadFactory.getSystemLoad().LoadLibrary(module, fileName);
				if (checkUpdate && isWifi) {
					updateIfModuleDelegate(module, fileName, retVal);
				} else {
					ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate",fileName + "不需要做检测升级 。检测升级开关："+checkUpdate+", wifi:"+isWifi );
				}
			} else {
				ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[LoadLibrary] 模块升级未初始化,或者不load升级的模块" + " moduleName ="
						+ module + ", fileName =" + fileName+", soload:"+soLoad);
				// Fallback loads by plain file name; a failure is reported with code 294 and the
				// module name.
				retVal = SystemLoadFactory.getSystemLoad().NativeLoadLibrary(fileName);
				if( !retVal ) {
					ReportInfoFactory.getReportInfo().Report(294, 2, 3, 0, "", "", module, 0);
				} else {
					retVal = true;
				}
			}
		return retVal;
	}

	/**
	 * Same load routing as LoadLibrary, but never reports a version or starts an update check
	 * after loading.
	 */
	public static boolean LoadLibrary_Ex(String module, String fileName) {
		boolean retVal = false;
		if (TextUtils.isEmpty(module) || TextUtils.isEmpty(fileName)) {
			return retVal;
		}
		ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[LoadLibrary] module = " + module + " fileName = " + fileName );
		if (loadSuccess&&soLoad) {
			retVal = SystemLoadFactory.getSystemLoad().LoadLibrary(module, fileName);
		} else {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[LoadLibrary] 模块升级未初始化,或者不load升级的模块" + " moduleName ="
					+ module + ", fileName =" + fileName+", soload:"+soLoad);
			retVal = SystemLoadFactory.getSystemLoad().NativeLoadLibrary(fileName);
			if( !retVal ) {
				ReportInfoFactory.getReportInfo().Report(294, 2, 3, 0, "", "", module, 0);
			} else {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * 获取指定模块so库的版本号
	 * @param module so所属的模块
	 * @return 模块版本号
	 */
	public static String GetLocalModuleVersion(String module) {
		return SystemLoadFactory.getSystemLoad().GetLocalModuleVersion(module);
	}

	/**
	 * 获取指定模块SO库的路径
	 * @param fileName so文件名
	 * @return so文件路径，找不到时返回""
	 */
	public synchronized static String GetLocalFilePath(String module,String fileName) {
		// With updated loading active, the system-load object supplies the path. Otherwise the
		// path is built from the app lib directory beside the cache directory.
		String filePath = "";
		if (mContext == null || TextUtils.isEmpty(module) || TextUtils.isEmpty(fileName)) {
			return filePath;
		}
		if (loadSuccess&&soLoad) {
			filePath = SystemLoadFactory.getSystemLoad().GetLocalFilePath(module, fileName);
		}else {
			File file = getInternalDirectory(mContext);
			if (null == file) {
				return "";
			}
			// Example: cache dir /data/data/pkg/cache gives /data/data/pkg/lib/libPlayerCore.so;
			// "" is returned when that file does not exist.
			String libFilePath = file.getPath().substring(0, file.getPath().lastIndexOf("/")) + "/lib";
			String libName = libFilePath + "/" + fileName;
			// 判断文件是否存在
			File soFile = new File(libName);
			if (!soFile.exists()) {
				return "";
			}
			return libName;
		}
		return filePath;

	}

	/**
	 * Returns null when getCacheDir throws, which includes a null context raising
	 * NullPointerException.
	 */
	public static File getInternalDirectory(Context context) {
		File file=null;
		try{
			file=context.getCacheDir();
		}catch (Throwable e){

		}
		return file;
	}

	/**
	 * 检测升级。此接口需要放在线程中调用
	 * @param module  so文件所在的模块
	 * @param version  模块的版本号
	 */
	public static void checkModuleUpdate(String module, String version) {
		// Unlike the automatic checks, this ignores loadSuccess, checkUpdate, wifi and any local
		// copy; the module only has to be in mModuleMap.
		if (TextUtils.isEmpty(module) || TextUtils.isEmpty(version)) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[checkModuleUpdate] param error, moduleName: " + module + "version: " + version );
			return;
		}
		List<String> moduleList = getModuleList(module);
		if (moduleList == null || moduleList.isEmpty()) {  // 模块不在需要更新的列表中
			return;
		}
		ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[checkModuleUpdate] moduleName = " + module);
		String moduleName[] = moduleList.toArray(new String[0]);
		SystemLoadFactory.getSystemLoad().CheckModuleIsUpdate(module, version, moduleName);
	}

	/**
	 * Picks the version to report for a module just loaded: the library's own version, or the
	 * default when that is empty or the load failed. Example: player_core_x86 with
	 * libPlayerCore_x86.so and retVal false gives V_X860.0.0.0. Module and file pairs not listed
	 * leave version empty, so nothing is reported or checked.
	 */
	private static void updateIfModuleDelegate(String moduleName, String fileName, boolean retVal) {
		if(TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileName)) {
			return;
		}
		String version = "";
		try {
			// p2p matches on the module alone; when getPlayManager is null the version stays empty
			// and becomes the default.
			if (MODULE_P2P.equals(moduleName)) {
				if (FactoryManager.getPlayManager() != null) {
					version = FactoryManager.getPlayManager().getCurrentVersion();
				}
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_OMX_HW_DEC_9.equals(moduleName) && LIB_PLAYER_HW_DEC_9.equals(fileName)) {
				version = PlayerNative.getPlayerHWDecVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_OMX_HW_DEC_14.equals(moduleName) && LIB_PLAYER_HW_DEC_14.equals(fileName)) {
				version = PlayerNative.getPlayerHWDecVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_OMX_HW_DEC_16.equals(moduleName) && LIB_PLAYER_HW_DEC_16.equals(fileName)) {
				version = PlayerNative.getPlayerHWDecVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_OMX_HW_DEC_17.equals(moduleName) && LIB_PLAYER_HW_DEC_17.equals(fileName)) {
				version = PlayerNative.getPlayerHWDecVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_PLAYER_CORE_C.equals(moduleName) && LIB_PlAYER_CORE.equals(fileName)) {
				version = PlayerNative.getPlayerVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION;
				}
			} else if (MODULE_PLAYER_CORE_NENO.equals(moduleName) && LIB_PLAYER_CORE_NEON.equals(fileName)) {
				version = PlayerNative.getPlayerVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION;
				}
			}else if (MODULE_PLAYER_CORE_64.equals(moduleName) && LIB_PLAYER_CORE_64.equals(fileName)) {
				version = PlayerNative.getPlayerVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION;
				}
			}else if (MODULE_PLAYER_CORE_X86.equals(moduleName) && LIB_PLAYER_CORE_X86.equals(fileName)) {
				version = PlayerNative.getPlayerVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION_X86;
				}
			}else if (MODULE_PLAYER_CORE_MIPS.equals(moduleName) && LIB_PLAYER_CORE_MIPS.equals(fileName)) {
				version = PlayerNative.getPlayerVersion();
				if(TextUtils.isEmpty(version)||(!retVal)){
					version = MODULE_DEFAULT_VERSION_MIPS;
				}
			}
		} catch (Throwable e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[updateIfModuleDelegate] moduleName =" + moduleName + ", 错误：" + e.toString());
			return;
		}
		// Reports code 20480 with the version and module, then runs the post-load check.
		if(!TextUtils.isEmpty(version)){
			ReportInfoFactory.getReportInfo().Report(20480, 2, 3, 0, version, "", moduleName, 0);
			moduleUpdateIfExistence(moduleName,version);
		}
	}

	/**
	 * Startup check: reads the flags and the current network type again on each call, and asks for
	 * an update only when GetLocalModulePath finds no local copy of the module.
	 */
	private synchronized static void moduleUpdateIfInExistence(String module,String version) {
		if (!loadSuccess||  !checkUpdate) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[initUpdateLib] loadSuccess is false");
			return;
		}
		if (mContext == null || TextUtils.isEmpty(module)|| TextUtils.isEmpty(version)) {
			return;
		}
		int type = DeviceInfo.getNetworkType(mContext);
		if (!(1 == type||5 == type)) {
			return;
		}
		List<String> moduleList = getModuleList(module);
		if (moduleList == null || moduleList.isEmpty()) {  // 模块不在需要更新的列表中
			return;
		}
		String path = SystemLoadFactory.getSystemLoad().GetLocalModulePath(mContext, module, moduleList);// 获取模块路径
		// A non-empty path means the module is already present locally, so nothing is checked.
		if (!TextUtils.isEmpty(path)) {
			return;
		}

		if(moduleList != null) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[moduleUpdateIfInExistence] 检测升级" + " module = " + module + "version = " + version);
			String moduleName[] = moduleList.toArray(new String[0]);
			SystemLoadFactory.getSystemLoad().CheckModuleIsUpdate(module, version, moduleName); //主动
		}
	}

	/**
	 * Post-load check: same guards as moduleUpdateIfInExistence but without the local-path test,
	 * so a loaded module is checked against the version it reported.
	 */
	private synchronized static void moduleUpdateIfExistence(String module,String version) {
		if (!loadSuccess||  !checkUpdate) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate","[initUpdateLib] loadSuccess is false");
			return;
		}
		if (mContext == null || TextUtils.isEmpty(module)|| TextUtils.isEmpty(version)) {
			return;
		}
		int type = DeviceInfo.getNetworkType(mContext);
		if (!(1 == type||5 == type)) {
			return;
		}
		List<String> moduleList = getModuleList(module);

		if(moduleList != null) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[moduleUpdateIfExistence] 检测升级" + " module = " + module + " version = " + version);
			String moduleName[] = moduleList.toArray(new String[0]);
			SystemLoadFactory.getSystemLoad().CheckModuleIsUpdate(module, version, moduleName); //主动
		}
	}

	/**
	 * Player-core modules pair the core library with its codec library, and p2p, the hardware
	 * decoders and wasabi each hold one file; the 64-bit codec name is a literal, not one of the
	 * constants.
	 */
	private static void initModuleMap() {
		List<String> p2pList = new ArrayList<String>();
		p2pList.add(LIB_P2P_PROXY);
		List<String> hwDec9List = new ArrayList<String>();
		hwDec9List.add(LIB_PLAYER_HW_DEC_9);
		List<String> hwDec14List = new ArrayList<String>();
		hwDec14List.add(LIB_PLAYER_HW_DEC_14);
		List<String> hwDec16List = new ArrayList<String>();
		hwDec16List.add(LIB_PLAYER_HW_DEC_16);
		List<String> hwDec17List = new ArrayList<String>();
		hwDec17List.add(LIB_PLAYER_HW_DEC_17);
		List<String> playerCoreNeoList = new ArrayList<String>();
		playerCoreNeoList.add(LIB_PLAYER_CORE_NEON);
		playerCoreNeoList.add(LIB_TX_CODEC_NEON);
		List<String> playerCore64List = new ArrayList<String>();
		playerCore64List.add(LIB_PLAYER_CORE_64);
		playerCore64List.add("libTxCodec_64.so");
		List<String> playerCoreCList = new ArrayList<String>();
		playerCoreCList.add(LIB_TX_CODEC);
		playerCoreCList.add(LIB_PlAYER_CORE);
		List<String> wasabiList = new ArrayList<String>();
		wasabiList.add(LIB_WASABI_JNI);
		List<String> playerCoreX86List = new ArrayList<String>();
		playerCoreX86List.add(LIB_PLAYER_CORE_X86);
		playerCoreX86List.add(LIB_TX_CODEC_X86);
		List<String> playerCoreMISPList = new ArrayList<String>();
		playerCoreMISPList.add(LIB_PLAYER_CORE_MIPS);
		playerCoreMISPList.add(LIB_TX_CODEC_MIPS);

		mModuleMap.put(MODULE_P2P, p2pList);
		mModuleMap.put(MODULE_OMX_HW_DEC_9, hwDec9List);
		mModuleMap.put(MODULE_OMX_HW_DEC_14, hwDec14List);
		mModuleMap.put(MODULE_OMX_HW_DEC_16, hwDec16List);
		mModuleMap.put(MODULE_OMX_HW_DEC_17, hwDec17List);
		mModuleMap.put(MODULE_PLAYER_CORE_NENO, playerCoreNeoList);
		mModuleMap.put(MODULE_PLAYER_CORE_64, playerCore64List);
		mModuleMap.put(MODULE_PLAYER_CORE_C, playerCoreCList);
		mModuleMap.put(MODULE_WASABI, wasabiList);
		mModuleMap.put(MODULE_PLAYER_CORE_X86, playerCoreX86List);
		mModuleMap.put(MODULE_PLAYER_CORE_MIPS, playerCoreMISPList);
	}

	/**
	 * Returns null for an empty key or a module with no entry; callers skip the check on null.
	 */
	private static List<String> getModuleList(String module) {
		if (TextUtils.isEmpty(module)) {
			return null;
		}
		return mModuleMap.get(module);
	}

	/**
	 * Private; runs init with a null argument, so it relies on a context stored earlier.
	 */
	private UpdateLibHelper() {
		initUpdateLib(null);
	}

	/**
	 * Tag passed to every ModuleUpdateLog call in this class.
	 */
	private static final String FILENAME = "UpdateLibHelper.java";
	/**
	 * Base name of the per-process preference file; the two keys below name its boolean entries.
	 */
	private static final String UpdateLibConfigName = "TencentVideo_Android_UpdateLibConfig";
	private static final String UpdateLibConfigName_checkUpdate = "TencentVideo_Android_UpdateLibConfig_checkUpdate";
	private static final String UpdateLibConfigName_soLoad = "TencentVideo_Android_UpdateLibConfig_soLoad";
	/**
	 * Key in the server JSON whose value holds the update config.
	 */
	private static final String MODULEUPDATE_CONFIG = "moduleupdate_config";

}
