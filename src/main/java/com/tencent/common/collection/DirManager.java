/*
 * Builds the app's storage paths once at class load and creates each directory the first time it
 * is asked for. The root is the app's external files directory from MainApplication, or a fixed
 * /sdcard path when that is unavailable. Most paths sit under that root, while the save, camera
 * and external honor paths sit under the shared external storage root. Because the root is
 * resolved in a static initializer, MainApplication must already hold its application when this
 * class is first touched.
 */
package com.tencent.common.collection;

import android.os.Environment;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.MainApplication;

import java.io.File;

public class DirManager {

    private static final String externalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Resolved once; every path below is derived from it, so a later change of storage is not
     * picked up.
     */
    public static final String rootDir = resolveRootDir().getAbsolutePath();

    private static final String logDir = rootDir + "/log/";
    private static final String configDir = rootDir + "/config/";
    private static final String tempHonorDir = rootDir + "/temp/honor/";
    private static final String honorDir = rootDir + "/honor/";
    private static final String loaderDir = rootDir + "/loader/";
    private static final String picDir = rootDir + "/pic/";
    private static final String headDir = rootDir + "/head/";
    /**
     * Unlike the other paths it has no trailing slash, so callers must add a separator before a
     * file name.
     */
    private static final String offlineWebDir = rootDir + "/offlineWeb";
    private static final String miscDir = rootDir + "/misc/";

    /**
     *  外部存储目录
     */
    private static final String saveDir = externalStorageRoot + "/tencent/GameHelper/" + "/save/";
    private static final String cameraDir = externalStorageRoot + "/tencent/GameHelper/" + "/camera/";
    private static final String externalHonorDir = externalStorageRoot + "/tencent/GameHelper/" + "/honor/";


    /**
     * The directories createAllDirs makes up front; honorDir and the three shared-storage paths
     * are left to their getters.
     */
    private static final File[] allDirs = {
            new File(rootDir),
            new File(logDir),
            new File(configDir),
            new File(tempHonorDir),
            new File(loaderDir),
            new File(picDir),
            new File(headDir),
            new File(offlineWebDir),
            new File(miscDir),
    };

    public static String getOfflineWebDir() {
        return ensureDir(offlineWebDir);
    }

    public static String getConfigDir() {
        return ensureDir(configDir);
    }

    public static String getLogDir() {
        return ensureDir(logDir);
    }

    public static String getHonorDir() {
        return ensureDir(honorDir);
    }

    public static String getExternalHonorDir() {
        return ensureDir(externalHonorDir);
    }

    public static String getCameraDir() {
        return ensureDir(cameraDir);
    }

    public static String getSaveDir() {
        return ensureDir(saveDir);
    }

    public static String getTempHonorDir() {
        return ensureDir(tempHonorDir);
    }

    public static String getPicDir() {
        return ensureDir(picDir);
    }

    public static String getLoaderDir() {
        return ensureDir(loaderDir);
    }

    public static String getHeadDir() {
        return ensureDir(headDir);
    }

    /**
     * Returns the path even when mkdirs fails, so callers may get a directory that does not exist.
     */
    private static String ensureDir(String dir) {
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
        return dir;
    }

    public static void createAllDirs() {
        for (File dir : allDirs) {
            // Stops at the first directory that cannot be made; the rest are created later by
            // their getters if asked for.
            if (!dir.exists() && !dir.mkdirs()) {
                break;
            }
        }
    }

    private static File resolveRootDir() {
        File f = MainApplication.getMainApplication().getApplication().getExternalFilesDir(null);
        if (f != null) {
            // A creation failure is only logged; the external files path is still used.
            return ensureDir(f);
        }
        return new File("/sdcard/tencent/GameHelper");
    }

    private static File ensureDir(File dir) {
        if (!dir.exists() && !dir.mkdirs()) {
            TLog.e("DirManager", "Make dirs error !" + dir.getAbsolutePath());
        }
        return dir;
    }

}
