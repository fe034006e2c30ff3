/*
 * Process-wide static registry for plugin state. It holds class loaders keyed by plugin name plus
 * game version, a plugin cache, and weak references to live proxy plugin activities. Registering,
 * removing and finishing activities each first prune references whose activities were
 * garbage-collected, and each list walk holds the list's own lock. release() empties both maps but
 * leaves the activity list untouched.
 */
package com.zenvelia.supportjar.plugin;

import com.zenvelia.supportjar.proxy.X5PluginActivity;
import com.zenvelia.supportjar.utils.X5Log;

import dalvik.system.DexClassLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public abstract class APPluginStatic {
    public final static int USER_QQ_RESOURCES_NO = -1;
    /**
     * Evaluates to 1, the negation of USER_QQ_RESOURCES_NO.
     */
    public final static int USER_QQ_RESOURCES_YES = USER_QQ_RESOURCES_NO * -1;

    // key 插件名字(带游戏版本号)
    final static HashMap classLoaderMap = new HashMap();
    final static ConcurrentHashMap pluginCache = new ConcurrentHashMap();

    public static synchronized ClassLoader getClassLoader(String pluginName, final String gameUseVersion) {
        // The key is pluginName + "_" + gameUseVersion, so "chat" with "2.1" looks up "chat_2.1".
        // The result is null when nothing was stored under that key, and the cast requires any
        // stored value to be a DexClassLoader.
        final DexClassLoader classLoader = (DexClassLoader) classLoaderMap.get(pluginName + "_" + gameUseVersion);
        X5Log.d("APPluginStatic", "getClassLoader pluginName: " + pluginName);
        X5Log.d("APPluginStatic", "getClassLoader : " + classLoader);
        return classLoader;
    }

    public static void release() {
        classLoaderMap.clear();
        pluginCache.clear();
        X5Log.d("APPluginStatic", "release size: " + proxyActivityList.size());
    }

    private static ArrayList<WeakReference<X5PluginActivity>> proxyActivityList = new ArrayList<>();

    public static void addProxyActivity(X5PluginActivity proxyActvity) {
        clearAlLWeak();
        synchronized (proxyActivityList) {
            proxyActivityList.add(new WeakReference<>(proxyActvity));
        }
    }

    public static void clearAllProxyActivity(X5PluginActivity proxyActvity) {
        clearAlLWeak();
        // Prunes collected entries first, then removes only the single entry holding this
        // activity.
        removeProxyActivity(proxyActvity);
    }

    public static void removeAll() {
        clearAlLWeak();
        synchronized (proxyActivityList) {
            for (int i = 0; i < proxyActivityList.size(); i++) {
                // The cast requires every registered X5PluginActivity to implement
                // IAPPluginActivity, and IFinish is called while the list lock is held.
                final IAPPluginActivity proxyActvity = (IAPPluginActivity) proxyActivityList.get(i).get();
                if (proxyActvity != null) {
                    proxyActvity.IFinish();
                    proxyActivityList.remove(i);
                    // Removing at index i shifts later entries left, so i-- revisits the same
                    // index; entries whose activity was collected after the prune stay in the
                    // list.
                    i--;
                }

            }
        }
    }

    /**
     * Drops entries whose referent has been collected, using the same remove-then-decrement walk
     * so the element that slides into place is still checked.
     */
    static void clearAlLWeak() {
        synchronized (proxyActivityList) {
            for (int i = 0; i < proxyActivityList.size(); i++) {
                WeakReference<X5PluginActivity> item = proxyActivityList.get(i);
                X5PluginActivity proxyActvity = item.get();
                if (proxyActvity == null) {
                    proxyActivityList.remove(i);
                    i--;
                }
            }
        }
    }


    /**
     * Compares by identity. It removes only the first matching entry and returns true, or returns
     * false if no entry holds the activity.
     */
    private static boolean removeProxyActivity(X5PluginActivity proxyActvity) {
        boolean isFindTag = false;
        synchronized (proxyActivityList) {
            for (int i = 0; i < proxyActivityList.size(); i++) {
                WeakReference<X5PluginActivity> item = proxyActivityList.get(i);
                X5PluginActivity activity = item.get();
                if (activity == proxyActvity) {
                    proxyActivityList.remove(i);
                    isFindTag = true;
                    return isFindTag;
                }
            }
        }
        return isFindTag;
    }
}
