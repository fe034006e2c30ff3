/*
 * Renders video frames into a TextureView on a dedicated EGL thread. The public setters post
 * Runnables onto taskQueue, and RenderThread drains that queue before each frame, so most renderer
 * and drawer changes run on the render thread between frames. A frame is drawn and swapped only
 * after onComplete or clearLastFrame marks frameDirty. The renderer is a SurfaceTextureRenderer
 * for hardware decoding or a TextureRenderer otherwise; it is built when the thread starts and
 * rebuilt by setHwDecode. When the view destroys its surface, the texture equal to savedTexture is
 * kept and put back when the view becomes available again.
 */
package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.TextureView;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class VideoRender implements TextureView.SurfaceTextureListener, TXRtmpApi.CompletionListener
{
    /**
     * Owns the EGL display, config, context and window surface. It reaches VideoRender only
     * through a weak reference, and finalize on the owner asks the loop to stop.
     */
    static final class RenderThread extends Thread
    {
        private EGLContext eglContext;
        private EGLSurface eglSurface;
        private EGLDisplay eglDisplay;
        private EGL10 egl;
        private EGLConfig eglConfig;
        private WeakReference<VideoRender> ownerRef;
        private WeakReference<SurfaceTexture> surfaceRef;
        /**
         * Volatile because requestStop is called from another thread while run polls this flag on
         * every pass.
         */
        private volatile boolean running = false;

        /**
         * EGL14 constants are used through the EGL10 API to ask for an OpenGL ES 2 config and
         * context.
         */
        private int contextClientVersion = EGL14.EGL_CONTEXT_CLIENT_VERSION;
        private int renderableType = EGL14.EGL_OPENGL_ES2_BIT;

        RenderThread(WeakReference<VideoRender> weakReference) {
            ownerRef = weakReference;
        }

        /**
         * Sets up EGL on this thread and lets the owner build its renderer. It then loops drawing
         * until requestStop, and afterwards tears EGL down on the same thread that created it.
         */
        public void run() {
            setName("TXVideoRenderThread " + getId());
            try {
                running = true;
                VideoRender owner = ownerRef.get();
                if (owner != null) {
                    egl = (EGL10) EGLContext.getEGL();
                    eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                    egl.eglInitialize(eglDisplay, new int[2]);
                    int[] numConfigs = new int[1];
                    EGLConfig[] configs = new EGLConfig[1];
                    // Asks for RGBA 8888 with no depth or stencil buffer, and requests a single
                    // matching config.
                    if (!egl.eglChooseConfig(eglDisplay, new int[] {
                            EGL10.EGL_RENDERABLE_TYPE, renderableType,
                            EGL10.EGL_RED_SIZE, 8,
                            EGL10.EGL_GREEN_SIZE, 8,
                            EGL10.EGL_BLUE_SIZE, 8,
                            EGL10.EGL_ALPHA_SIZE, 8,
                            EGL10.EGL_DEPTH_SIZE, 0,
                            EGL10.EGL_STENCIL_SIZE, 0,
                            EGL10.EGL_NONE }, configs, 1, numConfigs))
                    {
                        throw new IllegalArgumentException("Failed to choose config:" + GLUtils.getEGLErrorString(egl.eglGetError()));
                    }

                    // numConfigs[0] is the number of matching configs. If none match, a null config is
                    // passed on.
                    eglConfig = numConfigs[0] > 0 ? configs[0] : null;
                    // The surface is remembered weakly so that initSurface can tell when it is
                    // handed the same texture again.
                    SurfaceTexture saveTexture = owner.textureView.getSurfaceTexture();
                    surfaceRef = new WeakReference<SurfaceTexture>(saveTexture);
                    eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, saveTexture, null);
                    eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, new int[] {
                            contextClientVersion, 2, EGL10.EGL_NONE });
                    TXLog.w(TAG, "vrender: init egl @context=" + eglContext + ",surface=" + eglSurface);
                    // EGL failures here are printed but not rethrown, so the thread still reaches
                    // onThreadStarted and the draw loop.
                    try {
                        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                            throw new RuntimeException("GL error:" + GLUtils.getEGLErrorString(egl.eglGetError()));
                        }
                        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
                        {
                            throw new RuntimeException("GL Make current Error" + GLUtils.getEGLErrorString(egl.eglGetError()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try
                {
                    // The owner builds its renderer here, on this thread, after the context was
                    // made current, so the renderer's GL setup runs against this context.
                    VideoRender currentOwner = ownerRef.get();
                    if (currentOwner != null) {
                        currentOwner.onThreadStarted();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Each pass sleeps about 10 ms inside drawFrame, so the loop runs at most about
                // 100 times a second. Buffers are swapped only when a frame was actually drawn.
                while (running) {
                    if ((drawFrame() && egl != null) && (eglDisplay != null && eglSurface != null))
                    {
                        egl.eglSwapBuffers(eglDisplay, eglSurface);
                    }
                }
                // The context is unbound before the context and surface are destroyed, and the
                // display is terminated last.
                egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroyContext(eglDisplay, eglContext);
                egl.eglDestroySurface(eglDisplay, eglSurface);
                egl.eglTerminate(eglDisplay);
                surfaceRef = null;
                TXLog.w(TAG, "vrender: uninit egl @context=" + eglContext + ",surface=" + eglSurface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only clears the flag. The loop exits after its current pass and then releases EGL on the
         * render thread.
         */
        public void requestStop()
        {
            running = false;
        }

        /**
         * Returns true only when the owner drew a frame. A collected owner or any exception gives
         * false, so no buffer swap follows.
         */
        private boolean drawFrame() {
            try {
                Thread.sleep(10L);
                if (ownerRef != null) {
                    VideoRender owner = ownerRef.get();
                    if (owner != null) {
                        return owner.renderFrame();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Called on the render thread from queued tasks to move the EGL window surface to a new
         * SurfaceTexture. The same texture is ignored. Otherwise the old surface is unbound and
         * destroyed, and a new one is made current with the existing context, so GL objects in
         * that context survive the switch.
         */
        public void initSurface(SurfaceTexture texture) {
            try {
                SurfaceTexture oldTexture = surfaceRef.get();
                if(oldTexture == texture) {
                    TXLog.w(TAG, "vrender: ignore initSurface @"+texture);
                    return;
                }
                try
                {
                    // A failure while destroying the old surface is only logged, and the new
                    // surface is still created.
                    egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                    if (eglSurface != EGL10.EGL_NO_SURFACE)
                    {
                        egl.eglDestroySurface(eglDisplay, eglSurface);
                        eglSurface = EGL10.EGL_NO_SURFACE;
                    }
                    TXLog.w(TAG, "vrender: destroy surface sucess @context=" + eglContext + ",surface=" + eglSurface);
                }
                catch (Exception e)
                {
                    TXLog.w(TAG, "vrender: destroy surface fail @context=" + eglContext + ",surface=" + eglSurface);
                    e.printStackTrace();
                }
                surfaceRef = new WeakReference<SurfaceTexture>(texture);
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, texture, null);

                if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
                    throw new RuntimeException("GL error:" + GLUtils.getEGLErrorString(egl.eglGetError()));
                }
                if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
                {
                    throw new RuntimeException("GL Make current Error" + GLUtils.getEGLErrorString(egl.eglGetError()));
                }
                TXLog.w(TAG, "vrender: init surface sucess @context=" + eglContext + ",surface=" + eglSurface);
            }
            catch (Exception e) {
                TXLog.w(TAG, "vrender: init surface fail @context=" + eglContext + ",surface=" + eglSurface);
                e.printStackTrace();
            }
        }
    }

    /**
     * createRenderer calls setRenderParam, then init, then setVideoSize on a new instance. After
     * that, renderFrame calls drawFrame on the render thread.
     */
    public interface RenderImpl
    {
        void setVideoSize(int width, int height); void setRenderParam(String param);
        SurfaceTexture getSurfaceTexture();
        boolean init();
        void setHwDecode(boolean isHwDecode);
        void release(); void drawFrame();
    }

    public static String TAG = VideoRender.class.getSimpleName();
    RenderThread renderThread;
    private boolean threadStarted;
    RenderImpl renderer;
    /**
     * Set by onComplete and clearLastFrame and cleared by renderFrame. Several marks before the
     * next pass still give a single draw.
     */
    boolean frameDirty = false;
    /**
     * True after onSurfaceTextureDestroyed kept savedTexture alive. It tells attachTexture and
     * onSurfaceTextureAvailable to put that texture back, and tells stopRender to release it.
     */
    private boolean textureRetained = false;
    TextureView textureView;

    /**
     * The view's SurfaceTexture, captured in onThreadStarted, which backs the EGL window surface.
     */
    private SurfaceTexture savedTexture;
    private TXRtmpApi.SurfaceTextureReadyListener surfaceListener;
    private String renderParam = "";
    boolean hwDecode = false;
    int viewWidth;
    int viewHeight;
    int videoWidth;
    int videoHeight;
    /**
     * Work for the render thread. Callers add to it under its lock, and renderFrame drains it
     * before each draw check.
     */
    private final Queue<Runnable> taskQueue;
    FrameDrawer drawer;

    /**
     * If the view is already available, the render thread starts at once; otherwise
     * onSurfaceTextureAvailable starts it later.
     */
    public VideoRender(TextureView v) {
        TXLog.w(TAG, "vrender init video render");
        textureView = v;
        taskQueue = new LinkedList<Runnable>();
        if (textureView != null) {
            drawer = new FrameDrawer(textureView);
            textureView.setSurfaceTextureListener(this);
            if (textureView.isAvailable()) {
                viewWidth = textureView.getWidth();
                viewHeight = textureView.getHeight();
                startRenderThread();
            }
        }
    }

    /**
     * Puts a retained savedTexture back into the view when the view now holds a different one, so
     * the existing EGL surface is shown again. setSurfaceTexture needs API 16, and the listener is
     * set again in every case.
     */
    public final void attachTexture() {
        if (savedTexture != null && textureRetained && textureView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !savedTexture.equals(textureView.getSurfaceTexture()))
        {
            textureView.setSurfaceTexture(savedTexture);
            TXLog.w(TAG, "vrender: startrender set texture @" + savedTexture);
            textureRetained = false;
        }
        if (textureView != null)
            textureView.setSurfaceTextureListener(this);
    }

    /**
     * Only queues the task. It runs on the render thread's next pass, so queued tasks wait until
     * that thread has started.
     */
    private void post(Runnable r) {
        synchronized (taskQueue) {
            taskQueue.add(r);
        }
    }

    public final void setSurfaceListener(TXRtmpApi.SurfaceTextureReadyListener surfaceListenner) {
        try {
            surfaceListener = surfaceListenner;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the renderer when the decode mode changes or no renderer exists yet, releasing the
     * old one first.
     */
    public final void setHwDecode(final boolean enable) {
        post(new Runnable() {
            public final void run() {
                TXLog.w(VideoRender.TAG, "vrender: set hwdec old=" + hwDecode + ", new=" + enable + ",renderImpl=" + renderer);
                boolean differed;
                if (hwDecode != enable)
                    differed = true;
                else {
                    differed = false;
                }
                if ((differed) || (renderer == null)) {
                    hwDecode = enable;
                    if (renderer != null) {
                        TXLog.w(VideoRender.TAG, "vrender: release render : " + renderer);
                        renderer.release();
                    }
                    renderer = null;
                    // Runs on the render thread, so the new renderer's init happens with the EGL
                    // context current.
                    createRenderer(VideoRender.this);
                }
            }
        });
    }

    /**
     * Builds the renderer for the current hwDecode mode and passes the listener as the completion
     * callback, which is this VideoRender at both call sites. It then applies the saved param and
     * video size. If the renderer offers a SurfaceTexture and a listener is set, the listener
     * receives it with the current view size, e.g. 1080x1920.
     */
    private void createRenderer(TXRtmpApi.CompletionListener listener) {
        TXLog.w(TAG, "vrender: create render hw:" + hwDecode + ",listener:" + surfaceListener);
        if (hwDecode)
            renderer = new SurfaceTextureRenderer(listener);
        else {
            renderer = new TextureRenderer(listener);
        }
        renderer.setRenderParam(renderParam);
        renderer.init();
        renderer.setVideoSize(videoWidth, videoHeight);
        if ((surfaceListener != null) && (renderer != null) && (renderer.getSurfaceTexture() != null)) {
            TXLog.w(TAG, "vrender: surace :" + renderer.getSurfaceTexture() + "ready, render:" + renderer);
            surfaceListener.onSurfaceTextureReady(renderer.getSurfaceTexture(), viewWidth, viewHeight);
        }
    }

    /**
     * Before the render thread exists, the view is swapped directly and the thread starts if the
     * view is available. Afterwards the swap is queued, so it runs between frames on the render
     * thread.
     */
    public final void setTextureView(final TextureView view) {
        if (view != null) {
            if (renderThread == null) {
                if (textureView != view) {
                    textureView = view;
                    drawer = new FrameDrawer(textureView);
                    textureView.setSurfaceTextureListener(this);
                }
                if (textureView.isAvailable()) {
                    viewWidth = textureView.getWidth();
                    viewHeight = textureView.getHeight();
                    startRenderThread();
                }
            } else {
                post(new Runnable() {
                    public final void run() {
                        boolean viewChanged;
                        // The view counts as changed when the new one is not equal to the current
                        // one. The EGL surface moves to it only if it is already available;
                        // otherwise onSurfaceTextureAvailable moves it later.
                        if(((textureView == null) && (view != null)) || ((textureView != null) && (!textureView.equals(view)))) {
                            viewChanged = true;
                        } else {
                            viewChanged = false;
                        }
                        TXLog.w(VideoRender.TAG, "vrender: set video view @old=" + textureView + ",new=" + view);
                        if (viewChanged) {
                            textureView = view;
                            if (textureView != null) {
                                viewWidth = textureView.getWidth();
                                viewHeight = textureView.getHeight();
                                drawer = new FrameDrawer(textureView);
                                drawer.setVideoSize(videoWidth, videoHeight);
                                drawer.setViewSize(viewWidth, viewHeight);
                                textureView.setSurfaceTextureListener(VideoRender.this);
                                if (textureView.isAvailable()) {
                                    if (renderThread != null) {
                                        renderThread.initSurface(textureView.getSurfaceTexture());
                                    }
                                    if (renderer != null)
                                        renderer.setVideoSize(videoWidth, videoHeight);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * renderParam is stored at once so that a renderer built later receives it in createRenderer.
     * The queued task updates a renderer that already exists.
     */
    public final void setRenderParam(final String param) {
        renderParam = param;
        post(new Runnable() {
            @Override
            public final void run() {
                if (renderer != null)
                    renderer.setRenderParam(param);
            }
        });
    }

    public final void setRotation(final int rotation) {
        post(new Runnable() {
            @Override
            public final void run() {
                if (drawer != null)
                    drawer.setRotation(rotation);
            }
        });
    }

    /**
     * The size is stored on the render thread, after any tasks queued earlier, and handed to both
     * the drawer and the renderer.
     */
    public final void setVideoSize(final int width, final int height) {
        post(new Runnable() {
            @Override
            public final void run() {
                videoWidth = width;
                videoHeight = height;
                if (drawer != null)
                    drawer.setVideoSize(width, height);
                if (renderer != null)
                    renderer.setVideoSize(width, height);
            }
        });
    }

    public final void setMirrorMode(final int mode) {
        post(new Runnable() {
            @Override
            public final void run() {
                if (drawer != null)
                    drawer.setMirrorMode(mode);
            }
        });
    }

    /**
     * Passes the flag to the renderer's setHwDecode and to the drawer's clearFrame, then marks the
     * frame dirty so the next pass draws once.
     */
    public final void clearLastFrame(final boolean clear) {
        post(new Runnable() {
            @Override
            public final void run() {
                TXLog.w(TAG, "vrender: clear last frame " + clear);
                if (renderer != null)
                    renderer.setHwDecode(clear);
                if (drawer != null)
                    drawer.clearFrame(clear);
                synchronized (this) {
                    frameDirty = true;
                }
            }
        });
    }

    /**
     * threadStarted is set here and cleared by the next onComplete.
     */
    private void startRenderThread() {
        renderThread = new RenderThread(new WeakReference<VideoRender>(this));
        renderThread.start();
        threadStarted = true;
        TXLog.w(TAG, "vrender: start render thread");
    }

    /**
     * Detaches from the view and drops queued work. The queue is cleared before the release task
     * is added, so that release is the task left to run on the render thread. A retained
     * savedTexture is released here because no view owns it. The render thread is not stopped by
     * this method.
     */
    public final void stopRender(boolean clearFrame) {
        TXLog.w(TAG, "vrender: stop render");
        try {
            if (textureView != null)
                textureView.setSurfaceTextureListener(null);
            textureView = null;
            if (drawer != null)
                drawer.clearFrame(clearFrame);
            drawer = null;
            synchronized (taskQueue) {
                taskQueue.clear();
            }
            post(new Runnable() {
                @Override
                public final void run() {
                    if (renderer != null)
                        renderer.release();
                    renderer = null;
                }
            });
            if (savedTexture != null && textureRetained) {
                savedTexture.release();
                textureRetained = false;
            }
            savedTexture = null;
            surfaceListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void pauseDrawer() {
        try {
            if (drawer != null)
                drawer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the render thread once EGL is set up. It records the view's current SurfaceTexture
     * as savedTexture, gives the drawer the view size, and builds the first renderer.
     */
    public final void onThreadStarted() {
        if (textureView != null && textureView.isAvailable()) {
            savedTexture = textureView.getSurfaceTexture();
        }
        if (drawer != null) {
            drawer.setViewSize(viewWidth, viewHeight);
        }
        createRenderer(this);
    }

    /**
     * Takes one task under the queue lock but runs it outside the lock, so a task can post further
     * tasks. Returns false once the queue is empty.
     */
    private static boolean runNextTask(Queue<Runnable> taskQueue) {
        Runnable runnable;
        synchronized (taskQueue) {
            if (taskQueue.isEmpty())
                return false;
            runnable = taskQueue.poll();
        }
        if (runnable == null)
            return false;
        runnable.run();
        return true;
    }

    /**
     * Returns false without drawing when nothing marked a frame, so the thread skips
     * eglSwapBuffers. Otherwise it sets the viewport to the whole view, asks the renderer to draw,
     * and returns true even when no renderer exists.
     */
    private boolean renderFrame() {
        // Drain all queued tasks before drawing.
        while (runNextTask(taskQueue)) {

        }
        synchronized (this) {
            if (!frameDirty) {
                return false;
            }
            frameDirty = false;
        }
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        if (renderer != null)
            renderer.drawFrame();
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
        TXLog.w(TAG, "vrender: texture available @" + surface);
        viewWidth = width;
        viewHeight = height;
        if (savedTexture != null && textureRetained) {
            if (textureView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !savedTexture.equals(textureView.getSurfaceTexture())) {
                textureView.setSurfaceTexture(savedTexture);
                textureRetained = false;
                textureView.requestLayout();
                if (drawer != null) {
                    drawer.setViewSize(viewWidth, viewHeight);
                    drawer.setVideoSize(videoWidth, videoHeight);
                }
                if (renderer != null)
                    renderer.setVideoSize(videoWidth,videoHeight);
                TXLog.w(TAG, "vrender: set texture @" + savedTexture);
            }
        } else if (renderThread == null) {
            startRenderThread();
        } else  {
            post(new Runnable() {
                public final void run() {
                    if (renderThread != null) {
                        renderThread.initSurface(textureView.getSurfaceTexture());
                    }
                    if (drawer != null) {
                        drawer.setViewSize(viewWidth, viewHeight);
                        drawer.setVideoSize(videoWidth, videoHeight);
                    }
                    if (renderer != null)
                        renderer.setVideoSize(videoWidth,videoHeight);
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        TXLog.w(TAG, "vrender: texture size change new:" + width + "," + height + " old:" + viewWidth + "," + viewHeight);
        viewWidth = width;
        viewHeight = height;
        post(new Runnable() {
            public final void run() {
                if (drawer != null) {
                    drawer.setViewSize(viewWidth, viewHeight);
                }
            }
        });
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        boolean needDestroy;
        try
        {
            if (!surface.equals(savedTexture))
            {
                TXLog.w(TAG, "vrender: release suface when texture destroy @" + surface + "," + savedTexture);
                textureRetained = false;
                needDestroy = true;
            }
            else
            {
                textureRetained = true;
                needDestroy = false;
                TXLog.w(TAG, "vrender: retain suface when texture destroy @" + surface + "," + savedTexture);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            needDestroy = true;
        }
        return needDestroy;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Only asks the thread to stop, and the thread then cleans up EGL itself. RenderThread reaches
     * this object only through a weak reference.
     */
    protected void finalize() throws Throwable {
        super.finalize();
        TXLog.w(TAG, "vrender: quit render thread when finalize");
        if (renderThread != null)
            try {
                renderThread.requestStop();
                renderThread = null;
            }
            catch (Exception e) {}
    }

    @Override
    public final void onComplete() {
        if (threadStarted)
            threadStarted = false;
        synchronized (this) {
            frameDirty = true;
        }
    }
}
