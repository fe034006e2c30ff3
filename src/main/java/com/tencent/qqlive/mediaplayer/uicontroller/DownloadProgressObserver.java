/*
 * Reports a DownloadManager download's progress to a Handler whenever the observed content
 * changes. Each onChange queries the row for the given id, turns downloaded over total bytes into
 * a 0–99 value and sends it as arg1 of a message with what 7. A failed query sends arg1 -1
 * instead. The same handler is passed to ContentObserver, so onChange runs on that handler's
 * thread.
 */
package com.tencent.qqlive.mediaplayer.uicontroller;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqlive.mediaplayer.utils.Logger;

public class DownloadProgressObserver extends ContentObserver {
    private static int MSG_PROGRESS = 7;
    private Handler    handler;
    private long       downloadId;
    private Context    context;

    public DownloadProgressObserver(Handler handler, Context context, long downloadId) {
        super(handler);
        this.handler = handler;
        this.downloadId = downloadId;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            cursor = downloadManager.query(query);
            while (cursor.moveToNext()) {
            	// 下载进度（0-99），已下载大小 / 总大小
                long totalBytes = cursor.getLong(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Multiplying by 99 before dividing keeps the value under 100, e.g. 5,000 of
                // 10,000 bytes gives 495,000 / 10,000 = 49. The long arithmetic avoids overflow
                // for large files.
                long downloadBytes = (cursor.getLong(cursor
                        .getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)))*99;
                // The total size is -1 or 0 until the server reports it, so progress reads 0 until
                // then.
                int currentBytes = totalBytes > 0 ? (int) (downloadBytes / totalBytes) : 0;
                Message msg = new Message();
                msg.what = MSG_PROGRESS;
                msg.arg1 = currentBytes;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            // Any exception, including a null cursor failing at moveToNext, becomes a single -1
            // progress message.
            Logger.log("", 0, 20,
                "MediaPlayermgr", "DownliadObser onChange");
            Message msg = new Message();
            msg.what = MSG_PROGRESS;
            msg.arg1 = -1;
            handler.sendMessage(msg);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
