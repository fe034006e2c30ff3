/*
 * Drives the update prompt: it decides whether a previously downloaded APK is ready by checking
 * the database's finished record, the file's presence and its MD5, then sets the dialog's button
 * labels and the mode the negative button follows. Choosing to update either installs the ready
 * file or checks the network type and opens a download dialog backed by a two-thread
 * ApkDownloader. Declining can schedule a single-thread background download that starts only on
 * Wi-Fi, coordinated with ApkDownloader's receiver through the startWifiAutoDownload preference
 * and the ACTION_STOP_WIFI_AUTO_DOWNLOAD broadcast. The static isDownloading flag keeps at most
 * one such background download per process.
 */
package com.tencent.gamehelper.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tencent.gamehelper.BaseActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.utils.FileUtils;
import com.tencent.gamehelper.utils.NetworkUtils;
import com.tencent.gamehelper.view.CustomDialogFragment;
import com.tencent.gamehelper.view.TGTToast;

import java.io.File;

public class UpdateController {
    /**
     * Values stored in action[0] to decide what the dialog's negative button does.
     */
    private final int MODE_CANCEL = 0;
    private final int MODE_INSTALL = 1;
    private final int MODE_DELAY = 2;

    /**
     * Application context from PushManager, used for strings, broadcasts and starting activities
     * without an activity reference.
     */
    private Context context;
    /**
     * Null when built with the no-argument constructor; each dialog path then returns without
     * showing anything.
     */
    private Activity activity;
    private boolean forceUpdate;
    /**
     * 1 makes the download dialog's cancel exit the app; 2 relabels its negative button as back
     * and adds install reports.
     */
    private int downloadMode;
    /**
     * Fallback hash for isApkIntact and the hash passed to every ApkDownloader created here; set
     * through setMd5.
     */
    private String md5;
    /**
     * Static so all instances share it; set while a background Wi-Fi download is pending and
     * cleared by its listener callbacks.
     */
    private static boolean isDownloading = false;

    public UpdateController(Activity activity) {
        this.activity = activity;
        context = PushManager.getInstance().getContext();
    }

