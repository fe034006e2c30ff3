/*
 * Static helpers that query the current process, other installed apps and system permission state,
 * and that launch the game and then shut this app down. getProcessName caches this process's name
 * in a static field, which getSafeProcessName, getCurrentProcessName and isMainProcess all read
 * through it. launchGameWithAuxiliary is the main flow. It checks the install with isAppInstalled
 * and may show an auxiliary confirmation instead of launching. Otherwise it may start the helper
 * service, starts the game through launchApp or a caller's intent, and hands off to
 * exitAndKillProcesses. Several lookups use PushManager's context, so that context must be
 * available before they are called.
 */
package com.tencent.game.pluginmanager;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.tencent.common.collection.MainThreadHandler;
import com.tencent.common.log.TLog;
import com.tencent.game.pluginmanager.receiver.IPCReceiver;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.view.TGTToast;
import com.tencent.honor_img.AuxiliaryAdapter;
import com.tencent.honor_img.AuxiliaryItem;
import com.tencent.honor_img.AuxiliaryStatus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {
    /**
     * Set by getProcessName once this pid is found in the running process list. The pid fallback
     * is never stored here, so a failed lookup is retried on the next call.
     */
    private static String cachedProcessName;

    /**
     * getProcessThreadInfo 获取进程Id，线程Id
     */
    public static String getProcessThreadInfo() {
        // Yields text like "pid:1234, threadId:1" for log lines.
        return "pid:" + Process.myPid() + ", threadId:" + Thread.currentThread().getId();
    }

    /**
     * isGameAppInstalled 判断王者荣耀游戏app是否已安装
     */
    public static boolean isGameAppInstalled() {
        // Delegates with the fixed game package, so the minimum versionCode check in
        // isAppInstalled applies here too.
        return isAppInstalled("com.tencent.tmgp.sgame");
    }

    /**
     * isNotSelfPackage 判断包名是否不是本应用
     * @param pkgName
     */
    public static boolean isNotSelfPackage(String pkgName) {
        // Compares case-insensitively against this app's fixed package name. A null pkgName gives
        // true, because equalsIgnoreCase(null) is false.
        return !"com.tencent.gamehelper".equalsIgnoreCase(pkgName);
    }

    /***
     * 是否安装了指定app，且版本号不低于14010112
     *
     * @param pkgName
     */
    public static boolean isAppInstalled(String pkgName) {
        boolean isWXInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package. That is the only
            // exception caught here; any other failure propagates to the caller.
            PackageInfo packageInfo = PushManager.getInstance().getContext().getPackageManager().
                    getPackageInfo(pkgName,
                            PackageManager.GET_ACTIVITIES);
            TLog.i("ProcessUtil", "isAppInstalled pkgName:" + pkgName + ", " + packageInfo);
            // Being installed is not enough: versionCode 14010111 counts as not installed, while
            // 14010112 and above count as installed.
            if (packageInfo != null && packageInfo.versionCode >= 14010112) {
                isWXInstalled = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            TLog.e("ProcessUtil", "isAppInstalled", e);
        }
        return isWXInstalled;
    }

    /**
     * getCallingPackageName 获取当前调用者包名
     */
    public static String getCallingPackageName() {
        String pkg = null;
        try {
            // Binder.getCallingUid is the caller's uid only while an incoming binder call is being
            // handled; elsewhere it is this process's own uid. Null is returned both when the uid
            // has no name and when the lookup throws.
            pkg = PushManager.getInstance().getContext().
                    getPackageManager().
                    getNameForUid(Binder.getCallingUid());
        } catch (Throwable t) {
            TLog.e("ProcessUtil", "", t);
        }
        return pkg;
    }

    /**
     * 是否在前台
     * @param context
     */
    public static boolean isAppForeground(Context context) {
        boolean foreground = false;
        // Before API 16, the package of the top running task is compared case-insensitively with
        // this app's package. From API 16 on, the importance that getMyMemoryState reports for
        // this process decides.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String foregroundTaskPkg = manager.getRunningTasks(1).get(0).topActivity.getPackageName();
            TLog.i("ProcessUtil", "foregroundTaskPkg:" + foregroundTaskPkg + ", ctx pkg:" + context.getPackageName());
            foreground = foregroundTaskPkg.toLowerCase().equals(context.getPackageName().toLowerCase());
        } else {
            try {
                ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                ActivityManager.getMyMemoryState(myProcess);
                TLog.i("ProcessUtil", "importance:" + myProcess.importance);

                // Only FOREGROUND and VISIBLE count. Any other importance, or an exception while
                // reading it, leaves the result false.
                if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
                        myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return foreground;
    }

    /**
     * The application's callers ask "in the background?": the opposite of isAppForeground.
     */
    public static boolean isAppBackground(Context context) {
        return !isAppForeground(context);
    }

    public static boolean isProjectMediaAllowed(Context context){
        // Passes the name of an AppOpsManager field, and checkAppOp resolves it to the numeric op
        // code at run time.
        return checkAppOp(context,"OP_PROJECT_MEDIA");
    }

    public static boolean requestScreenCapture(Activity context,int requestCode){
        // Media projection exists only from API 21, so older devices get false without any
        // attempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        boolean enable = false;
        try{
            Object projMgr = context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // createScreenCaptureIntent is reached through reflection. Any failure in the lookup,
            // the invocation or starting the activity is logged and yields false.
            Method method = projMgr.getClass().getDeclaredMethod("createScreenCaptureIntent");
            Intent intent = (Intent) method.invoke(projMgr);
            context.startActivityForResult(intent,requestCode);
            // True only means the system consent screen was started. The user's answer arrives
            // later in the activity's onActivityResult under requestCode.
            enable = true;
        }catch (Throwable t){
            TLog.e("ProcessUtil","",t);
        }
        return enable;
    }

    /**
     * The name the application asks for: the same as getProcessName.
     */
    public static String getCurrentProcessName(Context context) {
        return getProcessName(context);
    }

    public static boolean isMainProcess(Context context) {
        // The main process's name equals the package name. A sub-process such as "pkg:push", or
        // the pid fallback from getProcessName, gives false.
        return context.getPackageName().equals(ProcessUtil.getProcessName(context));
    }

    /**
     * Reads opname as a static int field of AppOpsManager, then calls checkOpNoThrow(op, uid,
     * package) through reflection. Only MODE_ALLOWED counts as permitted; a missing field or
     * method, or any other mode, gives false.
     */
    private static boolean checkAppOp(Context context,String opname){
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;                          //应用程序信息
        boolean isPermitted = false;
        try{
            AppOpsManager mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<?> appOpsMgrClass = mAppOpsManager.getClass();
            Method m = appOpsMgrClass.getMethod("checkOpNoThrow", int.class, int.class, String.class);

            Field value = appOpsMgrClass.getDeclaredField(opname);
            // The field is static, so the object passed to get is ignored and the op code is read
            // from the class itself.
            int opValueValue = ((Integer) value.get(Integer.class)).intValue();

            Object result = m.invoke (mAppOpsManager,  opValueValue,uid,pkg );
            isPermitted = ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;
        }catch (Throwable t){
            TLog.e("ProcessUtil","",t);
        }
        return isPermitted;
    }

    /**
     * 获取安全的进程名称，即把":"替换成"_"
     * @param context
     * @return
     */
    public static String getSafeProcessName(Context context) {
        // For example "pkg:push" becomes "pkg_push". The pid fallback contains no colon and comes
        // back unchanged.
        return getProcessName(context).replace(":", "_");
    }

    /**
     * Scans the running app processes for the entry whose pid matches this process. The first
     * match is cached, so later calls skip the system query entirely.
     */
    public static String getProcessName(Context context) {
        if (cachedProcessName != null) {
            return cachedProcessName;
        }

        long begin = System.currentTimeMillis();
        int myPid = Process.myPid();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        // getRunningAppProcesses may return null. In that case the loop is skipped and the pid
        // string below is returned.
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == myPid) {
                    Log.i("ProcessUtil", "get proc name takes:" + (System.currentTimeMillis() - begin));
                    cachedProcessName = info.processName;
                    return info.processName;
                }
            }
        }

        // must not here
        return "" + myPid;
    }

    /**
     * 启动王者荣耀游戏App
     * 开启了辅助功能时，若还未确认过弹窗且传入了adapter，则先弹出辅助功能确认；否则启动帮助服务。
     * 之后启动传入的intent或游戏，并退出当前应用。
     * @param activity
     * @param comsumer
     * @param intent
     */
    public static void launchGameWithAuxiliary(final Activity activity, AuxiliaryAdapter comsumer, final Intent intent) {
        // If the game is missing, or is below the minimum versionCode, only a toast is shown and
        // nothing is launched.
        if(isGameAppInstalled()) {
            // If either auxiliary switch is on and the confirmation flag is still unset, a
            // non-null adapter makes the method stop after the confirmation UI. With the flag set
            // or no adapter, the helper service is started and the launch goes on.
            if(AuxiliaryStatus.getBoolean(activity,"game_player_info", false) || AuxiliaryStatus.getBoolean(activity,"against_skill", false)) {
                //如果还未确认过弹窗且传入了adapter
                if(!GlobalPreferences.getInstance().getBooleanOrDefault("HAS_CLICK_BATTLE_INFO_CONFIRM",false)
                        && comsumer != null){
                    // When playerInfoHolder is null nothing is shown, yet the return below still
                    // skips the whole launch.
                    if(comsumer.playerInfoHolder != null){
                        AuxiliaryItem item = new AuxiliaryItem();
                        // The first switch takes precedence: with both switches on, type 5 is
                        // used.
                        if(AuxiliaryStatus.getBoolean(activity,"game_player_info", false)) {
                            item.type = 5;
                        } else if(AuxiliaryStatus.getBoolean(activity,"against_skill", false)) {
                            item.type = 6;
                        }
                        // The float window guide is skipped on the two manufacturers named here.
                        // The confirmation dialog below is shown on every device.
                        if(!"oppo".equalsIgnoreCase(Build.MANUFACTURER) && !"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
                            //非oppo、vivo机型
                            comsumer.showFloatWindowGuide(item,comsumer.playerInfoHolder,true);
                        }
                        comsumer.showFloatWindowDialog(item,comsumer.playerInfoHolder);
                    }
                    return;
                } else{
                    //自启动帮助服务
                    startHelperService(activity, "com.tencent.tmgp.sgame");
                }
            }
            TLog.i("ProcessUtil", "honorCap:" + AuxiliaryStatus.honorImageSaveSwitch + ", manufacture:" + Build.MANUFACTURER);
            // On oppo with honorImageSaveSwitch on, the launch waits 500 ms after the capture request broadcast.
            // exitAndKillProcesses then adds another 3 s before this process is killed.
            if ("oppo".equalsIgnoreCase(Build.MANUFACTURER) && AuxiliaryStatus.honorImageSaveSwitch) {
                // The capture request broadcast goes out first. The launch and the exit both
                // happen inside the delayed task on the main thread.
                IPCReceiver.sendCaptureRequest(activity);
                MainThreadHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(intent != null) {
                            activity.startActivity(intent);
                        }
                        else {
                            ProcessUtil.launchApp(activity, "com.tencent.tmgp.sgame");
                            GameStatReporter.reportCustomEvent("22500", "");
                        }
                        exitAndKillProcesses(activity);
                    }
                },500);
            } else {
                // A caller-supplied intent replaces the default launch. The 22500 event is
                // reported only when the game package is launched by default.
                if(intent != null) {
                    activity.startActivity(intent);
                }
                else {
                    ProcessUtil.launchApp(activity, "com.tencent.tmgp.sgame");
                    GameStatReporter.reportCustomEvent("22500", "");
                }
                exitAndKillProcesses(activity);
            }
        } else {
            TGTToast.showToast(activity, "请先安装王者荣耀",Toast.LENGTH_SHORT);
        }
    }

    /**
     * 自启动帮助服务
     * @param context
     * @param gamePackageName
     */
    private static void startHelperService(Context context, String gamePackageName) {
        // Stays null when game id 20001 has no roles, so the service then receives a null long
        // array extra.
        long[] rolesId = null;
        List<Role> rolesIdList = RoleManager.getInstance().getRolesByGameId(20001);
        if (rolesIdList != null && rolesIdList.size() > 0) {
            rolesId = new long[rolesIdList.size()];
            for (int x = 0; x < rolesIdList.size(); x++) {
                // Copies each role's id in the order the list returns them.
                rolesId[x] = rolesIdList.get(x).f_roleId;
            }
        }
        //自启动帮助服务
        Role role = AccountMgr.getInstance().getCurrentRole();
        Intent helperService = new Intent(context, HelperService.class);
        helperService.putExtra("gamePackageName", gamePackageName);
        helperService.putExtra("rolesId", rolesId);
        // uin is added only when a current role exists, so the service must tolerate its absence.
        if(role!=null)
            helperService.putExtra("uin",role.f_uin);
        context.startService(helperService);
    }

    /**
     * 在5.0以下杀死其他后台进程，3秒后退出activity并结束当前进程
     * @param activity
     */
    private static void exitAndKillProcesses(final Activity activity){
        // Below API 21, every running process whose name does not contain this package name is
        // asked to be killed. This app's own sub-processes, such as "pkg:push", contain the name
        // and are kept.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcesses) {
                if (!appProcessInfo.processName.contains(activity.getPackageName())) {
                    am.killBackgroundProcesses(appProcessInfo.processName);
                }
            }
        }
        // The finish and the self-kill are queued 3000 ms later on the main thread, after the
        // caller has already issued its startActivity. Any exception there is swallowed.
        MainThreadHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    activity.finish();
                    Process.killProcess(Process.myPid());
                }catch (Exception e){

                }
            }
        },3000);
    }

    /**
     * 启动App,用于游戏间跳转
     * @param context
     * @param packageName
     */
    public static void launchApp(Context context, String packageName){
        TLog.d("ProcessUtil", "launchApp pkgName:" + packageName);

        if(context != null && packageName != null) {
            // The application context has no task of its own, so starting an activity from it
            // needs FLAG_ACTIVITY_NEW_TASK.
            context = context.getApplicationContext();
            // Returns null when the package is not installed or has no launcher activity; that
            // case is only logged.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if(null != intent)
            {
                // The setFlags call below replaces every flag the launch intent came with, leaving
                // only FLAG_ACTIVITY_NEW_TASK.
                intent.setPackage(context.getPackageName());
                //Intent的FLAG_ACTIVITY_NEW_TASK：创建一个新的task执行这个activity
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else{
                TLog.e("ProcessUtil", "launchApp err intent == null");
            }
        }
        else{
            TLog.e("ProcessUtil", "launchApp context = null || pkgName = null");
        }
    }

    /**
     * 获取指定app中app_notification_peekable_title字符串资源
     * @param context
     * @param packageName
     * @return 获取失败时返回空字符串
     */
    public static String getPeekableTitle(Context context, String packageName){
        String peekable_title = "";
        try {
            Resources resource = context.getPackageManager().getResourcesForApplication(packageName);
            // getIdentifier returns 0 for a missing resource, and getString(0) then throws. That
            // failure, or an unknown package, is caught and the empty string is returned.
            peekable_title = resource.getString(resource.getIdentifier("app_notification_peekable_title","string",packageName));
        } catch(Throwable t) {
            TLog.e("ProcessUtil", "", t);
        }
        return peekable_title;
    }

    /**
     * Resolves the system settings action and returns the package of the first matching activity,
     * or an empty string when nothing resolves.
     */
    public static String getSettingsPackageName(Context context){
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos == null || resolveInfos.size() == 0) {
            return "";
        }
        else{
            return resolveInfos.get(0).activityInfo.packageName;
        }
    }

    public static void openMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // Starting an activity from a non-Activity context such as a Service needs
        // FLAG_ACTIVITY_NEW_TASK. From an Activity, the new screen simply joins that activity's
        // task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
