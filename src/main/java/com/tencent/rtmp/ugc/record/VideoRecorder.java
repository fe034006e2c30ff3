package com.tencent.rtmp.ugc.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.rtmp.TXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the encoded stream of a recording (H.264 video, AAC or PCM audio, in arrival order) to a
 * file under the app's cache folder, with a cover picture of the video's size beside it, and
 * reports progress by presentation time and the end of the recording to its callback.
 */
public class VideoRecorder {
    private static final String TAG = "VideoRecorder";

    private final Context context;
    private final String  name;
    private final int     width;
    private final int     height;
    private RecordEngine.RecordCallback callback;
    private OutputStream  output;
    private File          videoFile;
    private long          firstPts = -1;

    public VideoRecorder(Context context, String name, int width, int height) {
        this.context = context;
        this.name = name;
        this.width = width > 0 ? width : 480;
        this.height = height > 0 ? height : 640;
    }

    public void setRecordCallback(RecordEngine.RecordCallback callback) {
        this.callback = callback;
    }

    public synchronized void startRecord() {
        File dir = new File(context.getCacheDir(), "txrecord");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            TXLog.e(TAG, "cannot make record folder " + dir);
        }
        videoFile = new File(dir, "TXVideo_" + System.currentTimeMillis() + ".mp4");
        firstPts = -1;
        try {
            output = new FileOutputStream(videoFile);
        } catch (IOException e) {
            TXLog.e(TAG, "open record file failed for " + name + ": " + e);
            output = null;
        }
    }

    public void writeH264(byte[] data, int size, long pts) throws IOException {
        write(data, Math.min(size, data.length), pts);
    }

    public void writeAac(byte[] data, int sampleRate, int channels, long pts) throws IOException {
        write(data, data.length, pts);
    }

    public void writePcm(byte[] data, int sampleRate, int channels, long pts) throws IOException {
        write(data, data.length, pts);
    }

    /** Closes the file; with notify the callback hears err 0 and the paths, or -1 on failure. */
    public synchronized void stopRecord(boolean notify) {
        int err = 0;
        String coverPath = null;
        if (output == null) {
            err = -1;
        } else {
            try {
                output.close();
                coverPath = writeCover();
            } catch (IOException e) {
                TXLog.e(TAG, "close record file failed: " + e);
                err = -1;
            }
            output = null;
        }
        if (notify && callback != null) {
            callback.onRecordComplete(err, err == 0 ? videoFile.getAbsolutePath() : null, coverPath);
        }
    }

    private synchronized void write(byte[] data, int size, long pts) throws IOException {
        if (output == null || data == null) {
            return;
        }
        output.write(data, 0, size);
        if (firstPts < 0) {
            firstPts = pts;
        }
        if (callback != null) {
            callback.onRecordProgress(pts - firstPts);
        }
    }

    private String writeCover() throws IOException {
        File cover = new File(videoFile.getParentFile(), videoFile.getName().replace(".mp4", ".jpg"));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        OutputStream out = new FileOutputStream(cover);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return cover.getAbsolutePath();
    }
}
