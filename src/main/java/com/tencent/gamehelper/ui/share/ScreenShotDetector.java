/*
 * Watches the external image store for new screenshots and hands each one's path to a listener on
 * the main thread. start registers one observer for the whole image tree, guarded by listening,
 * and stop unregisters it. On a change, the observer reads the newest row behind the changed uri.
 * It accepts the row only if the path contains "screenshot" in any case, differs from
 * lastScreenshotPath and was added within 4 seconds of now.
 */
package com.tencent.gamehelper.ui.share;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.tencent.common.log.TLog;

public class ScreenShotDetector {
    private Context context;

    private boolean listening = false;
    private ScreenShotListener listener;
    /**
     * Path of the last reported screenshot. Repeated notifications for the same file are dropped
     * by comparing against it.
     */
    private String lastScreenshotPath;

    @SuppressWarnings("ConstantConditions")
    private ContentObserver observer = new ContentObserver(null) {

        /**
         * Looks up the newest image behind the changed uri and reports it
         * when it is a screenshot added within the last few seconds.
         */
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (uri == null) {
                TLog.e("ScreenShotDetector", "ContentObserver.onChange error:uri=null");
            } else if (uri.toString().contains(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
                Cursor cursor = null;
                try {
                    cursor = context.getContentResolver().query(uri,
                            new String[]{
                                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                    MediaStore.Images.ImageColumns.DATA,
                                    MediaStore.Images.ImageColumns.DATE_ADDED,
                            }, null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
                    if (cursor != null && cursor.moveToFirst()) {
                        final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_ADDED));
                        // DATE_ADDED counts seconds, hence the division. Example: dateAdded 1000
                        // and currentTime 1003 differ by 3, inside the window, and abs also
                        // accepts a small difference in the other direction.
                        long currentTime = System.currentTimeMillis() / 1000;

                        TLog.d("ScreenShotDetector", "path: " + path + ", dateAdded: " +
                                dateAdded + ", currentTime: " + currentTime);

                        if (path != null && !path.equals(lastScreenshotPath) &&
                                path.toLowerCase().contains("screenshot") &&
                                (Math.abs(currentTime - dateAdded) <= 4))
                        {
                            lastScreenshotPath = path;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    if (listener != null) {
                                        listener.onScreenshot(path);
                                    }
                                }
                            });
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    };

    public ScreenShotDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(ScreenShotListener listener) {
        this.listener = listener;
    }

    public interface ScreenShotListener {
        void onScreenshot(String imagePath);
    }

    public void start() {
        // Repeated calls do nothing, so the observer is registered only once.
        if (listening) return;
        listening = true;
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public String getLastScreenshotPath() {
        return lastScreenshotPath;
    }

    public void stop() {
        TLog.v("ScreenShotDetector", "stop()");
        unregisterObserver();
    }

    private void unregisterObserver() {
        // Clearing the flag lets a later start register again.
        listening = false;
        context.getContentResolver().unregisterContentObserver(observer);
    }
}
