package com.tencent.qqlive.mediaplayer.renderview;

/**
 * Host view for video output; callbacks report the surface (or holder) being created, changed
 * and destroyed.
 */
public interface RenderView
{
    public static interface RenderCallback
    {
        public abstract void onSurfaceDestroyed(Object surface);

        public abstract void onSurfaceCreated(Object surface, int w, int h);

        public abstract void onSurfaceChanged(Object surface, int w, int h);
    }

    /**
     * Tells whether the view turns the picture by the given degree itself.
     */
    public abstract boolean setRotation(int degree);

    public abstract void setCallback(RenderCallback callback);

    public abstract void setOpaqueVisible(boolean visible);

    public abstract void setScaleType(int scaleType);

    public abstract void setVideoSize(int w, int h);

    public abstract void setVideoScale(int offsetX, int offsetY, float zoom);

    public abstract void setVideoSizeHint(int w, int h);

    public abstract void setRotationHint(int orientation);

    public abstract void setAdjustAspect(boolean autoFit);
}
