/*
 * Holds one dynamically loaded plugin APK and its class loader. initX5 reads the archive's package
 * info, extracts its native libraries through APPluginUtils.extractLibs, builds a DexClassLoader
 * over the APK with the caller's class loader as parent, and records the result through putDex.
 * requiredToLoad is cleared only after a successful setup, so later initX5 calls return at once
 * while failed ones can be retried. loadDexClass then resolves classes through that loader and
 * caches them by name.
 */
package com.cyvadex.supportjar.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class DexPluginPackage {

    private static final String TAG = "DexPluginPackage";

    public DexClassLoader classLoader;
    public AssetManager assetManager;
    public Resources resources;
    public Context innerContext;
    public String packageName;
    public String packagePath;

    public PackageInfo packageInfo;

    public int dex_target_support_version = 10;
    public boolean openLog = false;
    public boolean playActivityEnterAnimation = false;
    public String productName = "none_product";

    /**
     * 记录所有加载过的类，初始化时清空
     */
    private HashMap<String, Class> loadedClassMap = new HashMap<>();

    private boolean requiredToLoad = true;

    public boolean isRequiredToLoad() {
        return requiredToLoad;
    }

    public void setRequiredToLoad(boolean requiredToLoad) {
        this.requiredToLoad = requiredToLoad;
    }

    /**
     * 刷新dex
     *
     * @param dexClassLoader loadDex时动态加载的类加载器
     * @param dexPath        loadDex时的file文件路径
     */
    public void putDex(DexClassLoader dexClassLoader, PackageInfo packageInfo, String dexPath) {
        this.packageName = packageInfo.packageName;
        this.classLoader = dexClassLoader;
        this.packageInfo = packageInfo;
        this.packagePath = dexPath;
        // Points the package's application info at the loaded archive; in initX5, dexPath is the
        // same canonical APK path that the loader reads.
        this.packageInfo.applicationInfo.sourceDir = dexPath;//这里动态加载了插件apk, 将sourceDir重新设置为dex所在的路径

        X5Log.d(TAG, "refreshDex:" + dexClassLoader + "    packageName:" + packageName + "  packagePath:" + packagePath);

    }

    /**
     * 初始化X5的dex：解压so库并创建类加载器
     *
     * @param context   Application的Context
     * @param file           x5的apk的File对象
     * @param pkg_distribute 用于生成dex和lib目录名的前缀
     * @return 当前对象
     */
    public DexPluginPackage initX5(final Context context, File file, String pkg_distribute) {
        if (isRequiredToLoad()) {
            // The cache is emptied first so that classes from an earlier loader are not handed
            // out.
            loadedClassMap.clear();
            String apkPath = "";
            try {
                apkPath = file.getCanonicalPath();
                X5Log.i(TAG, "file:" + apkPath);
            } catch (IOException e) {
                X5Log.i(TAG, "IOException:" + e);
                e.printStackTrace();
            }
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                X5Log.i(TAG, "packageInfo is null:" + apkPath);
                // Returning here leaves requiredToLoad true, so a later call tries again.
                return this;
            }
            try {
                String cacheDexPath = APPluginUtils.getOptimizedDexPath(context, pkg_distribute);
                String extractLibReturnDestPath = APPluginUtils.getLibPath(context, pkg_distribute);

                // Libraries are extracted before the loader is built, because the loader's native
                // search path is this same folder.
                APPluginUtils.extractLibs(apkPath, extractLibReturnDestPath);

                //动态使用指定DEX文件，new DexClassLoader(要加载的dex的路径, dex文件的输出目录, native so库路径, 父类加载器)
                DexClassLoader dexClassLoader = new DexClassLoader(apkPath, cacheDexPath,
                        extractLibReturnDestPath, context.getClassLoader());//父类加载器就是传进来的context中的classloader
                X5Log.i(TAG, "cacheDexPath:" + cacheDexPath + "  __:" + extractLibReturnDestPath
                        + "  dexClassLoader:" + dexClassLoader);

                putDex(dexClassLoader, packageInfo, apkPath);

                // Reached only when every step above finished without an IOException; after this,
                // initX5 no longer reloads, even when given a different file.
                setRequiredToLoad(false);

            } catch (IOException e) {
                X5Log.i(TAG, "IOException:" + e);
                e.printStackTrace();
            }

            X5Log.i(TAG, "dexClassLoader:" + classLoader);
        }

        return this;
    }

    /**
     * 清空内容
     */
    public void clear() {
        // classLoader and requiredToLoad are kept, so initX5 will not reload afterwards and
        // loadDexClass fetches classes again from the same loader.
        loadedClassMap.clear();
        innerContext = null;
        assetManager = null;
        resources = null;
    }

    /**
     * 加载、获取反射的类
     *
     * @param className 要加载的类名
     * @return 加载的类对象
     */
    public <T> Class<T> loadDexClass(String className) {
        // Returns null for a null or empty name or when the loader cannot find the class; the cast
        // to Class<T> is unchecked. classLoader is set only by putDex, so this needs a successful
        // initX5 first.
        Class mainClassReflect = null;
        if (className != null && className != "") {
            try {
                mainClassReflect = loadedClassMap.get(className);
                if (mainClassReflect == null) {
                    mainClassReflect = classLoader.loadClass(className);
                    loadedClassMap.put(className, mainClassReflect);
                }

            } catch (ClassNotFoundException e) {
                X5Log.d(TAG, "ClassNotFoundException:" + e + "  pkg_distribute:" + className);
                e.printStackTrace();
                mainClassReflect = null;
            }
        }
        return mainClassReflect;
    }
}
