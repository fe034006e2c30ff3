package com.tencent.rtmp.videoedit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.TXLog;

import java.lang.ref.WeakReference;

/**
 * Reads pictures out of a video for a thumbnail strip: count pictures spread evenly over its
 * length, taken on a worker thread and handed one by one to the listener on the main thread.
 */
public class TXVideoInfoReader {
    private static final String TAG = "TXVideoInfoReader";
    private static TXVideoInfoReader instance;

    public interface OnSampleProgrocess {
        void sampleProcess(int index, Bitmap bitmap);
    }

    /** Takes the pictures of one request. */
    static final class FrameSampler extends Thread {
        final TXVideoInfoReader reader;
        private final String videoPath;
        private final int count;
        private volatile boolean cancelled;

        FrameSampler(TXVideoInfoReader reader, String videoPath, int count) {
            super("TXFrameSampler");
            this.reader = reader;
            this.videoPath = videoPath;
            this.count = count;
        }

        @Override
        public void run() {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long durationMs = length != null ? Long.parseLong(length) : 0;
                for (int i = 0; i < count && !cancelled; i++) {
                    long timeUs = durationMs * 1000 * i / count;
                    Bitmap bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    reader.mHandler.post(new SampleProgressTask(this, i, bitmap));
                }
            } catch (RuntimeException e) {
                TXLog.e(TAG, "sample " + videoPath + " failed: " + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    TXLog.e(TAG, "release retriever failed: " + e);
                }
            }
        }
    }

    final Handler mHandler = new Handler(Looper.getMainLooper());
    WeakReference<OnSampleProgrocess> mListener;
    private FrameSampler sampler;

    public static synchronized TXVideoInfoReader getInstance() {
        if (instance == null) {
            instance = new TXVideoInfoReader();
        }
        return instance;
    }

    /** Starts taking count pictures of the video; an earlier request stops. Returns -1 for bad input. */
    public synchronized int getSampleImages(int count, String videoPath, OnSampleProgrocess listener) {
        if (count <= 0 || videoPath == null || listener == null) {
            return -1;
        }
        cancel();
        mListener = new WeakReference<>(listener);
        sampler = new FrameSampler(this, videoPath, count);
        sampler.start();
        return 0;
    }

    public synchronized void cancel() {
        if (sampler != null) {
            sampler.cancelled = true;
            sampler = null;
        }
    }
}
