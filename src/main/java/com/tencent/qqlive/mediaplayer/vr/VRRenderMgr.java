/*
 * Drives an OpenGL ES 2.0 render loop that draws VR video onto a Surface, SurfaceHolder or
 * SurfaceTexture supplied by the caller. The constructor turns that target into a Surface, builds
 * a prepared-listener and a sensor listener that both feed a shared TaskQueue, and starts a
 * dedicated render thread only when the Surface is valid. That thread creates the GLRenderer, sets
 * up EGL with up to five attempts, waits once on frameLock, then loops until the state leaves
 * RUNNING: it updates the video frame, drains the task queue, draws and swaps buffers. Video
 * enters either through the feed methods, which hand data to the renderer and notify frameLock, or
 * through the SurfaceTexture-backed Surface that getRenderTarget blocks on via frameFlags until
 * onPrepared creates it. Display settings go into one shared VrViewConfig that the renderer
 * receives through a RenderConfig provider.
 */
package com.tencent.qqlive.mediaplayer.vr;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLUtils;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.qqlive.mediaplayer.render.EglConfigChooser;
import com.tencent.qqlive.mediaplayer.render.EglConfigSpec;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.renderview.IRenderMgr;
import com.tencent.qqlive.mediaplayer.vr.state.RenderConfig;
import com.tencent.qqlive.mediaplayer.vr.state.VrViewConfig;
import com.tencent.qqlive.mediaplayer.vr.render.GLRenderer;
import com.tencent.qqlive.mediaplayer.vr.render.PlayerEvents;
import com.tencent.qqlive.mediaplayer.vr.sensor.PostExecutor;
import com.tencent.qqlive.mediaplayer.vr.sensor.SensorListener;
import com.tencent.qqlive.mediaplayer.vr.vrlib.common.TaskQueue;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class VRRenderMgr implements IRenderMgr
{
    private static final String TAG = "MediaPlayerMgr";
    private Context context;
    // EGL相关定义
    private EGL10 egl;
    /**
     * These start at the EGL "no object" sentinels; initGL replaces them, and the retry handler
     * and destroyGL put the context and surface back to the sentinels, which the eglContext check
     * in the retry catch relies on.
     */
    private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;
    /**
     * Taken from the current context at the end of initGL and again on every loop pass; the task
     * queued by setSize casts this field to GL10.
     */
    private GL gl;
    /**
     * Seeded by the constructor and passed to onSurfaceChanged at the end of initGL; setSize
     * overwrites them only when either value differs.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Only the constructor sets RUNNING, and only when the Surface is valid; stop and an exhausted
     * GL init set IDLE, which ends the render loop and makes every frame entry point and
     * renderFrame return early.
     */
    private int state = PROCESS_STATE_INIT;
    private static final int PROCESS_STATE_INIT = 0x01;//初始化
    private static final int PROCESS_STATE_RUNNING = 0x02;//正在运行
    private static final int PROCESS_STATE_IDLE = 0x03;//停止运行
    /**
     * Set at the end of a successful initGL and cleared in destroyGL; the retry loop in the render
     * thread stops as soon as it is true.
     */
    private boolean glReady = false;
    private GLRenderer glRenderer;
    /**
     * Counts initGL attempts that threw; reaching 5 ends the retry loop and marks the renderer
     * idle.
     */
    private int initRetries = 0;//glInit重试次数
    /**
     * Kept as passed so initGL can hand it to eglCreateWindowSurface directly when no Surface was
     * derived, and so the render thread can tell on exit whether it built the Surface itself.
     */
    private Object outputTarget = null;
    private Surface surface = null;

    /**
     * Created in onPrepared around the renderer's video texture id; the render thread hands
     * whatever value it holds after GL init to the renderer.
     */
    private SurfaceTexture surfaceTexture = null;
    /**
     * The Surface handed to the player by getRenderTarget; it wraps surfaceTexture, so content
     * drawn into it reaches the renderer's video texture.
     */
    private Surface renderSurface = null;

    private Thread renderThread = null;
    /**
     * Hand-off from other threads to the render thread: size changes, SurfaceTexture frame
     * callbacks and sensor posts are queued here and run in taskQueue.runAll once per loop pass,
     * while the context is current.
     */
    private TaskQueue taskQueue = new TaskQueue();
    /**
     * Monitor the render thread waits on once before entering its loop; the feed methods, start
     * and stop notify it.
     */
    private Object frameLock = new Object();
    /**
     * One-element array used both as lock and as flag for handing renderSurface to
     * getRenderTarget; onPrepared or an exhausted GL init set it true, and getRenderTarget resets
     * it to false.
     */
    private boolean[] frameFlags = new boolean[]{false};
    /**
     * Static count incremented once per construction; nothing in this class decrements it.
     */
    private static int instanceCount = 0;
    /**
     * Set true by onPrepared and false by stop; together with state it gates every feed method and
     * renderFrame.
     */
    private Boolean ready = false;//绘制初始化ready
    private boolean textureReady = false;
    private PlayerEvents.OnPreparedListener eventListener;
    /**
     * Lets the render thread skip its single pre-loop wait when a frame or start arrived first;
     * stop clears it before notifying.
     */
    private boolean frameSignaled = false;
    /**
     * The constructor creates it, but each setter and the provider recreate it if it is null, so
     * they always work on one shared object.
     */
    private VrViewConfig vrViewConfig = null;
    private RenderConfig configProvider = null;
    /**
     * Posts its work through taskQueue, so that work runs on the render thread between frames;
     * stopped by stop().
     */
    private SensorListener sensorController = null;
    private int unusedCounter = 0;
    private double unusedScale = 0;
    private boolean unusedFlag = false;
    private boolean unusedOtherFlag = false;
    private int unusedFirstSize = 0;
    private int unusedSecondSize = 0;

    /**
     * Only a real change is recorded. Example: 1920x1080 followed by 1920x1080 again queues
     * nothing the second time. If the renderer does not exist yet, no task is queued and initGL
     * later reads the stored values instead.
     */
    @Override
    public void setSize(final int width, final int height)
    {
        Logger.log("VRRenderMgr.java", 0,40,TAG, "--------onSurfaceSizeChanged-------" + width + " " + height);
        if (viewWidth != width || viewHeight != height)
        {
            viewWidth = width;
            viewHeight = height;

            // Queued to the render thread, which runs it after initGL with the context current.
            if (glRenderer != null)
            {
                taskQueue.add(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        //主动调用OpenGL View的渲染回调，实现尺寸改变
                        glRenderer.onSurfaceChanged((GL10) gl, width, height);
                    }
                });
            }
        }
    }

    /**
     * Left empty; pan/scale, rotation mode and ensureFrame requests have no effect on this
     * renderer.
     */
    @Override
    public void setPanScale(int videoWidth, int videoHeight, float screenAspectRatio)
    {
    }

    @Override
    public void setRotation(int mode)
    {
    }

    /**
     * Pushes separate Y, U and V arrays into the renderer on the caller's thread, then wakes the
     * render thread, which uploads and draws them on its next pass.
     */
    @Override
    public void feedFrame(byte[] imgYUV, byte[] imgU, byte[] imgV, int imgYStride, int imgHeight, int imgUVStride, int imgUVHeight, float screenAspectRatio, boolean notImportantFrame, int mediaWidth, int mediaHeight)
    {
        // Frames arriving before onPrepared or after stop are dropped; glRenderer is only
        // guaranteed to exist once ready is true.
        if (this.state != PROCESS_STATE_RUNNING || !this.ready)
        {
            // 停止运行了
            Logger.log("VRRenderMgr.java", 0,40,TAG, "Render not running or ready ,state: " + state + "Ready?:" + ready);
            return;
        }
        // Note the argument order below differs from this method's parameters: UV stride and UV
        // height come before Y stride and image height.
        glRenderer.setInputType(0);
        //更新Y或者U、V数据
        glRenderer.updateYuvData(imgYUV, imgU, imgV, imgUVStride, imgUVHeight, imgYStride, imgHeight);
        //唤醒等待帧数据的渲染线程
        synchronized (this.frameLock)
        {
            // The flag covers a render thread that has not reached its wait yet, which then skips
            // it; notifyAll releases one that is already waiting.
            this.frameSignaled = true;
            this.frameLock.notifyAll();
        }
    }

    /**
     * Takes one interleaved buffer; feedFrameBuffers also routes its format-21 frames here, so
     * those frames notify frameLock twice, once here and once in the caller.
     */
    public void drawPackedFrame(ByteBuffer buf, int pixFromat, int strideY, int strideUV, int imgWidth, int imgHeight)
    {
        if (this.state != PROCESS_STATE_RUNNING || !this.ready)
        {
            // 停止运行了
            Logger.log("VRRenderMgr.java", 0,40,TAG, "Render not running or ready",
                    "state: " + state + "Ready?:" + ready);
            return;
        }
        /**
         * 绘制主逻辑
         * */
        try
        {
            // Any exception from the renderer is logged and dropped, so the render thread is still
            // woken below.
            glRenderer.setInputType(0);
            glRenderer.updatePackedBuffer(buf, pixFromat, strideY, strideUV, imgWidth, imgHeight);
        }
        catch (Exception e)
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG, "VR drawFrame exception", e.toString());
        }

        //唤醒等待帧数据的渲染线程
        synchronized (this.frameLock)
        {
            this.frameSignaled = true;
            this.frameLock.notifyAll();
        }
    }

    /**
     * Branches on the pixel format code: 19 sends the three planes to the renderer separately, 21
     * packs Y and the interleaved chroma plane into one buffer for drawPackedFrame, and any other
     * code is only logged but still wakes the render thread.
     */
    @Override
    public void feedFrameBuffers(ByteBuffer y, ByteBuffer u, ByteBuffer v, int pixFromat,
                          int imgwidth, int imgHeight, int ystride, int uvStride,
                          float screenAspectRatio, boolean notImportantFrame, int mediaWidth, int mediaHeight)
    {
        if (this.state != PROCESS_STATE_RUNNING || !this.ready) {
            // 停止运行了
            Logger.log("VRRenderMgr.java", 0,40,TAG, "Render not running or ready,"
                    + " state: " + state + "Ready?:" + ready);
            return;
        }

        ByteBuffer buff;
        // The code comments identify 19 as planar YUV420 and 21 as semi-planar; v is only used on
        // the planar path.
        if (pixFromat == 19) {
            //yuv420p
            try {
                glRenderer.setInputType(0);
                //更新Y或者U、V数据
                glRenderer.updateYuvBuffers(y, u, v, pixFromat, ystride,
                        uvStride, imgwidth, imgHeight);
                Logger.log("VRRenderMgr.java", 0,40,TAG,
                        "VRGLRender--->drawFrame,Format: 420P"  + imgwidth + " " + imgHeight);
            } catch (Exception e) {
                Logger.log("VRRenderMgr.java", 0,10,TAG, "VR drawFrame exception", e.toString());
            }
        } else if (pixFromat == 21) {
            //yuv420sp
            try {
                Logger.log("VRRenderMgr.java", 0,40,TAG,  "VRGLRender--->drawFrame,Format: NV12:" + imgwidth + " " + imgHeight);

                // A new direct buffer is allocated per frame, sized from the two limits; each put
                // copies from the source's position to its limit and advances it. Example: y limit
                // 921600 and u limit 460800 give a 1382400-byte buffer. Allocation failure drops
                // the frame.
                buff = ByteBuffer.allocateDirect(y.limit() + u.limit());
                buff.put(y);
                buff.put(u);
                drawPackedFrame(buff, pixFromat, ystride,
                        uvStride, imgwidth, imgHeight);
            } catch (OutOfMemoryError e) {
                Logger.log("VRRenderMgr.java", 0,10,TAG,  "out of memeory when allocate vr bytebuffer");
            }
        } else {
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "unknown format", pixFromat);
        }

        //唤醒等待帧数据的渲染线程
        synchronized (this.frameLock) {
            this.frameSignaled = true;
            this.frameLock.notifyAll();
        }
    }

    @Override
    public void ensureFrame()
    {
    }

    /**
     * Starts nothing itself: it only sets frameSignaled and wakes the render thread from its one
     * pre-loop wait, so rendering can begin before the first frame is fed.
     */
    @Override
    public void start()
    {
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------prepareRender-------");
        synchronized (frameLock)
        {
            frameSignaled = true;
            frameLock.notify();
        }
    }

    /**
     * Order matters: ready and state are cleared before the wake-up, so a render thread released
     * from its wait sees IDLE, skips the loop and tears down GL on its own thread; a thread
     * already looping exits at its next state check.
     */
    @Override
    public void stop()
    {
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------stopRender-------");
        ready = false;
        //surface状态-停止渲染
        state = PROCESS_STATE_IDLE;
        //关闭传感器
        if (sensorController != null)
        {
            sensorController.stop();
        }

        //唤醒等待中的渲染线程
        synchronized (frameLock)
        {
            frameSignaled = false;
            frameLock.notify();
        }

    }

    /**
     * Passes the orientation straight to the renderer on the caller's thread, not through
     * taskQueue; before the render thread has created the renderer the call is ignored.
     */
    @Override
    public void setAngles(float yaw, float pitch, float roll)
    {
        if (glRenderer != null)
        {
            glRenderer.setRotation(yaw, pitch, roll);
        }
    }

    /**
     * Returns at once if the Surface already exists; otherwise blocks until onPrepared or an
     * exhausted GL init sets frameFlags[0]. The result is null when the texture id was negative,
     * on API levels below 14, or after five failed GL inits.
     */
    @Override
    public Object getRenderTarget()
    {
        if (this.renderSurface != null)
        {
            Logger.log("VRRenderMgr.java", 0,40,TAG,  "getRenderObject, got it 1, " + renderSurface);
            return this.renderSurface;
        }

        //阻塞在这里，生成SurfaceTexture，并返回
        synchronized (this.frameFlags)
        {
            // Checked again under the lock because onPrepared may have set renderSurface between
            // the unsynchronized check above and taking the monitor.
            if (this.renderSurface == null)
            {
                // wait until initialized
                while (!frameFlags[0])
                {
                    try
                    {
                        // An interrupt is logged and the wait resumes, so interrupting the caller
                        // does not end this call.
                        this.frameFlags.wait();
                    }
                    catch (InterruptedException e)
                    {
                        Logger.logException(TAG, e);
                    }
                }
            }
            // Consumes the signal, so a later call that still finds renderSurface null blocks
            // again rather than returning at once.
            frameFlags[0] = false;
        }

        Logger.log("VRRenderMgr.java", 0,40,TAG,  "getRenderObject, got it, " + renderSurface);
        return this.renderSurface;
    }

    /**
     * Only records the mode in the shared VrViewConfig, which the renderer can read through
     * configProvider.
     */
    @Override
    public void setDisplayMode(int vrType)
    {
        if (vrViewConfig == null)
        {
            vrViewConfig = new VrViewConfig();
        }
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "changeVrViewType : " + vrType);
        vrViewConfig.setMode(vrType);
    }

    /**
     * Stores its argument as the zoom-enabled setting of the shared view config.
     */
    @Override
    public void setFlip(boolean enableGesture)
    {
        if (vrViewConfig == null)
        {
            vrViewConfig = new VrViewConfig();
        }
        vrViewConfig.setZoomEnabled(enableGesture);
    }

    /**
     * Stores its argument as the enabled setting of the shared view config.
     */
    @Override
    public void setSmooth(boolean inEnableAntiDis)
    {
        if (vrViewConfig == null)
        {
            vrViewConfig = new VrViewConfig();
        }
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "enableAntiDis" + inEnableAntiDis);
        vrViewConfig.setEnabled(inEnableAntiDis);
    }

    /**
     * Stores its argument as the gyro-enabled setting of the shared view config.
     */
    @Override
    public void setMirror(boolean enabled)
    {
        if (vrViewConfig == null)
        {
            vrViewConfig = new VrViewConfig();
        }
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "enableEyeControl" + enabled);
        vrViewConfig.setGyroEnabled(enabled);
    }

    /**
     * The listener, config provider and sensor controller are all built before the render thread
     * starts, so the thread finds them set when it creates the GLRenderer.
     */
    public VRRenderMgr(final Context context, Object outputTarget, int width, int height)
    {
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------VRRenderMgr Constructor" + width + "x" + height + "-------");

        state = PROCESS_STATE_INIT;
        instanceCount ++;
        this.context = context;
        this.viewWidth = width;
        this.viewHeight = height;

        vrViewConfig = new VrViewConfig();
        // Returns the same VrViewConfig the setters modify, recreating it if null, so later setter
        // calls are visible through this provider without registering it again.
        configProvider = new RenderConfig()
        {
            @Override
            public VrViewConfig getViewState()
            {
                if (vrViewConfig == null)
                {
                    vrViewConfig = new VrViewConfig();
                }
                return vrViewConfig;
            }
        };

        this.outputTarget = outputTarget;
        // The output target decides which native window EGL renders into; any other type leaves
        // the object half built, with no render thread, no sensor controller and no event
        // listener; stop then skips the sensor controller.
        if (outputTarget instanceof Surface)
        {
            surface = (Surface)outputTarget;
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && outputTarget instanceof SurfaceHolder)
        {
            SurfaceHolder surfaceHolder = (SurfaceHolder)outputTarget;
            surface = surfaceHolder.getSurface();

        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && outputTarget instanceof SurfaceTexture)
        {
            // This Surface is created here and owned by this class; the render thread releases it
            // on exit, while Surfaces taken from a Surface or SurfaceHolder target are left to
            // their owner.
            surface = new Surface((SurfaceTexture)outputTarget);
        }
        else
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------VRRenderMgr-------, render surface is null");
            return;
        }

        // Called by the renderer with its video texture id; every branch sets frameFlags[0] and
        // notifies, so a caller blocked in getRenderTarget returns once this runs.
        eventListener = new PlayerEvents.OnPreparedListener() {
            @Override
            public void onPrepared(int videoTextureId)
            {
                // ready is set before the texture id is checked, so feedFrame calls are accepted
                // even when the id is negative and no SurfaceTexture is created.
                ready = true;
                Logger.log("VRRenderMgr.java", 0,40,TAG,  "onPrepared, textureId = " + videoTextureId);
                // A negative id signals frameFlags with no surface, so getRenderTarget returns null.
                if (videoTextureId < 0)
                {
                    synchronized (frameFlags)
                    {
                        frameFlags[0] = true;
                        frameFlags.notify();
                    }
                    return;
                }

                // SurfaceTexture and Surface(SurfaceTexture) need API 14; below that the renderer
                // falls back to input type 0 (buffers pushed by feedFrame) and getRenderTarget
                // returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    Logger.log("VRRenderMgr.java", 0,40,TAG,  "setSurfaceTextureId, has got output surface");
                    // Wraps the renderer's texture id, so frames written into renderSurface are
                    // delivered to that texture.
                    surfaceTexture = new SurfaceTexture(videoTextureId);

                    surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener()
                    {
                        @Override
                        public void onFrameAvailable(SurfaceTexture surfaceTexture)
                        {
                            // Runs on whichever thread SurfaceTexture delivers frame callbacks on,
                            // so the update is queued to the render thread.
                            taskQueue.add(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Runs inside taskQueue.runAll in the render loop, where the
                                    // EGL context is current.
                                    renderFrame();
                                }
                            });
                        }
                    });

                    // Created before frameFlags is signalled, so on this path getRenderTarget
                    // never wakes to a null renderSurface.
                    renderSurface = new Surface(surfaceTexture);

                    if (glRenderer != null)
                    {
                        // Input type 1 switches the renderer to the external SurfaceTexture;
                        // feedFrame variants set it back to 0 on every call.
                        glRenderer.setInputType(1);
                    }

                    // signal the player that the surface can be used
                    synchronized (frameFlags)
                    {
                        frameFlags[0] = true;
                        frameFlags.notify();
                    }
                    textureReady = true;
                }
                else
                {
                    renderSurface = null;
                    surfaceTexture = null;
                    if (glRenderer != null)
                    {
                        glRenderer.setInputType(0);
                    }
                    synchronized (frameFlags)
                    {
                        frameFlags[0] = true;
                        frameFlags.notify();
                    }
                }
            }
        };

        // Sensor work is turned into tasks on taskQueue, so it runs on the render thread between
        // frames; until the render loop starts, such tasks just accumulate.
        sensorController = new SensorListener(this.context, new PostExecutor()
        {
            @Override
            public void post(Runnable r)
            {
                taskQueue.add(r);
            }
        });
        sensorController.setFrameRate(600);

        //surface状态-持有准备好的Surface
        if (surface != null && surface.isValid())
        {
            // RUNNING is set only here; with an invalid Surface the object stays in INIT, no
            // thread is started and every feed method returns early.
            state = PROCESS_STATE_RUNNING;
            renderThread = new RenderThread("VRGLThread");
            //启动渲染线程
            renderThread.start();
        }
        else
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------VRRenderMgr-------, render surface not valid");
        }
        // The sensor is started even when no render thread was created; a failed start is only
        // logged.
        boolean starRet = sensorController.start();
        if (starRet)
        {
            Logger.log("VRRenderMgr.java", 0,40,TAG,  "prepareRender, start Gyroscope sensor success");
        }
        else
        {
            Logger.log("VRRenderMgr.java", 0,40,TAG,  "prepareRender, start Gyroscope sensor error");
        }

        Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------VRRenderMgr-------" + width + " " + height);
    }

    /**
     * EGL setup, every draw and teardown all happen on this thread, and the state field alone
     * decides when its loop ends.
     */
    private class RenderThread extends Thread
    {
        public RenderThread(String name)
        {
            super(name);
        }

        @Override
        public void run()
        {

            //初始化GL，视图相关创建
            Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------RenderThread start-------");

            // create required opengl objects
            glRenderer = new GLRenderer(eventListener, configProvider);
            // Loops until initGL sets glReady or five attempts have thrown; the context of a failed
            // attempt is destroyed before the next try.
            while (initRetries < 5)
            {
                try
                {
                    //如果gl没有准备好，进入初始化，否则直接进入循环渲染
                    if (!glReady)
                    {
                        //EGL 设置 获取eglSurface、eglContext、绑定视图等操作
                        initGL();
                    }
                    else
                    {
                        break;
                    }
                }
                catch (Exception e)
                {
                    // log error
                    Logger.log("VRRenderMgr.java", 0,10,TAG,  "initGL failed: " + e.toString());
                    if (egl != null && eglContext != EGL10.EGL_NO_CONTEXT)
                    {
                        egl.eglDestroyContext(eglDisplay, eglContext);
                        eglContext = EGL10.EGL_NO_CONTEXT;
                    }
                    // Only attempts that throw are counted; five consecutive failures end the loop
                    // with glReady still false.
                    initRetries++;
                }
            }

            // 重试5次仍失败时停止渲染，并唤醒等待中的调用者
            if (initRetries >= 5)
            {
                Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------GL init retry reach max-------");
                // Marking the state idle skips the render loop, and the frameFlags signal releases
                // a getRenderTarget caller, which then receives renderSurface as it stands: null
                // unless onPrepared already ran.
                state = PROCESS_STATE_IDLE;
                synchronized (frameFlags)
                {
                    frameFlags[0] = true;
                    frameFlags.notify();
                }
            }
            Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------RenderThread, initGL finished-------");
            //用接受视频数据的SurfaceTexture初始化GLRender
            glRenderer.setSurfaceTexture(surfaceTexture);

            synchronized (frameLock)
            {
                // A single if, not a loop: any notify on frameLock, including a spurious one, lets
                // the thread proceed; the while loop below then renders regardless of
                // frameSignaled. If feedFrame or start already set frameSignaled before
                // this point, the thread skips the wait entirely.
                if (state == PROCESS_STATE_RUNNING && !VRRenderMgr.this.frameSignaled)
                {
                    try
                    {
                        //阻塞等待frameSignaled，有绘制数据或准备渲染时被唤醒
                        frameLock.wait();
                    }
                    catch (InterruptedException e)
                    {
                        // log error
                        Logger.log("VRRenderMgr.java", 0,10,TAG,  "VR sync exception", e.toString());
                    }
                }
            }

            Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------RenderThread ready to render-------: state: "+ state);
            //运行期间循环渲染
            while (state == PROCESS_STATE_RUNNING)
            {
                //渲染
                renderFrame();
                // 处理事件队列
                taskQueue.runAll();
                // Each pass first updates the video texture and drains queued tasks, then draws
                // and swaps only while the window is still valid; with an invalid window the loop
                // keeps running without drawing until state changes.
                if (surface != null && surface.isValid())
                {
                    // Re-read from the context on every pass, which also refreshes the field that
                    // setSize's queued task uses.
                    gl = eglContext.getGL();
                    glRenderer.onDrawFrame((GL10) gl);
                    //交换缓冲区，显示
                    egl.eglSwapBuffers(eglDisplay, eglSurface);
                }else{
                    Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------surface is invalid-------");
                }
            }
            // destroy gl objects
            if (glRenderer != null)
            {
                glRenderer.release();
            }
            // destroy egl objects
            destroyGL();
            // the Surface made from a SurfaceTexture target in the constructor is released here
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && outputTarget instanceof SurfaceTexture && surface != null)
            {
                surface.release();
            }
        }
    }

    /**
     * Called at the start of every loop pass and from queued SurfaceTexture callbacks; the same
     * state and ready gate as the feed methods keeps updateFrame from running before onPrepared or
     * after stop.
     */
    private void renderFrame()
    {
        if (this.state != PROCESS_STATE_RUNNING || !this.ready)
        {
            Logger.log("VRRenderMgr.java", 0,40,TAG,  "Render not running or ready",
                    "state: " + state + "Ready?:" + ready);
            return;
        }
        // 更新视频帧
        glRenderer.updateFrame();
    }

    /**
     * Each step throws on failure so the render thread's retry loop can destroy the context and
     * try again; success ends with the renderer's surface-created and surface-changed callbacks
     * and glReady set.
     */
    private void initGL() throws Exception
    {
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------initGL start-------");
        //获取EGL实例
        egl = (EGL10) EGLContext.getEGL();
        //连接系统显示上
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL10.EGL_NO_DISPLAY)
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------initGL, eglGetdisplay failed-------");
            throw new Exception("eglGetdisplay failed : " + eglErrorString(egl.eglGetError()));
        }
        //初始化显示,获取版本
        int[] version = new int[2];
        // version receives the EGL major and minor numbers, which nothing below reads.
        if (!egl.eglInitialize(eglDisplay, version))
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------initGL, eglInitialize failed-------");
            throw new Exception("eglInitialize failed : " + eglErrorString(egl.eglGetError()));
        }

        //选择EGLConfig配置,对应像素区数据的颜色数据
        //找出合适的EGLConfig
        int[] configSpec = {12320,       // EGL_BUFFER_SIZE
                -1,          // EGL_DONT_CARE
                12321,       // EGL_ALPHA_SIZE
                0,           //alpha精度
                12322,       // EGL_BLUE_SIZE
                5,           //蓝色精度
                12323,       // EGL_GREEN_SIZE
                6,           //绿色精度
                12324,       // EGL_RED_SIZE
                5,           //红色精度
                12352,       // EGL_RENDERABLE_TYPE
                4,           // EGL_OPENGL_ES2_BIT
                12339,       // EGL_SURFACE_TYPE
                4,           // EGL_WINDOW_BIT
                12344        // EGL_NONE
        };
        // Config choice falls back in three steps: the FASTEST spec, then BEST, then a plain
        // eglChooseConfig with configSpec asking for a single config; a failure of that last call
        // throws.
        EGLConfig[] configs = new EGLConfig[1];
        EGLConfig mEglConfig = null;
        //创建不同规格的配置类，如 Best、Fastest，创建对应的EGLConfig
        EglConfigChooser configChooser = new EglConfigChooser(new EglConfigSpec("FASTEST"));
        //判断是否能找到符合该规格的配置
        if (!configChooser.chooseConfig(egl, eglDisplay))
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG, "setEGLConfigChooser, unable to find fastest EGL config, need not set chooser");

            configChooser = new EglConfigChooser(new EglConfigSpec("BEST"));
            if (!configChooser.chooseConfig(egl, eglDisplay))
            {
                Logger.log("VRRenderMgr.java", 0,10,TAG, "setEGLConfigChooser, unable to find best EGL config, need not set chooser");

                int[] num_config = new int[1];
                if (!egl.eglChooseConfig(eglDisplay, configSpec, configs, 1, num_config))
                {
                    throw new Exception("eglChooseConfig failed : " + eglErrorString(egl.eglGetError()));
                }
                mEglConfig = configs[0];
            }
            else
            {
                //选择最合适的配置
                mEglConfig = configChooser.getConfig();
            }
        }
        else
        {
            //选择最合适的配置
            mEglConfig = configChooser.getConfig();
        }
        //选择好配置后，创建EGL上下文
        //创建一个新的上下文，不共享
        int[] contextSpec = {12440,  //EGL_CONTEXT_CLIENT_VERSION          ; 版本号
                2,      //OpenGL ES2.0版本
                12344
        };
        //创建EGL上下文，第三个参数是共享上下文，EGL_NO_CONTEXT表示完全不共享
        eglContext = egl.eglCreateContext(eglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, contextSpec);

        //创建显示表面
        try
        {
            // With no derived Surface, EGL receives the raw outputTarget as the native window; any
            // Throwable from the Surface attempt also falls back to outputTarget in the catch
            // below.
            if (surface == null)
            {
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, mEglConfig, outputTarget, null);
            }
            else
            {
                //创建显示表面 eglSurface
                eglSurface = egl.eglCreateWindowSurface(eglDisplay, mEglConfig, surface, null);
            }
        }
        catch (Throwable e)
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------initGL start, error when createWindowSurface-------" + e.toString());
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, mEglConfig, outputTarget, null);
        }
        if (eglSurface == EGL10.EGL_NO_SURFACE || eglContext == EGL10.EGL_NO_CONTEXT)
        {
            // eglGetError clears the error, so it is read once and reused below.
            int eglError = egl.eglGetError();
            if (eglError == EGL10.EGL_BAD_NATIVE_WINDOW)
            {
                Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------initGL, eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW.-------");
                throw new Exception("eglCreateWindowSurface returned  EGL_BAD_NATIVE_WINDOW. ");
            }
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------initGL, eglCreateWindowSurface failed.-------");
            throw new Exception("eglCreateWindowSurface failed : " + eglErrorString(eglError));
        }
        //绑定EGLSurface表面和EGLContext上下文，并且指定当前的渲染环境，然后就可以执行正常的GL程序对OpenGL ES Enviroment进行操作了
        //绑定上下文
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------initGL eglMakeCurrent failed -------");
            throw new Exception("eglMakeCurrent failed : " + eglErrorString(egl.eglGetError()));
        }

        // Confirms the bind took effect on this thread before any GL call is issued.
        if (!eglContext.equals(egl.eglGetCurrentContext()))
        {
            Logger.log("VRRenderMgr.java", 0,10,TAG,  "--------initGL mEglContext not equal currentcontext -------");
            throw new Exception("mEglContext not equal currentcontext : " + eglErrorString(egl.eglGetError()));
        }
        //获取OpenGL上下文EGLContext中的GL实例
        gl = eglContext.getGL();

        // 这里执行opengl的指令 ,glRenderer是渲染代码
        glRenderer.onSurfaceCreated((GL10) gl, mEglConfig);
        // Uses the size stored at this moment; changes after this point arrive through setSize's
        // queued task.
        glRenderer.onSurfaceChanged((GL10) gl, this.viewWidth, this.viewHeight);
        // signal ready
        glReady = true;
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------initGL done-------");
    }

    /**
     * Runs on the render thread after the loop ends; the context is unbound before context and
     * surface are destroyed, and egl is nulled so a repeated call skips the EGL part.
     */
    private void destroyGL()
    {
        // finalize opengl
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "destroyGL");
        glReady = false;

        if (egl != null)
        {
            egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            egl.eglDestroyContext(eglDisplay, eglContext);
            egl.eglDestroySurface(eglDisplay, eglSurface);

            eglContext = EGL10.EGL_NO_CONTEXT;
            eglSurface = EGL10.EGL_NO_SURFACE;
            egl = null;
        }
        glRenderer.release();
        Logger.log("VRRenderMgr.java", 0,40,TAG,  "--------destroyGL-------");
    }

    /**
     * GLUtils.getEGLErrorString needs API 14; on older devices the message is "err: " followed by
     * the raw code, while on 14 and up an EGL_BAD_NATIVE_WINDOW code yields its symbolic name.
     */
    @TargetApi(14)
    private String eglErrorString(int err)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return GLUtils.getEGLErrorString(err);
        }
        else
        {
            return "err: " + err;
        }
    }
}
