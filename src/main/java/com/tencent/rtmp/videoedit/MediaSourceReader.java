package com.tencent.rtmp.videoedit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.view.Surface;

import com.tencent.rtmp.TXLog;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the encoded samples of one or more video files in order, on its own thread, within the
 * cut range, and hands video and audio samples to its listener; the samples of a later file follow
 * those of the earlier ones in time. A preview (type 1) is paced to real time, reports progress in
 * milliseconds and carries no sound. The end is marked by one end-of-stream video frame.
 */
public final class MediaSourceReader {
    private static final String TAG = "MediaSourceReader";

    public static final int TYPE_GENERATE = 0;
    public static final int TYPE_PREVIEW  = 1;

    public static final int STATUS_IDLE     = 0;
    public static final int STATUS_RUNNING  = 2;
    public static final int STATUS_PAUSED   = 3;
    public static final int STATUS_FINISHED = 4;

    public interface SourceFrameListener {
        void onVideoFrameAvailable(AudioFrame frame);

        void onAudioFrameAvailable(AudioFrame frame);
    }

    private final List<String> sources = new ArrayList<>();
    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private SourceFrameListener frameListener;
    private MediaComposer.JoinDecodeListener joinDecodeListener;
    private MediaComposer.PreviewCompletionListener previewCompletionListener;
    private TXVideoEditer.TXVideoPreviewListener previewListener;
    private boolean audioEnabled = true;
    private int currentType = TYPE_GENERATE;
    private long cutStartUs;
    private long cutEndUs;
    private Surface frameReceiver;
    private volatile int status = STATUS_IDLE;
    private volatile boolean stopRequested;
    private Thread thread;
    private final Object pauseLock = new Object();

    public void setSourceFrameListener(SourceFrameListener listener) {
        frameListener = listener;
    }

    public void setJoinDecodeListener(MediaComposer.JoinDecodeListener listener) {
        joinDecodeListener = listener;
    }

    public void setPreviewCompletionListener(MediaComposer.PreviewCompletionListener listener) {
        previewCompletionListener = listener;
    }

    public void setPreviewListener(TXVideoEditer.TXVideoPreviewListener listener) {
        previewListener = listener;
    }

    public void setAudioEnabled(boolean enabled) {
        audioEnabled = enabled;
    }

    public void setCurrentType(int type) {
        currentType = type;
    }

    /** Cut range in microseconds; an end of 0 reads to the end. */
    public void setCutRange(long startUs, long endUs) {
        cutStartUs = Math.max(0, startUs);
        cutEndUs = Math.max(0, endUs);
    }

    /** Where decoded pictures would go; the samples are handed on as read. */
    public void setFrameReceiver(Surface receiver) {
        frameReceiver = receiver;
    }

