/*
 * Draws YUV video frames with OpenGL ES 2 through EGL on its own thread, into the Surface,
 * SurfaceHolder or SurfaceTexture given to the constructor. Callers hand frames to feedFrame or
 * feedFrameBuffers, which write them into the single shared VideoFrameData. renderSemaphore and
 * frameSemaphore pass that slot back and forth, so a producer writes only after the render side
 * has let go of the previous frame, and the render thread draws only after a new frame or a
 * wake-up. The render thread creates the EGL display, context and window surface on the first
 * drawable frame, with at most three attempts, and hands size changes to the GLRenderer. state is
 * 1 after construction, 2 while the thread runs and 3 after stop, which wakes the thread so it
 * tears down GL and exits.
 */
package com.tencent.qqlive.mediaplayer.renderview;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.render.EglConfigChooser;
import com.tencent.qqlive.mediaplayer.render.EglConfigSpec;
import com.tencent.qqlive.mediaplayer.render.GLRenderer;
import com.tencent.qqlive.mediaplayer.render.ReleaseHelper;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderMgr implements IRenderMgr
{
    private GL gl;
    private String logTag = "GLRenderMgr.java";
    private EGL10 egl;
    private EGLDisplay display = EGL10.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private float zoom;
    private float zoomLimit;
    private int rotation;

    private Object target = null;
    private Surface surface = null;
    private GLRenderer renderer;
    /**
     * Set only at the end of a successful initGL and cleared by destroyGL; the render thread calls
     * initGL while it is false.
     */
    private boolean glInitialized = false;
    /**
     * Written by setSize on the caller's thread and cleared by the render thread; volatile so the
     * loop sees a change.
     */
    private volatile boolean sizeChanged = false;
    /**
     * Counts failed initGL attempts; from 3 on, frames are skipped until destroyGL resets it at
     * thread exit.
     */
    private int initRetries = 0;
    /**
     * 1 when constructed, 2 while the render thread runs, 3 after stop; only 2 lets feeds through
     * and keeps the loop going.
     */
    private int state = 0;
    private boolean usingBuffers = false;
    /**
     * renderSemaphore is constructed with 1 and acquired by a feed before it overwrites videoData;
     * frameSemaphore is constructed with 0 and acquired by the render thread before each pass.
     */
    private ReleaseHelper renderSemaphore = null;
    private ReleaseHelper frameSemaphore;
    /**
     * The one frame slot shared by feeding threads and the render thread; a new frame overwrites
     * it in place, there is no queue.
     */
    private VideoFrameData videoData;
    /**
     * Counts constructed instances so that each logTag is distinct, e.g. the third instance logs
     * as GLRenderMgr.java_3.
     */
    private static int instanceCount = 0;

    Thread renderThread = null;

    private class RenderThread extends Thread
    {
        public RenderThread(String name) { super(name); }

        @Override
        public void run()
        {
            // Every renderer call is made from this thread, the same thread on which initGL makes
            // the context current.
            renderer = new GLRenderer(true);
            renderer.setRenderSemaphore(renderSemaphore);

            Logger.log(logTag, 0, 40, "MediaPlayerMgr", "--------RenderThread start-------");
            // state is checked only here, so after stop a frame already in videoData is still
            // drawn once before the loop ends.
            while(state == 2)
            {
                // Blocks until a feed, ensureFrame or stop releases a permit.
                frameSemaphore.acquire();
                if(videoData != null && videoData.hasFrame())
                {
                    // An invalid surface skips the frame but releases renderSemaphore so the
                    // producer is not left blocked; the next feed tries again.
                    if(surface != null && !surface.isValid())
                    {
                        Logger.log(logTag, 0, 10, "MediaPlayerMgr", "--------surface is invalid-------");
                        renderSemaphore.release();
                        continue;
                    }
                    if(initRetries >= 3)
                    {
                        Logger.log(logTag, 0, 10, "MediaPlayerMgr", "--------GL init retry reach max-------");
                        renderSemaphore.release();
                        continue;
                    }

                    try
                    {
                        if(!glInitialized)
                        {
                            initGL();
                        }
                    }
                    catch (Throwable t)
                    {
                        // A failure destroys whatever EGL objects were created, frees the producer
                        // and counts the attempt; the next frame runs initGL again from the start.
                        Logger.log(logTag, 0, 10, "MediaPlayerMgr", "--------initGL failed------");
                        Logger.logException("MediaPlayerMgr", t);
                        releaseEglObjects();
                        renderSemaphore.release();
                        ++initRetries;
                        continue;
                    }

                    // format 0 means the byte arrays stored by feedFrame; any other value means
                    // the direct buffers copied by feedFrameBuffers, and that format is passed to
                    // the renderer.
                    if(videoData.format == 0)
                    {
                        renderer.setFrame(videoData.yBytes,
                                videoData.uBytes,
                                videoData.vBytes,
                                videoData.yStride, videoData.uvStride,
                                videoData.frameWidth, videoData.frameHeight,
                                videoData.ratio,
                                videoData.flipped,
                                videoData.mode,
                                videoData.flags,
                                videoData.brightness,
                                videoData.contrast,
                                videoData.filter,
                                videoData.sampleA,
                                videoData.sampleB
                        );
                    }
                    else
                    {
                        renderer.setFrameBuffers(videoData.yBuffer,
                                videoData.uBuffer,
                                videoData.vBuffer,
                                videoData.format,
                                videoData.yStride, videoData.uvStride,
                                videoData.frameWidth, videoData.frameHeight,
                                videoData.ratio,
                                videoData.flipped,
                                videoData.mode,
                                videoData.flags,
                                videoData.brightness,
                                videoData.contrast,
                                videoData.filter,
                                videoData.sampleA,
                                videoData.sampleB
                        );
                    }
                    gl = eglContext.getGL();
                    // A setSize change is applied here, with the context current, before drawing;
                    // the flag is cleared first, so a change that arrives during onSurfaceChanged
                    // is kept for the next frame.
                    if(sizeChanged)
                    {
                        sizeChanged = false;
                        renderer.onSurfaceChanged((GL10)gl, width, height);
                    }
                    // After a successful draw and swap this loop does not release renderSemaphore
                    // itself; the semaphore was handed to the renderer through setRenderSemaphore.
                    renderer.onDrawFrame((GL10)gl);
                    egl.eglSwapBuffers(display, eglSurface);
                }
                else
                {
                    // With no usable frame, e.g. a wake-up from ensureFrame before any feed,
                    // nothing is drawn and the producer is freed.
                    Logger.log(logTag, 0, 10, "MediaPlayerMgr", "--------mVideoData is invalid-------");
                    renderSemaphore.release();
                }
            }
            // Teardown after stop covers the renderer, the EGL objects, and the Surface this class
            // wrapped around a SurfaceTexture; a Surface passed in directly or taken from a
            // SurfaceHolder is left to its owner.
            if(renderer != null)
            {
                renderer.release();
                renderer.destroy();
            }
            destroyGL();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && target instanceof SurfaceTexture && surface != null)
            {
                surface.release();
            }
            // Frees a feed that may still be waiting in renderSemaphore.acquire.
            renderSemaphore.release();
        }
    }

    /**
     * Runs on the render thread; each failing step throws, and run then undoes the partial work
     * with releaseEglObjects.
     */
    private void initGL() throws Exception
    {
        Logger.log(logTag, 0, 40, "MediaPlayerMgr", "--------initGL start-------");

        egl = (EGL10) EGLContext.getEGL();

        // get the default display opengl connecttion
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY)
        {
            throw new Exception("eglGetdisplay failed : " + eglErrorString(egl.eglGetError()));
        }
        // init
        int[] version = new int[2];
        if (!egl.eglInitialize(display, version))
        {
            throw new Exception("eglInitialize failed : " + eglErrorString(egl.eglGetError()));
        }
        int[] configAttribs = new int[]
        {
                EGL10.EGL_BUFFER_SIZE, EGL10.EGL_DONT_CARE, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_RED_SIZE, 5, EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_SURFACE_TYPE, 4, EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];

        // The config is chosen in three steps: the FASTEST spec, then BEST, then eglChooseConfig
        // with the attribute list above, which asks for 5-6-5 colour bits and no alpha.
        EglConfigChooser fallback = new EglConfigChooser(new EglConfigSpec("FASTEST"));
        if (!fallback.chooseConfig(egl, display))
        {
            Logger.log(logTag, 0, 10, "MediaPlayerMgr", "setEGLConfigChooser, unable to find fastest EGL config, need not set chooser");
            fallback = new EglConfigChooser(new EglConfigSpec("BEST"));
            if (!fallback.chooseConfig(egl, display))
            {
                Logger.log(logTag, 0, 10, "MediaPlayerMgr", "setEGLConfigChooser, unable to find best EGL config, need not set chooser");
                // guide it the default
                if (!egl.eglChooseConfig(display, configAttribs, configs, 1, numConfigs))
                {
                    throw new Exception("eglChooseConfig failed : " + eglErrorString(egl.eglGetError()));
                }
            }
            else
            {
                configs[0] = fallback.getConfig();
            }
        }
        else
        {
            configs[0] = fallback.getConfig();
        }

        // context attribute
        int[] contextAttribs = new int[]
        {
                0x3098 /* EGL_CONTEXT_CLIENT_VERSION */, 2, EGL10.EGL_NONE
        };
        // The share context is EGL_NO_CONTEXT, so no GL objects are shared; the result is checked
        // together with the surface below.
        eglContext = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, contextAttribs);
        // create window surface
        try
        {
            // The wrapped Surface is preferred; if creating from it throws, the raw target is
            // tried once, and that second try has no catch around it.
            if (surface == null)
            {
                eglSurface = egl.eglCreateWindowSurface(display, configs[0], target, null);
            }
            else
            {
                eglSurface = egl.eglCreateWindowSurface(display, configs[0], (Object) surface, null);
            }
        }
        catch (Throwable t)
        {
            Logger.logException("MediaPlayerMgr", t);
            eglSurface = egl.eglCreateWindowSurface(display, configs[0], target, null);
        }

        // Either failure lands here; EGL_BAD_NATIVE_WINDOW gets its own message.
        if (eglSurface == EGL10.EGL_NO_SURFACE || eglContext == EGL10.EGL_NO_CONTEXT)
        {
            int err = egl.eglGetError();
            if (err == EGL10.EGL_BAD_NATIVE_WINDOW)
            {
                throw new Exception("eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
            }
            throw new Exception("eglCreateWindowSurface failed : " + eglErrorString(err));
        }

        // current
        if (!egl.eglMakeCurrent(display, eglSurface, eglSurface, eglContext))
        {
            throw new Exception("eglMakeCurrent failed : " + eglErrorString(egl.eglGetError()));
        }
        // Confirms that the context this thread now holds is the one just created.
        Object currentContext = egl.eglGetCurrentContext();
        if (!eglContext.equals(currentContext))
        {
            throw new Exception("mEglContext not equal currentcontext : " + eglErrorString(egl.eglGetError()));
        }

        gl = eglContext.getGL();
        // size changed
        renderer.onSurfaceCreated((GL10)gl, configs[0]);
        // The renderer gets its created and changed callbacks once per successful init, using the
        // width and height current at this moment.
        renderer.onSurfaceChanged((GL10)gl, width, height);

        renderer.setRenderSemaphore(renderSemaphore);
        glInitialized = true;

        Logger.log(logTag, 0, 40, "MediaPlayerMgr", "--------initGL done-------");
    }

    /**
     * Undoes a failed initGL: unbinds the context, destroys only the objects that were created and
     * resets the handles, but keeps egl and display, which the next attempt fetches again.
     */
    private void releaseEglObjects()
    {
        if (egl != null)
        {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            if (eglSurface != EGL10.EGL_NO_SURFACE)
            {
                egl.eglDestroySurface(display, eglSurface);
            }
            if (eglContext != EGL10.EGL_NO_CONTEXT)
            {
                egl.eglDestroyContext(display, eglContext);
            }
        }
        eglContext = EGL10.EGL_NO_CONTEXT;
        eglSurface = EGL10.EGL_NO_SURFACE;
    }

    /**
     * Final teardown on the render thread: resets the retry count and init flag, destroys the
     * context and surface, drops the EGL handle and empties videoData so hasFrame is false.
     */
    private void destroyGL()
    {
        glInitialized = false;
        initRetries = 0;

        if (egl != null)
        {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(display, eglContext);
            egl.eglDestroySurface(display, eglSurface);

            eglContext = EGL10.EGL_NO_CONTEXT;
            eglSurface = EGL10.EGL_NO_SURFACE;
            egl = null;
        }
        videoData.reset();

        Logger.log(logTag, 0, 40, "MediaPlayerMgr", "--------destoryGL-------");
    }

    /**
     * surfaceOrHolder may be a Surface, or, on API 14 and up, a SurfaceHolder or SurfaceTexture.
     * Anything else logs and returns with state 1: no thread is started and feeds are ignored. An
     * invalid surface still starts the thread; the loop skips frames until it becomes valid.
     */
    public GLRenderMgr(Object surfaceOrHolder, int w, int h)
    {
        state = 1;
        instanceCount++;
        logTag = logTag + "_" + instanceCount;
        videoData = new VideoFrameData();
        renderSemaphore = new ReleaseHelper(1);
        frameSemaphore = new ReleaseHelper(0);

        this.width = w;
        this.height = h;

        initRetries = 0;
        offsetX = 0;
        offsetY = 0;
        zoom = 1.0f;
        zoomLimit = 1.0f;
        rotation = 0;
        target = surfaceOrHolder;
        if(surfaceOrHolder instanceof Surface)
        {
            surface = (Surface)surfaceOrHolder;
        }
        else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (surfaceOrHolder instanceof android.view.SurfaceHolder))
        {
            surface = ((SurfaceHolder)surfaceOrHolder).getSurface();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && surfaceOrHolder instanceof SurfaceTexture)
        {
            surface = new Surface((SurfaceTexture)surfaceOrHolder);
        }
        else
        {
            Logger.log(logTag, 0, 10, "MediaPlayerMgr", "--------GLRenderMgr-------, surface is null");
            return;
        }
        if(surface != null && !surface.isValid())
        {
            Logger.log(logTag, 0, 10, "MediaPlayerMgr", "--------GLRenderMgr-------, surface not valid");
        }

        // Set before start so run sees 2 on its first loop check.
        state = 2;
        try {
            renderThread = new RenderThread("TextureViewGLThread");
            renderThread.start();
        }
        catch (Throwable t) {
            Logger.logException("MediaPlayerMgr", t);
        }

        Logger.log(logTag, 0, 40, "MediaPlayerMgr", "--------GLRenderMgr-------" + w + " " + h);
    }

    @Override
    public void setSize(int w, int h)
    {
        // width and height are also read by initGL; the render thread passes a change to the
        // renderer before its next draw, with the context current.
        if(width != w || height != h)
        {
            width = w;
            height = h;
            sizeChanged = true;
        }
    }

    @Override
    public void feedFrame(byte[] yBytes, byte[] uBytes, byte[] vBytes, int yStride, int uvStride, int frameWidth, int frameHeight, float ratio, boolean stretch, int sample, int flags)
    {
        usingBuffers = false;
        // Waits until the render side is done with the previous frame, overwrites videoData, then
        // wakes the render thread; when not running, the frame is dropped.
        if(state == 2)
        {
            renderSemaphore.acquire();
            // Arguments bind by position: stretch goes into flipped, offsetX and offsetY into mode
            // and flags, zoom and zoomLimit into brightness and contrast, rotation into filter,
            // and sample and flags into sampleA and sampleB; run passes them to the renderer in
            // the same order.
            videoData.setBytes(yBytes, uBytes, vBytes, yStride, uvStride, frameWidth, frameHeight, ratio, stretch, offsetX, offsetY, zoom, zoomLimit, rotation, sample, flags);
            frameSemaphore.release();
        }
    }

    @Override
    public void feedFrameBuffers(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer, int format, int yStride, int uvStride, int frameWidth, int frameHeight, float ratio, boolean stretch, int sample, int flags)
    {
        usingBuffers = true;
        if(state == 2)
        {
            renderSemaphore.acquire();
            // Same slot mapping as feedFrame, but setBuffers copies the buffer contents, whereas
            // setBytes keeps the caller's arrays.
            videoData.setBuffers(yBuffer, uBuffer, vBuffer, format, yStride, uvStride, frameWidth, frameHeight, ratio, stretch, offsetX, offsetY, zoom, zoomLimit, rotation, sample, flags);
            frameSemaphore.release();
        }
    }

    @Override
    public void ensureFrame()
    {
        // Acts only when no wake-up is pending; the two releases give the render thread two more
        // passes, each redrawing the frame still in videoData if hasFrame is true.
        if(state == 2 && frameSemaphore.getAvailablePermits() <= 0)
        {
            frameSemaphore.release();
            frameSemaphore.release();
        }
    }

    @Override
    public void setAngles(float x, float y, float z)
    {
    }

    @Override
    public void setRotation(int angle)
    {
        // Rotation and pan/scale exclude each other: this clears zoom and offsets, and setPanScale
        // clears rotation. New values reach the renderer only with the next fed frame.
        rotation = angle;
        zoom = 1.0f;
        offsetX = 0;
        offsetY = 0;
    }

    @Override
    public void setPanScale(int x, int y, float scale)
    {
        offsetX = x;
        offsetY = y;
        // Scales below 1 are clamped, so setPanScale(10, 20, 0.5f) leaves zoom and zoomLimit at 1
        // with offsets 10 and 20.
        if(scale < 1.0f)
        {
            zoom = zoomLimit = 1.0f;
        }
        else
        {
            zoom = zoomLimit = scale;
        }
        rotation = 0;
    }

    @Override
    public Object getRenderTarget()
    {
        return target;
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
        // The two releases wake a render thread blocked on frameSemaphore so it can leave its loop
        // and tear down, and a feed blocked on renderSemaphore; stop does not wait for the thread
        // to finish.
        state = 3;
        usingBuffers = false;
        renderSemaphore.release();
        frameSemaphore.release();
    }

    @TargetApi(14)
    private String eglErrorString(int error)
    {
        String errString = "";
        // Before API 14 only the number is given, as err: followed by the decimal code.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            errString = GLUtils.getEGLErrorString(error);
        }
        else {
            errString = "err: "+error;
        }
        return errString;
    }

    @Override
    public void setDisplayMode(int mode)
    {
    }

    @Override
    public void setFlip(boolean flip)
    {
    }

    @Override
    public void setMirror(boolean mirror)
    {
    }

    @Override
    public void setSmooth(boolean smooth)
    {
    }

    /**
     * Holds one frame, either as byte arrays for format 0 or as native-order direct buffers owned
     * by this object for other formats, together with the drawing parameters passed on to the
     * renderer.
     */
    public class VideoFrameData
    {
        public byte[] yBytes;
        public byte[] uBytes;
        public byte[] vBytes;
        public ByteBuffer yBuffer;
        public ByteBuffer uBuffer;
        public ByteBuffer vBuffer;
        public int format;
        public int frameWidth;
        public int frameHeight;
        public int yStride;
        public int uvStride;
        public float ratio;
        public boolean flipped;
        public int mode;
        public int flags;
        public float brightness;
        public float contrast;
        public int filter;
        public boolean empty;
        public int sampleA;
        public int sampleB;

        public VideoFrameData()
        {
            yBytes = null;
            uBytes = null;
            vBytes = null;
            format = 0;
            frameWidth = 0;
            frameHeight = 0;
            yStride = 0;
            uvStride = 0;
            ratio = 0.0f;
            flipped = false;
            mode = 0;
            flags = 0;
            brightness = 1.0f;
            contrast = 1.0f;
            filter = 0;
            // empty starts true, so hasFrame is false until a set call succeeds.
            empty = true;
            sampleA = 0;
            sampleB = 0;
        }

        public void setBytes(
                byte[] yBytes, byte[] uBytes, byte[] vBytes,
                int yStride, int uvStride,
                int frameWidth, int frameHeight,
                float ratio,
                boolean flipped,
                int mode,
                int flags,
                float brightness, float contrast,
                int filter,
                int sampleA,
                int sampleB)
        {
            // With any plane null nothing changes and the previous frame is kept. format is set
            // to 0 here, so the byte path is taken for this frame.
            if(yBytes == null || uBytes == null || vBytes == null)
            {
                return;
            }
            // Keeps references to the caller's arrays without copying, so their contents are read
            // only when the render thread draws.
            this.yBytes = yBytes;
            this.format = 0;
            this.uBytes = uBytes;
            this.vBytes = vBytes;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.yStride = yStride;
            this.uvStride = uvStride;
            this.ratio = ratio;
            this.flipped = flipped;
            this.mode = mode;
            this.flags = flags;
            this.brightness = brightness;
            this.contrast = contrast;
            this.filter = filter;
            empty = false;
            this.sampleA = sampleA;
            this.sampleB = sampleB;
        }

        public void setBuffers(ByteBuffer yBuffer, ByteBuffer uBuffer, ByteBuffer vBuffer,
                               int format,
                               int yStride, int uvStride,
                               int frameWidth, int frameHeight,
                               float ratio,
                               boolean flipped,
                               int mode,
                               int flags,
                               float brightness, float contrast,
                               int filter,
                               int sampleA, int sampleB)
        {
            // y and u are required; v may be null, in which case the last copied v plane is kept
            // and passed on.
            if(yBuffer == null || uBuffer == null)
            {
                return;
            }
            // Direct buffers only grow: with limits 1000, 800 and then 1200, the first call
            // allocates 1000, the second reuses it and the third allocates 1200.
            if(this.yBuffer == null || (this.yBuffer != null && this.yBuffer.capacity() < yBuffer.limit()))
            {
                if(this.yBuffer != null)
                {
                    this.yBuffer.clear();
                }
                this.yBuffer = ByteBuffer.allocateDirect(yBuffer.limit());
                this.yBuffer.order(ByteOrder.nativeOrder());
            }
            if(this.uBuffer == null || (this.uBuffer != null && this.uBuffer.capacity() < uBuffer.limit()))
            {
                if(this.uBuffer != null)
                {
                    this.uBuffer.clear();
                }
                this.uBuffer = ByteBuffer.allocateDirect(uBuffer.limit());
                this.uBuffer.order(ByteOrder.nativeOrder());
            }
            if(vBuffer != null && (this.vBuffer == null || (this.vBuffer != null && this.vBuffer.capacity() < vBuffer.limit())))
            {
                if(this.vBuffer != null)
                {
                    this.vBuffer.clear();
                }
                this.vBuffer = ByteBuffer.allocateDirect(vBuffer.limit());
                this.vBuffer.order(ByteOrder.nativeOrder());
            }
            // put copies from the source's position to its limit and advances the source's
            // position; position(0) rewinds the copy for reading, and its limit stays at capacity.
            this.yBuffer.put(yBuffer);
            this.yBuffer.position(0);
            this.uBuffer.put(uBuffer);
            this.uBuffer.position(0);
            if(vBuffer != null)
            {
                this.vBuffer.put(vBuffer);
                this.vBuffer.position(0);
            }
            this.format = format;
            this.yStride = yStride;
            this.uvStride = uvStride;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.ratio = ratio;
            this.flipped = flipped;
            this.mode = mode;
            this.flags = flags;
            this.brightness = brightness;
            this.contrast = contrast;
            this.filter = filter;
            empty = false;
            this.sampleA = sampleA;
            this.sampleB = sampleB;
        }

        public boolean hasFrame()
        {
            // A byte frame needs all three arrays non-empty; a buffer frame needs y and u with
            // accessible backing arrays; in both cases empty must be false.
            if((format == 0 && yBytes != null && yBytes.length > 0 && uBytes != null && uBytes.length > 0 && vBytes != null && vBytes.length > 0 && !empty) ||
                    (format != 0 && yBuffer != null && yBuffer.hasArray() && uBuffer != null && uBuffer.hasArray() && !empty))
            {
                return true;
            }
            return false;
        }

        /**
         * format goes back to 0 and the arrays are dropped, but the direct buffers are kept for
         * reuse by the next setBuffers.
         */
        public void reset()
        {
            yBytes = null;
            uBytes = null;
            vBytes = null;
            frameWidth = 0;
            frameHeight = 0;
            yStride = 0;
            uvStride = 0;
            ratio = 0.0f;
            flipped = false;
            mode = 0;
            flags = 0;
            brightness = 1.0f;
            contrast = 1.0f;
            filter = 0;
            empty = true;
            format = 0;
            sampleA = 0;
            sampleB = 0;
        }
    }
}
