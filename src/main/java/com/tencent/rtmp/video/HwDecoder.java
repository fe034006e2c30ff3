package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

/**
 * Hardware H.264 decoding of a played stream onto a Surface, on its own thread. Frames wait in
 * bufferList until the codec takes them; each frame the codec took is reported consumed to the
 * streaming core. The static methods are the thread's steps, run by the tasks posted to it.
 */
public class HwDecoder {
    private static final String TAG = "TXHWVideoDecoder";
    private static final String MIME = "video/avc";
    private static final long TIMEOUT_US = 10000;

    MediaCodec          hwVideoDecoder;
    final List<byte[]>  bufferList = new LinkedList<>();
    String              streamId   = "";
    Surface             surface;
    int                 width      = 720;
    int                 height     = 1280;
    private final HandlerThread thread;
    private final Handler       handler;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    public HwDecoder() {
        thread = new HandlerThread("TXHWVideoDecoder");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setPlayUrl(String url) {
        handler.post(new StreamIdSetter(this, url));
    }

    public void setSurface(Surface surface) {
        handler.post(new SurfaceSetupTask(this, surface));
    }

    public void setSurfaceTexture(SurfaceTexture texture, int width, int height) {
        handler.post(new SurfaceTextureSetupTask(this, width, height, texture));
    }

    /** Queues one encoded frame (format is the stream's video format, 7 for H.264). */
    public void decode(int format, byte[] data, int ext) {
        handler.post(new DecodeFrameTask(this, data, data == null ? 0 : data.length));
    }

    /** Drops the frames waiting and what the codec holds (after a seek). */
    public void flush() {
        handler.post(new DecoderFlushTask(this));
    }

    public void restart() {
        handler.post(new DecoderRestartTask(this));
    }

    public void release() {
        handler.post(new DecoderStopTask(this));
        handler.post(new QuitLooperTask(this));
    }

    /** Keeps a frame until the codec can take it. */
    static void queueFrame(HwDecoder decoder, byte[] data, int length) {
        if (data != null && length > 0) {
            decoder.bufferList.add(data);
        }
    }

    /** Stops and frees the codec. */
    static void releaseCodec(HwDecoder decoder) {
        if (decoder.hwVideoDecoder != null) {
            try {
                decoder.hwVideoDecoder.stop();
            } catch (Exception e) {
                TXLog.e(TAG, "stop decoder failed: " + e);
            }
            decoder.hwVideoDecoder.release();
            decoder.hwVideoDecoder = null;
        }
    }

    /** Drops the surface the codec drew on. */
    static void releaseSurface(HwDecoder decoder) {
        if (decoder.surface != null) {
            decoder.surface.release();
            decoder.surface = null;
        }
    }

    /** Flush: the waiting frames are dropped and reported consumed. */
    static void flushFrames(HwDecoder decoder) {
        TXRtmpApi.notifyVideoFrameConsumed(decoder.streamId, decoder.bufferList.size());
        decoder.bufferList.clear();
        if (decoder.hwVideoDecoder != null) {
            decoder.hwVideoDecoder.flush();
        }
    }

    /** Gives the codec the oldest waiting frame, if it has room, and renders what it decoded. */
    static void feedCodec(HwDecoder decoder) {
        MediaCodec codec = decoder.hwVideoDecoder;
        if (codec == null || decoder.bufferList.isEmpty()) {
            return;
        }
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            byte[] frame = decoder.bufferList.remove(0);
            ByteBuffer input = codec.getInputBuffers()[index];
            input.clear();
            input.put(frame);
            codec.queueInputBuffer(index, 0, frame.length, System.nanoTime() / 1000, 0);
            TXRtmpApi.notifyVideoFrameConsumed(decoder.streamId, 1);
        }
        int output = codec.dequeueOutputBuffer(decoder.info, TIMEOUT_US);
        if (output >= 0) {
            codec.releaseOutputBuffer(output, true);
        }
    }

    /** After a decode error: the codec is started again. */
    static void restartCodec(HwDecoder decoder) {
        releaseCodec(decoder);
        startCodec(decoder);
    }

    /** Makes and starts the codec on the surface at the stream's size. */
    static void startCodec(HwDecoder decoder) {
        if (decoder.surface == null || decoder.hwVideoDecoder != null) {
            return;
        }
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MIME, decoder.width, decoder.height);
            MediaCodec codec = MediaCodec.createDecoderByType(MIME);
            codec.configure(format, decoder.surface, null, 0);
            codec.start();
            decoder.hwVideoDecoder = codec;
        } catch (Exception e) {
            TXLog.e(TAG, "start hw decoder failed: " + e);
            decoder.hwVideoDecoder = null;
        }
    }
}
