/*
 * Holds the one plugin APK the app currently loads code from, as a process-wide singleton reached
 * through ins(). initX5 reads the APK's package info, extracts its native libraries through
 * APPluginUtils, builds a DexClassLoader over it and stores the result with putDex. After that,
 * requiredToLoad stays false, so later calls reuse the loader until clear() resets it.
 * loadDexClass resolves classes through that loader and caches them by name.
 */
package com.zenvelia.supportjar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.zenvelia.supportjar.exception.X5PlugsException;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DexPluginPackage {
    public PackageInfo packageInfo;
    public Resources resources;
    public String packageName;
    public String packagePath;
    public AssetManager assetManager;
    public DexClassLoader classLoader;
    public String defaultActivity; //默认的开启的开始类名.
    /**
     * The cache is emptied whenever the package is rebuilt or cleared, so a class from an older
     * loader is never returned.
     */
    private HashMap<String, Class> loadedClassMap = new HashMap();
    private boolean requiredToLoad = true;

    // 当前apk选择的dex是否需要(重新)加载.
    public boolean isRequiredToLoad() {
        return requiredToLoad;
    }
    public void setRequiredToLoad(boolean required) {
        requiredToLoad = required;
    }

    private static final String TAG = "DexPluginPackage";
    private static DexPluginPackage sharedInstance = new DexPluginPackage();

    public static DexPluginPackage ins() {
        return sharedInstance;
    }

    /**
     * packageInfo must be assigned before parseDefaultActivityName runs, because that method reads
     * the field.
     */
    public void putDex(DexClassLoader loader, PackageInfo pinfo, String filePath) {
        packageName = pinfo.packageName;
        classLoader = loader;
        packageInfo = pinfo;
        packagePath = filePath;

        X5Log.d(TAG, "refreshDex:" + loader + "    packageName:" + packageName + "  packagePath:" + packagePath);
        //有了packageInfo,就能直接拿到
        defaultActivity = parseDefaultActivityName();
    }

    /**
     * Loads the plugin file at the location given by FileUtil.getX5GameLocalFile.
     */
    public DexPluginPackage initX5(final Context context) {
        File dexFile = FileUtil.getX5GameLocalFile();
        return initX5(context, dexFile);
    }

    public DexPluginPackage initX5(final Context context, File file) {
        // Returns without reading the file even when a different file is passed; call clear()
        // first to load another one.
        if (!isRequiredToLoad()) {
            return this;  //加载过
        }

        //启动游戏前,先构建个加载要用的classloader先!!
        loadedClassMap.clear();       //清空之前加载过的类.
        String photoPath = "";
        try {
            photoPath = file.getCanonicalPath();
            X5Log.i(TAG, "file:" + photoPath);
        } catch (IOException e) {
            X5Log.i(TAG, "IOException:" + e);
            e.printStackTrace();
        }

        // GET_ACTIVITIES fills packageInfo.activities, which parseDefaultActivityName reads.
        PackageInfo pinfo = context.getPackageManager().getPackageArchiveInfo(photoPath, PackageManager.GET_ACTIVITIES);
        if (pinfo == null) {
            throw new X5PlugsException("no plugin package at " + photoPath);
        }
        try {
            String dexPath = photoPath;
            String cacheDexPath = APPluginUtils.getOptimizedDexPath(context);
            String __ = APPluginUtils.getLibPath(context);
            APPluginUtils.extractLibs(dexPath, __); //把apk里的so库解压到lib目录.

            // The app's class loader is the parent, so under parent-first delegation, classes the
            // app already has resolve from it rather than from the plugin.
            DexClassLoader dexClassLoader = new DexClassLoader(dexPath, cacheDexPath, __, context.getClassLoader());  //优化后的dex放在cacheDexPath里
            X5Log.i(TAG, "cacheDexPath:" + cacheDexPath + "  __:" + __ + "  dexClassLoader:" + dexClassLoader);

            putDex(dexClassLoader, pinfo, dexPath);//保存这些.
            // The flag is cleared only after success. On IOException it stays true, so the next
            // call retries.
            setRequiredToLoad(false);
        } catch (IOException e) {
            X5Log.i(TAG, "IOException:" + e);
            e.printStackTrace();
        }
        X5Log.i(TAG, "dexClassLoader:" + DexPluginPackage.ins().classLoader);
        return this;
    }

    /**
     * Drops only the loader, resources and class cache; packageInfo, packagePath and
     * defaultActivity keep their values.
     */
    public void clear() {
        setRequiredToLoad(true);      //以重新加载了.
        loadedClassMap.clear();
        classLoader = null;
        resources = null;
    }

    /**
     * Precondition: initX5 must have succeeded; otherwise classLoader is null and loadClass throws
     * NullPointerException. Returns null when the class is missing, and a missing class is not
     * cached, so each later call repeats the lookup.
     */
    public <T> Class<T> loadDexClass(String className) {
        //这里className才是我们要找的类. 要加上 包名 ！！！
        Class clazz = null;
        try {
            clazz = loadedClassMap
                    .get(className);
            if (clazz == null) {
                clazz = classLoader
                        .loadClass(className);
                loadedClassMap
                        .put(className, clazz);
            }
        } catch (ClassNotFoundException e) {
            X5Log.d(TAG, "ClassNotFoundException:" + e
                    + "  pkg_distribute:" + className);
            e.printStackTrace();
        }
        return clazz;
    }

    // 取包里声明的第一个Activity作为默认Activity.
    private final String parseDefaultActivityName() {

        // Returns an empty string when the package declares no activities.
        String acts = "";
        if (packageInfo.activities != null && packageInfo.activities.length > 0) {
            acts = packageInfo.activities[0].name;
        }
        return acts;
    }
}
