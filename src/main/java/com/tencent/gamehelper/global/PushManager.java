/*
 * Singleton that, once init supplies the application context, reads the game id and channel from
 * properties inside the installed APK. It hands them to the push and statistics SDKs as install
 * channel and tags, and exposes them to the rest of the app. initXGPush registers a user for push,
 * and failed registrations re-enter through a main-looper handler that retries after 10 seconds.
 * registerXiaomiPush registers only when isXiaomiMainProcess passes.
 */
package com.tencent.gamehelper.global;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.common.log.TLog;
import com.tencent.gamehelper.BuildConfig;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.receiver.XiaomiMessageReceiver;
import com.tencent.gamehelper.utils.ApkMetaReader;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.stat.StatConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PushManager {
    private static volatile PushManager mInstance = null;
    private final String gameIdKey = "cGameId";
    private Context appContext;
    /**
     * Message 1 carries the uid in obj and the remaining retries in arg1, and registers again with
     * appContext rather than the context first given to initXGPush.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    registerXGPush(appContext, (String) msg.obj, msg.arg1);
                    break;
            }
        }
    };
    private int gameId;
    private String channel;
    /**
     * Raw channel property as read, kept even when empty; channel itself gets "0" and the game id
     * suffix.
     */
    private String originalChannel = "";

    private PushManager() {
    }

    public static PushManager getInstance() {
        if (mInstance == null) {
            synchronized (PushManager.class) {
                if (mInstance == null) {
                    mInstance = new PushManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Init the push and statistics SDKs with the channel info.
     *
     * @param context
     *            Application context
     */
    public void init(Context context) {
        // loadChannelInfo must run before channel and gameId are handed to the SDKs below.
        appContext = context;
        loadChannelInfo();
        XGPushConfig.setInstallChannel(appContext, channel);
        StatConfig.setInstallChannel(channel);
        StatConfig.setDebugEnable(false);
        StatConfig.initNativeCrashReport(context,null);
        StatConfig.setAutoExceptionCaught(BuildConfig.AutoExceptionCaught);
        XGPushManager.setTag(getContext(), "cGameId_" + gameId);
        XGPushManager.setTag(getContext(), "channelId_" + channel);
        XiaomiMessageReceiver.setGameId(gameId);
        XiaomiMessageReceiver.setChannelId(channel);
    }

    /**
     * 获取渠道信息
     */
    private void loadChannelInfo() {
        try {
            String codePath = appContext.getPackageCodePath();
            File apkFile = new File(codePath);
            gameId = Integer.valueOf(ApkMetaReader.readProperty(apkFile, gameIdKey));
            SharedPreferences sp = appContext.getSharedPreferences("gametools", Context.MODE_PRIVATE);
            // A zero id falls back to the last id stored in "gametools"; a nonzero one is stored
            // there for later launches.
            if (gameId == 0) {
                if (sp.getInt("GAMEID", 0) > 0) {
                    gameId = sp.getInt("GAMEID", 0);
                }
            } else {
                sp.edit().putInt("GAMEID", gameId).commit();
            }
            String mChannelInfo = ApkMetaReader.readProperty(apkFile, "cChannelId");
            if (mChannelInfo != null) {
                originalChannel = mChannelInfo;
            }
            if (TextUtils.isEmpty(mChannelInfo)) {
                mChannelInfo = "0";
            }
            // Example: channel property "123" with game id 20001 gives "123_20001"; an empty
            // property with game id 0 gives "0".
            channel = mChannelInfo + (gameId == 0 ? "" : "_" + gameId);
        } catch (NumberFormatException | IOException e) {
            // A parse or read failure sets game id 10010 and channel "0" without consulting the
            // stored GAMEID.
            gameId = 10010;
            channel = "0";
            e.printStackTrace();
        }
        TLog.f("GameTools", "game id " + gameId + "  channel " + channel + ", mOriginalChannel:" + originalChannel);
    }

    public Context getContext() {
        // Returns null until init has set the context.
        if (appContext == null) {
            Throwable e = new Throwable("please call init first");
        }
        return appContext;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 注册小米推送，仅在小米设备的主进程上执行。
     */
    public void registerXiaomiPush() {
        if (isXiaomiMainProcess()) {
            MiPushClient.registerPush(appContext, "XIAOMI_APP_ID", "XIAOMI_APP_KEY");
        }
    }

    /**
     * 初始化信鸽推送
     */
    public void initXGPush(Context context, String uid) {
        LogUtil.d("test", "initXGPush uid = " + uid);
        try {
            XGPro.enableXGPro(context.getApplicationContext(), true);
        } catch (Exception e) {
            e.printStackTrace();
            GameStatReporter.reportError20012("Exception");
        }
        // Three retries allow up to four registration attempts in total.
        int retrys = 3;
        registerXGPush(context, uid, retrys);
    }

    // 注册失败时延迟10秒重试，最多retrys次
    private void registerXGPush(final Context context, final String uid, final int retrys) {
        XGPushManager.registerPush(context, uid, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtil.d("test", "onSuccess  arg0 = " + data + "  arg1 = " + flag);
                GameStatReporter.reportError20011("onSuccess  arg0 = " + data
                        + "  arg1 = " + flag);
            }

            @Override
            public void onFail(Object data, int errCode, String errMsg) {
                LogUtil.d("test", "onFail  arg0 = " + data + "  arg1 = " + errCode
                        + "  arg2 = " + errMsg);
                GameStatReporter
                        .reportError20012("onFail  arg0 = " + data + "  arg1 = " + errCode
                                + "  arg2 = " + errMsg);
                // Each failure schedules one more attempt with one fewer retry: 3, 2, 1, then 0
                // stops after the fourth failure.
                if (retrys > 0 && handler != null) {
                    Message msg = handler.obtainMessage(1, uid);
                    msg.arg1 = retrys - 1;
                    handler.sendMessageDelayed(msg, 1000 * 10);
                }
            }
        });
    }

    public String getChannelId() {
        // Concatenating "" yields the text "null" if init has not set channel.
        return channel + "";
    }

    public String getOriginalChannel() {
        return originalChannel;
    }

    public int getGameId() {
        return gameId;
    }

    public boolean isInternalGame() {
        // Range 10001 to 19999 inclusive, so the fallback id 10010 counts as internal.
        return gameId > 10000 && gameId <= 19999;
    }

    /**
     * 判断是否为小米平台的主进程
     */
    private boolean isXiaomiMainProcess() {
        // The brand match ignores case; the process matches when a running entry has this pid and
        // the package name as its process name.
        if (Build.BRAND.toLowerCase().contains("xiaomi")) {
            ActivityManager am = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = appContext.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
