/*
 * Renders a filter chain onto an Android Surface from a handler thread that the constructor
 * starts. setSurface builds the EGL core and window surface, and setDrawer installs the chain.
 * startRendering posts FrameLoopTask, after which RepeatFrameTask passes repost themselves and
 * pace frames by frameRate, frameCount and lastFrameNanos. setFrameRate, queueEvent and release
 * all run their work on that same thread. renderingEnabled is read and written under the
 * renderer's own monitor.
 */
package com.tencent.rtmp.video;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

public class GLRenderer {

    private static final String TAG = GLRenderer.class.getSimpleName();
    EglCore eglCore;
    WindowSurface windowSurface;
    Handler handler;
    int textureId = -1;
    /**
     * Frames per second used for pacing; FrameRateTask clamps new values to 1..30.
     */
    int frameRate = 25;
    FilterChain drawer;
    boolean renderingEnabled = false;
    /**
     * True until the constructor has started the thread, and set again by release to stop the
     * frame loop.
     */
    boolean released = true;
    Runnable renderCallback;
    FrameListener frameListener = null;
    private DrawerListener drawerListener;
    /**
     * Monitor a releasing thread waits on until SyncRunnable has run the teardown.
     */
    Object releaseLock = new Object();
    long frameCount = 0;
    long lastFrameNanos = 0;

    public GLRenderer() {
        HandlerThread thread = new HandlerThread("TXGLRender");
        thread.start();
        handler = new Handler(thread.getLooper());
        released = false;
    }

    /**
     * Returns false for a null surface without touching any state. The old window surface is
     * released before its core because its EGL surface is destroyed through that core.
     */
    final boolean setSurface(Surface surface) {
        if (surface == null) {
            return false;
        }
        drawerListener = null;
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        eglCore = new EglCore(EglCore.FLAG_RECORDABLE);
        windowSurface = new WindowSurface(eglCore, surface);
        windowSurface.makeCurrent();
        return true;
    }

    /**
     * GL calls act on the calling thread's current context, so this belongs on the render thread,
     * for example inside queueEvent.
     */
    public final void setViewport(int w, int h) {
        GLES20.glViewport(0, 0, w, h);
        if (drawer != null) {
            drawer.setSize(w, h);
        }
    }

    public final void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    public final void startRendering() {
        handler.post(new FrameLoopTask(this));
    }

    /**
     * The instanceof test also skips a null listener. A null drawer reports -1 and keeps the
     * current one; otherwise the old drawer is destroyed and 0 is reported.
     */
    final boolean setDrawer(DrawerListener listener, FilterChain newDrawer) {
        if (newDrawer == null) {
            if (listener instanceof DrawerListener) {
                listener.onDrawerChanged(-1);
            }
            return false;
        } else {
            if (drawer != null) {
                drawer.destroy();
                drawer = null;
            }
            drawer = newDrawer;
            if (listener instanceof DrawerListener) {
                listener.onDrawerChanged(0);
            }
            return true;
        }
    }

    public final FilterChain getDrawer() {
        return drawer;
    }

    final boolean release() {
        boolean released = false;
        try {
            released = releaseOnRenderThread();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return released;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean releaseOnRenderThread() throws InterruptedException {
        released = true;
        synchronized (this) {
            renderingEnabled = false;
        }
        drawerListener = null;
        Runnable runnable = new RendererReleaseTask(this);
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
            handler.getLooper().quitSafely();
        } else {
            // Holding releaseLock while posting means SyncRunnable cannot notify before wait
            // releases the monitor, so the wakeup is not lost.
            synchronized (releaseLock) {
                handler.post(new SyncRunnable(this, runnable));
                // quitSafely still delivers messages already due, including the teardown, but
                // drops delayed passes.
                handler.getLooper().quitSafely();
                releaseLock.wait();
            }
        }
        // With handler null, queueEvent and setFrameRate do nothing afterwards.
        handler = null;
        return true;
    }

    public final void queueEvent(Runnable event) {
        if (handler != null) {
            handler.post(event);
        }
    }

    public final void setFrameRate(int fps) {
        if (handler != null) {
            handler.post(new FrameRateTask(this, fps));
        }
    }

    public final void setRenderingEnabled(boolean enabled) {
        synchronized (this) {
            renderingEnabled = enabled;
        }
    }

    public final class WindowSurface extends EglSurfaceBase {
        private Surface surface;
        /**
         * Set true by the constructor, so release also releases the Android Surface.
         */
        private boolean ownsSurface;

        public WindowSurface(EglCore eglCore, Surface surface) {
            super(eglCore);
            createWindowSurface(surface);
            this.surface = surface;
            this.ownsSurface = true;
        }

        public final void release() {
            releaseEglSurface();
            if (surface != null) {
                if (ownsSurface) {
                    surface.release();
                }
                surface = null;
            }
        }
    }

    public class EglSurfaceBase {
        protected EglCore eglCore;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        protected int width = -1;
        protected int height = -1;

        protected EglSurfaceBase(EglCore eglCore) {
            this.eglCore = eglCore;
        }

        /**
         * Throws if an EGL surface already exists; releaseEglSurface resets it so a new one can be
         * created.
         */
        public final void createWindowSurface(Object surface) {
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                throw new IllegalStateException("surface already created");
            } else {
                eglSurface = eglCore.createWindowSurface(surface);
            }
        }

        public final void releaseEglSurface() {
            eglCore.destroySurface(eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
            width = height = -1;
        }

        public final void makeCurrent() {
            eglCore.makeCurrent(eglSurface);
        }

        public final boolean swapBuffers() {
            boolean result = eglCore.swapBuffers(eglSurface);
            if (!result) {
                Log.d("EglSurfaceBase", "WARNING: swapBuffers() failed");
            }
            return result;
        }

        public final void setPresentationTime(long nsecs) {
            eglCore.setPresentationTime(eglSurface, nsecs);
        }
    }

    public interface FrameListener {
        /**
         * timestamp is the System.nanoTime value also used as the frame's presentation time.
         */
        void onFrameAvailable(long timestamp);
    }

    public interface DrawerListener {
        /**
         * status is -1 when setDrawer got no drawer and 0 when it installed one.
         */
        void onDrawerChanged(int status);
    }

}
