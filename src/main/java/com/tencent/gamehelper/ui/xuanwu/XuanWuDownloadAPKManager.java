/*
 * Keeps one manager per game id that checks the server for a newer APK, downloads it and copies it
 * to a fixed path under DirManager.rootDir. Creating a manager starts checkUpdate at once. The
 * check sends a GetPkgScene with the saved version code. From the response it starts an
 * ApkDownloader, waits for Wi-Fi, treats "no update" as finished, or fails. The class takes the
 * ApkDownloader callbacks itself, tracks progress in the State enum and forwards each change to
 * the single registered DownloadListener. On finish it clears the target folder, copies the new
 * file in and saves the new version code, which the next check sends.
 */
package com.tencent.gamehelper.ui.xuanwu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.netscene.GetPkgScene;
import com.tencent.gamehelper.netscene.OnNetEndListener;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.update.ApkDownloader;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.NetworkUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XuanWuDownloadAPKManager implements ApkDownloader.DownloadListener
{
    /**
     * Lookup from game id to its manager, filled lazily by getInstance and walked by releaseAll.
     */
    private static volatile Map<Integer, XuanWuDownloadAPKManager> instances = new HashMap<>();

    private String apkPath;
    private ApkDownloader downloader;  //下载器
    private State state = State.CHECKINGFORUPDATES;
    private DownloadListener listener;  //监听器
    private int gameId;
    /**
     * Kept from the last update response and saved by onFinished; stays 0 until a response with an
     * update arrives.
     */
    private int versionCode;  //服务器返回的新版本号

    /**
     * Returns the manager for gameId, constructing it, and so starting an update check, on the
     * first request for that id.
     */
    public static XuanWuDownloadAPKManager getInstance(int gameId) {
        if (instances.get(gameId) == null) {
            synchronized (XuanWuDownloadAPKManager.class) {
                if (instances.get(gameId) == null) {
                    XuanWuDownloadAPKManager mgr = new XuanWuDownloadAPKManager(gameId);
                    instances.put(gameId, mgr);
                }
            }
        }
        return instances.get(gameId);
    }


    private XuanWuDownloadAPKManager(int gameId) {
        this.gameId = gameId;
        // Game id 10020 has its own folder and file name; any other id uses gameapk<id>/game.apk,
        // e.g. id 5 gives rootDir/gameapk5/game.apk.
        if (this.gameId == 10020) {
            apkPath = DirManager.rootDir + "/xuanwuapk/xuanwu.apk";
        } else {
            apkPath = DirManager.rootDir + "/gameapk" + this.gameId + "/game.apk";
        }

        checkUpdate();  //检查更新
    }

    /**
     * 检测更新
     */
    public void checkUpdate() {
        // onCheckStart fires before the request is sent, so a listener set later misses it but can
        // read getState.
        state = State.CHECKINGFORUPDATES;
        if (listener != null) {
            listener.onCheckStart();
        }

        LogUtil.d("test", "CheckAPKUpdateScene");
        // Reading the saved code also wipes the APK folder when that code is 0 or less, before the
        // request goes out.
        GetPkgScene checkAPKUpdateScene = new GetPkgScene(gameId, getConfigVersionCode());
        checkAPKUpdateScene.setListener(new OnNetEndListener() {
            @Override
            public void onNetEnd(int errCode, int errorCode, String errMsg, JSONObject responseData, Object extra) {
                LogUtil.d("test", "CheckAPKUpdateScene onNetEnd result = " + errCode + " returnCode = " + errorCode + " data = " + responseData);
                // Success needs both codes to be 0 and a non-null body; any other outcome sets
                // CHECKFORUPDATESFAIL and calls onCheckFail.
                if (errCode == 0 && errorCode == 0 && responseData != null) {
                    state = State.CHECKFORUPDATESUCCESS;

                    JSONObject data = responseData.optJSONObject("data");
                    if (data != null) {
                        boolean bUpdate = data.optBoolean("update");
                        // update false means the stored APK is current, so the state jumps
                        // straight to DOWNLOADFINISH.
                        if (bUpdate) {
                            String apkUrl = data.optString("apkUrl");
                            versionCode = data.optInt("versionCode");
                            String md5 = data.optString("md5");

                            if (!TextUtils.isEmpty(apkUrl)) {
                                downloader = new ApkDownloader(
                                        PushManager.getInstance().getContext(), 2, apkUrl, md5, false);
                                downloader.setListener(XuanWuDownloadAPKManager.this);
                                // Downloads start on their own only on Wi-Fi; otherwise the state
                                // stays CHECKFORUPDATESUCCESS with a prepared downloader for
                                // resumeDownload.
                                if (NetworkUtils.isWifi(PushManager.getInstance().getContext())) {
                                    state = State.DOWNLOADING;
                                    if (listener != null) {
                                        // Progress 0 of 0 tells the listener the download has
                                        // begun before real figures arrive.
                                        listener.onProgress(0, 0);
                                    }
                                    downloader.startDownload();
                                } else {
                                    state = State.CHECKFORUPDATESUCCESS;
                                    if (listener != null) {
                                        listener.onWaitForWifi();
                                    }
                                }
                            } else {
                                state = State.CHECKFORUPDATESFAIL;
                                if (listener != null) {
                                    listener.onCheckFail();
                                }
                            }
                        } else {
                            state = State.DOWNLOADFINISH;
                            if (listener != null) {
                                listener.onFinish();
                            }
                        }
                    } else {
                        state = State.CHECKFORUPDATESFAIL;
                        if (listener != null) {
                            listener.onCheckFail();
                        }
                    }
                } else {
                    state = State.CHECKFORUPDATESFAIL;
                    if (listener != null) {
                        listener.onCheckFail();
                    }
                }
            }
        });
        SceneCenter.getInstance().send(checkAPKUpdateScene);
    }

    /**
     * 恢复下载
     */
    public void resumeDownload() {
        // Starts the prepared downloader only when it exists and is not already running, so
        // repeated calls do not restart it.
        state = State.DOWNLOADING;
        if (listener != null) {
            listener.onProgress(0, 0);
        }
        if (downloader != null && !downloader.isDownloading()) {
            downloader.startDownload();
        }
    }

    /**
     * 通知下载器继续下载
     */
    public void continueDownload() {
        // Unlike resumeDownload, this calls downloader.resume() without checking isDownloading.
        state = State.DOWNLOADING;
        if (listener != null) {
            listener.onProgress(0, 0);
        }
        if (downloader != null) {
            downloader.resume();
        }
    }


    /**
     * 将下载的APK拷贝到目标路径
     */
    private void installDownloadedApk() {
        // Deletes each entry in the target folder, copies the downloaded file to apkPath, then
        // deletes the downloaded file, leaving the new APK as the folder's only entry.
        if (downloader != null && downloader.getFilePath() != null) {
            File fileDir = new File(apkPath).getParentFile();//清空原有的下载文件夹
            if (fileDir != null) {
                File[] files = fileDir.listFiles();//删除所有子文件
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
            FileUtils.copyFile(downloader.getFilePath(), apkPath);
            new File(downloader.getFilePath()).delete();
        }
    }

    /**
     * 获取已下载的APK版本号
     */
    public int getApkVersionCode() {
        PackageManager pm = PushManager.getInstance().getContext().getPackageManager();
        // Parses the stored APK file; a null result returns 0 and resets the saved code to 0, so
        // the next check sends 0 and clears the folder.
        PackageInfo packInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        int versionCode = 0;
        if (packInfo != null) {
            LogUtil.d("test", "getApkVersionCode = " + packInfo.versionCode);
            versionCode = packInfo.versionCode;
        } else {
            saveConfigVersionCode(0);
            LogUtil.d("test", "getApkVersionCode = 0");
        }
        return versionCode;
    }

    /**
     * 读取配置中保存的已下载apk的版本号
     */
    private int getConfigVersionCode()
    {
        int code = 0;
        if (this.gameId == 10020) {
            code = GlobalPreferences.getInstance().getInt("XUANWUAPK_VERSIONCODE");
        } else {
            code = GlobalPreferences.getInstance().getInt("GAMEAPK_VERSIONCODE_" + this.gameId);
        }
        LogUtil.d("test", "getConfigVersionCode = " + code);

        // A code of 0 or less means no APK is recorded, so leftover files in the folder are
        // removed.
        if (code <= 0) {
            File fileDir = new File(apkPath).getParentFile();//清空原有的下载文件夹
            if (fileDir != null) {
                File[] files = fileDir.listFiles();//删除所有子文件
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        }
        return code;
    }

    public void saveConfigVersionCode(int code) {
        if (this.gameId == 10020) {
            GlobalPreferences.getInstance().putInt("XUANWUAPK_VERSIONCODE", code);
        } else {
            GlobalPreferences.getInstance().putInt("GAMEAPK_VERSIONCODE_" + this.gameId, code);
        }
    }

    public String getApkPath() {
        return apkPath;
    }

    public State getState() {
        return state;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 释放所有资源
     */
    public static void releaseAll() {
        // Releases every manager but leaves it in the map, so getInstance later returns the same
        // released object.
        if (instances.size() > 0) {
            for (XuanWuDownloadAPKManager m : instances.values()) {
                m.release();
            }
        }
    }

    /**
     * Unregisters the downloader and drops the listener; callbacks that still arrive update state
     * but notify no one.
     */
    public void release() {
        if (downloader != null) {
            downloader.unregister();
        }
        listener = null;
    }

    @Override
    public void onProgress(double progress, double total) {
        // Only values below 1.0 are forwarded and set DOWNLOADING; larger values are dropped here,
        // and completion arrives through onFinished.
        if (progress < 1.0) {
            state = State.DOWNLOADING;
            if (listener != null) {
                listener.onProgress(progress, total);
            }
        }
    }

    /**
     * Cancellation changes neither state nor listener.
     */
    @Override
    public void onCancel() {

    }

    @Override
    public void onError(int errorCode) {
        state = State.DOWNLOADFAIL;
        if (listener != null) {
            listener.onError(errorCode);
        }
    }

    @Override
    public void onFinished() {
        // The file is copied before the version code is saved, so when onFinish runs the saved
        // code describes an APK already in place.
        state = State.DOWNLOADFINISH;
        installDownloadedApk();
        saveConfigVersionCode(versionCode);
        if (listener != null) {
            listener.onFinish();
        }
    }

    /**
     * Only one listener is held at a time; setListener replaces it and release clears it.
     */
    interface DownloadListener {

        void onCheckStart();

        void onProgress(double progress, double total);

        void onError(int errorCode);

        void onWaitForWifi();

        void onCheckFail();

        void onFinish();
    }

    /**
     * 下载状态
     */
    enum State {
        CHECKINGFORUPDATES, //检查更新
        /**
         * Also the state while an update waits for Wi-Fi.
         */
        CHECKFORUPDATESUCCESS,
        CHECKFORUPDATESFAIL,
        DOWNLOADING, //下载中
        DOWNLOADFAIL, //下载失败
        DOWNLOADFINISH //下载完成
    }
}
