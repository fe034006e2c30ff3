/*
 * Downloads an APK from one URL into a file under the update directory by splitting the byte range
 * across several DownloadThread workers, then checks the file's length and MD5 before telling a
 * DownloadListener it finished. startDownload probes the size on a low-priority background task,
 * checks free space, prepares the file and the per-thread database rows, and starts the workers.
 * Workers report back through the Handler, which adds up bytes, computes speed and counts
 * completions. A BroadcastReceiver registered in the constructor pauses on network loss and, in
 * auto-download mode, pauses and restarts as Wi-Fi drops and returns. setListener must be called
 * before startDownload, and unregister releases the receiver.
 */
package com.tencent.gamehelper.update;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;

import com.tencent.common.collection.DirManager;
import com.tencent.common.collection.ThreadManager;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.gamecache.GameStatReporter;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.NetTools;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.utils.StringUtils;
import com.tencent.gamehelper.view.TGTToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApkDownloader {
    /**
     * Used to register and unregister the receiver and to launch intents; unregister sets it to
     * null, after which openUrl does nothing.
     */
    private Context context;
    private int threadCount;
    private String url;
    /**
     * Null until the first startDownload reaches the worker loop; isDownloading and pauseDownload
     * both treat null as nothing running.
     */
    private DownloadThread[] threads;
    private DownloadListener listener;
    /**
     * Taken from the response Content-Length, so it is -1 when the server sends none; it bounds
     * the per-thread ranges and the final length check.
     */
    private int fileSize;
    /**
     * Set by startDownload once the local file is prepared; installApk and getFilePath read it, so
     * it is null before that.
     */
    private String apkPath;
    /**
     * Handed to every new worker through setPaused; only resume sets it, and nothing here clears
     * it again.
     */
    private boolean resumeDownload = false;//是否为下载续传
    private boolean autoDownload = false;//是否为自动下载
    /**
     * Expected hex digest compared with getFileMd5 after all workers complete; the constructor
     * replaces null with an empty string so equals can be called on it.
     */
    private String md5 = null;
    /**
     * Starts true, so in auto mode a Wi-Fi CONNECTED broadcast restarts the download only after a
     * disconnect broadcast has cleared it; volatile because the delayed restart reads it inside a
     * Runnable posted to another Handler.
     */
    private volatile boolean wifiConnected = true;
    /**
     * Guards MSG_ERROR so that only the first error of a run pauses the workers and reports;
     * startDownload resets it.
     */
    private boolean finished = false;//本次下载是否已报失败
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that built
     * this downloader; its counters live as long as the instance and carry over between runs
     * unless reset below.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // lastBytes and lastTime mark the last speed sample, downloadedBytes sums all reported
        // chunks, finishedCount counts workers that sent an end marker, and speed keeps the last
        // KB/s value between samples.
        int lastBytes = 0;
        int downloadedBytes = 0;
        int finishedCount = 0;
        long lastTime = 0;
        double speed = 0L;

        public void handleMessage(Message msg) {
            // Messages whose obj is not this downloader's URL are ignored.
            if (!url.equals(msg.obj)) {
                return;
            }
            if (msg.what == DownloadThread.MSG_PROGRESS) {
                // arg1 is added to the running byte total.
                downloadedBytes += msg.arg1;
                long deltaTime = System.currentTimeMillis() - lastTime;
                // Example: 3,000,000 of 6,000,000 bytes gives 0.5.
                double progress = downloadedBytes * 1.0 / fileSize;

                // Speed is recomputed at most once per second; in between, the previous speed is
                // reported with the fresh progress.
                if (deltaTime < 1000L) {
                    listener.onProgress(progress, speed);
                } else {
                    int bytes = downloadedBytes - lastBytes;

                    // Kilobytes per second over the sample window: 2,048,000 new bytes in 2000 ms
                    // gives 2000 KB over 2 s, so 1000.
                    speed = bytes * 1.0 / 1024L / (deltaTime * 1.0 / 1000L);
                    listener.onProgress(progress, speed);

                    lastBytes = downloadedBytes;
                    lastTime = System.currentTimeMillis();
                }

                // An arg2 of 1111 counts toward completion; only when every worker has sent it is
                // the file verified.
                if (msg.arg2 == 1111) {
                    finishedCount += 1;
                    if (finishedCount == threadCount) {
                        finishedCount = 0;
                        File file = new File(apkPath);
                        Log.i("vicluo", "apkMD5:" + md5 + ", getFileMd5:" + getFileMd5(file));
                        // All three checks must pass: the file exists, its length equals the
                        // Content-Length, and its MD5 matches the expected one.
                        if (file.exists() && (file.length() == fileSize) && md5.equals(getFileMd5(file))) {
                            // right download apk
                            listener.onFinished();
                        } else {
                            // On a bad file the byte total, the file and its per-thread rows are
                            // all cleared so the next start begins from zero.
                            downloadedBytes = 0;
                            file.delete();
                            DownloadDbHelper.getInstance().deleteByUrl(url);
                            listener.onError(4);
                            LogUtil.error("DownloadTools", "Download fail! file.length():" + file.length(), null);
                        }
                    }
                } else if (msg.arg2 == 1112) {
                    // An arg2 of 1112 is counted the same way and reports onCancel once every
                    // worker has sent it.
                    finishedCount += 1;
                    if (finishedCount == threadCount) {
                        finishedCount = 0;
                        listener.onCancel();
                    }
                }
            } else if (msg.what == DownloadThread.MSG_ERROR) {
                if (!finished) {
                    finished = true;
                    finishedCount = 0;
                    // Cancels all workers once any one of them has failed.
                    pauseDownload();
                    listener.onError(3);// 下载失败
                    GameStatReporter.reportBattle20305();
                }
            } else if (msg.what == DownloadThread.MSG_STOPPED) {
            }
        }
    };
    /**
     * Registered in the constructor with a filter chosen by the auto-download flag, so for a given
     * instance only the connectivity branch, or only the Wi-Fi and stop branches, can run.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        public void onReceive(Context ctx, Intent intent) {
            if(intent != null) {
                if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Only a complete loss of network pauses the download; switching between
                    // network types does not.
                    if(NetTools.getInstance().getNetType() == NetTools.NET_NONE) {
                        pauseDownload();
                        if(listener != null) {
                            listener.onError(2);
                        }
                    }
                } else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    if(networkInfo != null) {
                        if(networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            // Wi-Fi handling acts only while the startWifiAutoDownload preference
                            // is on; UpdateController sets it when scheduling a background
                            // download and clears it when that finishes or when a manual download
                            // starts.
                            if(GlobalPreferences.getInstance().getBooleanOrDefault("startWifiAutoDownload", false)) {
                                if(!wifiConnected ) {
                                    wifiConnected = true;
                                    // The restart waits one second and rechecks wifiConnected, so
                                    // a disconnect within that second cancels it; startDownload
                                    // itself returns early if workers are still running.
                                    PushManager.getInstance().getHandler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (wifiConnected) {
                                                startDownload();
                                            }
                                        }
                                    }, 1000);
                                    Log.i("vicluo", "wifi connect. mBroadcastReceiver: " + networkReceiver);
                                }
                            }
                        } else {
                            if(GlobalPreferences.getInstance().getBooleanOrDefault("startWifiAutoDownload", false)) {
                                if(wifiConnected) {
                                    wifiConnected = false;
                                    pauseDownload();
                                    Log.i("vicluo", "wifi dis-connect. mBroadcastReceiver:" + networkReceiver);
                                }
                            }
                        }
                    }
                } else if(intent.getAction().equals("ACTION_STOP_WIFI_AUTO_DOWNLOAD")) {
                    // UpdateController sends this action before a manual download so this
                    // background download stops.
                    Log.i("vicluo", "STOP_WIFI_AUTO_DOWNLOAD!");
                    pauseDownload();
                }
            }
        }
    };
    /**
     * Registers the receiver at once, so every instance must later call unregister to release it.
     */
    public ApkDownloader(Context context, int threadCount, String url, String md5, boolean isAutoDownload) {
        this.context = context;
        this.threadCount = threadCount;
        this.url = url;
        this.md5 = md5;
        if (this.md5 == null) {
            this.md5 = "";
        }

        autoDownload = isAutoDownload;
        Log.i("vicluo", "isAutoDownload:" + autoDownload + ", context:" + context);
        if(autoDownload) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            filter.addAction("ACTION_STOP_WIFI_AUTO_DOWNLOAD");
            context.registerReceiver(networkReceiver, filter);
        } else {
            context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * 开始下载
     */
    public void startDownload() {
        Log.i("vicluo", "startDownload! isDownloading:" + isDownloading());
        // A run whose workers have not all finished is left alone.
        if (isDownloading()) {
            return;
        }
        finished = false;
        // The size probe and file setup use the network and disk, so they run off the calling
        // thread; results reach the listener through the handler.
        ThreadManager.getInstance().postLowPriority(new Runnable() {
            @Override
            public void run() {
                URL downloadUrl;
                HttpURLConnection conn = null;
                RandomAccessFile threadFile = null;
                try {
                    // Throwing here lands in the catch, which reports MSG_ERROR instead of ending
                    // the task with an uncaught exception.
                    if (listener == null) {
                        throw new IllegalArgumentException("must set DownloadDataRefreshListener to refresh data !");
                    }
                    downloadUrl = new URL(url);

                    conn = (HttpURLConnection)downloadUrl.openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setRequestMethod("GET");
                    conn.connect();

                    fileSize = conn.getContentLength();//获取下载文件的大小
                    // With too little space or no mounted storage the task ends with only a toast;
                    // no listener callback is made.
                    if (!hasEnoughSpace(fileSize)) {
                        return;
                    }

                    apkPath = prepareLocalFile(url);
                    if (apkPath == null) {
                        return;
                    }
                    // Opening the file read-write makes an unwritable path fail here, inside the
                    // catch; the handle is closed in finally before the workers start.
                    threadFile = new RandomAccessFile(apkPath, "rw");
                } catch (Exception e) {
                    // Any failure in the probe becomes an MSG_ERROR tagged with the URL, so the
                    // handler's URL filter accepts it.
                    Message msg = Message.obtain();
                    msg.obj = url;
                    msg.what = DownloadThread.MSG_ERROR;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }

                    Log.i("vicluo", "DownloadThread.FAILED_TAG:" + e.getMessage());
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        if (conn != null) {
                            conn.disconnect();
                        }
                        if (threadFile != null) {
                            threadFile.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                GameStatReporter.reportBattle20304();
                DownloadDbHelper downloadDbHelper = DownloadDbHelper.getInstance();
                threads = new DownloadThread[threadCount];
                for (int i = 0; i < threadCount; i++) {
                    // Ranges split fileSize evenly and the last worker takes the remainder: 10
                    // bytes over 3 threads gives 0–3, 3–6 and 6–10.
                    int start = i * (fileSize / threadCount);
                    int end = 0;
                    if (i != (threadCount - 1)) {
                        end = start + fileSize / threadCount;
                    } else {
                        end = fileSize;
                    }

                    // A worker with no stored progress gets a fresh row starting at its range
                    // start; existing rows are left as they are.
                    int downloadSize = downloadDbHelper.getDownloadSize(i, url);
                    if (downloadSize == 0) {
                        downloadDbHelper.insertRecord(i, start, url);
                    }

                    threads[i] = new DownloadThread(i, start, end, url, apkPath, handler);
                    threads[i].setPaused(resumeDownload);
                    threads[i].setPriority(Thread.MAX_PRIORITY);
                    threads[i].start();
                }
            }
        });
    }

    /**
     * 继续下载
     */
    public void resume() {
        // Differs from startDownload only by marking the workers as resumed before they start.
        resumeDownload = true;
        startDownload();
    }

    /**
     * 退出下载
     */
    public void pauseDownload() {
        // Does nothing before the first run; otherwise asks every created worker to cancel.
        if (threads != null) {
            for (DownloadThread thread : threads) {
                if (thread != null) {
                    thread.cancel();
                }
            }
        }
    }

    /**
     * 安装Apk
     *
     * @throws NullPointerException
     */
    public void installApk() throws NullPointerException {
        // Relies on apkPath set by startDownload; FLAG_ACTIVITY_NEW_TASK is needed because the
        // context need not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    private boolean hasEnoughSpace(long fileSize) {
        // Toasts are posted to the handler because this method runs on the background task started
        // by startDownload.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    TGTToast.showToast(R.string.detect_no_sdcard);
                }
            });
        } else {
            File sdcardDir = new File(DirManager.rootDir);
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = 0;
            long availCount = 0;
            long availSize = 0;
            // getAvailableBytes exists from API 18; older devices multiply available blocks by
            // block size, e.g. 1000 blocks of 4096 bytes is 4,096,000.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                availSize = sf.getAvailableBytes();
            } else {
                blockSize = sf.getBlockSize();
                availCount = sf.getAvailableBlocks();
                availSize = availCount * blockSize;
            }

            // Free space must strictly exceed the file size; exactly equal space is refused.
            if (availSize > fileSize) {
                return true;
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TGTToast.showToast(R.string.storage_not_available);
                    }
                });
            }
        }

        return false;
    }

    /**
     * Returns the target path only when external storage is mounted, creating the update directory
     * if needed; otherwise it returns null, which stops startDownload.
     */
    private String prepareLocalFile(String url) {
        String apkPath = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String update_dir = DirManager.rootDir + "/update";
            File updateDir = new File(update_dir);
            if (!updateDir.exists()) {
                updateDir.mkdirs();
            }

            apkPath = getApkPath(url);
            File apkFile = new File(apkPath);
            // A newly created file holds no data, so any stored per-thread progress for this URL
            // is discarded.
            if (!apkFile.exists()) {
                try {
                    apkFile.createNewFile();
                    DownloadDbHelper.getInstance().deleteByUrl(url);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            TGTToast.showToast(PushManager.getInstance().getContext().getString(R.string.detect_no_sdcard));
        }
        return apkPath;
    }
    /**
     * 判断文件是否已经下载
     *
     * @return 文件是否已存在
     */
    @SuppressLint("NewApi")
    public static boolean isApkDownloaded(String url) {
        // Only existence is checked, not size or hash; the check runs when storage is mounted or
        // when it is not removable.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || !Environment.isExternalStorageRemovable()) {
            String apkPath = getApkPath(url);
            File apkFile = new File(apkPath);
            if(apkFile.exists()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the lowercase hex MD5 of the file's contents, or null when the path is not a regular
     * file or reading fails.
     */
    public static String getFileMd5(File file) {
        String value = null;
        if(file.isFile()) {
            MessageDigest digest = null;
            FileInputStream in = null;
            byte buffer[] = new byte[4096];
            int len;
            try {
                in = new FileInputStream(file);
                digest = MessageDigest.getInstance("md5");
                while ((len = in.read(buffer)) > 0) {
                    digest.update(buffer, 0, len);
                }
                byte[] bytes = digest.digest();
                // Sign 1 makes the digest non-negative; BigInteger drops leading zero digits, so a
                // digest starting with byte 0x0a yields 31 characters and the loop below pads it
                // back to 32.
                BigInteger bigInt = new BigInteger(1, bytes);
                value = bigInt.toString(16);
                while (value.length() < 32) {
                    value = "0" + value;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // The empty catch also absorbs the exception thrown when the stream was never
                    // opened.
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return value;
    }

    public static String getApkPath(String url) {
        // The name comes only from the URL's hash, so each URL maps to one fixed file that both
        // this class and UpdateController find without sharing state.
        return DirManager.rootDir + "/update/" + StringUtils.md5(url) + ".apk";
    }

    public String getFilePath() {
        return apkPath;
    }

    public void unregister() {
        if(context != null && networkReceiver != null) {
            try {
                // Clearing context afterwards makes a second call skip unregistering, which would
                // otherwise throw for a receiver no longer registered.
                context.unregisterReceiver(networkReceiver);
                context = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isDownloading() {
        if (threads != null) {
            for (DownloadThread thread : threads) {
                // An empty slot also counts as running, so an array still being filled reports
                // true.
                if (thread == null || !thread.isFinished()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public void openUrl() {
        if (null != context) {
            // Hands the download URL to whatever app handles ACTION_VIEW for it.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    // 下载进度监听器，将下载数据返回给Dialog
    public static interface DownloadListener {
        /**
         * progress is a 0 to 1 fraction of the Content-Length and speed is in KB per second.
         */
        void onProgress(double progress, double speed);

        /**
         * Codes sent by this class are 2 on network loss, 3 when a worker or the size probe fails,
         * and 4 when the finished file fails verification.
         */
        void onError(int error);

        /**
         * Called on the handler's thread after the file passed the length and MD5 checks.
         */
        void onFinished();

        /**
         * Called once every worker has reported 1112.
         */
        void onCancel();
    }
}
