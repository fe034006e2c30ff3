/*
 * Downloads a package through the system DownloadManager and reports completion to a caller's
 * Handler. The constructor clears an old copy from the public Downloads folder and builds the
 * request. It enqueues the request into the app's external files directory, retries with the
 * public Downloads directory if that throws, and raises an Exception if both fail. start() must
 * follow a successful constructor: it schedules the repeating poll task, shows a toast and
 * registers the completion receiver. The receiver ignores broadcasts for other downloads, checks
 * the row's status and, on success, sends a message with arg1 100 to the callback handler.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.io.File;

public class DownloadHelper {
    private DownloadManager        downloadManager;
    private Context                context;
    /**
     * Id returned by enqueue. It stays 0 when no enqueue succeeded, which start() treats as
     * nothing to do. The completion receiver compares broadcast ids against it.
     */
    private long                   downloadId;

    /**
     * Delay in milliseconds used both for the first post of pollTask in start() and for each
     * repost.
     */
    private int                    pollIntervalMs           = 100;

    /**
     * Has the same value, 7, as the progress code in DownloadProgressObserver and HttpDownloader.
     * A handler shared with them therefore tells completion apart by arg1, which is 100 here.
     */
    private static int             MSG_DOWNLOAD_COMPLETE    = 7;

    /**
     * Receives the completion message. It may be null, in which case completion is only logged.
     */
    private Handler                callbackHandler;         // 回调Handler

    DownloadPollTask               pollTask                 = new DownloadPollTask();

    /**
     * Built with the no-argument Handler constructor during field initialisation. It therefore
     * binds to the Looper of the thread that constructs DownloadHelper, and that thread must have
     * one. pollTask runs on it.
     */
    @SuppressLint("HandlerLeak")
    Handler                        handler                  = new Handler() {
                                                                @Override
                                                                public void handleMessage(Message msg) {
                                                                    super.handleMessage(msg);

                                                                }
                                                            };

    /**
     * ACTION_DOWNLOAD_COMPLETE is sent for every finished download in the system, hence the id
     * filter below.
     */
    BroadcastReceiver              downloadCompleteReceiver = new BroadcastReceiver() {
                                                                @Override
                                                                public void onReceive(Context context, Intent intent) {

                                                                    DownloadManager dManager = (DownloadManager) DownloadHelper.this.context
                                                                        .getSystemService(Context.DOWNLOAD_SERVICE);

                                                                    if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent
                                                                        .getAction())) {
                                                                        long did;
                                                                        try {
                                                                            // A missing extra yields 0, which matches only when
                                                                            // this helper has no download id.
                                                                            did = intent
                                                                                .getLongExtra(
                                                                                    DownloadManager.EXTRA_DOWNLOAD_ID,
                                                                                    0);
                                                                        } catch (Exception e) {
                                                                            return;
                                                                        }

                                                                        if (did != DownloadHelper.this.downloadId) {
                                                                            return;
                                                                        }

                                                                        DownloadManager.Query query = new DownloadManager.Query();
                                                                        query.setFilterById(did);

                                                                        // The query filters by a single id, so only the
                                                                        // first row is read.
                                                                        Cursor c = dManager.query(query);

                                                                        if (c.moveToFirst()) {
                                                                            int columnIndex = c
                                                                                .getColumnIndex(DownloadManager.COLUMN_STATUS);
                                                                            // Statuses other than successful, such as failed,
                                                                            // send nothing to the callback.
                                                                            if (DownloadManager.STATUS_SUCCESSFUL == c
                                                                                .getInt(columnIndex)) {
                                                                                // success
                                                                                String filename = c
                                                                                    .getString(c
                                                                                        .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                                                                Logger.log("Download", 0,
                                                                                    50, "MediaPlayermgr",
                                                                                    ("get file complete: " + filename));

                                                                                // arg1 100 lies just past the 0–99 range that
                                                                                // DownloadProgressObserver reports, so it marks the
                                                                                // end of the download.
                                                                                Message msg2 = new Message();
                                                                                msg2.what = MSG_DOWNLOAD_COMPLETE;
                                                                                msg2.arg1 = 100;

                                                                                if (DownloadHelper.this.callbackHandler != null) {
                                                                                    DownloadHelper.this.callbackHandler
                                                                                        .sendMessage(msg2);
                                                                                }
                                                                            }
                                                                        }
                                                                        c.close();
                                                                    }
                                                                }
                                                            };

    BroadcastReceiver              idleReceiver             = new BroadcastReceiver() {
                                                                @Override
                                                                public void onReceive(Context context, Intent intent) {
                                                                }
                                                            };

    public DownloadHelper(Context context, String downloadUrl, Handler callbackHandler) throws Exception {
        this.context = context;
        this.callbackHandler = callbackHandler;

        this.prepareDownloadDir();

        // The Request constructor accepts only http and https URIs. This line sits outside the try
        // blocks, so its exception leaves the constructor unchanged rather than as the generic
        // download error.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));

        this.downloadManager = (DownloadManager) context
            .getSystemService(Context.DOWNLOAD_SERVICE);

        try {
            // Wi-Fi and mobile networks are allowed, but roaming is not. If setting this
            // destination or enqueuing throws, the same request is retried with only the
            // destination changed.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("腾讯视频")
                .setDescription("正在下载")
                .setDestinationInExternalFilesDir(context,
                    "download", "TencentVideo.apk");
            this.downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            try {
                // The public destination resolves to the same file that prepareDownloadDir
                // deleted.
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(false)
                    .setTitle("腾讯视频")
                    .setDescription("正在下载")
                    .setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS, "TencentVideo.apk");
                this.downloadId = downloadManager.enqueue(request);
            } catch (Exception e1) {
                // Both underlying causes are dropped, so callers see only this message.
                throw new Exception("system download error");
            }
        }
    }

    public void start() {
        if (this.downloadId != 0) {
            // The task's downloadId is filled in, but its run only reposts itself, so once posted
            // it recurs every pollIntervalMs on handler.
            this.pollTask.downloadId = this.downloadId;
            handler.postDelayed(this.pollTask,
                this.pollIntervalMs);
            Toast.makeText(this.context, "开始下载", Toast.LENGTH_LONG).show();
            Logger.log("Download", 0, 50,
                "MediaPlayermgr", "start download !");
            IntentFilter intentFilter = new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            this.context.registerReceiver(this.downloadCompleteReceiver, intentFilter);
        }
    }

    /**
     * Creates the public Downloads directory if needed and deletes an existing copy of the APK at
     * the path the fallback destination uses. Any failure is printed and ignored, so construction
     * carries on.
     */
    public void prepareDownloadDir() {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) {
                // mkdir creates only the last directory level, and its result is not checked.
                dir.mkdir();
            }
            File apkFileOld = new File(Environment.getExternalStorageDirectory()
                + "/Download/TencentVideo.apk");
            if (apkFileOld.exists()) {
                apkFileOld.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the enqueue id, or 0 when none was obtained.
     */
    public long getDownloadId() {
        return this.downloadId;
    }

    /**
     * Runnable that reposts itself on handler every pollIntervalMs. Its downloadId field is set by
     * start(), but run does not read it.
     */
    class DownloadPollTask implements Runnable {
        public long downloadId;

        @Override
        public void run() {

            handler.postDelayed(DownloadHelper.this.pollTask, DownloadHelper.this.pollIntervalMs);
        }
    };
}
