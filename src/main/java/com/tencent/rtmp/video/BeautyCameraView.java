/*
 * Captures camera frames into a GL texture, runs them through a chain of image filters on the GL
 * thread, and draws each result both into a hardware encoder's input surface and onto this view.
 * Setters called from other threads only queue Runnables in pendingTasks, and onDrawFrame runs all
 * of them before it draws, but only while the camera is open; surface lifecycle work goes through
 * queueEvent instead. openCamera builds the camera, the OES texture, the filters and, when
 * configured, the encoder, and then starts the preview. releaseResources and closeCamera tear
 * these down. onDrawFrame paces frames to targetFps, and in every 2-second window it can lower
 * quality when the measured rate falls too low. setConfig must supply a config before the surface
 * starts encoding: onSurfaceChanged queues the start task only when pendingStart is set.
 */
package com.tencent.rtmp.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.liteav.data_report.TXDRApi;
import com.tencent.liteav.data_report.TXDRDef;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import video.render.gles.filter.base.GlTextureUtils;
import video.render.gles.filter.base.Rotation;
import video.render.gles.filter.base.SharpenFilter;
import video.render.gles.filter.base.TextureCopyFilter;
import video.render.gles.filter.base.util.TextureCoordinates;

/**
 * 摄像头采集预览视图，负责美颜等图像处理及编码输出
 */
