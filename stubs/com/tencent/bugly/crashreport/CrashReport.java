// Stand-in for the Bugly crash report SDK (com.tencent.bugly.crashreport.CrashReport): keeps
// the user data, user id, scene tag and caught exceptions the app hands it, and the strategy
// Bugly.init gets; uploads nothing and installs no crash handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrashReport {
    public static final Map<String, String> userData = new HashMap<>();
    public static final List<Throwable> caughtExceptions = new ArrayList<>();
    public static volatile String userId;
    public static volatile int userSceneTag;

    public static void putUserData(Context context, String key, String value) {
        synchronized (userData) {
            userData.put(key, value);
        }
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserSceneTag(Context context, int tag) {
        userSceneTag = tag;
    }

    public static void postCatchedException(Throwable t) {
        synchronized (caughtExceptions) {
            caughtExceptions.add(t);
        }
    }

    /**
     * Called by the real SDK when a crash is handled; here it is only held by the strategy.
     */
    public static abstract class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        private final Context context;
        private boolean uploadProcess = true;
        private String appChannel;
        private CrashHandleCallback crashHandleCallback;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public void setUploadProcess(boolean upload) {
            uploadProcess = upload;
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public String getAppChannel() {
            return appChannel;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            crashHandleCallback = callback;
        }

        public CrashHandleCallback getCrashHandleCallback() {
            return crashHandleCallback;
        }
    }
}
