/*
 * Contract for a video renderer: a lifecycle through start and stop, a target size, per-frame YUV
 * input either as byte arrays or as ByteBuffers with a format code, and view adjustments such as
 * rotation, pan and scale, mirror, flip, angles, display mode and smoothing. getRenderTarget
 * returns the object that frames are drawn into.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import java.nio.ByteBuffer;

public interface IRenderMgr
{
    public abstract void start();

    public abstract void stop();

    public abstract void setSize(int w, int h);

    public abstract void setMirror(boolean mirror);

    public abstract void setFlip(boolean flip);

    public abstract void feedFrameBuffers(
            ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer,
            int format,
            int yStride, int uvStride,
            int frameWidth, int frameHeight,
            float ratio,
            boolean stretch,
            int sample,
            int flags);

    public abstract void setAngles(float angleX, float angleY, float angleZ);

    /**
     * In GLRenderMgr this asks for the current frame to be drawn again without feeding a new one.
     */
    public abstract void ensureFrame();

    public abstract void feedFrame(
            byte[] yBytes, byte[] uBytes, byte[] vBytes,
            int yStride, int uvStride,
            int frameWidth, int frameHeight,
            float ratio,
            boolean stretch,
            int sample,
            int flags);

    public abstract void setRotation(int rotate);

    public abstract Object getRenderTarget();

    public abstract void setSmooth(boolean smooth);

    public abstract void setPanScale(int offsetX, int offsetY, float scale);

    public static enum VRCONFIG
    {
        VRPATTERN,
        GYPSENSOR,
        ANTIDIS,
        EYECTRL;

        private VRCONFIG()
        {
        }
    }

    public abstract void setDisplayMode(int mode);
}