    /** Adds a file; the first one gives the formats. Throws when the file cannot be read. */
    public void addSource(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no such video file: " + path);
        }
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/") && videoFormat == null) {
                    videoFormat = format;
                } else if (mime != null && mime.startsWith("audio/") && audioFormat == null) {
                    audioFormat = format;
                }
            }
        } finally {
            extractor.release();
        }
        sources.add(path);
    }

    public MediaFormat getVideoFormat() {
        return videoFormat;
    }

    public MediaFormat getAudioFormat() {
        return audioEnabled ? audioFormat : null;
    }

    public boolean hasVideoTrack() {
        return videoFormat != null;
    }

    public boolean hasAudioTrack() {
        return audioFormat != null;
    }

    public int getSourceCount() {
        return sources.size();
    }

    public boolean hasMoreFrames() {
        return status == STATUS_RUNNING || status == STATUS_PAUSED;
    }

    public int getStatus() {
        return status;
    }

    public synchronized void start() {
        if (status == STATUS_RUNNING || status == STATUS_PAUSED) {
            return;
        }
        stopRequested = false;
        status = STATUS_RUNNING;
        thread = new Thread("TXSourceReader") {
            @Override
            public void run() {
                read();
            }
        };
        thread.start();
    }

    public void stop() {
        stopRequested = true;
        resume();
        Thread reading = thread;
        if (reading != null && reading != Thread.currentThread()) {
            try {
                reading.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        thread = null;
        status = STATUS_IDLE;
    }

    public void pause() {
        if (status == STATUS_RUNNING) {
            status = STATUS_PAUSED;
        }
    }

    public void resume() {
        synchronized (pauseLock) {
            if (status == STATUS_PAUSED) {
                status = STATUS_RUNNING;
            }
            pauseLock.notifyAll();
        }
    }

    private void read() {
        long offsetUs = 0;
        long lastPtsUs = 0;
        long startedAt = SystemClock.elapsedRealtime();
        boolean preview = currentType == TYPE_PREVIEW;
        ByteBuffer buffer = ByteBuffer.allocate(2 * 1024 * 1024);
        for (String path : new ArrayList<>(sources)) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                int videoTrack = -1;
                int audioTrack = -1;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("video/") && videoTrack < 0) {
                        videoTrack = i;
                        extractor.selectTrack(i);
                    } else if (mime != null && mime.startsWith("audio/") && audioTrack < 0 && audioEnabled && !preview) {
                        audioTrack = i;
                        extractor.selectTrack(i);
                    }
                }
                if (cutStartUs > 0) {
                    extractor.seekTo(cutStartUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }
                long firstUs = -1;
                while (!stopRequested) {
                    long waitFrom = SystemClock.elapsedRealtime();
                    waitWhilePaused();
                    startedAt += SystemClock.elapsedRealtime() - waitFrom;
                    long sampleUs = extractor.getSampleTime();
                    if (sampleUs < 0 || (cutEndUs > 0 && sampleUs > cutEndUs)) {
                        break;
                    }
                    if (firstUs < 0) {
                        firstUs = sampleUs;
                    }
                    buffer.clear();
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        break;
                    }
                    byte[] copy = new byte[size];
                    buffer.position(0);
                    buffer.get(copy, 0, size);
                    long ptsUs = offsetUs + (sampleUs - firstUs);
                    int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                    AudioFrame frame = new AudioFrame(ByteBuffer.wrap(copy), size, ptsUs, 0, flags);
                    int track = extractor.getSampleTrackIndex();
                    if (preview) {
                        long dueMs = ptsUs / 1000 - (SystemClock.elapsedRealtime() - startedAt);
                        if (dueMs > 0) {
                            SystemClock.sleep(dueMs);
                        }
                    }
                    if (frameListener != null) {
                        if (track == videoTrack) {
                            frameListener.onVideoFrameAvailable(frame);
                        } else if (track == audioTrack) {
                            frameListener.onAudioFrameAvailable(frame);
                        }
                    }
                    if (preview && track == videoTrack && previewListener != null) {
                        previewListener.onPreviewProgress((int) (ptsUs / 1000));
                    }
                    lastPtsUs = Math.max(lastPtsUs, ptsUs);
                    extractor.advance();
                }
                offsetUs = lastPtsUs + 33333;
            } catch (IOException e) {
                TXLog.e(TAG, "read " + path + " failed: " + e);
            } finally {
                extractor.release();
            }
            if (stopRequested) {
                return;
            }
        }
        status = STATUS_FINISHED;
        if (frameListener != null) {
            frameListener.onVideoFrameAvailable(new AudioFrame(ByteBuffer.allocate(0), 0, lastPtsUs, 0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM));
        }
        if (preview && previewListener != null) {
            previewListener.onPreviewFinished();
        }
        if (previewCompletionListener != null) {
            previewCompletionListener.onPreviewCompletion();
        }
        if (joinDecodeListener != null) {
            joinDecodeListener.onJoinDecodeCompletion();
        }
    }

    private void waitWhilePaused() {
        synchronized (pauseLock) {
            while (status == STATUS_PAUSED && !stopRequested) {
                try {
                    pauseLock.wait(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
