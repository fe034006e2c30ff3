package com.tencent.rtmp.videoedit;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.view.Surface;

import com.tencent.rtmp.TXLog;

import java.io.IOException;

/**
 * Writes the frames of an edit into an MP4 file: video and audio samples go into their tracks as
 * they come, progress is the written time over the expected duration, and the end of the stream
 * closes the file and reports the result once.
 */
public final class VideoEncoder {
    private static final String TAG = "VideoEncoder";

    public interface EncoderListener {
        void onWriteProgress(float progress);

        void onWriteComplete(int errCode, String errMsg);
    }

    private MediaFormat videoFormat;
    private MediaFormat audioFormat;
    private String targetPath;
    private long durationUs;
    private int compressed;
    private int sourceCount = 1;
    private EncoderListener listener;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean finished;
    private boolean failed;

    /** Expected length in milliseconds, for the progress. */
    public void setDuration(long durationMs) {
        durationUs = durationMs * 1000;
    }

    public void setVideoFormat(MediaFormat format) {
        videoFormat = format;
    }

    public void setAudioFormat(MediaFormat format) {
        audioFormat = format;
    }

    public void setVideoCompressed(int compressed) {
        this.compressed = compressed;
    }

    public void setTargetPath(String path) {
        targetPath = path;
    }

    public void setSourceCount(int count) {
        sourceCount = Math.max(1, count);
    }

    public void setEncoderListener(EncoderListener listener) {
        this.listener = listener;
    }

    /** Opens the file and its tracks; a failure is reported when the stream ends. */
    public synchronized void prepare() {
        finished = false;
        failed = false;
        try {
            muxer = new MediaMuxer(targetPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (videoFormat != null) {
                videoTrack = muxer.addTrack(videoFormat);
            }
            if (audioFormat != null) {
                audioTrack = muxer.addTrack(audioFormat);
            }
            muxer.start();
        } catch (IOException | RuntimeException e) {
            TXLog.e(TAG, "open " + targetPath + " failed: " + e);
            failed = true;
            if (muxer != null) {
                muxer.release();
            }
            muxer = null;
        }
    }

    /** Pictures are written as read, so there is no input surface. */
    public Surface getInputSurface() {
        return null;
    }

    public int getWidth() {
        return videoFormat != null && videoFormat.containsKey(MediaFormat.KEY_WIDTH) ? videoFormat.getInteger(MediaFormat.KEY_WIDTH) : 0;
    }

    public int getHeight() {
        return videoFormat != null && videoFormat.containsKey(MediaFormat.KEY_HEIGHT) ? videoFormat.getInteger(MediaFormat.KEY_HEIGHT) : 0;
    }

    public synchronized void writeEncodeFrame(AudioFrame frame) {
        write(videoTrack, frame);
    }

    public synchronized void writeAudioFrame(AudioFrame frame) {
        write(audioTrack, frame);
    }

    /** Closes the file; the listener hears 0 on success, -1 when the file could not be written. */
    public synchronized void stop() {
        if (finished) {
            return;
        }
        finished = true;
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (RuntimeException e) {
                TXLog.e(TAG, "close " + targetPath + " failed: " + e);
                failed = true;
            }
            muxer.release();
            muxer = null;
        }
        EncoderListener target = listener;
        if (target != null) {
            if (failed) {
                target.onWriteComplete(-1, "write video file failed");
            } else {
                target.onWriteProgress(1.0f);
                target.onWriteComplete(0, "");
            }
        }
    }

    private void write(int track, AudioFrame frame) {
        if (muxer == null || track < 0 || finished || frame == null || frame.getSize() <= 0) {
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, frame.getSize(), frame.getPresentationTimeUs(), frame.getFlags());
        frame.getBuffer().position(0);
        try {
            muxer.writeSampleData(track, frame.getBuffer(), info);
        } catch (RuntimeException e) {
            TXLog.e(TAG, "write sample failed: " + e);
            failed = true;
            return;
        }
        if (track == videoTrack && durationUs > 0 && listener != null) {
            listener.onWriteProgress(Math.min(1.0f, (float) frame.getPresentationTimeUs() / durationUs));
        }
    }
}