    public UpdateController() {
        context = PushManager.getInstance().getContext();
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setDownloadMode(int mode) {
        this.downloadMode = mode;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void showUpdateDialog(final String updateInfo, final String url, final String md5) {
        if (activity == null) {
            return;
        }

        boolean apkReady = false;
        // A stored file counts as ready only if the database marks the URL finished, the file
        // exists and its hash matches; a finished record whose file mismatches is wiped so the
        // user downloads again.
        if (DownloadDbHelper.getInstance().isFinished(url)) {
            if (ApkDownloader.isApkDownloaded(url)) {
                if (isApkIntact(url, md5)) {
                    apkReady = true;
                } else {
                    DownloadDbHelper.getInstance().deleteByUrl(url);
                    FileUtils.deleteFile(ApkDownloader.getApkPath(url));
                }
            }
        }

        final UpdatedDialog dlg = new UpdatedDialog(activity);
        dlg.setCancelable(!forceUpdate);
        dlg.setUpdateInfo(updateInfo);
        TextView negativeView = (TextView) dlg.findViewById(R.id.btnNegative);
        TextView positiveView = (TextView) dlg.findViewById(R.id.btnPositive);
        // A one-element array so the anonymous listener can read the mode chosen below.
        final int[] action = new int[1];
        // DELAY stays only for a forced update with no ready file, where the negative button exits
        // the app.
        action[0] = MODE_DELAY;
        if (apkReady) {
            negativeView.setText(context.getString(R.string.re_download));
            // isWifiAutoDownload is set by autoDownloadWifi, so a file fetched in the background
            // is offered with a cancel that postpones instead of re-downloading.
            if (GlobalPreferences.getInstance().getBoolean("isWifiAutoDownload")) {
                positiveView.setText("省流量升级");
                negativeView.setText("取消");
                action[0] = MODE_CANCEL;
            } else {
                positiveView.setText(context.getString(R.string.install));
                negativeView.setText(context.getString(R.string.re_download));
                action[0] = MODE_INSTALL;
            }
        } else if (!forceUpdate) {
            negativeView.setText(context.getString(R.string.cancel));
            action[0] = MODE_CANCEL;
        }

        // Copied into a final local so the listener can read it.
        final boolean isInstall = apkReady;
        dlg.setClickListener(new UpdatedDialog.OnUpdateClickListener() {

            @Override
            public void onUpdate() {
                if (isInstall) {
                    // The file is hashed again at click time, since it may have changed while the
                    // dialog was open; a mismatch deletes it and falls back to downloading.
                    if (!isApkIntact(url, md5)) {
                        dlg.dismiss();
                        DownloadDbHelper.getInstance().deleteByUrl(url);
                        FileUtils.deleteFile(ApkDownloader.getApkPath(url));
                        checkNetworkAndDownload(updateInfo, url, md5);
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + ApkDownloader.getApkPath(url)),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    GameStatReporter.reportUpdateCancel();
                    dlg.dismiss();
                } else {
                    // 检测网络,未联网,2G,3G,WIFI
                    checkNetworkAndDownload(updateInfo, url, md5);
                }
            }

            @Override
            public void onCancel() {
                // In INSTALL mode the negative button re-downloads: record and file are deleted
                // first so the new run starts from an empty file.
                if (action[0] == MODE_INSTALL) {
                    dlg.dismiss();
                    DownloadDbHelper.getInstance().deleteByUrl(url);
                    FileUtils.deleteFile(ApkDownloader.getApkPath(url));
                    // 重新下载
                    checkNetworkAndDownload(updateInfo, url, md5);
                } else if (action[0] == MODE_DELAY) {
                    // Exiting also clears any stored postponement time.
                    GlobalPreferences.getInstance().remove("KEY_UPDATE_DELAY");
                    exitApp();
                } else {
                    // Cancel stores the current time as the postponement time; other values clear
                    // it.
                    if(action[0] == MODE_CANCEL) {
                        GlobalPreferences.getInstance().putLong("KEY_UPDATE_DELAY", System.currentTimeMillis());
                    } else {
                        GlobalPreferences.getInstance().remove("KEY_UPDATE_DELAY");
                    }
                    dlg.dismiss();
                    if (!isInstall) {// 未下载完成则检测是否在wifi下进行省流程自动下载。
                        autoDownloadWifi(url);
                    }
                }
            }

            @Override
            public void onJumpToWeb() {
                // Opens the download URL in an external viewer.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                dlg.dismiss();
            }
        });

        if (!activity.isFinishing()) {
            dlg.show();
        }
    }

    private boolean isApkIntact(String url, String md5) {
        // The argument takes precedence over the field; with no expected hash, null or zero
        // length, the file is never considered intact.
        String expected = md5 != null ? md5 : this.md5;
        if (expected == null || expected.length() == 0) {
            return false;
        }
        return expected.equals(ApkDownloader.getFileMd5(new File(ApkDownloader.getApkPath(url))));
    }

    private void checkNetworkAndDownload(final String updateInfo, final String url, final String md5) {
        // NET_NONE only shows a toast, 2G asks for confirmation first, and any other type starts
        // the download at once.
        int netWorkCode = NetTools.getInstance().getNetType();
        if (netWorkCode == NetTools.NET_NONE) {
            TGTToast.showToast(R.string.network_unavaliable);
        } else if (netWorkCode == NetTools.NET_2G){
            if (activity == null) {
                return;
            }
            CustomDialogFragment cdf = new CustomDialogFragment();
            cdf.setTitle(context.getString(R.string.tips));
            cdf.setContent(context.getString(R.string.network_warning_2g));
            cdf.setRightClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startDownloadDialog(updateInfo, url, md5);
                }
            });
            // The cast requires the activity to be a BaseActivity to reach its support fragment
            // manager.
            cdf.show(((BaseActivity) activity).getSupportFragmentManager(), "show_download_choose");
        } else {
            startDownloadDialog(updateInfo, url, md5);
        }
    }

    public void autoDownloadWifi(String url) {
        // Runs only when the WIFI_AUTO_UPDATE preference is 1 and no background download is
        // pending; the flag is set first so a second call does nothing.
        if (GlobalPreferences.getInstance().getInt("WIFI_AUTO_UPDATE") == 1 && !isDownloading) {
            isDownloading = true;
            // One worker in auto mode, so its receiver follows Wi-Fi state and the stop broadcast
            // instead of general connectivity.
            final ApkDownloader downloader = new ApkDownloader(context, 1, url, md5, true);
            final String downloadUrl = url;
            downloader.setListener(new ApkDownloader.DownloadListener() {
                @Override
                public void onProgress(double progress, double speed) {
                }

                @Override
                public void onError(int error) {
                    isDownloading = false;
                }

                @Override
                public void onFinished() {
                    Log.i("vicluo", "onFinished");
                    isDownloading = false;
                    downloader.unregister();
                    // Replacing the progress rows with a finished record lets showUpdateDialog
                    // treat the file as ready next time.
                    DownloadDbHelper.getInstance().deleteByUrl(downloadUrl);
                    DownloadDbHelper.getInstance().insertFinishedRecord(downloadUrl, 1);
                    // Clearing startWifiAutoDownload turns off the Wi-Fi pause and restart
                    // handling in ApkDownloader's receiver.
                    GlobalPreferences.getInstance().putBoolean("startWifiAutoDownload", false);
                }

                @Override
                public void onCancel() {
                    isDownloading = false;
                }
            });
            // Off Wi-Fi nothing starts now; the preferences below are still set, enabling the
            // receiver's Wi-Fi handling.
            if (NetworkUtils.isWifi(context)) {
                Log.i("vicluo", "wifi startDownload");
                downloader.startDownload();
            }
            GlobalPreferences.getInstance().putBoolean("isWifiAutoDownload", true);
            GlobalPreferences.getInstance().putBoolean("startWifiAutoDownload", true);
        }
    }

    private void startDownloadDialog(final String updateInfo, final String url, final String md5) {
        if (activity == null) {
            return;
        }
        // Pauses any background Wi-Fi download before the manual one starts; clearing the two
        // preferences keeps its receiver from restarting it.
        context.sendBroadcast(new Intent("ACTION_STOP_WIFI_AUTO_DOWNLOAD"));
        GlobalPreferences.getInstance().putBoolean("isWifiAutoDownload", false);
        GlobalPreferences.getInstance().putBoolean("startWifiAutoDownload", false);
        // Two workers in manual mode; its receiver reacts to any loss of network.
        final ApkDownloader downloader = new ApkDownloader(context, 2, url, this.md5, false);
        final DownloadDialog downloadDialog = new DownloadDialog(activity);
        if (downloadMode == 2) {
            TextView btnNegative = (TextView) downloadDialog.findViewById(R.id.btnNegative);
            btnNegative.setText(context.getString(R.string.back));
        }
        // Not cancelable while downloading; onError makes it cancelable so a failed download can
        // be dismissed.
        downloadDialog.setCancelable(false);
        downloadDialog.showUpdateInfo(updateInfo);

        downloadDialog.setClickListener(new DownloadDialog.OnDownloadClickListener() {

            @Override
            public void onInstall() {
                try {
                    downloader.installApk();
                    GameStatReporter.reportVersionChange(DeviceInfo.getInstance().getVersionName(), md5);
                    if (downloadMode == 2) {
                        GameStatReporter.reportBattle20307();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    TGTToast.showToast(R.string.install_err);
                    if (downloadMode == 2) {
                        GameStatReporter.reportBattle20308();
                    }
                }
            }

            @Override
            public void onCancel() {
                // Dismissing also fires the dismiss listener below, which pauses again and
                // unregisters the receiver.
                downloader.pauseDownload();
                downloadDialog.dismiss();
                if (downloadMode == 1) {
                    exitApp();
                }
            }
        });

        downloadDialog.setActionListener(new DownloadDialog.OnDownloadActionListener() {

            @Override
            public void onRetry(int error) {
                // Offline, the retry state is shown again; otherwise resume restarts the workers,
                // and startDownload ignores it if they are still running.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    downloadDialog.showRetry(error);
                    TGTToast.showToast(R.string.network_unavaliable);
                } else {
                    downloader.resume();
                }
            }

            @Override
            public void onOpenBrowser() {
                downloader.openUrl();
            }
        });

        downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every way of closing the dialog releases the downloader's receiver, which was
                // registered in its constructor.
                downloader.pauseDownload();
                downloader.unregister();
            }
        });

        downloader.setListener(new ApkDownloader.DownloadListener() {
            public void onProgress(double progress, double speed) {
                downloadDialog.updateProgress(progress, speed);
            }

            public void onError(int error) {
                // Code 2 comes from the receiver on network loss; other codes get the generic
                // download error.
                switch (error) {
                    case 2:
                        TGTToast.showToast(R.string.network_unavaliable);
                        break;
                    default:
                        TGTToast.showToast(R.string.download_err);
                        break;
                }

                downloadDialog.showRetry(error);
                downloadDialog.setCancelable(true);
            }

            public void onFinished() {
                downloadDialog.showInstallReady();
                // The finished record replaces the per-thread rows so a later showUpdateDialog can
                // offer installation.
                GameStatReporter.reportVersionUpdateDone(url);
                DownloadDbHelper.getInstance().deleteByUrl(url);
                DownloadDbHelper.getInstance().insertFinishedRecord(url, 1);
            }

            public void onCancel() {
                TGTToast.showToast(R.string.download_cancel);
            }
        });

        // startDownload returns at once and reports later through the listener, which updates this
        // dialog.
        downloadDialog.show();
        downloader.startDownload();
        GameStatReporter.reportVersionUpdateStart(url);
    }

    private void exitApp() {
        PushManager.getInstance().getHandler().removeMessages(1);
        // MainActivity is only finished; from any other activity the whole process is killed.
        if (activity instanceof MainActivity) {
            activity.finish();
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
