/*
 * Holds device and app facts behind a lazily created process-wide singleton, and owns three
 * background HandlerThread loopers. init must run first with a Context. It stores the context that
 * the lazy getters for IMEI, MAC, density, screen size, disk, version name and version code use.
 * It also starts the threads "game_tool", "net_tool" and "chatmsg", whose loopers the getters
 * return; before init those getters return null. Each lazy getter reads once and caches the value
 * in a field, using a sentinel (empty text, 0, null or -1) to mean "not yet read". getMemoryInfo
 * is static and builds a text memory report from the context held by PushManager, not from this
 * object's context.
 */
package com.tencent.gamehelper.device;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.global.PushManager;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class DeviceInfo {
    
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile DeviceInfo instance = null;

    /**
     * Set only by init. The lazy getters dereference it, so they depend on init having run.
     */
    private Context context;

    private Looper gameLooper;

    private Looper netLooper;

    private Looper chatLooper;

    private Looper mainLooper;

    private String imei;

    private String macAddress;

    private int[] screenSize;

    /**
     * 0 means "not yet measured", so a device that really reports 0 MB is measured again on each
     * call.
     */
    private long diskSizeMb;

    /**
     * 0 is the "not yet read" sentinel for getDensityDpi.
     */
    private int densityDpi = 0;

    /**
     * Empty text is the "not yet read" sentinel, so a failed lookup is retried on the next call.
     */
    private String versionName = "";

    /**
     * -1 is the "not yet read" sentinel. A failed lookup leaves it at -1, which is then returned
     * and retried next time.
     */
    private int versionCode = -1;

    private DeviceInfo(){

    }

    /**
     * Double-checked locking: the unsynchronized first check keeps later calls lock-free, and the
     * second check inside the lock stops two racing threads from both creating an instance.
     */
    public static DeviceInfo getInstance(){
        if(instance == null){
            synchronized (DeviceInfo.class){
                if(instance == null){
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public Looper getGameLooper(){
        return gameLooper;
    }

    public Looper getNetLooper(){
        return netLooper;
    }

    public Looper getChatLooper(){
        return chatLooper;
    }

    /**
     * Each call starts three new HandlerThreads and replaces the stored loopers.
     * HandlerThread.getLooper blocks until the started thread has prepared its looper, so every
     * looper is ready when init returns.
     */
    public void init(final Context context){
        this.context = context;

        HandlerThread gameHandlerThread = new HandlerThread("game_tool");
        gameHandlerThread.start();
        gameLooper = gameHandlerThread.getLooper();

        mainLooper = Looper.getMainLooper();

        HandlerThread netHandlerThread = new HandlerThread("net_tool");
        netHandlerThread.start();
        netLooper = netHandlerThread.getLooper();


        HandlerThread chatHandlerThread = new HandlerThread("chatmsg");
        chatHandlerThread.start();
        chatLooper = chatHandlerThread.getLooper();
    }

    /**
     * 获取手机IMEI码
     * @return IMEI
     */
    public String getImei(){
        try {
            // The IMEI is re-queried while the cache is empty. A failure such as a missing
            // permission is caught and logged, and the cache keeps its previous value.
            if(TextUtils.isEmpty(imei)){
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
            }
        }catch (Throwable e){
            TLog.e("TGTServer","" , e);
        }
        // Concatenation turns a null id into the text "null", so callers never receive null.
        return "" + imei;
    }

    /**
     * 获取手机MAC地址
     * @return Mac Address
     */
    public String getMacAddress() {
        // An absent connection info is cached as "unknow". A null MAC from getMacAddress leaves
        // the cache empty, so the next call asks again and this call returns "null".
        if(TextUtils.isEmpty(macAddress)){
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if(info == null){
                macAddress = "unknow";
            }else{
                macAddress = info.getMacAddress();
            }
        }
        return "" + macAddress;
    }

    /**
     * 获取手机屏幕densityDpi
     * @return densityDpi
     */
    public int getDensityDpi(){
        if(densityDpi == 0){
            densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        }
        return densityDpi;
    }

    /**
     * 获取屏幕尺寸，px
     * @return int[]{width, height}
     */
    public int[] getScreenSize(){
        // The size is captured on the first call and never refreshed, so later changes in display
        // metrics are not seen. The same array object goes to every caller, so changing its
        // contents changes the cache.
        if(screenSize == null){
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            screenSize = new int[]{display.widthPixels, display.heightPixels};
        }
        return screenSize;
    }

    /**
     * 获取手机型号
     * @return Build.MODEL
     */
    public String getModel(){
        return Build.MODEL;
    }

    /**
     * 获取硬盘大小，单位m
     * @return
     */
    @SuppressLint("NewApi")
    public long getDiskSizeMb(){
        if(diskSizeMb == 0) {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            // getTotalBytes exists only from API 18. Older systems multiply block size by block
            // count instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                long totalBytes = stat.getTotalBytes();
                diskSizeMb = totalBytes / 1024 / 1024;
            } else {
                long blockSize = stat.getBlockSize();
                long totalBlocks = stat.getBlockCount();
                // Both factors are long, so the product does not overflow. For example, 4096-byte
                // blocks × 8,388,608 blocks = 34,359,738,368 bytes, and dividing by 1024 twice
                // gives 32768 MB.
                diskSizeMb = blockSize * totalBlocks / 1024 / 1024;
            }
        }
        return diskSizeMb;
    }

    /**
     * 获取CPU ABI标记
     * @return "CPU_ABI$CPU_ABI2"
     */
    public String getCpuAbi(){
        // For example, "armeabi-v7a" and "armeabi" give "armeabi-v7a$armeabi". An empty second ABI
        // leaves the result ending in "$".
        return Build.CPU_ABI + "$" + Build.CPU_ABI2;
    }

    /**
     * 获取app version
     * @return
     */
    public String getVersionName(){
        if(TextUtils.isEmpty(versionName)) {
            try {
                versionName = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Concatenation keeps the result non-null. A null versionName from the package manager
        // would become the text "null".
        return "" + versionName;
    }

    /**
     * 获取app version code
     * @return
     */
    public int getVersionCode() {
        if(versionCode == -1) {
            try {
                versionCode = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    /**
     * 获取sdk
     * @return
     */
    public String getSdkVersion(){
        return "" + Build.VERSION.SDK_INT;
    }

    /**
     * 获取系统版本
     * @return
     */
    public String getOsVersion(){
        return Build.VERSION.RELEASE;
    }
    /**
     * 获取平台android
     * @return "android"
     */
    public String getPlatform(){
        return "android";
    }

    /**
     * 获取手机品牌
     * @return
     */
    public String getBrand(){
        return Build.BRAND;
    }

    /**
     * The whole report is built inside one try. Any Throwable, for example from a null context or
     * service, is returned as its toString text in place of the report.
     */
    public static String getMemoryInfo() {
        try {
            StringBuilder log = new StringBuilder("\n=========================MemoryInfo start=======================\n");
            ActivityManager am = (ActivityManager) (PushManager.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);

            log.append(" memoryInfo.availMem ").append(outInfo.availMem).append("\n");
            // MemoryInfo.totalMem exists only from API 16, so older systems omit that line.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                log.append(" memoryInfo.totalMem ").append(outInfo.totalMem).append("\n");
            }
            log.append(" memoryInfo.lowMemory ").append(outInfo.lowMemory).append("\n");
            log.append(" memoryInfo.threshold ").append(outInfo.threshold).append("\n");

            // Keeps every running process whose name contains the app package name, so a process
            // such as "pkg" and a sub-process such as "pkg:push" both qualify. The TreeMap orders
            // the report by ascending pid.
            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
            Map<Integer, String> pidMap = new TreeMap<Integer, String>();

            for (ActivityManager.RunningAppProcessInfo info : appProcessInfos) {
                if (info.processName.contains(PushManager.getInstance().getContext().getPackageName())) {
                    pidMap.put(info.pid, info.processName);
                }
            }

            for (int pid : pidMap.keySet()) {
                // getProcessMemoryInfo takes an array of pids. Asking for one pid per call keeps
                // each result paired with its name in pidMap.
                int[] myMempid = new int[]{pid};
                Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(myMempid);
                for (android.os.Debug.MemoryInfo pidMemoryInfo : memoryInfo) {
                    log.append(String.format(Locale.US, "** MEMINFO in pid %d [%s] **\n", myMempid[0], pidMap.get(pid)));
                    /*
                     * getTotalPrivateDirty(): The total private dirty memory.
                     */
                    log.append(" pidMemoryInfo.getTotalPrivateDirty(): ").append(pidMemoryInfo.getTotalPrivateDirty()).append("\n");
                    /*
                     * getTotalPss(): The proportional set size, which is the
                     * active memory plus the proportional share of memory it
                     * is sharing with others.
                     */
                    log.append(" pidMemoryInfo.getTotalPss(): ").append(pidMemoryInfo.getTotalPss()).append("\n");
                    /*
                     * getTotalSharedDirty(): The total shared dirty memory.
                     */
                    log.append(" pidMemoryInfo.getTotalSharedDirty(): ").append(pidMemoryInfo.getTotalSharedDirty()).append("\n");

                    /*
                     * Heap区信息
                     */
                    // dalvikPrivateDirty: The private dirty pages used by dalvik.
                    log.append(" pidMemoryInfo.dalvikPrivateDirty: ").append(pidMemoryInfo.dalvikPrivateDirty).append("\n");
                    // dalvikPss: The proportional set size for dalvik.
                    log.append(" pidMemoryInfo.dalvikPss: ").append(pidMemoryInfo.dalvikPss).append("\n");
                    // dalvikSharedDirty: The shared dirty pages used by dalvik.
                    log.append(" pidMemoryInfo.dalvikSharedDirty: ").append(pidMemoryInfo.dalvikSharedDirty).append("\n");

                    /*
                     * NativeHeap区信息
                     */
                    // nativePrivateDirty: The private dirty pages used by the native heap.
                    log.append(" pidMemoryInfo.nativePrivateDirty: ").append(pidMemoryInfo.nativePrivateDirty).append("\n");
                    // nativePss: The proportional set size for the native heap.
                    log.append(" pidMemoryInfo.nativePss: ").append(pidMemoryInfo.nativePss).append("\n");
                    // nativeSharedDirty: The shared dirty pages used by the native heap.
                    log.append(" pidMemoryInfo.nativeSharedDirty: ").append(pidMemoryInfo.nativeSharedDirty).append("\n");

                    /*
                     * Other
                     */
                    // otherPrivateDirty: The private dirty pages used by everything else.
                    log.append(" pidMemoryInfo.otherPrivateDirty: ").append(pidMemoryInfo.otherPrivateDirty).append("\n");
                    // otherPss: The proportional set size for everything else.
                    log.append(" pidMemoryInfo.otherPss: ").append(pidMemoryInfo.otherPss).append("\n");
                    // otherSharedDirty: The shared dirty pages used by everything else.
                    log.append(" pidMemoryInfo.otherSharedDirty: ").append(pidMemoryInfo.otherSharedDirty).append("\n");

                    // Memory stats and runtime stats exist only from API 23. Debug.getRuntimeStats
                    // describes the calling process, so the same values repeat in each pid block.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Map<String, String> memoryStats = pidMemoryInfo.getMemoryStats();
                        log.append(" pidMemoryInfo.getMemoryStats(): ").append(memoryStats).append("\n");

                        Map<String, String> runtimeStats = Debug.getRuntimeStats();
                        log.append(" Debug.getRuntimeStats()：").append(runtimeStats.toString());
                    }

                }
            }
            log.append("\n=========================MemoryInfo end=======================\n");
            return log.toString();
        }catch(Throwable e) {
            return e.toString();
        }
    }
}
