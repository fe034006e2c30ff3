/*
 * Downloads a file over HttpURLConnection, blocking the calling thread, and saves it as an APK
 * while posting percent progress to a Handler. download() stores the handler and opens the stream
 * through openStream(), which also records the content length. It then hands the stream to
 * saveToFile(), which writes it in 1 KB chunks, and closes the stream whatever happens. Progress
 * messages use what 7 with arg1 0–100. download() returns 0 when a file was written and -1
 * otherwise.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.StorageDirs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {

    private static int         MSG_PROGRESS      = 7;
    private Handler            handler;
    private URL                url               = null;
    /**
     * Set by openStream. It is -1 when the server sends no length, which turns off per-chunk
     * progress in saveToFile.
     */
    private int                contentLength     = 0;

    /**
     * Cleared at the start of each saveToFile and set only after all bytes are written and
     * flushed. A failing close clears it again.
     */
    private boolean            downloadSucceeded = false;

    public int download(Context context, String downloadUrl, Handler handler) {
        this.ensureDownloadDir();

        // Stored before any transfer because saveToFile sends progress through this field.
        this.handler = handler;

        InputStream in = null;
        try {
            in = this.openStream(context, downloadUrl);
        } catch (IOException e) {
            Logger.log("HttpDownload", 0, 50,
                "MediaPlayerMgr", "Download failed");
            e.printStackTrace();
            // Open failures, including HTTP error responses that make getInputStream throw, return
            // -1 before any file is touched.
            return -1;
        }
        File tmpFile = null;
        try {
            tmpFile = this.saveToFile(context, in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (tmpFile != null) {
            return 0;
        } else {
            return -1;
        }
    }

    public InputStream openStream(Context context, String downloadUrl)
        throws IOException {
        InputStream in = null;

        this.url = new URL(downloadUrl);
        // openConnection makes no request yet. getInputStream below performs it, after which the
        // content length is known.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        in = conn.getInputStream();
        this.contentLength = conn.getContentLength();
        return in;
    }

    // 将InputStream中的数据写入文件中
    public File saveToFile(Context context, InputStream in) {
        File file = null;
        FileOutputStream fos = null;
        this.downloadSucceeded = false;

        try {
            try {
                // The cache location from StorageDirs is preferred. If that throws or returns
                // null, the file goes to the Download folder on external storage under the same
                // name.
                file = StorageDirs.getCacheFile(
                    TencentVideo.getApplicationContext(), "download",
                    "TencentVideo.apk");
            } catch (Exception e) {
                file = new File(Environment.getExternalStorageDirectory() + "/Download/TencentVideo.apk");
            }
            if (file == null) {
                file = new File(Environment.getExternalStorageDirectory() + "/Download/TencentVideo.apk");
            }
            // Any previous file is removed first and an empty one created in its place.
            if (file.isFile() && file.exists()) {
                file.delete();
            }
            file.createNewFile();

            fos = new FileOutputStream(file);

            int progress = 0;
            int byteRead = 0;
            byte[] buffer = new byte[1024];// 每次存取1K
            while ((byteRead = in.read(buffer)) != -1) {// 循环先读出流中的数据，再写到输出流中
                progress += byteRead;
                fos.write(buffer, 0, byteRead);

                if (this.contentLength > 0) {
                    Message msg = new Message();
                    msg.what = MSG_PROGRESS;
                    // The long cast keeps progress*100 from overflowing int for files above about
                    // 21 MB, e.g. 30,000,000 of 60,000,000 bytes gives 50.
                    msg.arg1 = (int) (((long) progress * 100) / this.contentLength);
                    handler.sendMessage(msg);
                }
            }

            fos.flush();

            this.downloadSucceeded = true;

        } catch (FileNotFoundException e) {
            Logger.log("HttpDownload", 0, 50,
                "MediaPlayerMgr", "download file not found exception");
            e.printStackTrace();
            this.downloadSucceeded = false;
        } catch (IOException e) {
            Logger.log("HttpDownload", 0, 50,
                "MediaPlayerMgr", "IO exception");
            e.printStackTrace();
            this.downloadSucceeded = false;
        } finally {
            try {
                if (null != fos)
                    fos.close();
            } catch (IOException e) {
                Logger.log("HttpDownload", 0, 50,
                    "MediaPlayerMgr", "close io exception");
                e.printStackTrace();
                this.downloadSucceeded = false;
            }
        }

        // On failure the partial file stays on disk and null is returned. On success a final 100
        // is sent even when no per-chunk progress was possible.
        if (!this.downloadSucceeded) {
            file = null;
        } else {
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.arg1 = 100;
            this.handler.sendMessage(msg);
            Logger.log("HttpDownload", 0, 50,
                "MediaPlayerMgr", "Download finished");
        }

        return file;
    }

    public void ensureDownloadDir() {
        // Creates the Download folder on external storage if it is missing. The result of mkdir is
        // ignored.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }
}