public class BeautyCameraView extends TXGLSurfaceView implements Camera.AutoFocusCallback,
        GLSurfaceView.Renderer
{
    static final String     TAG                   = BeautyCameraView.class.getSimpleName();
    Context                 appContext;
    /**
     * Tasks from any thread, run in FIFO order on the GL thread at the top of onDrawFrame. The
     * queue object is also the lock for every access to it and for setRotationEnabled.
     */
    private final Queue<Runnable> pendingTasks;
    
    /**
     * Set from cameraManager by openCamera and cleared by closeCamera or a failed open. The public
     * zoom and exposure methods return defaults while it is null.
     */
    Camera                  camera;
    /**
     * Input surface returned by hwEncoder.startWithListener; eglWindow wraps it, so anything drawn
     * while eglWindow is current goes to the encoder.
     */
    Surface                 encodeSurface;
    HwBFrameSupport         hwEncoder;
    /**
     * Draws the final filtered texture into whichever surface is current, which is the encoder
     * surface during the encode pass of onDrawFrame.
     */
    PreviewRenderer         previewRenderer;
    
    /**
     * 基础 Filter，对原始图像做裁剪、缩放和旋转
     */
    CameraFilter            cameraFilter;
    /**
     * 美颜 Filter，用于磨皮、美白等美颜效果
     */
    BeautyFilter            beautyFilter;
    /**
     * EGL window surface on encodeSurface. It must be made current before release, and the view's
     * default surface is made current again afterwards.
     */
    TXGLSurfaceView.EglWindowSurface eglWindow;
    /**
     * Size of this view's surface. It is used for the on-screen viewport and by mapTouchRect,
     * which returns an empty rect while either value is 0.
     */
    int                     surfaceWidth          = 0;
    int                     surfaceHeight         = 0;
    /**
     * Gate for onDrawFrame: while false, each frame only sleeps and pending tasks stay queued.
     */
    boolean                 cameraOpened          = false;
    int                     cameraState           = 0;                                          // 相机状态：0 = idle, 1 = 已打开并预览
    CameraManager           cameraManager         = new CameraManager();
    /**
     * Texture coordinates that openCamera rewrites for the content rotation and hands to
     * outputFilter for aspect fitting.
     */
    final FloatBuffer       textureBuffer;
    
    /**
     * These three slots are only cleared in releaseResources and are never drawn in onDrawFrame.
     */
    private FilterSlot      sideFilterA;
    private FilterSlot      sideFilterB;
    private FilterSlot      sideFilterC;
    
    ExtraFilter             extraFilter;
    Handler                 mainHandler;
    /**
     * previewWidth / previewHeight, computed in openCamera; for example 1280 x 720 gives about
     * 1.78.
     */
    float                   aspectRatio;
    
    int                     previewWidth          = 0;
    int                     previewHeight         = 0;
    /**
     * Replaced by setConfig under the view lock. Beauty, whitening and frame rate are also changed
     * in place by setters and by the overload handling.
     */
    CameraManager.VideoConfig config              = new CameraManager.VideoConfig();
    boolean                 greenScreenEnabled;
    boolean                 greenScreenFlip;
    /**
     * Divisor in the pacing check of onDrawFrame. It starts at 1 so the check can run before
     * openCamera copies config.videoFps into it.
     */
    int                     targetFps             = 1;
    /**
     * Content rotation in degrees. openCamera reads it when choosing texture coordinates and
     * output aspect, so a change takes effect on the next open.
     */
    int                     rotation              = 0;
    private TXLivePusher.VideoCustomProcessListener customProcessListener;
    /**
     * -1 means no OES texture exists; openCamera creates one and releaseResources deletes it.
     */
    int                     textureId             = -1;
    SurfaceTexture          cameraTexture;
    /**
     * Called for each new camera frame. It only sets renderReady, and onDrawFrame draws nothing
     * until that flag is set.
     */
    SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            markRenderReady(BeautyCameraView.this);
        }
    };
    
    /**
     * Final pass that copies the output texture onto this view's own surface, fitted to its
     * aspect.
     */
    TextureCopyFilter       outputFilter;
    private int outputTexture = 0;
    boolean  renderReady           = false;
    /**
     * Static, so the overload error for a device with beauty already off is logged once per
     * process, not once per view.
     */
    private static boolean overloadLogged         = false;
    private boolean  frameSkipEnabled      = true;
    /**
     * Gates the overload handling in onDrawFrame; while false, each 2-second window only resets
     * the pacing counters.
     */
    private boolean  overloadCheck         = false;
    private boolean  autoAdjustEnabled     = true;
    /**
     * An overload is declared when the measured rate is below targetFps times this ratio; at 20
     * fps the floor is 15.
     */
    private float    minFpsRatio           = .75f;
    /**
     * Incremented under the view lock each time a configure or start task is queued and on reset;
     * the task receives the value current at that moment.
     */
    int configVersion         = 0;
    private long     fpsTickStart          = 0;
    private long     fpsTickEnd            = 0;
    Bitmap                  watermarkBitmap       = null;
    float  filterIntensity       = 0.5f;
    private int      counter               = 0;
    private boolean  configReady           = false;
    private long[]   frameTimes            = new long[10];
    SharpenFilter sharpenFilter         = null;
    private boolean  pendingStart          = false;
    /**
     * Frames drawn since fpsWindowStart; the two together pace drawing to targetFps and measure
     * the real rate.
     */
    long     frameCounter          = 0;
    long     fpsWindowStart        = 0;
    /**
     * EGL error code taken at the end of each onDrawFrame and handed back by afterSwapBuffer.
     */
    private int      lastSwapResult        = EGL10.EGL_SUCCESS;
    /**
     * Reused by mapTouchRect on each call; it is reset before each use, so no state carries over
     * between touches.
     */
    private Matrix   touchMatrix           = new Matrix();
    /**
     * Side of the focus square in pixels, 70 dp converted with the display density on first use; 0
     * means not yet computed.
     */
    private int      touchSizePx           = 0;
    TXRtmpApi.EncoderOutputListener eventListener;
    /**
     * 4x4 matrix filled by SurfaceTexture.getTransformMatrix each frame and passed to
     * cameraFilter.
     */
    private float[] transformMatrix;
    
    /**
     * Direct buffer in native byte order, 4 bytes per float, as GL vertex attribute pointers
     * require.
     */
    private final FloatBuffer vertexBuffer;
    
    /**
     * Static entry point so the anonymous frame listener can set the flag; it always returns true.
     */
    static boolean markRenderReady(BeautyCameraView view)
    {
        view.renderReady = true;
        return true;
    }
    
    /**
     * 关闭摄像头并释放渲染资源
     */
    static void closeCamera(BeautyCameraView view)
    {
        if (view.cameraOpened)
        {
            view.cameraOpened = false;
            view.camera = null;
            view.cameraManager.release();
            view.releaseResources();
            view.renderReady = false;
            view.cameraState = 0;
        }
    }
    
    /**
     * 按触摸点设置对焦及测光区域
     */
    static void focusAt(BeautyCameraView view, int x, int y, View targetView, boolean showIndicator)
    {
        Camera.Parameters parameters;
        try
        {
            view.camera.cancelAutoFocus();
            parameters = view.camera.getParameters();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        
        // Example: at density 3 the square is 210 px for focus and 315 px for metering, centred on
        // the touch point and clamped inside the target view.
        Rect focusRect = view.getFocusRect(x, y, targetView.getWidth(), targetView.getHeight(), 1.0f);
        Rect meteringRect = view.getFocusRect(x, y, targetView.getWidth(), targetView.getHeight(), 1.5f);
        if (showIndicator && view.config.focusIndicatorListener != null)
        {
            // The indicator is a UI change, so it is posted to the main thread rather than run on
            // the calling thread.
            view.mainHandler.post(new ShowFocusIndicatorTask(view, focusRect));
        }
        if (view.config.cameraInfo.focusAreaSupported)
        {
            List<Camera.Area> focusAreas = new ArrayList<>();
            // Camera areas use the -1000..1000 sensor space, so the view-space square is converted
            // by mapTouchRect first.
            focusAreas.add(new Camera.Area(view.mapTouchRect(targetView.getWidth(), targetView.getHeight(), focusRect), 1000));
            parameters.setFocusAreas(focusAreas);
        }
        if (view.config.cameraInfo.meteringAreaSupported)
        {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(view.mapTouchRect(targetView.getWidth(), targetView.getHeight(), meteringRect), 1000));
            parameters.setMeteringAreas(meteringAreas);
        }
        
        try
        {
            view.camera.setParameters(parameters);
            // The view itself is the callback, so the result arrives in onAutoFocus.
            view.camera.autoFocus(view);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 释放硬编码器及其 EGL 输出
     */
    static void releaseEncoder(BeautyCameraView view)
    {
        if (view.hwEncoder != null)
        {
            view.hwEncoder.signalEndOfStream();
            view.hwEncoder = null;
        }
        if (view.encodeSurface != null)
        {
            view.encodeSurface.release();
            view.encodeSurface = null;
        }
        if (view.eglWindow != null)
        {
            view.eglWindow.makeCurrent();
            view.eglWindow.release();
            view.eglWindow = null;
            if (view.mHasDefaultSurface)
            {
                view.makeCurrent();
            }
        }
    }
    
    /**
     * Static setter for the open flag; it always returns false.
     */
    static boolean clearCameraOpened(BeautyCameraView view)
    {
        view.cameraOpened = false;
        return false;
    }
    
    /**
     * Static reset of the pacing window start; it always returns 0.
     */
    static long resetFpsWindowStart(BeautyCameraView view)
    {
        view.fpsWindowStart = 0;
        return 0;
    }
    
    /**
     * Static reset of the pacing frame count; it always returns 0.
     */
    static long resetFrameCounter(BeautyCameraView view)
    {
        view.frameCounter = 0;
        return 0;
    }
    
    /**
     * Requests an OpenGL ES 2.0 context with an RGBA 8-8-8-8 colour buffer, 16-bit depth and no
     * stencil. Continuous render mode makes onDrawFrame run back to back, which is why its idle
     * paths sleep.
     */
    public BeautyCameraView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        eventListener = null;
        
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        
        appContext = context;
        mainHandler = new Handler(appContext.getMainLooper());
        pendingTasks = new LinkedList<Runnable>();
        
        vertexBuffer = ByteBuffer.allocateDirect(TextureCoordinates.VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(TextureCoordinates.VERTEX_COORDS).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TextureCoordinates.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Starts with unrotated coordinates; openCamera overwrites this buffer according to the
        // content rotation.
        textureBuffer.put(TextureCoordinates.getTextureCoords(Rotation.NORMAL, false, true)).position(0);
        
        transformMatrix = new float[16];
    }
    
    protected final Context getAppContext()
    {
        return appContext;
    }
    
    /**
     * 设置配置项
     *
     * @param config 由 {@link CameraManager.VideoConfig} 指定配置项。
     */
    public final void setConfig(CameraManager.VideoConfig config)
    {
        // Locks the view, the same lock used by surfaceCreated, onSurfaceChanged,
        // resetSurfaceState and isEncodeEnabled. If a surface is bound, a configure task with a
        // new version runs on the GL thread at once. Otherwise pendingStart makes onSurfaceChanged
        // queue the start task later.
        synchronized (this)
        {
            configReady = true;
            this.config = config.copy();
            // A WeakReference does not keep the context reachable through the config.
            this.config.contextRef = new WeakReference(appContext);
            if (isSurfaceBind())
            {
                configVersion++;
                queueEvent(new ConfigureSurfaceTask(this, configVersion));
            }
            else
            {
                pendingStart = true;
            }
        }
    }
    
    public final void queueInitEncoder()
    {
        enqueueTask(new InitEncoderTask(this));
    }
    
    public final void queueRestart()
    {
        enqueueTask(new RestartTask(this));
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // pendingStart mirrors configReady, so a config set earlier, or kept across a surface
        // re-creation, starts encoding in the following onSurfaceChanged.
        synchronized (this)
        {
            if (configReady)
            {
                pendingStart = true;
            }
            else
            {
                pendingStart = false;
            }
        }
        
        super.surfaceCreated(holder);
    }
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Sent through queueEvent rather than pendingTasks, because pendingTasks is only drained
        // while the camera is open; it is queued before super runs.
        queueEvent(new SurfaceDestroyTask(this));
        
        super.surfaceDestroyed(holder);
    }
    
    /**
     * 检测相机是否支持缩放功能
     */
    public final boolean isZoomSupported()
    {
        // Both a positive maximum zoom and the zoom flag are required; with no camera the result
        // is false.
        boolean bSupported = false;
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();
            if (params.getMaxZoom() > 0 && params.isZoomSupported())
            {
                bSupported = true;
            }
        }
        return bSupported;
    }
    
    /**
     * 获取相机支持的最大变焦值
     *
     * @return 最大变焦值，相机未打开时为0
     */
    public final int getMaxZoom()
    {
        int maxZoom = 0;
        if (camera != null)
        {
            Camera.Parameters params = camera.getParameters();
            maxZoom = params.getMaxZoom();
        }
        return maxZoom;
    }
    
    /**
     * 设置摄像头缩放因子
     *
     * @param index 缩放因子，取值区间可通过 {@link #getMaxZoom()} 得到
     * @return 是否设置成功
     */
    public final boolean setZoom(int index)
    {
        // Returns false when there is no camera, zoom is unsupported, the index is outside
        // 0..maxZoom, or setParameters throws.
        boolean bSet = false;
        if (camera != null)
        {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxZoom() > 0 && parameters.isZoomSupported())
            {
                if (index >= 0 && index <= parameters.getMaxZoom())
                {
                    try
                    {
                        parameters.setZoom(index);
                        camera.setParameters(parameters);
                        bSet = true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    TXLog.e(TAG, "invalid zoom value : " + index + ", while max zoom is " + parameters.getMaxZoom());
                }
            }
            else
            {
                TXLog.e(TAG, "camera not support zoom!");
            }
        }
        return bSet;
    }
    
    /**
     * 设置曝光补偿系数
     *
     * @param ratio 补偿系数，取值范围是 [-1, 1]
     */
    public final void setExposureCompensation(float ratio)
    {
        // Returns at once with no camera. The ratio is clamped to [-1, 1] and then scaled by the
        // maximum EV step. For example, max 12 and ratio -0.5 give -6, while 12 * 0.3 = 3.6 is
        // cast to 3.
        if (camera == null)
            return;
        
        float fRatio = ratio;
        if (fRatio > 1)
        {
            fRatio = 1;
        }
        if (fRatio < -1)
        {
            fRatio = -1;
        }
        
        Camera.Parameters parameters = camera.getParameters();
        int min_ev = parameters.getMinExposureCompensation();
        int max_ev = parameters.getMaxExposureCompensation();
        // A range edge of 0 is treated as unsupported. In that case, or when the scaled value
        // falls below min_ev, the parameters are written back unchanged.
        if (min_ev == 0 || max_ev == 0)
        {
            TXLog.e(TAG, "camera not support setExposureCompensation!");
        }
        else
        {
            float fCurEv = max_ev * fRatio;
            if (fCurEv <= max_ev && fCurEv >= min_ev)
            {
                TXLog.d(TAG, "camera setExposureCompensation: " + fCurEv);
                parameters.setExposureCompensation((int) fCurEv);
            }
        }
        
        try
        {
            camera.setParameters(parameters);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 重置状态
     */
    public final void resetSurfaceState()
    {
        // Clearing configReady under the lock means a later surfaceCreated will not set
        // pendingStart; the version is bumped before the reset task is queued.
        synchronized (this)
        {
            configReady = false;
            configVersion++;
        }
        
        queueEvent(new ResetSurfaceTask(this));
    }
    
    /**
     * 设置美颜级别
     *
     * @param beautyLevel 美颜级别，取值范围0 - 9
     */
    public final void setBeautyLevel(int beautyLevel)
    {
        // The clamped value goes into config at once, so the beauty check in onDrawFrame sees it
        // on the next frame; for example, 12 becomes 9 and -3 becomes 0. The queued task receives
        // the argument as it was passed.
        if (beautyLevel < 0)
        {
            config.beautyLevel = 0;
        }
        else if (beautyLevel > 9)
        {
            config.beautyLevel = 9;
        }
        else
        {
            config.beautyLevel = beautyLevel;
        }
        
        enqueueTask(new SetBeautyLevelTask(this, beautyLevel));
    }
    
    /**
     * 设置美白级别
     *
     * @param whiteningLevel 美白级别，取值范围0 - 9
     */
    public final void setBrightnessLevel(int whiteningLevel)
    {
        // Clamped into config the same way as the beauty level, so whitening alone keeps the
        // beauty pass active in onDrawFrame.
        if (whiteningLevel < 0)
        {
            config.whiteningLevel = 0;
        }
        else if (whiteningLevel > 9)
        {
            config.whiteningLevel = 9;
        }
        else
        {
            config.whiteningLevel = whiteningLevel;
        }
        
        enqueueTask(new SetBrightnessTask(this, whiteningLevel));
    }
    
    /**
     * 更新码率
     *
     * @param bitrate 码率
     */
    public final void updateVideoBitrate(final int bitrate)
    {
        // Applied on the GL thread by the queued task, in order with other pending changes.
        enqueueTask(new SetVideoBitrateTask(this, bitrate));
    }
    
    /**
     * 设置录像分辨率、码率
     *
     * @param width 分辨率宽度
     * @param height 分辨率高度
     * @param bitRate 码率
     */
    public final void setVideoBitrate(int bitrate)
    {
        // Queues the same task type as updateVideoBitrate.
        enqueueTask(new SetVideoBitrateTask(this, bitrate));
    }

    public final void setBitrateRange(final int minBitrate, final int maxBitrate)
    {
        // Runs on the GL thread. If no encoder exists yet, the range is only stored in config for
        // the next initEncoder to read.
        enqueueTask(new Runnable()
        {
            @Override
            public void run()
            {
                config.minVideoBitrate = minBitrate;
                config.maxVideoBitrate = maxBitrate;
                if (hwEncoder != null)
                {
                    hwEncoder.setBitrateRange(config);
                }
            }
        });
    }

    public final void setVideoFps(int fps)
    {
        // The fps change waits in pendingTasks until the next frame while the camera is open.
        enqueueTask(new SetFrameRateTask(this, fps));
    }

    public final void setVideoMirror(boolean mirror)
    {
        // Written straight into config without queueing; openCamera reads it when computing flip,
        // so it applies on the next open.
        config.videoEncoderXMirror = mirror;
    }

    /** Asks the open camera for preview frames at the target fps. */
    static void updateCaptureFrameRate(BeautyCameraView view)
    {
        if (view.camera == null)
            return;
        try
        {
            Camera.Parameters parameters = view.camera.getParameters();
            // A preview rate the device rejects makes setParameters throw; the exception is caught
            // and the previous rate stays.
            parameters.setPreviewFrameRate(view.targetFps);
            view.camera.setParameters(parameters);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** Encodes at the target fps from now on. */
    static void updateEncoderFrameRate(BeautyCameraView view)
    {
        // Zeroing the pacing counters starts a new window, so the new rate governs the very next
        // frame.
        view.config.videoFps = view.targetFps;
        view.fpsWindowStart = 0;
        view.frameCounter = 0;
    }

    public final void setFrameParams(int width, int height, int rotation)
    {
        enqueueTask(new SetFrameParamsTask(this, width, height, rotation));
    }
    
    /**
     * Task：修改后重新应用配置
     */
    public final void applyConfig(CameraManager.VideoConfig videoConfig)
    {
        enqueueTask(new ApplyConfigTask(this, videoConfig));
    }
    
    /**
     * 设置预览分辨率
     *
     * @param height
     * @param width
     */
    public final void setPreviewSize(int height, int width)
    {
        // Takes (height, width) but passes them to the task as (width, height).
        enqueueTask(new SetPreviewSizeTask(this, width, height));
    }
    
    /**
     * 自动调整（开关）
     *
     * @param bAuto 是否开启自动调整质量
     */
    private void setAutoAdjustEnabled(boolean bAuto)
    {
        // The field changes at once, so the next overload check already sees the new value; the
        // task applies the rest on the GL thread.
        autoAdjustEnabled = bAuto;
        enqueueTask(new SetAutoAdjustTask(this, bAuto));
    }
    
    /**
     * 设置视频内容的旋转角度
     *
     * @param rotate 取值 [0/90/180/270]
     */
    public final void setRotation(int rotate)
    {
        // Stored only; see the rotation field for when it is read.
        rotation = rotate;
    }
    
    public final void switchCamera()
    {
        enqueueTask(new SwitchCameraTask(this));
    }
    
    public final boolean setRotationEnabled(boolean bEnableRotation)
    {
        // Holds the task-queue lock, so the call never interleaves with a queue operation; it
        // returns false while the camera is closed.
        synchronized (pendingTasks)
        {
            return !cameraOpened ? false : cameraManager.setRotationEnabled(this, bEnableRotation);
        }
    }
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig)
    {
        // Clears to transparent black; onDrawFrame clears again before each frame.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Only 2D texture passes are drawn, so depth testing is off.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        // The new size is queued as a task, so the surfaceWidth and surfaceHeight fields update
        // only when pendingTasks is drained.
        enqueueTask(new SetSizeTask(this, h, w));
        
        synchronized (this)
        {
            if (pendingStart)
            {
                // A pending start with no bound surface is treated as fatal and thrown on the GL
                // thread.
                if (!isSurfaceBind())
                {
                    throw new RuntimeException("Fatal Error While Start Publishing!");
                }
                
                pendingStart = false;
                configVersion++;
                queueEvent(new StartEncodingTask(this, configVersion));
            }
        }
        
        // Uses the stored fields, not w and h.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
    }
    
    private static void sleepFrame()
    {
        try
        {
            // 5 ms idle wait, so continuous rendering does not spin the GL thread while there is
            // nothing to draw.
            Thread.sleep(5);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onDrawFrame(GL10 gl10)
    {
        if (!cameraOpened)
        {
            sleepFrame();
            return;
        }
        
        // Loops until the queue is empty, so tasks queued by tasks that are running, such as
        // setAutoAdjustEnabled or DefaultMeteringTask, run in this same frame.
        while (drainTask(pendingTasks))
        {
        }
        
        if (!renderReady)
        {
            sleepFrame();
            return;
        }
        
        long nowMS = System.currentTimeMillis();
        // 控制帧率
        if (nowMS - fpsWindowStart < frameCounter * 1000 / targetFps)
        {
            sleepFrame();
            return;
        }
        
        if (fpsWindowStart == 0)
            fpsWindowStart = nowMS;
        
        ++frameCounter;
        
        // 每 2 秒做一次过载处理
        if (nowMS - fpsWindowStart > 2000)
        {
            if (overloadCheck)
            {
                nowMS = System.currentTimeMillis();
                // Example: 50 frames in 2500 ms give 20 fps. With a target of 25 the floor is 18,
                // so this window is not an overload.
                int actFPS = (int) (1000 * frameCounter / (nowMS - fpsWindowStart));
                int minFPS = (int) (targetFps * minFpsRatio);
                if (actFPS < minFPS)
                {
                    boolean overloadHandled = false;
                    
                    // For a short side under 400, auto adjust is turned off if it is on.
                    // Otherwise, if config allows it, the sharpen pass is dropped and auto adjust
                    // is switched back on.
                    int encodeSize = config.width;
                    if (config.height < encodeSize)
                    {
                        encodeSize = config.height;
                    }
                    
                    if (encodeSize < 400)
                    {
                        if (autoAdjustEnabled)
                        {
                            TXLog.w(TAG, "GPU overload! Auto adjusting.");
                            setAutoAdjustEnabled(false);
                            overloadHandled = true;
                        }
                        else if (config.autoAdjustAllowed)
                        {
                            TXLog.w(TAG, "GPU overload! Auto adjusting.");
                            enqueueTask(new DropSharpenFilterTask(this));
                            setAutoAdjustEnabled(true);
                            overloadHandled = true;
                        }
                    }
                    
                    if (!overloadHandled)
                    {
                        // Otherwise the steps go in order: auto adjust off, then beauty to 0, then
                        // whitening to 0, then a single error log.
                        if (autoAdjustEnabled)
                        {
                            TXLog.w(TAG, "GPU overload! Auto adjusting.");
                            setAutoAdjustEnabled(false);
                        }
                        else
                        {
                            if (config.beautyLevel != 0)
                            {
                                // 通过关闭美颜来减轻算力
                                TXLog.w(TAG, "GPU overload! Closing face beauty.");
                                config.beautyLevel = 0;
                            }
                            else if (config.whiteningLevel != 0)
                            {
                                // 通过关闭美白来减轻算力
                                TXLog.w(TAG, "GPU overload! Closing all functions.");
                                config.whiteningLevel = 0;
                            }
                            else if (!overloadLogged)
                            {
                                overloadLogged = true;
                                TXLog.e(TAG,
                                        "CPU/GPU overload with none beauty function. Phone Details:" + Build.MANUFACTURER + "|"
                                                + Build.MODEL + "|API " + Build.VERSION.SDK_INT);
                            }
                        }
                    }
                }
            }
            
            frameCounter = 0;
            fpsWindowStart = 0;
        }
        
        if (cameraTexture != null)
        {
            // Latches the newest camera frame into textureId. This needs this thread's GL context,
            // and renderReady guarantees a frame has arrived.
            cameraTexture.updateTexImage();
            cameraTexture.getTransformMatrix(transformMatrix);
            cameraFilter.setTransformMatrix(transformMatrix);
        }
        
        // From here the filter passes and previewRenderer run with the encoder's surface current;
        // the view surface is made current again after the swap.
        if (config.hwVideoEncode && eglWindow != null)
            eglWindow.makeCurrent();
        
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        
        // Filter passes render at preview size; the encoder and on-screen passes set their own
        // viewports below.
        GLES20.glViewport(0, 0, previewWidth, previewHeight);
        
        int tempTexture = textureId;
        cameraFilter.setTransformMatrix(transformMatrix);
        tempTexture = cameraFilter.onDrawToTexture(tempTexture);
        
        // Skipped when both levels are 0 and there is no green screen, which is how zeroing them
        // in the overload step saves GPU time.
        if (config.beautyLevel != 0 || config.whiteningLevel != 0 || greenScreenEnabled)
        {
            if (beautyFilter != null)
            {
                tempTexture = beautyFilter.onDrawToTexture(tempTexture);
            }
        }
        if (sharpenFilter != null)
        {
            tempTexture = sharpenFilter.onDrawToTexture(tempTexture);
        }
        
        if (extraFilter != null)
        {
            tempTexture = extraFilter.onDrawToTexture(tempTexture);
        }
        
        if (customProcessListener != null)
        {
            // The listener may return a different texture ID, and that ID is what the encoder and
            // the screen receive.
            tempTexture = customProcessListener.onTextureCustomProcess(tempTexture, previewWidth, previewHeight);
        }
        
        outputTexture = tempTexture;
        // Encode-size viewport for previewRenderer, which draws into the encoder surface when it
        // is current.
        GLES20.glViewport(0, 0, config.width, config.height);
        previewRenderer.drawChain(outputTexture);
        
        if (config.hwVideoEncode && eglWindow != null)
        {
            // The timestamp is added just before swapBuffers hands the frame to the encoder, so
            // timestamps and frames stay in step.
            if (hwEncoder != null)
                hwEncoder.addTimestamp(System.nanoTime());
            eglWindow.swapBuffers();
        }
        if (config.hwVideoEncode && eglWindow != null)
            makeCurrent();
        // Back on the view surface, outputFilter draws the same texture at the view's size.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        
        outputFilter.onDrawFrame(outputTexture);
        // The EGL error code is kept and returned from afterSwapBuffer.
        lastSwapResult = getEglError();
    }
    
    public final void setEventListener(TXLivePusher.VideoCustomProcessListener eventListener)
    {
        // Hooks into the texture chain after the built-in filters; releaseResources also notifies
        // it when textures are torn down.
        customProcessListener = eventListener;
    }
    
    public final void setBeautyLevelFromListener(int progress)
    {
        // Queued like the other level setters, to be applied on the GL thread.
        enqueueTask(new SetLevelTask(this, progress));
    }
    
    @Override
    protected int afterSwapBuffer()
    {
        // Returns the error recorded at the end of the last onDrawFrame rather than querying EGL
        // again.
        return lastSwapResult;
    }
    
    /**
     * 释放所有渲染及编码资源
     */
    final void releaseResources()
    {
        // Must run on the GL thread. Each resource is null-checked and nulled after release, so
        // repeated calls are harmless. The encoder is ended before its surface is released, and
        // eglWindow is made current before release. The custom listener is notified on every call,
        // even when nothing was released.
        try
        {
            lastSwapResult = EGL10.EGL_SUCCESS;
            greenScreenEnabled = false;
            if (textureId != -1)
            {
                GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
                textureId = -1;
            }
            if (hwEncoder != null)
            {
                hwEncoder.signalEndOfStream();
                hwEncoder = null;
            }
            if (previewRenderer != null)
            {
                previewRenderer.release();
                previewRenderer = null;
            }
            if (cameraFilter != null)
            {
                cameraFilter.destroy();
                cameraFilter = null;
            }
            if (beautyFilter != null)
            {
                beautyFilter.destroy();
                beautyFilter = null;
            }
            if (sharpenFilter != null)
            {
                sharpenFilter.destroy();
                sharpenFilter = null;
            }
            if (extraFilter != null)
            {
                extraFilter.destroy();
                extraFilter = null;
            }
            if (sideFilterA != null)
            {
                sideFilterA = null;
            }
            if (sideFilterC != null)
            {
                sideFilterC = null;
            }
            if (sideFilterB != null)
            {
                sideFilterB = null;
            }
            if (encodeSurface != null)
            {
                encodeSurface.release();
                encodeSurface = null;
            }
            if (eglWindow != null)
            {
                eglWindow.makeCurrent();
                eglWindow.release();
                eglWindow = null;
                if (mHasDefaultSurface)
                {
                    makeCurrent();
                }
            }
            if (outputFilter != null)
            {
                outputFilter.destroy();
                outputFilter = null;
            }
            if (cameraTexture != null)
            {
                cameraTexture.setOnFrameAvailableListener(null);
                cameraTexture.release();
                cameraTexture = null;
                renderReady = false;
            }
            if (customProcessListener != null)
            {
                customProcessListener.onTextureDestoryed();
            }
        }
        catch (Exception ex)
        {
            // On any exception the remaining references are dropped without releasing them, the
            // default surface is made current again, and a failure event is reported.
            hwEncoder = null;
            eglWindow = null;
            previewRenderer = null;
            cameraFilter = null;
            beautyFilter = null;
            sharpenFilter = null;
            extraFilter = null;
            encodeSurface = null;
            outputFilter = null;
            cameraTexture = null;
            renderReady = false;
            textureId = -1;
            if (mHasDefaultSurface)
            {
                makeCurrent();
            }
            TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Destroy Fail",
                    " Device:" + Build.MANUFACTURER + "|" + Build.MODEL +
                    " bHWEncode:" + config.hwVideoEncode + " Width:" + config.width + " Height:" + config.height +
                    " videoBitRate:" + config.videoBitrate + "kbps videoMinBitRate:" + config.minVideoBitrate + "kbps videoMaxBitRate:" + config.maxVideoBitrate + "kbps FPS:" + config.videoFps + " GOP:" + config.videoEncodeGop);
            ex.printStackTrace();
        }
    }
    
    /**
     * 初始化硬编码器及其 EGL 输出
     */
    final boolean initEncoder() throws Exception
    {
        // The API check precedes the try, so an API level below 18 propagates to the caller.
        // Inside the try, every failure, including the EGL error thrown below, ends in
        // releaseEncoder and a false result.
        boolean ok = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            throw new RuntimeException("API levl is too low (HWEncode need 18, Current " + Build.VERSION.SDK_INT + ")");
        }
        
        hwEncoder = new HwBFrameSupport();
        try
        {
            eglWindow = new TXGLSurfaceView.EglWindowSurface(new WeakReference<>(this));
            eglWindow.init(getEGLHelper());
            encodeSurface = hwEncoder.startWithListener(config, eventListener);
            // If there is no encoder input surface, the encoder and EGL window are released and
            // false is returned. The caller then reports the failure.
            if (encodeSurface == null)
            {
                releaseEncoder(this);
            }
            else
            {
                TXLog.w(TAG, "record:init video hw encoder listener:" + eventListener);
                // true is returned only when the encoder gave a surface, the EGL window surface
                // was created on it, and EGL reports no error.
                if (eglWindow.createSurface(encodeSurface))
                {
                    int err = eglWindow.egl.eglGetError();
                    if (err != EGL10.EGL_SUCCESS)
                    {
                        throw new RuntimeException(": EGL error: 0x" + Integer.toHexString(err));
                    }
                    
                    ok = true;
                }
                else
                {
                    releaseEncoder(this);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            releaseEncoder(this);
        }
        
        return ok;
    }
    
    public final void setGreenScreenFlip(boolean flip)
    {
        // Applied on the GL thread; openCamera passes greenScreenFlip to the beauty filter when it
        // sets up a green screen.
        enqueueTask(new SetGreenScreenFlipTask(this, flip));
    }
    
    private static boolean drainTask(Queue<Runnable> pendingTasks)
    {
        Runnable r = null;
        // Only the poll is done under the lock. The task runs outside it, so other threads calling
        // enqueueTask are not blocked while it runs.
        synchronized (pendingTasks)
        {
            if (pendingTasks.isEmpty())
            {
                return false;
            }
            
            r = pendingTasks.poll();
        }
        
        if (r == null)
        {
            return false;
        }
        
        r.run();
        return true;
    }
    
    protected final void enqueueTask(Runnable task)
    {
        // Never runs the task here; it waits for the next onDrawFrame, and only while the camera
        // is open.
        synchronized (pendingTasks)
        {
            pendingTasks.add(task);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        
        // Coordinates are truncated to whole pixels and handled later on the GL thread.
        enqueueTask(new TouchTask(this, action, x, y));
        
        // Returning false lets other views handle the event; on ACTION_DOWN it also means Android
        // delivers no further events of that gesture to this view.
        return false;
    }
    
    @Override
    public void onAutoFocus(boolean bSucc, Camera camera)
    {
        // A failed focus is only logged; no retry is made.
        if (!bSucc)
        {
            Log.e(TAG, "Camera Focus Failed");
        }
    }
    
    /* 把视图上的触摸区域映射到相机坐标系（-1000 ~ 1000） */
    private Rect mapTouchRect(int viewWidth, int viewHeight, Rect rect)
    {
        // Returns an empty rect until the surface size is known, which avoids a division by zero
        // below.
        if (surfaceHeight == 0 || surfaceWidth == 0)
            return new Rect(0, 0, 0, 0);
        
        float ratio = (float) viewWidth / surfaceWidth;
        float heightRatio = (float) viewHeight / surfaceHeight;
        
        // The width-based scale is kept only if it makes the scaled height overflow the view;
        // otherwise the height-based one is used. For example, a 720x1280 surface in a 1080x1920
        // view gives 1.5 either way.
        if (!(surfaceHeight * ratio > viewHeight))
        {
            ratio = heightRatio;
        }
        
        float screenWidth = surfaceWidth * ratio;
        float screenHeight = surfaceHeight * ratio;
        
        // The matrix maps camera space to screen space: mirror for the front camera, rotate by the
        // sensor rotation, scale 2000 units to the screen size and move the origin to the centre.
        // Inverting it maps screen points back to camera space.
        touchMatrix.reset();
        touchMatrix.setScale(config.cameraInfo.frontCamera ? -1 : 1, 1);
        touchMatrix.postRotate(config.cameraInfo.rotation);
        touchMatrix.postScale(screenWidth / 2000f, screenHeight / 2000f);
        touchMatrix.postTranslate(screenWidth / 2f, screenHeight / 2f);
        touchMatrix.invert(touchMatrix);
        
        // Adds the half-overflow offset of the centred, scaled surface so view coordinates line up
        // with it.
        float left = (screenWidth - viewWidth) / 2f + rect.left;
        float top = (screenHeight - viewHeight) / 2f + rect.top;
        
        RectF dstRect = new RectF(left, top, (rect.right - rect.left) + left, (rect.right - rect.left) + top);
        touchMatrix.mapRect(dstRect);
        
        return new Rect(Math.round(dstRect.left), Math.round(dstRect.top), Math.round(dstRect.right), Math.round(dstRect.bottom));
    }
    
    final Rect getFocusRect(int center_x, int center_y, int range_x, int range_y, float scale)
    {
        // Computed once: 70 dp rounded to pixels, for example 140 px at density 2.
        if (touchSizePx == 0)
        {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float scalar = metrics.density;
            int focus_view_size_dp = 70;
            touchSizePx = (int) (focus_view_size_dp * scalar + 0.5f);
        }
        
        int touch_size_px = Float.valueOf(touchSizePx * scale).intValue();
        
        // Example: 140 px, a touch at (30, 500) in a 1080x1920 view gives left clamp(-40) = 0 and
        // top 430, so the square stays on screen.
        int left = clampCenter(center_x - touch_size_px / 2, range_x - touch_size_px);
        int top = clampCenter(center_y - touch_size_px / 2, range_y - touch_size_px);
        return new Rect(left, top, left + touch_size_px, top + touch_size_px);
    }
    
    /**
     * Clamps a left or top edge into [0, range], where range is the view size minus the square
     * size.
     */
    private static int clampCenter(int center, int range)
    {
        if (center > range)
        {
            return range;
        }
        return center < 0 ? 0 : center;
    }
    
    /**
     * 指定一张水印图片
     *
     * @param watermark 水印图片
     */
    public final void setWatermarkBitmap(final Bitmap watermark)
    {
        // A non-null bitmap triggers a usage report with the SDK version as four dotted numbers,
        // or an empty string if fewer than four are returned.
        if (null != watermark)
        {
            int[] versions = TXRtmpApi.getSDKVersion();
            String version = "";
            if (versions != null && versions.length >= 4)
            {
                version = String.format("%d.%d.%d.%d", versions[0], versions[1], versions[2], versions[3]);
            }
            
            TXDRApi.txReportDAU(appContext, TXDRDef.DR_DAU_EVENT_ID_FILTER, 0, "", TXDRDef.DR_SDK_ID_RTMPSDK, version);
        }
        // Stored so openCamera can apply it again after a reopen; null is queued too.
        watermarkBitmap = watermark;
        enqueueTask(new SetWatermarkTask(this, watermark));
    }
    
    public static void noOpResume()
    {
    }
    
    public static void noOpPause()
    {
    }
    
    public static void noOpStart()
    {
    }
    
    public static void noOpStop()
    {
    }
    
    /**
     * 设置滤镜程度
     *
     * @param progress 滤镜程度
     */
    public final void setFilterIntensity(float progress)
    {
        // Stored so openCamera can apply the intensity again after a reopen.
        filterIntensity = progress;
        enqueueTask(new SetIntensityTask(this, progress));
    }
    
    /**
     * 设置编码输出监听
     */
    public final void setEventListener(TXRtmpApi.EncoderOutputListener listener)
    {
        // Applied on the GL thread; initEncoder passes the eventListener field to the encoder when
        // starting it.
        enqueueTask(new SetEventListenerTask(this, listener));
    }
    
    /**
     * 切换前后摄像头
     */
    public final void flipCamera()
    {
        enqueueTask(new FlipCameraTask(this));
    }
    
    /**
     * 录像状态
     *
     * @return boolean
     */
    public final boolean isEncodeEnabled()
    {
        // Holds the same lock as setConfig, so it reads the config that is current at that moment.
        synchronized (this)
        {
            return config == null ? false : config.encodeEnabled;
        }
    }
    
    /**
     * 打开摄像头并初始化预览所需的渲染资源，失败时释放资源并上报事件
     */
    static void openCamera(BeautyCameraView view)
    {
        // Any failure below, including the explicit throws, ends in the catch block, which
        // releases the camera and GL state and reports the failure.
        try
        {
            if (!view.cameraManager.prepare(view, view.config))
            {
                throw new RuntimeException("Camera is using while trying open");
            }
            // An open failure is reported here and then thrown, so the catch block reports the
            // init failure as well.
            if (!view.cameraManager.open(view))
            {
                Bundle bundle = new Bundle();
                bundle.putString("EVT_DESCRIPTION",
                        new StringBuilder("step1:")
                        .append("\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u6444\u50cf\u5934\u6743\u9650\u662f\u5426\u6253\u5f00")
                        .toString());
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1301, bundle);
                TXRtmpApi.setVideoCaptureState(false);
                throw new RuntimeException("\u6253\u5f00\u6444\u50cf\u5934\u5931\u8d25\uff0c\u8bf7\u786e\u8ba4\u6444\u50cf\u5934\u6743\u9650\u662f\u5426\u6253\u5f00");
            }
            
            // Turns the content rotation into a non-negative opposite turn: 90 gives 630 % 360 =
            // 270 (ROTATION_270), 0 gives NORMAL. Values that are not multiples of 90 fall to
            // NORMAL.
            switch ((720 - view.rotation) % 360)
            {
                case 90:
                    view.textureBuffer.put(TextureCoordinates.getTextureCoords(Rotation.ROTATION_90, false, true)).position(0);
                    break;
                case 180:
                    view.textureBuffer.put(TextureCoordinates.getTextureCoords(Rotation.ROTATION_180, false, true)).position(0);
                    break;
                case 270:
                    view.textureBuffer.put(TextureCoordinates.getTextureCoords(Rotation.ROTATION_270, false, true)).position(0);
                    break;
                default:
                    view.textureBuffer.put(TextureCoordinates.getTextureCoords(Rotation.NORMAL, false, true)).position(0);
                    break;
            }
            
            view.camera = view.cameraManager.getCamera(view);
            view.previewWidth = view.config.previewWidth;
            view.previewHeight = view.config.previewHeight;
            view.aspectRatio = (float) view.previewWidth / view.previewHeight;
            boolean ok = false;
            // Kept across reopens; only releaseResources deletes it.
            if (view.textureId == -1)
            {
                view.textureId = GlTextureUtils.createOesTexture();
            }
            // Pacing restarts from the configured rate for the new session.
            view.targetFps = view.config.videoFps;
            view.fpsWindowStart = 0;
            view.frameCounter = 0;
            
            // The encoder is built at open time only when both flags are set. On failure an event
            // is reported and the open continues without an encoder.
            if (view.config.hwVideoEncode && view.config.hwEncoderOnOpen)
            {
                if (view.initEncoder())
                {
                    view.eglWindow.makeCurrent();
                }
                else
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("EVT_DESCRIPTION",
                            "BeautySurfaceView\u89c6\u9891\u786c\u7f16\u7801\u5668\u521d\u59cb\u5316\u5931\u8d25");
                    TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Init Fail",
                            " Device:" + Build.MANUFACTURER + "|" + Build.MODEL + " bHWEncode:" + view.config.hwVideoEncode + " Width:"
                            + view.config.width + " Height:" + view.config.height + " videoBitRate:" + view.config.videoBitrate + "kbps videoMinBitRate:"
                            + view.config.minVideoBitrate + "kbps videoMaxBitRate:" + view.config.maxVideoBitrate + "kbps FPS:" + view.config.videoFps + " GOP:" + view.config.videoEncodeGop);
                    TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1103, bundle);
                }
            }
            
            view.previewRenderer = new PreviewRenderer();
            PreviewRenderer.RenderParams params = new PreviewRenderer.RenderParams();
            params.params = view.config;
            int initResult;
            if (!view.previewRenderer.setup(params))
            {
                initResult = 0;
            }
            else
            {
                // The front camera is flipped unless encoder mirroring is requested; the back
                // camera is flipped only when it is requested.
                boolean flip;
                if (view.config.cameraInfo.frontCamera)
                {
                    flip = !view.config.videoEncoderXMirror;
                }
                else
                {
                    flip = view.config.videoEncoderXMirror;
                }
                
                if (view.cameraFilter == null)
                {
                    view.cameraFilter = new CameraFilter();
                    ok = view.cameraFilter.init();
                    // Width and height swap for a sensor rotated 90 or 270 degrees; for example, a
                    // 1280x720 preview at 90 gives 720x1280, an aspect of 0.5625.
                    int outWidth = view.config.cameraInfo.rotation != 90 && view.config.cameraInfo.rotation != 270 ? view.previewWidth : view.previewHeight;
                    int outHeight = view.config.cameraInfo.rotation != 90 && view.config.cameraInfo.rotation != 270 ? view.previewHeight : view.previewWidth;
                    view.cameraFilter.onOutputSizeChanged(view.previewWidth, view.previewHeight);
                    view.cameraFilter.scaleClipAndRotate(view.config.cameraInfo.width, view.config.cameraInfo.height, view.config.cameraInfo.rotation, null, (float) outWidth / outHeight, flip, false);
                }
                // Each filter is set up only while ok is still true, so after one failure the
                // later ones are skipped and the final check fails.
                if (ok && view.beautyFilter == null)
                {
                    view.beautyFilter = new BeautyFilter();
                    ok = view.beautyFilter.init(view.previewWidth, view.previewHeight, view, view.config);
                    // The 0..9 level is scaled by 0.78 before it reaches the filter; level 9
                    // becomes 7.02.
                    view.beautyFilter.setBeautyLevel(view.config.beautyLevel * 0.78f);
                    view.beautyFilter.setBrightnessLevel(view.config.whiteningLevel);
                    if (view.config.greenScreenFile != null)
                    {
                        view.greenScreenEnabled = true;
                        view.beautyFilter.setGreenScreenFile(view.config.greenScreenFile, view.greenScreenFlip);
                    }
                    // The ratio is 0.2 when the preview is wider than 400 px and 0.3 otherwise.
                    if (view.previewWidth > 400)
                    {
                        view.beautyFilter.setUSMRatio(0.2f);
                    }
                    else
                    {
                        view.beautyFilter.setUSMRatio(0.3f);
                    }
                }
                if (ok && view.sharpenFilter == null)
                {
                    view.sharpenFilter = new SharpenFilter();
                    ok = view.sharpenFilter.init();
                    view.sharpenFilter.setHasFrameBuffer(true);
                    view.sharpenFilter.onInputSizeChanged(view.previewWidth, view.previewHeight);
                    view.sharpenFilter.onOutputSizeChanged(view.previewWidth, view.previewHeight);
                    view.sharpenFilter.setSharpness(0.25f);
                }
                // Re-queues the stored watermark and intensity as tasks for the new filters; a
                // non-null watermark also sends the usage report again.
                view.setWatermarkBitmap(view.watermarkBitmap);
                view.setFilterIntensity(view.filterIntensity);
                // Makes the view surface current again after the encoder surface was current
                // during filter setup.
                if (view.config.hwVideoEncode)
                {
                    view.makeCurrent();
                }
                if (ok && view.cameraTexture == null)
                {
                    view.cameraTexture = new SurfaceTexture(view.textureId);
                    // The frame listener sets renderReady, which lets onDrawFrame start drawing.
                    view.cameraTexture.setOnFrameAvailableListener(view.frameListener);
                }
                if (ok && view.outputFilter == null)
                {
                    view.outputFilter = new TextureCopyFilter();
                    ok = view.outputFilter.init();
                    // The output pass is sized only when the surface size is known; for rotations
                    // other than 0 and 180 the preview dimensions are passed swapped.
                    if (view.surfaceWidth != 0)
                    {
                        view.outputFilter.onOutputSizeChanged(view.surfaceWidth, view.surfaceHeight);
                        if (view.rotation != 0 && view.rotation != 180)
                        {
                            view.outputFilter.adjustOutputWHRatio(view.previewHeight, view.previewWidth, view.surfaceWidth, view.surfaceHeight, view.textureBuffer, true, flip, false);
                        }
                        else
                        {
                            view.outputFilter.adjustOutputWHRatio(view.previewWidth, view.previewHeight, view.surfaceWidth, view.surfaceHeight, view.textureBuffer, false, flip, false);
                        }
                    }
                }
                // Success needs every init to succeed and GL to report no error; otherwise
                // everything built so far is released.
                if (ok && GLES20.glGetError() == GLES20.GL_NO_ERROR)
                {
                    initResult = 1;
                }
                else
                {
                    view.releaseResources();
                    initResult = 0;
                }
            }
            
            if (initResult == 0)
            {
                throw new Exception("initBeforePreview failed");
            }
            if (view.cameraOpened)
            {
                throw new RuntimeException("Exception\uff1atry start camera while camera is already using");
            }
            if (view.cameraTexture == null)
            {
                throw new NullPointerException();
            }
            
            // The preview starts only after all GL resources exist, and setting cameraOpened
            // afterwards lets onDrawFrame begin.
            view.camera.setPreviewTexture(view.cameraTexture);
            view.camera.startPreview();
            view.cameraOpened = true;
            view.cameraState = 1;
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION", "step1:\u6253\u5f00\u6444\u50cf\u5934\u6210\u529f");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1003, bundle);
            TXRtmpApi.setVideoCaptureState(true);
            // The open callback runs on the main thread.
            view.mainHandler.post(new CameraOpenedTask(view));
            if (view.config.cameraInfo.meteringAreaSupported)
            {
                // Queued as a task, so the default metering area is set on the GL thread on a
                // later drain.
                view.enqueueTask(new DefaultMeteringTask(view));
            }
            Log.d(TAG, "openCamera done");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Clears the camera, releases cameraManager and all GL resources, and reports the
            // event code for the hardware or software encoder before posting the failure callback
            // to the main thread.
            view.camera = null;
            view.cameraManager.release();
            view.releaseResources();
            Bundle bundle = new Bundle();
            bundle.putString("EVT_DESCRIPTION",
                    new StringBuilder("BeautySurfaceView")
                    .append(view.config.hwVideoEncode ? "\u89c6\u9891\u786c\u7f16\u7801\u5668" : "\u89c6\u9891\u8f6f\u7f16\u7801\u5668")
                    .append("\u521d\u59cb\u5316\u5931\u8d25").toString());
            TXRtmpApi.reportEvt40003(2005, "BeautySurfaceView Init Fail",
                    " Device:" + Build.MANUFACTURER + "|" + Build.MODEL + " bHWEncode:" + view.config.hwVideoEncode + " Width:" + view.config.width
                    + " Height:" + view.config.height + " videoBitRate:" + view.config.videoBitrate + "kbps videoMinBitRate:" + view.config.minVideoBitrate
                    + "kbps videoMaxBitRate:" + view.config.maxVideoBitrate + "kbps FPS:" + view.config.videoFps + " GOP:" + view.config.videoEncodeGop);
            if (view.config.hwVideoEncode)
            {
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1103, bundle);
            }
            else
            {
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1105, bundle);
            }
            view.mainHandler.post(new CameraOpenFailedTask(view));
        }
    }
}
