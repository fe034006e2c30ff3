package com.tencent.qqlive.mediaplayer.renderview;

/**
 * Host view for video output; callbacks report attach, resize and transform changes with the
 * view's object.
 */
public interface RenderView
{
    public static interface RenderCallback
    {
        public abstract void onAttached(Object obj);

        public abstract void onResize(Object obj, int w, int h);

        public abstract void onTransformChanged(Object obj, int w, int h);
    }

    /**
     * Tells whether the given mode is accepted before setMode is called.
     */
    public abstract boolean isSupported(int mode);

    public abstract void setCallback(RenderCallback callback);

    public abstract void setEnabled(boolean enabled);

    public abstract void setMode(int mode);

    public abstract void setSize(int w, int h);

    public abstract void setPosition(int offsetX, int offsetY, float zoom);

    public abstract void setViewport(int w, int h);

    public abstract void setOrientation(int orientation);

    public abstract void setAutoFit(boolean autoFit);
}
