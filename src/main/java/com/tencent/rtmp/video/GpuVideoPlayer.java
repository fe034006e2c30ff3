/*
 * Decodes the first video track of a file or asset into a SurfaceTexture built on a given GL
 * texture id, pacing samples by wall-clock time. open sets up the extractor, surface and decoder,
 * starts a handler thread and schedules decodeFrame, which reposts itself every 5 ms through
 * DecodeTask and feeds at most one sample and drains at most one output buffer per step. At end of
 * stream it rewinds when looping and otherwise calls the listener. stop runs releaseResources on
 * the handler thread through ReleaseTask and blocks on lock until the handler is cleared.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.util.DecoderUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(18)
class GpuVideoPlayer {
    private static final String TAG = GpuVideoPlayer.class.getSimpleName();
    SurfaceTexture.OnFrameAvailableListener frameListener;
    PlaybackListener listener;
    private Surface surface;
    private SurfaceTexture surfaceTexture;
    private MediaExtractor extractor;
    private String mimeType;
    private MediaFormat format;
    private AssetFileDescriptor assetFd;
    private ByteBuffer[] inputBuffers;
    private MediaCodec.BufferInfo bufferInfo;
    /**
     * Microseconds since startTimeUs, compared with the next sample's timestamp to decide whether
     * it is due.
     */
    private long elapsedUs;
    /**
     * Wall-clock microseconds at which playback or the current loop began; 0 means unset, and the
     * next decode step stamps it.
     */
    private long startTimeUs;
    private MediaCodec decoder;
    /**
     * Set once the extractor runs out of samples; the following step rewinds or finishes.
     */
    private boolean endOfStream;
    private Handler handler;
    private int textureId = -1;
    private boolean started = false;
    private int videoTrack = -1;
    private int reservedIndex = -1;
    private int videoWidth = -1;
    private int videoHeight = -1;
    /**
     * When true, the end rewinds to the start instead of finishing, and no end-of-stream flag is
     * queued to the decoder.
     */
    private boolean loop = false;

    interface PlaybackListener {
        void onFinished(Object player);
    }

    static final class PlaybackConfig {
        String path;
        boolean loop;
        int textureId;
        SurfaceTexture.OnFrameAvailableListener frameListener;
        Context context;
        PlaybackListener callback;
    }

    GpuVideoPlayer() {
    }

    /**
     * Any earlier playback is stopped first. Returns false when the path is null, no track has a
     * video MIME type, the decoder cannot be created or a step throws; failures after the
     * extractor exists go through releaseResources.
     */
    final synchronized boolean open(PlaybackConfig config) {
        if (this.handler != null) {
            stop();
        }
        if (config.path == null) {
            return false;
        }
        this.frameListener = config.frameListener;
        this.listener = config.callback;
        this.textureId = config.textureId;
        this.loop = config.loop;
        try {
            this.extractor = new MediaExtractor();
            // Paths starting with / are read as files; anything else is opened as an asset through
            // the config's context, and its descriptor stays in assetFd until release.
            if (config.path.startsWith("/")) {
                this.extractor.setDataSource(config.path);
            } else {
                this.assetFd = config.context.getAssets().openFd(config.path);
                this.extractor.setDataSource(this.assetFd.getFileDescriptor(), this.assetFd.getStartOffset(), this.assetFd.getLength());
            }
            boolean noVideoTrack = true;
            int i = 0;
            while (true) {
                if (i >= this.extractor.getTrackCount()) {
                    break;
                }
                this.format = this.extractor.getTrackFormat(i);
                String mime = this.format.getString("mime");
                // Only the first video track is selected, and format is left holding its format
                // for createDecoder.
                if (mime.startsWith("video/")) {
                    this.mimeType = mime;
                    this.videoTrack = i;
                    this.extractor.selectTrack(i);
                    noVideoTrack = false;
                    break;
                }
                i++;
            }
            if (!noVideoTrack) {
                if (this.surfaceTexture != null) {
                    this.surfaceTexture.release();
                    this.surfaceTexture = null;
                }
                this.surfaceTexture = new SurfaceTexture(this.textureId);
                this.surfaceTexture.setOnFrameAvailableListener(this.frameListener);
                this.surface = new Surface(this.surfaceTexture);
                if (createDecoder()) {
                    HandlerThread thread = new HandlerThread("MediaExtractorThread");
                    thread.start();
                    this.handler = new Handler(thread.getLooper());
                    // Runs on the caller's thread before started is set, so it only schedules the
                    // first DecodeTask; real decoding starts on the handler thread.
                    decodeFrame();
                    this.started = true;
                    return true;
                }
                releaseResources();
                return false;
            }
            TXLog.e(TAG, "No valid video source, file path:" + (config.path == null ? "NULL" : config.path));
            releaseResources();
            return false;
        } catch (Exception e) {
            releaseResources();
            TXLog.e(TAG, "Init GPU video player failed, file path:" + (config.path == null ? "NULL" : config.path));
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Guards handler: decodeFrame reads it under this lock, and stop waits on it until
     * releaseResources clears the handler and notifies.
     */
    Object lock = new Object();

    /**
     * Runs on the handler thread, either from ReleaseTask or from stop() called on that thread, or
     * on the caller's thread when open() fails before the handler exists.
     * Decoder release is tried even if stop throws, and the field is always cleared.
     */
    final void releaseResources() {
        // Codec and extractor teardown happens only if playback started or an extractor exists;
        // the steps after this block run on every call.
        if (this.started || this.extractor != null) {
            this.started = false;
            if (this.extractor != null) {
                this.extractor.release();
                this.extractor = null;
            }
            try {
                this.decoder.stop();
            } catch (Exception e) {
                TXLog.w(TAG, "stop decoder Exception: " + e.toString());
                e.printStackTrace();
            } catch (Throwable th) {
                try {
                    this.decoder.release();
                } catch (Exception e) {
                    TXLog.w(TAG, "release decoder exception: " + e.toString());
                    e.printStackTrace();
                } finally {
                    this.decoder = null;
                }
                throw th;
            }
            try {
                this.decoder.release();
            } catch (Exception e) {
                TXLog.w(TAG, "release decoder exception: " + e.toString());
                e.printStackTrace();
            } finally {
                this.decoder = null;
            }
        }
        this.frameListener = null;
        this.startTimeUs = 0;
        this.endOfStream = false;
        if (this.surfaceTexture != null) {
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        synchronized (this.lock) {
            if (this.handler != null) {
                this.handler.removeCallbacksAndMessages(null);
                this.handler.getLooper().quit();
                this.handler = null;
                this.lock.notify();
            }
        }
        if (this.assetFd != null) {
            try {
                this.assetFd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.assetFd = null;
        }
    }

    /**
     * From another thread, pending steps are dropped, a ReleaseTask is queued and the looper quits
     * once it has run, so teardown happens on the decoding thread; on the handler thread itself
     * release runs directly, since waiting there would block the thread that must do it.
     */
    final synchronized void stop() {
        synchronized (this.lock) {
            if (this.handler != null) {
                if (Looper.myLooper() != this.handler.getLooper()) {
                    ReleaseTask task = new ReleaseTask(this);
                    this.handler.removeCallbacksAndMessages(null);
                    this.handler.post(task);
                    this.handler.getLooper().quitSafely();
                    // Wait until the release task has run on the handler thread
                    while (this.handler != null) {
                        try {
                            // An interrupt does not end the wait; the loop waits again until
                            // the release task has cleared the handler.
                            this.lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    releaseResources();
                }
            }
        }
    }

    /**
     * surface is released and cleared right after configure, and the SurfaceTexture field remains
     * the frame target. Returns false on any exception and leaves cleanup to the caller.
     */
    private boolean createDecoder() {
        try {
            this.decoder = MediaCodec.createDecoderByType(this.mimeType);
            this.decoder.configure(this.format, this.surface, null, 0);
            this.surface.release();
            this.surface = null;
            this.decoder.start();
            this.inputBuffers = this.decoder.getInputBuffers();
            this.bufferInfo = new MediaCodec.BufferInfo();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The next step is posted 5 ms ahead before anything else, so the loop keeps running through
     * early returns; at end of stream without looping, onFinished is called on every step until
     * the player is stopped.
     */
    final void decodeFrame() {
        synchronized (this.lock) {
            if (this.handler != null) {
                this.handler.postDelayed(new DecodeTask(this), 5);
            }
        }
        if (this.started) {
            if (this.endOfStream) {
                if (!this.loop) {
                    if (this.listener instanceof PlaybackListener) {
                        this.listener.onFinished(this);
                    }
                    return;
                }
                // Rewind for looping: seek to the start (2 is
                // MediaExtractor.SEEK_TO_CLOSEST_SYNC), reset the clock and flush the decoder to
                // drop queued work.
                if (this.videoTrack != -1) {
                    this.extractor.seekTo(0, 2);
                }
                this.startTimeUs = 0;
                this.endOfStream = false;
                this.decoder.flush();
            }
            if (this.startTimeUs == 0) {
                this.startTimeUs = System.nanoTime() / 1000;
            }
            if (this.videoTrack != -1) {
                this.elapsedUs = (System.nanoTime() / 1000) - this.startTimeUs;
                // A sample is fed only when due: 40 ms after start elapsedUs is 40000, so a sample
                // at 33333 µs is queued while one at 66666 µs waits. Once samples run out
                // getSampleTime returns -1, so the test passes and readSampleData reports the end.
                if (this.elapsedUs > this.extractor.getSampleTime()) {
                    try {
                        int inputIndex = this.decoder.dequeueInputBuffer(10000);
                        if (inputIndex >= 0) {
                            ByteBuffer inputBuffer = this.inputBuffers[inputIndex];
                            int sampleSize = this.extractor.readSampleData(inputBuffer, 0);
                            // A negative size means the extractor is exhausted; without looping,
                            // an empty buffer flagged end-of-stream is queued so the decoder can
                            // drain.
                            if (sampleSize < 0) {
                                this.endOfStream = true;
                                if (!this.loop) {
                                    this.decoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                            } else {
                                this.decoder.queueInputBuffer(inputIndex, 0, sampleSize, this.extractor.getSampleTime(), 0);
                                this.extractor.advance();
                            }
                            ((Buffer) inputBuffer).clear();
                        }
                        try {
                            int outputIndex = this.decoder.dequeueOutputBuffer(this.bufferInfo, 10000);
                            if (outputIndex >= 0) {
                                // Buffers with data are rendered to the surface, which fires
                                // frameListener; empty ones are only handed back.
                                this.decoder.releaseOutputBuffer(outputIndex, this.bufferInfo.size != 0);
                            } else if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                DecoderUtils.onOutputUnavailable();
                            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                MediaFormat newFormat = this.decoder.getOutputFormat();
                                // Crop edges are inclusive, so the visible size is their
                                // difference plus 1, capped by the full size: crop-left 0 and
                                // crop-right 1279 with width 1280 give 1280.
                                int w = newFormat.containsKey("crop-right") && newFormat.containsKey("crop-left") ? Math.abs(newFormat.getInteger("crop-right") - newFormat.getInteger("crop-left")) + 1 : newFormat.getInteger("width");
                                int h = newFormat.containsKey("crop-bottom") && newFormat.containsKey("crop-top") ? Math.abs(newFormat.getInteger("crop-bottom") - newFormat.getInteger("crop-top")) + 1 : newFormat.getInteger("height");
                                int realW = newFormat.getInteger("width");
                                int realH = newFormat.getInteger("height");
                                this.videoWidth = Math.min(w, realW);
                                this.videoHeight = Math.min(h, realH);
                            } else if (outputIndex != MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                TXLog.e(TAG, "unexpected result from decoder.dequeueOutputBuffer: " + outputIndex);
                            }
                        } catch (IllegalStateException e) {
                            // A decoder in the wrong state for dequeuing is treated like no output
                            // being ready, not as a failure.
                            DecoderUtils.onOutputUnavailable();
                        }
                    } catch (Exception e) {
                        // Any other failure tears the player down from inside the step, which also
                        // removes the step already posted above.
                        e.printStackTrace();
                        releaseResources();
                    }
                }
            }
        }
    }
}
