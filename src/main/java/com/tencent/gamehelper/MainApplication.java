/*
 * Runs one-time startup for each process of the app, choosing what to set up from the current
 * process name. The process named with the XG_SERVICE_V3 suffix gets only the base startup, and
 * the leak-analyzer process returns at once. The ":game" process gets plugin status, event
 * reporting and crash reporting. Every other process gets crash reporting, page-stay tracking and
 * background detection, and the main process also starts the SDKs and manager singletons. The
 * lifecycle callbacks share the page fields below, and the static helpers turn a page's Bundle and
 * visible fragment tree into JSON for each page-stay report.
 */
package com.tencent.gamehelper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDex;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.tencent.gamehelper.imagesave.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LargestLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zenvelia.supportjar.LogicHelper;
import com.cyvadex.supportjar.X52LogicHelper;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.base.beacon.BeaconHelper;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.collection.MtaBgEventReporter;
import com.tencent.common.collection.ReflectUtil;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.PluginStatus;
import com.tencent.game.pluginmanager.ProcessUtil;
import com.tencent.game.pluginmanager.accessibility.PermissionHelper;
import com.tencent.game.pluginmanager.accessibility.permissionsetup.RomChecker;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalConfig;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.MessageTipManager;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.manager.SessionMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.netscene.AccountSyncRequest;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.utils.LoginSessionHolder;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.utils.ViewUtils;
import com.tencent.gsdk.GSDKManager;
import com.tencent.magnifiersdk.MagnifierSDK;
import com.tencent.mid.api.MidService;
import com.tencent.mta.track.DebugMode;
import com.tencent.mta.track.StatisticsDataAPI;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.skin.SkinThemeManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;
import com.tencent.stat.StatService;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import master.flame.danmaku.danmaku.util.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the Application lifecycle from the patch loader, and getApplication() returns the real
 * Application. onBaseContextAttached runs before onCreate.
 */
