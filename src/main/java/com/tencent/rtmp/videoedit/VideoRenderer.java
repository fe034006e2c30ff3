package com.tencent.rtmp.videoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Surface;

import java.util.concurrent.Semaphore;

/**
 * Takes the video frames of an edit, one at a time, and hands each to its listener (the writer)
 * as the frame to encode. The frames arrive as read from the source, so the
 * filter and watermark are kept for the output but not drawn into it.
 */
public final class VideoRenderer {

    /** One step of the renderer; false when nothing was rendered. */
    interface ProcessStep {
        boolean execute();
    }

    public interface RendererListener {
        void onEncodeFrameAvailable(AudioFrame frame);

        default void onRelease(Object source) {
        }
    }

    final Semaphore frameSemaphore = new Semaphore(0);
    RendererListener listener;
    Object source;
    AudioFrame currentFrame;
    private final Context context;
    private Bitmap filter;
    private Bitmap watermark;
    private TXVideoEditConstants.TXRect watermarkRect;
    private Surface surface;
    private int width;
    private int height;
    private int renderMode;

    public VideoRenderer(Context context) {
        this.context = context;
        this.source = this;
    }

    public void setFilter(Bitmap bitmap) {
        filter = bitmap;
    }

    public void setWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect rect) {
        watermark = bitmap;
        watermarkRect = rect;
    }

    public void setRendererListener(RendererListener listener) {
        this.listener = listener;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    /** Frames are taken on the thread that reads them, in order, so nothing is to start. */
    public void start() {
    }

    /** Where a decoder would draw pictures for this renderer; none, frames come as read. */
    public Surface getFrameReceiver(boolean resume) {
        return null;
    }

    /** Takes a frame at once, as it needs no decoding, so frames keep their order with the end. */
    public void renderFrame(AudioFrame frame) {
        frameSemaphore.release();
        new FrameAcquireCallback(this, frame).execute();
    }

    /** The current frame goes to the listener to be written. */
    boolean processCurrentFrame() {
        RendererListener target = listener;
        if (target != null && currentFrame != null) {
            target.onEncodeFrameAvailable(currentFrame);
            return true;
        }
        return false;
    }

    public void release() {
        new ReleaseCallback(this).execute();
        listener = null;
    }
}
