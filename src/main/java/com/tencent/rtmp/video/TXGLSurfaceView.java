package com.tencent.rtmp.video;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A GLSurfaceView that keeps hold of its EGL display, config, context and window surface, so a
 * second surface (the video encoder's input) can be drawn with the same context and the view's
 * own surface made current again afterwards.
 */
public class TXGLSurfaceView extends GLSurfaceView {

    /** The EGL state of the view's render thread, caught when its surface was created. */
    public static final class EglHelper {
        public EGL10      egl;
        public EGLDisplay display;
        public EGLConfig  config;
        public EGLContext context;
        public EGLSurface surface;
    }

    /** A window surface on the view's EGL context, e.g. over a video encoder's input Surface. */
    public static final class EglWindowSurface {
        private final WeakReference<TXGLSurfaceView> viewRef;
        public EGL10 egl;
        private EglHelper helper;
        private EGLSurface surface;

        public EglWindowSurface(WeakReference<TXGLSurfaceView> viewRef) {
            this.viewRef = viewRef;
        }

        public void init(EglHelper helper) {
            this.helper = helper;
            this.egl = helper != null ? helper.egl : (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();
        }

        public boolean createSurface(Surface target) {
            if (helper == null || helper.display == null || helper.config == null) {
                return false;
            }
            surface = egl.eglCreateWindowSurface(helper.display, helper.config, target, null);
            return surface != null && surface != EGL10.EGL_NO_SURFACE;
        }

        public void makeCurrent() {
            if (surface != null && helper != null) {
                egl.eglMakeCurrent(helper.display, surface, surface, helper.context);
            }
        }

        public boolean swapBuffers() {
            return surface != null && helper != null && egl.eglSwapBuffers(helper.display, surface);
        }

        public void release() {
            if (surface != null && helper != null) {
                egl.eglDestroySurface(helper.display, surface);
            }
            surface = null;
            TXGLSurfaceView view = viewRef.get();
            if (view != null && view.mHasDefaultSurface) {
                view.makeCurrent();
            }
        }
    }

    private final EglHelper eglHelper = new EglHelper();
    protected boolean mHasDefaultSurface;
    private boolean surfaceBound;

    public TXGLSurfaceView(Context context) {
        this(context, null);
    }

    public TXGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Wraps the renderer so the EGL state is caught on the render thread. */
    @Override
    public void setRenderer(final Renderer renderer) {
        super.setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                EGL10 egl = (EGL10) EGLContext.getEGL();
                eglHelper.egl = egl;
                eglHelper.display = egl.eglGetCurrentDisplay();
                eglHelper.config = config;
                eglHelper.context = egl.eglGetCurrentContext();
                eglHelper.surface = egl.eglGetCurrentSurface(EGL10.EGL_DRAW);
                mHasDefaultSurface = eglHelper.surface != null && eglHelper.surface != EGL10.EGL_NO_SURFACE;
                renderer.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame(gl);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceBound = true;
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceBound = false;
        mHasDefaultSurface = false;
        super.surfaceDestroyed(holder);
    }

    public final boolean isSurfaceBind() {
        return surfaceBound;
    }

    public final EglHelper getEGLHelper() {
        return eglHelper;
    }

    /** Makes the view's own surface current again (after drawing to another surface). */
    public final void makeCurrent() {
        if (eglHelper.egl != null && mHasDefaultSurface) {
            eglHelper.egl.eglMakeCurrent(eglHelper.display, eglHelper.surface, eglHelper.surface, eglHelper.context);
        }
    }

    /** The view swaps after each frame itself; this gives the EGL state of that frame. */
    public final int getEglError() {
        return eglHelper.egl != null ? eglHelper.egl.eglGetError() : EGL10.EGL_SUCCESS;
    }

    protected int afterSwapBuffer() {
        return EGL10.EGL_SUCCESS;
    }
}