public class MainApplication extends DefaultApplicationLike {
	private static final String TAG = "MainApplication";
	public static final String XG_SERVICE_V3 = ":xg_service_v3";
	public static final String QALSERVICE = ":QALSERVICE";
	public static final String GAME_PROC_REPORT_ID = "YOUR_BUGLY_GAME_APP_ID";
	/**
	 * Set at the very start of onCreate, so it is null until then in every process.
	 */
	private static Context appContext;
	private static MainApplication mainApplication;
	/**
	 * Stays DISABLED unless leak reporting is installed in onCreate.
	 */
	private static RefWatcher refWatcher = RefWatcher.DISABLED;
	/**
	 * Assigned only in the game process and stays null elsewhere.
	 */
	public volatile PluginStatus gGameContext;
	public volatile long gAppInitTime;
	/**
	 * Along with the next three fields, describes the page paused previously; the next pause
	 * reports them as the "from" side, then overwrites them. "appstart" is the "from" page of the
	 * first pause.
	 */
	private String activityName = "appstart";
	private String activityIntent = null;
	private String activityBundle = "";
	private String activityFragments = "";
	/**
	 * Wall-clock time of the latest resume, used for both eventTime and duration in the pause
	 * report.
	 */
	private long stayTime = 0;
	/**
	 * Hash codes of activities paused at least once and not yet destroyed; a missing entry makes
	 * the report's firstopen "true".
	 */
	private Set<Integer> mOpenedActivity = new HashSet<>();
	/**
	 * -1 means no pause is pending. It is set at the end of each pause and cleared by the next
	 * resume, so a stop whose activity still matches means no other page came up.
	 */
	private int pauseActivityHashcode = -1;
	public static boolean isForeground = false;
	private static StatSpecifyReportedInfo reportedinfo = new StatSpecifyReportedInfo();
	public MainApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
			long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent) {
		super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime,
				tinkerResultIntent);
	}

	@Override
	public void onCreate() {
		appContext = getApplication();
		mainApplication = this;

		// Only the base delegate startup runs in the XG_SERVICE_V3 process; none of the setup
		// below happens there.
		if (isXgProc()) {
			super.onCreate();
			return;
		}

		// The leak analyzer's own process returns before any setup, including super.onCreate().
		if(LeakCanary.isInAnalyzerProcess(getApplication())){
			return;
		}

		// Used only for the game-process timing log.
		long startTime = System.currentTimeMillis();

		// init dirs
		DirManager.createAllDirs();

		// log init
		initLoger(getApplication());

		// push/device/net/global
		PushManager.getInstance().init(getApplication());

		// device
		DeviceInfo.getInstance().init(getApplication());

		// netConnect工具初始化
		NetTools.getInstance().init(getApplication());

		// imageloader
		initImageLoader(getApplication());
		// Process name must equal package name plus ":game"; that branch skips every SDK and
		// lifecycle hook in the else branch.
		if (isGameProcess(getApplication())) {
			gGameContext = new PluginStatus();
			initGameProc();
			TLog.d(TAG, "init gameproc takes:" + (System.currentTimeMillis() - startTime));
			SkinThemeManager.getInstance().init(appContext);
			super.onCreate();
		} else {
			if (ProcessUtil.isMainProcess(appContext)) {
				StatisticsDataAPI.instance(getApplication(), DebugMode.DEBUG_OFF);
				// beacon
				BeaconHelper.init(PushManager.getInstance().getChannelId(), false, appContext);
				com.tencent.startup.StartupInitializer.init(getApplication());

				//魔镜
				if(GlobalPreferences.getInstance().getIntOrDefault("USE_SNGAPM", 1)==1) {
					String mid = MidService.getMid(getApplication());
					// A null id becomes "" before it reaches the monitor SDK.
					String qq = mid == null ? "" : mid;
					MagnifierSDK.getInstance(getApplication(), 304, qq).runSDK(8);
				}

				// 预加载x5内核
				QbSdk.initX5Environment(getApplication(), new QbSdk.PreInitCallback() {
					@Override
					public void onCoreInitFinished() {
						TLog.i(TAG, "onCoreInitFinished");
						try {
							CrashReport.putUserData(PushManager.getInstance().getContext(), "TbsCoreVersion", "" + WebView.getTbsCoreVersion(PushManager.getInstance().getContext()));
							CrashReport.putUserData(PushManager.getInstance().getContext(), "TbsSDKVersion", "" + WebView.getTbsSDKVersion(PushManager.getInstance().getContext()));
						} catch (Throwable e) {
							TLog.e(TAG, "", e);
						}
					}

					@Override
					public void onViewInitFinished(boolean isX5Core) {
						TLog.i(TAG, "isX5Core:" + isX5Core);
					}
				});

				// gameId 0 initialises both helpers below, while 10020 or 10021 picks just one;
				// for example, 10021 calls only X52LogicHelper.
				if(GlobalConfig.gameId == 0 || GlobalConfig.gameId == 10020) {
					LogicHelper.initX5APP(getApplication());
				}
				if(GlobalConfig.gameId == 0 || GlobalConfig.gameId == 10021) {
					X52LogicHelper.initX5APP(getApplication());
				}

				TLog.i(TAG, "mid:" + MidService.getMid(getApplication()));

				TVK_SDKMgr.setDebugEnable(GlobalConfig.isDebug);
				String pass = "YOUR_TVK_APP_KEY";
				TVK_SDKMgr.initSdk(appContext, pass, "");
				String processName = ProcessUtil.getProcessName(getApplication());
				// GSDK starts only when the process name equals the package name, a second check
				// inside the main-process branch.
				if (TextUtils.equals(processName, getApplication().getPackageName())){
					GSDKManager.Init(PushManager.getInstance().getContext(), "YOUR_GSDK_APP_ID", GlobalConfig.isDebug, 0, !GlobalConfig.isDebug, true);
				}
				// Builds the manager singletons before the skin manager starts.
				init();
				SkinThemeManager.getInstance().init(appContext);
			}
			// 提前加载AsyncTask类
			try {
				// Loads AsyncTask on this main thread so its static setup happens here; any
				// failure is ignored.
				Class.forName("android.os.AsyncTask");
			}catch (Throwable e){}

			reportedinfo.setAppKey("YOUR_MTA_APP_KEY");
			// The leak watcher is installed only when the build flag is on and KEY_LEAKINIT_CLOSE
			// is not true.
			if (BuildConfig.LeakCanaryInit && !GlobalPreferences.getInstance().getBooleanOrDefault("KEY_LEAKINIT_CLOSE", false)) {
				refWatcher = com.tencent.gamehelper.performance.leakreport.LeakReportManager.getInstance().install(getApplication());
			}

			// Runs in every non-game process that gets this far, including non-main ones, so crash
			// reports come from all of them.
			buglyInit();

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
					private boolean isBackground;
					private int resumedCount;

					@Override
					public void onActivityStopped(Activity activity) {
						// Matches only when the stopped activity is the last one paused and
						// nothing resumed since, which is taken to mean the app left the screen;
						// the login session is then reported and cleared once.
						if(pauseActivityHashcode > 0 && activity.hashCode() == pauseActivityHashcode){
							if(isForeground) {
								isForeground = false;
								LoginSessionHolder.reportAndClear();
							}
						}
					}

					@Override
					public void onActivityStarted(Activity activity) {
					}

					@Override
					public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

					}

					@Override
					public void onActivityResumed(Activity activity) {
						// Counts resumes minus pauses, so navigating between two activities goes
						// +1, -1, +1 and never holds at zero for long.
						resumedCount++;
						isBackground = (resumedCount == 0);
						stayTime = System.currentTimeMillis();
						LoginSessionHolder.saveIfNotLoggedIn(AccountMgr.getInstance().getPlatformAccountInfo());
						pauseActivityHashcode = -1;
						// On each switch to foreground, an account sync is sent only if a user id
						// is present and the session holder has not synced yet.
						if(!isForeground){
							isForeground = true;
							if(AccountMgr.getInstance().getPlatformAccountInfo() != null && !LoginSessionHolder.hasSynced()
									&& !TextUtils.isEmpty(AccountMgr.getInstance().getPlatformAccountInfo().userId))
							{
								AccountSyncRequest request = new AccountSyncRequest(AccountMgr.getInstance().getPlatformAccountInfo().userId, 1);
								SceneCenter.getInstance().send(request);
							}
						}
					}

					@Override
					public void onActivityPaused(final Activity activity) {
						// The background check is delayed 500 ms and reads the field when it runs,
						// so a resume of another activity inside that window cancels it.
						resumedCount--;
						isBackground = (resumedCount == 0);
						MainThreadHandler.getInstance().postDelayed(new Runnable() {
							@Override
							public void run() {
								TLog.i(TAG, "onActivityPaused, isBackground:" + isBackground);
								if(isBackground) {
									onAppBackground();
								}
							}
						}, 500);
						// Reports the page being left. The "from" fields are the page stored at
						// the previous pause and the "to" fields are this activity; for example,
						// resumed at t=10.0 s and paused at t=12.4 s gives eventTime 10 and
						// duration 2+1 = 3.
						try {
							//上报页面停留
							Properties properties = GameStatReporter.createBaseProperties("520");
							properties.put("eventTime", stayTime / 1000);
							properties.put("fromUri", "" + activityName);
							properties.put("fromParam", "" + activityIntent);
							properties.put("fromExtras", "" + activityBundle);
							properties.put("fromFragments", "" + activityFragments);
							properties.put("isFinishing", "" + activity.isFinishing());

							String clsName = activity.getComponentName().getClassName();
							// Keeps only the simple class name; with no dot, lastIndexOf gives -1
							// and the whole name is kept.
							clsName = clsName.substring(clsName.lastIndexOf(".") + 1);
							activityName = clsName;
							activityIntent = activity.getIntent().toUri(Intent.URI_INTENT_SCHEME);

							// Cleared first so a page with no extras or no visible fragments does
							// not inherit the previous page's values.
							activityBundle = "";
							activityFragments = "";
							Bundle bundle = activity.getIntent().getExtras();
							if (bundle != null) {
								JSONObject jsonObject = bundle2JSON(bundle);
								if (jsonObject != null) {
									activityBundle = jsonObject.toString();
								}
							}

							properties.put("toUri", clsName);
							// A failure here drops only toParam and the rest of the report still
							// goes out.
							try {
								properties.put("toParam", activityIntent);
							}catch (Throwable e){}
							properties.put("toExtras", "" + activityBundle);
							properties.put("duration", (System.currentTimeMillis() - stayTime) / 1000 + 1);
							JSONArray fragmentArray = getFragmentInfo(activity);
							// activityFragments stays "" unless at least one visible fragment was
							// found, so an empty array is never sent.
							if (fragmentArray != null && fragmentArray.length() > 0) {
								activityFragments = fragmentArray.toString();
								properties.put("fragments", activityFragments);
							}
							// Reads the set before adding this activity, so the first pause of an
							// activity instance reports "true" and later ones "false".
							properties.put("firstopen", !(mOpenedActivity.contains(activity.hashCode())) + "");
							mOpenedActivity.add(activity.hashCode());
							StatService.trackCustomKVEvent(appContext, "22400", properties);
						}catch (Throwable e){

						}
						// Set even when the report above failed, so the stop check still works.
						pauseActivityHashcode = activity.hashCode();
					}

					@Override
					public void onActivityDestroyed(Activity activity) {
						// Dropping the hash lets a new activity that happens to share it count as
						// first-open again.
						if(mOpenedActivity != null && activity != null)
						mOpenedActivity.remove(activity.hashCode());
					}

					@Override
					public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					}
				});
			}

			getApplication().registerComponentCallbacks(new ComponentCallbacks2() {
				@Override
				public void onTrimMemory(int level) {
					// UI_HIDDEN is a second way into the same background handler, so it can run
					// twice for one move to the background.
					if(level == TRIM_MEMORY_UI_HIDDEN){
						onAppBackground();
					}
				}

				@Override
				public void onConfigurationChanged(Configuration newConfig) {

				}

				@Override
				public void onLowMemory() {

				}
			});

			super.onCreate();
		}
	}

	/**
	 * 获取当前页面挂载的Fragments
	 */
	@Nullable
	public static JSONArray getFragmentInfo(Activity activity){
		// Returns null for a non-FragmentActivity, a missing manager or fragment list, or any
		// exception, and an empty array when no fragment is visible. Null entries and hidden
		// fragments are skipped by fragment2JSON.
		try {
			if (activity != null && activity instanceof FragmentActivity) {
				FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
				if (fm == null) {
					return null;
				}
				List<Fragment> fragments = fm.getFragments();
				if (fragments == null) {
					return null;
				}

				JSONArray fragmentInfos = new JSONArray();
				for (Fragment fragment : fragments) {
					JSONObject json = fragment2JSON(fragment);
					if (json != null) {
						fragmentInfos.put(json);
					}
				}
				return fragmentInfos;
			}
		}catch (Throwable e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Builds {"name","arguments","fragments"} for a fragment visible by user hint along with all
	 * its ancestors, and returns null otherwise. For example, a visible child under a hidden
	 * parent gives null, and the child list is added only when non-empty.
	 */
	@Nullable
	public static JSONObject fragment2JSON(Fragment fragment){
		try {
			if (fragment == null) {
				return null;
			}
			if (fragment.getUserVisibleHint() == false) {
				return null;
			}
			Fragment tmp = fragment;
			boolean isVisible = true;
			// Walks up every ancestor, and a single hidden one hides the whole subtree.
			while ((tmp = tmp.getParentFragment()) != null) {
				if (tmp.getUserVisibleHint() == false) {
					isVisible = false;
					break;
				}
			}
			if (!isVisible) {
				return null;
			}
			JSONObject json = new JSONObject();
			try {
				// Class.toString() keeps its "class " prefix, e.g. "class a.b.C".
				json.put("name", "" + fragment.getClass().toString());
				if (fragment.getArguments() != null) {
					// Stored as a string; if the conversion fails, "" + null gives the text
					// "null".
					json.put("arguments", "" + bundle2JSON(fragment.getArguments()));
				}
			} catch (JSONException ignored) {
				ignored.printStackTrace();
			}
			FragmentManager fm = fragment.getChildFragmentManager();
			JSONArray children = new JSONArray();
			if (fm != null) {
				List<Fragment> fragments = fm.getFragments();
				if (fragments != null) {
					for (Fragment child : fragments) {
						// The recursion goes down child managers, so nesting depth follows the
						// fragment tree.
						JSONObject jo = fragment2JSON(child);
						if (jo != null) {
							children.put(jo);
						}
					}
				}
			}

			//需要再包装一层
			if (children.length() > 0) {
				try {
					json.put("fragments", children);
				} catch (JSONException ignored) {
					ignored.printStackTrace();
				}
			}
			return json;
		}catch (Throwable e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * bundle序列化
	 */
	@Nullable
	public static JSONObject bundle2JSON(Bundle bundle){
		// Converts keys one level at a time. Nested Bundles become nested objects, null values are
		// dropped and other values go in as-is. Example: {a:1, b:null, c:{d:"x"}} gives
		// {"a":1,"c":{"d":"x"}}, and any exception makes the whole result null.
		JSONObject jsonObject = null;
		try{
			if(bundle == null || bundle.keySet() == null){
				return null;
			}
			jsonObject = new JSONObject();
			for(String key : bundle.keySet()){
				Object value = bundle.get(key);
				if( value == null || value instanceof Bundle){
					if(value != null) {
						JSONObject object = bundle2JSON((Bundle) value);
						if (object != null) {
							jsonObject.put(key, object);
						}
					}
				}else {
					jsonObject.put(key, value);
				}
			}
		}catch (Throwable e){
			jsonObject = null;
		}
		return jsonObject;
	}

	private boolean isXgProc() {
		// True when the current process name is exactly the package name followed by
		// ":xg_service_v3".
		return (getApplication().getPackageName() + XG_SERVICE_V3)
				.equals(ProcessUtil.getCurrentProcessName(getApplication()));
	}

	private boolean isIMProc() {
		// Same test with the ":QALSERVICE" suffix.
		return (getApplication().getPackageName() + QALSERVICE).equals(ProcessUtil.getCurrentProcessName(getApplication()));
	}

	private void onAppBackground(){//缓存浮窗状态
		// On vivo ROMs only, the floating-window permission is saved as 1 or 0 each time the app
		// goes to the background; other ROMs only log.
		TLog.d(TAG, "onAppBackground isBackground:"+ ProcessUtil.isAppBackground(getApplication()) + ", vivo:" + RomChecker.isVivo());
		if(RomChecker.isVivo()){
			boolean alertWindowEnabled = PermissionHelper.hasAlertWindowPermission(getMainApplication().getApplication());
			GlobalPreferences.getInstance().putInt("vivo_floating_window_perm_enable", alertWindowEnabled ? 1 : 0);
			TLog.i(TAG, "app is background, alert window perm:" + alertWindowEnabled);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void onBaseContextAttached(Context base) {
		super.onBaseContextAttached(base);
		// MultiDex must be installed before any class from a secondary dex is used, and that
		// includes the patch loader set up next.
		MultiDex.install(base);
		Beta.installTinker(this);
	}

	public static MainApplication getMainApplication() {
		// Null until onCreate has run in this process.
		return mainApplication;
	}

	public static RefWatcher getRefWatcher() {
		return refWatcher;
	}

	private void initLoger(Context c) {
		// Writes a log file per process, named from the safe process name, so processes do not
		// share one file; debug output is off.
		TLog.enableFileAppender(true, DirManager.getLogDir(), ProcessUtil.getSafeProcessName(c));
		TLog.enableDebug(false);
	}

	private boolean isGameProcess(Context c) {
		return (getApplication().getPackageName() + ":game").equals(ProcessUtil.getCurrentProcessName(c));
	}

	private void initImageLoader(Context context) {
		int memoryClass = AndroidUtils.getMemoryClass(context);
		long maxMemory = Runtime.getRuntime().maxMemory();
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		builder.denyCacheImageMultipleSizesInMemory();
		// One tenth of the memory class, in bytes; for example, memoryClass 256 gives
		// 1024*1024*256/10 = 26843545 bytes, logged as 25 MB.
		int memoryCacheSize = 1024 * 1024 * memoryClass / 10;
		builder.memoryCache(new LargestLimitedMemoryCache(memoryCacheSize));
		builder.discCache(new TotalSizeLimitedDiscCache(new File(DirManager.getLoaderDir()), 50 * 1024 * 1024));
		// LIFO loads the newest request first, so images just scrolled into view come before old
		// ones.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		// Because the queue is unbounded, the pool runs at most three threads, and with core
		// timeout allowed even those exit after 2 s idle.
		ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 5, 2000, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
		threadPoolExecutor.allowCoreThreadTimeOut(true);
		builder.taskExecutor(threadPoolExecutor);
		TLog.i(TAG, String.format("memory:%d,max:%d,img_load_max:%d", memoryClass, maxMemory, memoryCacheSize/1024/1024));
		DisplayImageOptions.Builder displayOptionsBuilder = new DisplayImageOptions.Builder();
		displayOptionsBuilder.cacheInMemory(true);
		displayOptionsBuilder.cacheOnDisc(true);
		BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha; dithering softens the lower
		// colour depth.
		bmpOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bmpOptions.inDither = true;
		displayOptionsBuilder.decodingOptions(bmpOptions);
		displayOptionsBuilder.imageScaleType(ImageScaleType.EXACTLY);
		builder.defaultDisplayImageOptions(displayOptionsBuilder.build());
		ImageLoader.getInstance().init(builder.build());
	}

	private void initGameProc() {

		// mta配置
		MtaBgEventReporter.getInstance().configure("YOUR_MTA_APP_KEY", GlobalConfig.isDebug, PushManager.getInstance().getChannelId());

		// Marks when game-process setup began, just before crash reporting starts.
		gAppInitTime = System.currentTimeMillis();
		long startTime = System.currentTimeMillis();
		buglyInit();
		TLog.v(TAG, "buglyInitTakes:" + (System.currentTimeMillis() - startTime));
	}

	/**
	 * Crash reports go out only from the game process. The callback adds the last 500 lines of the
	 * "_game" log file, and the default uncaught handler is replaced by one that logs the previous
	 * handler and kills the process.
	 */
	private void gameCrashInit() {
		// bugly配置
		CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getApplication());
		TLog.i(TAG, "isGameProcess:" + isGameProcess(appContext));
		userStrategy.setUploadProcess(isGameProcess(appContext));
		userStrategy.setAppChannel(PushManager.getInstance().getChannelId()); // for channel
		userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
			@Override
			public Map<String, String> onCrashHandleStart(int crashType, String errorType,
					String errorMessage, String errorStack) {
				Map map = new LinkedHashMap();
				map.put("crashType", "" + crashType);
				map.put("errorType", "" + errorType);
				map.put("errorMessage", "" + errorMessage);
				map.put("errorStack", "" + errorStack);
				map.put("memoryInfo", DeviceInfo.getMemoryInfo());
				StringBuilder sb = new StringBuilder();
				ViewUtils.readLastLines(new File(DirManager.getLogDir(), appContext.getPackageName() + "_game"), 500, sb);
				map.put("extraLog", sb.toString());
				CrashLogger.saveCrashLog(map.toString());
				return map;
			}

			@Override
			public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
				return null;
			}
		});
		final Thread.UncaughtExceptionHandler exceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				try {
					TLog.e(TAG, "exceptionHandler:" + String.valueOf(exceptionHandler));
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception ex) {
					TLog.e(TAG, "", ex);
				}
			}
		});
		Bugly.init(getApplication(), "YOUR_BUGLY_GAME_APP_ID", GlobalConfig.isDebug, userStrategy);
		CrashReport.putUserData(getApplication(), "versionCode", "" + DeviceInfo.getInstance().getVersionCode());
		CrashReport.putUserData(getApplication(), "tinkerId", getTinkerId());
	}

	/**
	 * Crash reports go out only when the process name equals the package name;
	 * BuildConfig.BuglyInit picks the app id.
	 */
	private void buglyInit() {
		// bugly配置
		CrashReport.UserStrategy userStrategy = new CrashReport.UserStrategy(getApplication());
		String processName = LoginUtil.getProcessName(getApplication());
		userStrategy.setUploadProcess(TextUtils.equals(processName, getApplication().getPackageName()));
		userStrategy.setAppChannel(PushManager.getInstance().getChannelId()); // for channel
		userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
			@Override
			public Map<String, String> onCrashHandleStart(int crashType, String errorType,
					String errorMessage, String errorStack) {
				Map map = new LinkedHashMap();
				map.put("crashType", "" + crashType);
				map.put("errorType", "" + errorType);
				map.put("errorMessage", "" + errorMessage);
				map.put("errorStack", "" + errorStack);
				try {
					map.put("TbsCrashExtraMessage", "" + WebView.getCrashExtraMessage(MainApplication.appContext));
				}catch (Throwable e){}
				map.put("memoryInfo", DeviceInfo.getMemoryInfo());
				try {
					map.put("processName", LoginUtil.getProcessName(MainApplication.appContext));
				}catch (Throwable e){

				}
				try {
					map.put("threadName", Thread.currentThread().getName());
				}catch (Throwable e){

				}
				CrashLogger.saveCrashLog(map.toString());
				return map;
			}

			@Override
			public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
				return null;
			}
		});
		Bugly.init(getApplication(), BuildConfig.BuglyInit? "YOUR_BUGLY_APP_ID":"YOUR_BUGLY_TEST_APP_ID", GlobalConfig.isDebug, userStrategy);
		CrashReport.putUserData(getApplication(), "versionCode", "" + DeviceInfo.getInstance().getVersionCode());
		CrashReport.putUserData(getApplication(), "tinkerId", getTinkerId());
		// Supported ABI lists are read only on API 21 and up, where those Build fields exist.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			try {
				CrashReport.putUserData(getApplication(), "ABIS", Arrays.toString(Build.SUPPORTED_ABIS));
				CrashReport.putUserData(getApplication(), "32ABIS", Arrays.toString(Build.SUPPORTED_32_BIT_ABIS));
				CrashReport.putUserData(getApplication(), "64ABIS", Arrays.toString(Build.SUPPORTED_64_BIT_ABIS));
			}catch (Exception e){

			}
		}
		// Debug tools are attached only in GDEBUG builds, after crash reporting is set up.
		if(BuildConfig.GDEBUG) {
			DebugTools.init(getApplication());
		}
	}

	public static String getTinkerId(){
		// Read by reflection, so a build without a TinKerId field gives null, which is also what
		// reaches the crash report.
		String tinkerId = (String) ReflectUtil.getStaticFieldValue(BuildConfig.class, "TinKerId");
		TLog.d(TAG, "tinkerId:" + tinkerId);
		return tinkerId == null ? null : tinkerId;
	}

	private void init() {
		// Each getInstance() call builds its singleton here, so construction order is storage,
		// account, role, user config, session, then message tips.
		StorageManager.getInstance();
		AccountMgr.getInstance();
		RoleManager.getInstance();
		UserConfigManager.getInstance();
		SessionMgr.getInstance();
		MessageTipManager.getInstance();
	}
}
