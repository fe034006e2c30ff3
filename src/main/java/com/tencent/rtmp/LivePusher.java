/*
 * Runs one live push session. It holds a TXLivePushConfig, sends it to TXRtmpApi and to whichever
 * video source is active: the camera renderer (BeautyCameraView), screen capture
 * (TXScreenCapture), or a VideoCaptureController that encodes custom, background or paused frames.
 * Audio goes through TXAudioRecorder when AEC is off, or through the Trae recording in TXRtmpApi
 * when AEC is on. hardwareState records the video source (0 none, 1 camera with hardware encoding,
 * 2 camera with software encoding, 3 screen capture), and configSnapshot records the last applied
 * settings so setConfig can tell whether the camera must be reopened. Native callbacks are
 * reposted to the main thread. Callers configure and preview first, then startPublish, may pause
 * and resume only while publishing, and end with stopPublish.
 */
package com.tencent.rtmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.liteav.data_report.TXDRApi;
import com.tencent.liteav.data_report.TXDRDef;
import com.tencent.rtmp.monitor.SystemInfo;
import com.tencent.rtmp.audio.TXAudioPlayer;
import com.tencent.rtmp.audio.TXAudioRecorder;
import com.tencent.rtmp.net.ServerConfig;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.video.BeautyCameraView;
import com.tencent.rtmp.video.CameraManager;
import com.tencent.rtmp.video.GLRenderer;
import com.tencent.rtmp.video.HWEncoderRawBuffInput;
import com.tencent.rtmp.video.ScreenCaptureManager;
import com.tencent.rtmp.video.TXScreenCapture;
import com.tencent.rtmp.video.VideoCaptureController;

public final class LivePusher implements ITXLivePushListener, TXRtmpApi.RtmpDataListener,
    PausePublisher.PauseCallback, GLRenderer.DrawerListener
{
    /**
     * Application context, or null when the constructor received null; in that case mainHandler
     * also stays null.
     */
    private Context              appContext;
    /**
     * Cleared, and the monitor of this object notified, by onDrawerChanged.
     */
    private boolean              waitPending                     = true;

    /**
     * Written on the main thread whenever a handler exists, the same thread that onPushEvent and
     * onNetStatus post their runnables to.
     */
    ITXLivePushListener          pushListener;
    private TXCloudVideoView     cloudVideoView;
    BeautyCameraView             videoRenderer;
    /**
     * Local publish flag; isPublishing also requires the native layer to report an active push.
     */
    boolean                      publishing;
    /**
     * -1 until setMirror is called, then 1 for mirrored and 0 for not; attachCameraView copies it
     * into the config each time a view is attached.
     */
    private int                  mirrorMode                      = -1;
    private TXAudioPlayer        audioPlayer;
    private TXAudioRecorder      audioRecorder;
    TXLivePushConfig             config;
    /**
     * Holds the resolution and bitrate captured in setConfig and startPublish; stopPublish copies
     * them back into config.
     */
    private TXLivePushConfig     savedConfig;
    private String               publishUrl;
    Handler                      mainHandler;
    /**
     * Reset through resetCpuSampler.
     */
    SystemInfo                   statsHelper                     = new SystemInfo();
    /**
     * Kept so startPreview can apply it to a view attached later.
     */
    private int                  renderRotation                  = 0;
    /**
     * 0 none, 1 camera with hardware encoding, 2 camera with software encoding, 3 screen capture;
     * pause, resume and setConfig branch on it.
     */
    int                          hardwareState                   = 0;

    /**
     * Created on demand for custom frames, BGRA background frames and paused video, then set back
     * to null when stopped.
     */
    VideoCaptureController       hardwareEncoder                 = null;
    TXScreenCapture              screenCapture;

    private boolean              receiverRegistered              = false;

    /**
     * Handles message 1, which evaluates the accumulated CPU and FPS averages.
     */
    PushHandler                  cpuFpsHandler;
    HandlerThread                cpuFpsThread;
    /**
     * Last quality accepted by setVideoQuality, -1 when none; quality 4 reads it to choose its
     * preset, and stopPublish resets it.
     */
    private int                  qualityLevel                    = -1;
    /**
     * Pure-audio flag captured at startPublish; setConfig forces it onto configs given during a
     * push, and pausePublish restores it.
     */
    private boolean              savedPureAudioPush              = false;
    /**
     * Pure-audio flag as it was when pausePublish ran; resumePublish and stopPublish put it back.
     */
    private boolean              pausedPureAudioPush             = false;
    private PausePublisher       pausePublisher;
    /**
     * Registered in startPublish and unregistered in stopPublish, tracked by receiverRegistered so
     * it is never registered twice.
     */
    private BroadcastReceiver    serverConfigReceiver            = new ServerConfigReceiver(this); // 全局请求监听
    private TXLivePusher.VideoCustomProcessListener videoCustomProcessListener;

    /**
     * Settings applied by the last setConfig; null before the first call, so the first call never
     * triggers a camera reset.
     */
    PublishConfigSnapshot        configSnapshot;
    /**
     * Stored even when no renderer exists yet.
     */
    Bitmap                       overlayBitmap                   = null;

    /**
     * Filter intensity, 0.5 until setFilterIntensity changes it.
     */
    float                        smoothLevel                     = 0.5f;
    private String               styleName                       = null;
    private String               stickerPath                     = null;

    // 设置的分辨率类型
    int                          resolutionCache                 = 0;

    /**
     * PushHandler divides this and fpsSum by sampleCount; for example, cpuSum 300 over 10 samples
     * gives an average CPU of 30.
     */
    float                        cpuSum                          = 0.0f;
    float                        fpsSum                          = 0.0f;
    /**
     * Sample count for the averages; resetCpuFpsCounters zeroes all three.
     */
    int                          sampleCount                     = 0;
    /**
     * Zeroed at both the start and the end of each push.
     */
    int                          lastBitrate   = 0;
    int                          lastResolution = 0;
    /**
     * FPS of the most recently built encoder config; PushHandler scales its FPS thresholds, which
     * are percentages, by this value.
     */
    private int                  usingFps                        = 20;
    /**
     * Removed from mainHandler in stopPublish and in clearCpuFpsListeners.
     */
    Runnable                     cpuFpsRunnable                  = new HwAccelAutoSwitchRunnable(this);

    /**
     * Uses the application context so the pusher does not hold an Activity; with a null context
     * the audio engine is not initialised and no main-thread handler exists.
     */
    public LivePusher(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
            mainHandler = new Handler(appContext.getMainLooper());
            TXRtmpApi.initAudioEngine(appContext);
        }

        pushListener = null;
        publishing = false;
        // Points native temporary files at the root of external storage; startPublish sets the
        // same path again.
        TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        // Receives the raw constructor argument, not the application context, and starts the
        // server config fetch right away.
        ServerConfig.getInstance().init(context);
        ServerConfig.getInstance().startFetch();
    }

    /**
     * 设置推流配置信息
     */
    public final void setConfig(TXLivePushConfig tmp)
    {
        // Records the requested resolution for resolutionCache, which buildEncoderConfig passes on
        // as configResolution.
        if (tmp != null)
        {
            TXLog.i("TXLivePublisher", "config.mVideoResolution=" + tmp.mVideoResolution);
            resolutionCache = tmp.mVideoResolution;
        }

        // 开启AEC时使用48k采样率
        if (tmp.mEnableAec)
        {
            // With AEC the sample rate is forced to 48000 Hz whatever the caller asked for.
            tmp.mAudioSample = 48000;
        }

        if (publishing)
        {
            // Compares the AEC flag already applied with the new one, because the two modes use
            // different capture paths.
            boolean cacheAec = configSnapshot != null && configSnapshot.enableAec;
            boolean tmpAec = tmp != null && tmp.mEnableAec;
            // stopAudioCapture picks the recorder or the Trae path from config.mEnableAec, so the
            // old value is set back before stopping and the new config is installed before
            // starting; otherwise the wrong capture path would be stopped.
            if (cacheAec != tmpAec)
            {
                //推流中设置aec，判断不一致时，先停止aec推流，修改配置后再开启
                config.mEnableAec = cacheAec;
                stopAudioCapture(true);

                config = tmp;
                config.mEnableAec = tmpAec;
                startAudioCapture();
            }
        }

        // pureAudioPush是推流中临时状态，因此加这个处理
        if (publishing && tmp != null)
        {
            // Pure-audio mode is fixed for the length of a push; a new config given mid-push gets
            // the value captured at startPublish, so changing it here has no effect until the next
            // push.
            tmp.mEnablePureAudioPush = savedPureAudioPush;
        }

        config = tmp;

        // Only resolution and bitrate are copied; stopPublish restores exactly these two fields.
        if (savedConfig == null)
        {
            savedConfig = new TXLivePushConfig();
        }

        savedConfig.mVideoResolution = config.mVideoResolution;
        savedConfig.mVideoBitrate = config.mVideoBitrate;

        // A sample rate of 0 falls back to 48000 Hz.
        if (config != null && config.mAudioSample == 0)
        {
            config.mAudioSample = 48000;
        }

        // While pushing, re-checks the device against the server hardware whitelist; this may
        // lower mHardwareAccel from 1 to 0.
        if (publishing)
        {
            checkHardwareAccel();
        }

        // A reset is needed when orientation, resolution, touch focus or FPS differs from the last
        // applied settings, because these require reopening the camera.
        boolean needReset = false;

        if (configSnapshot != null)
        {
            if (configSnapshot.homeOrientation != tmp.mHomeOrientation)
                needReset = true;
            if (configSnapshot.resolution != tmp.mVideoResolution)
                needReset = true;
            if (configSnapshot.touchFocus != tmp.mTouchFocus)
                needReset = true;
            if (configSnapshot.fps != tmp.mVideoFPS)
                needReset = true;
        }

        // stopPreview clears cloudVideoView, so the view is kept in a local and passed back to
        // startPreview.
        if (needReset && cloudVideoView != null) // reset Camera need surface view
        {
            TXCloudVideoView view = cloudVideoView;
            stopPreview();
            startPreview(view);
        }
        else if (configSnapshot != null)
        {
            // A change of hardware flag or GOP alone reconfigures the renderer encoder in place
            // without reopening the camera. At this point config and tmp are the same object, and
            // encodeEnabled is carried over from the renderer.
            boolean hardConfigChanged = configSnapshot.hardwareAccel != (tmp != null && tmp.mHardwareAccel != 0) 
                                     || configSnapshot.gop != tmp.mVideoEncodeGop;
            if (hardConfigChanged && videoRenderer != null)
            {
                stopCpuFpsCheck(); // 关闭测fps、cpu的线程
                CameraManager.VideoConfig config = buildEncoderConfig(false, false);
                config.encodeEnabled = videoRenderer.isEncodeEnabled();
                config.hwVideoEncode = tmp != null && tmp.mHardwareAccel != 0;
                videoRenderer.applyConfig(config);
                // Moves the camera state to 1 or 2 to match the new hardware flag.
                hardwareState = this.config.mHardwareAccel != 0 ? 1 : 2;
            }
        }

        // handle hw settings in changes
        if ((!needReset && (configSnapshot == null || configSnapshot.hardwareAccel == (tmp.mHardwareAccel != 0))) || this.config == null || this.config.mEnablePureAudioPush)
        {
            // Reached when no reset happened and the hardware flag is unchanged, or when config is
            // null or pure audio: only bitrate, bitrate range and FPS are pushed to the live
            // components. A fixed bitrate of 800 gives the range (800, 800).
            if (this.config != null)
            {
                if (screenCapture != null)
                {
                    screenCapture.setVideoBitrate(this.config.mVideoBitrate);

                    if (this.config.mAutoAdjustBitrate)
                    {
                        screenCapture.setBitrateRange(this.config.mMinVideoBitrate, this.config.mMaxVideoBitrate);
                    }
                    else
                    {
                        screenCapture.setBitrateRange(this.config.mVideoBitrate, this.config.mVideoBitrate);
                    }
                    screenCapture.setVideoFps(this.config.mVideoFPS);
                }

                if (videoRenderer != null)
                {
                    videoRenderer.setVideoBitrate(this.config.mVideoBitrate);

                    if (this.config.mAutoAdjustBitrate)
                    {
                        videoRenderer.setBitrateRange(this.config.mMinVideoBitrate, this.config.mMaxVideoBitrate);
                    }
                    else
                    {
                        videoRenderer.setBitrateRange(this.config.mVideoBitrate, this.config.mVideoBitrate);
                    }
                    videoRenderer.setVideoFps(this.config.mVideoFPS);
                }

                if (hardwareEncoder != null)
                {
                    hardwareEncoder.setVideoBitrate(this.config.mVideoBitrate);
                    if (this.config.mAutoAdjustBitrate)
                    {
                        hardwareEncoder.setBitrateRange(this.config.mMinVideoBitrate, this.config.mMaxVideoBitrate);
                    }
                    else
                    {
                        hardwareEncoder.setBitrateRange(this.config.mVideoBitrate, this.config.mVideoBitrate);
                    }
                    hardwareEncoder.setVideoFps(this.config.mVideoFPS);
                }
            }
        }
        else
        {
            // Reached when the hardware flag changed or a reset happened: any CPU/FPS check stops,
            // and the components are restarted instead of retuned.
            stopCpuFpsCheck(); // 关闭测fps、cpu的线程

            if (screenCapture != null)
            {
                // Screen capture only works with hardware encoding, so the flag is forced back to
                // 1 before capture is restarted.
                this.config.mHardwareAccel = 1;
                initScreenCapture();
            }

            if (hardwareEncoder != null)
            {
                // （软编）
                if (this.config.mHardwareAccel == 0)
                {
                    // Software encoding needs no separate encoder, so it is stopped and set to
                    // null.
                    stopVideoEncoder();
                }
                else
                {
                    CameraManager.VideoConfig config;
                    // Custom-frame mode (bit 0x2) builds a normal config. Otherwise the encoder is
                    // serving paused video, so the build uses the pause FPS, and swaps width and
                    // height unless the source is screen capture.
                    if (this.config != null && (this.config.mCustomModeType & 0x2) == 0x2)
                    {
                        config = buildEncoderConfig(false, false);
                    }
                    else
                    {
                        config = buildEncoderConfig(true, hardwareState != 3);
                    }
                    hardwareEncoder.start(config);
                }

                // Only camera states are updated; screen capture state 3 and state 0 are left
                // unchanged.
                if ( hardwareState == 1 || hardwareState == 2
                   )
                {
                    hardwareState = this.config.mHardwareAccel != 0 ? 1 : 2;
                }
            }
        }

        // 记录需要reset的配置
        TXRtmpApi.setPublishConfig(this.config);
        // Records the settings just applied so the next setConfig can compare against them.
        if (configSnapshot == null)
        {
            configSnapshot = new PublishConfigSnapshot();
        }
        configSnapshot.homeOrientation = this.config.mHomeOrientation;
        configSnapshot.touchFocus = this.config.mTouchFocus;
        configSnapshot.fps        = this.config.mVideoFPS;
        configSnapshot.gop        = this.config.mVideoEncodeGop;
        configSnapshot.resolution = this.config.mVideoResolution;
        // Stored as a boolean, so values 1 and 2 of mHardwareAccel count as the same and do not
        // trigger a change.
        configSnapshot.hardwareAccel = this.config.mHardwareAccel != 0;
        configSnapshot.enableAec   = this.config.mEnableAec;
    }

    public final TXLivePushConfig getConfig()
    {
        return config;
    }

    public final void setPushListener(ITXLivePushListener listener)
    {
        if (mainHandler != null)
        {
            // Uses the main thread so the listener field changes on the same thread that delivers
            // events.
            mainHandler.post(new ListenerSetter(this, listener));
        }
        else
        {
            this.pushListener = listener;
        }

        // The native layer always calls back into this object, which reposts to the main thread; a
        // null listener detaches the object from the native layer.
        if (listener != null)
            TXRtmpApi.setPushListener(this);
        else
            TXRtmpApi.setPushListener(null);
    }

    public final int startPublish(String rtmpUrl)
    {
        TXRtmpApi.initCrashReport(appContext);
        ServerConfig.getInstance().startFetch();
        // Set before the URL check and reverted when the URL is null or empty, which returns -1.
        publishing = true;
        if (TextUtils.isEmpty(rtmpUrl))
        {
            publishing = false;
            return -1;
        }

        // Guarantees a config and may turn off forced hardware encoding on devices that are not
        // allowed it.
        ensureConfig();

        // Captured once per push; setConfig and pausePublish use it to keep pure-audio mode stable
        // during the push.
        savedPureAudioPush = config.mEnablePureAudioPush;

        if( config != null )
        {
            TXLog.e("TXLivePublisher", "*********************************************************************************************");
            TXLog.e("TXLivePublisher", "***************************                  TXLivePushConfig        ************************");
            TXLog.e("TXLivePublisher", "*********************************************************************************************");
            TXLog.e("TXLivePublisher", "***************************           customModeType : " + config.mCustomModeType);
            TXLog.e("TXLivePublisher", "***************************              beautyLevel : " + config.mBeautyLevel);
            TXLog.e("TXLivePublisher", "***************************           whiteningLevel : " + config.mWhiteningLevel);
            TXLog.e("TXLivePublisher", "***************************          homeOrientation : " + config.mHomeOrientation);
            TXLog.e("TXLivePublisher", "***************************                 videoFPS : " + config.mVideoFPS);
            TXLog.e("TXLivePublisher", "***************************          videoResolution : " + config.mVideoResolution);
            TXLog.e("TXLivePublisher", "***************************          videoBitrateMax : " + config.mMaxVideoBitrate);
            TXLog.e("TXLivePublisher", "***************************          videoBitrateMin : " + config.mMinVideoBitrate);
            TXLog.e("TXLivePublisher", "***************************             videoBitrate : " + config.mVideoBitrate);
            TXLog.e("TXLivePublisher", "***************************           videoEncodeGop : " + config.mVideoEncodeGop);
            TXLog.e("TXLivePublisher", "***************************          audioSampleRate : " + config.mAudioSample);
            TXLog.e("TXLivePublisher", "***************************           mAudioChannels : " + config.mAudioChannels);
            TXLog.e("TXLivePublisher", "***************************              frontCamera : " + config.mFrontCamera);
            TXLog.e("TXLivePublisher", "***************************        connectRetryCount : " + config.mConnectRetryCount);
            TXLog.e("TXLivePublisher", "***************************     connectRetryInterval : " + config.mConnectRetryInterval);
            TXLog.e("TXLivePublisher", "***************************                enableANS : " + config.mEnableANS);
            TXLog.e("TXLivePublisher", "***************************                pauseTime : " + config.mPauseTime);
            TXLog.e("TXLivePublisher", "***************************                 pauseFps : " + config.mPauseFps);
            TXLog.e("TXLivePublisher", "***************************            hardwareAccel : " + config.mHardwareAccel);
            TXLog.e("TXLivePublisher", "***************************        enableAutoBitrate : " + config.mAutoAdjustBitrate);
            TXLog.e("TXLivePublisher", "***************************       autoAdjustStrategy : " + config.mAutoAdjustStrategy);
            TXLog.e("TXLivePublisher", "***************************               touchFocus : " + config.mTouchFocus);
            TXLog.e("TXLivePublisher", "***************************    highResolutionCapture : " + config.mEnableHighResolutionCapture);
            TXLog.e("TXLivePublisher", "*********************************************************************************************");
        }

        // The trimmed URL is also the key of the data listener that stopPublish removes.
        final String url = rtmpUrl.trim();
        publishUrl = url;

        TXRtmpApi.setPublishConfig(config);
        TXRtmpApi.setTempPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        TXRtmpApi.setDeviceInfo(url, appContext);
        // Registers for the locally mixed PCM stream, which onPcmData plays back.
        TXRtmpApi.addRtmpDataListener("TXRTMPSDK_AUDIO_PCMSOURCE_LOCALMERGER", this);

        // Audio capture starts before the native push is requested.
        startAudioCapture();

        TXLog.d("TXLivePublisher", "===========================================================================================================================================================");
        TXLog.d("TXLivePublisher", "===========================================================================================================================================================");
        TXLog.d("TXLivePublisher", "=====  StartPublish url = " + url + "    ======");
        TXLog.d("TXLivePublisher", "===========================================================================================================================================================");
        TXLog.d("TXLivePublisher", "===========================================================================================================================================================");

        TXRtmpApi.addRtmpDataListener(url, this);
        TXRtmpApi.startPublishRtmp(url);

        // Clears pause state left over from an earlier push before this push runs.
        if ( pausePublisher != null )
        {
            pausePublisher.release();
        }

        // 监听服务器配置下发
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tencent.rtmp.net.serverconfig.get");
        // Listens for server config broadcasts only while pushing; the flag prevents a second
        // registration.
        if (!receiverRegistered)
        {
            appContext.registerReceiver(serverConfigReceiver, intentFilter);
            receiverRegistered = true;
        }

        if (savedConfig == null)
        {
            savedConfig = new TXLivePushConfig();
        }
        // Captures the values stopPublish will restore.
        savedConfig.mVideoResolution = config.mVideoResolution;
        savedConfig.mVideoBitrate = config.mVideoBitrate;

        // The last bitrate and resolution restart at zero for each push.
        lastBitrate = 0;
        lastResolution = 0;

        // 0 only means the push was requested; the connection outcome arrives later as push
        // events.
        return 0;
    }

    public final int stopPublish()
    {
        // Teardown order: native push, data listeners, audio capture, pause state, screen capture,
        // encoder, playback, receiver, BGM notify, config restore, quality reset, CPU/FPS
        // runnable. Always returns 0.
        String url = "TXRTMPSDK_AUDIO_PCMSOURCE_LOCALMERGER";
        TXRtmpApi.stopPublishRtmp();
        TXRtmpApi.delRtmpDataListener(url);
        if (publishUrl != null)
        {
            TXRtmpApi.delRtmpDataListener(publishUrl);
            publishUrl = null;
        }
        // Passes false, the same flag pausePublish uses when it stops Trae recording without
        // releasing it.
        stopAudioCapture(false);
        publishing = false;

        // An exception from releasing the pause state is caught so the rest of the teardown still
        // runs.
        try
        {
            if ( pausePublisher != null )
            {
                pausePublisher.release();
                // Restores the pure-audio flag that pausePublish changed.
                config.enablePureAudioPush(pausedPureAudioPush);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        stopScreenCapture(); // 停止屏幕采集
        stopVideoEncoder(); // 停止编码

        stopAudioPlayer();

        if (receiverRegistered)
        {
            receiverRegistered = false;
            appContext.unregisterReceiver(serverConfigReceiver);
        }

        TXRtmpApi.setBGMNotify(null);
        if (savedConfig != null && config != null)
        {
            // Undoes any change to resolution or bitrate made during the push, so the next push
            // starts from the values the caller set.
            config.mVideoResolution = savedConfig.mVideoResolution;
            config.mVideoBitrate = savedConfig.mVideoBitrate;
        }

        // With no previous quality, a later setVideoQuality(4) takes its middle preset.
        qualityLevel = -1;

        lastBitrate = 0;
        lastResolution = 0;

        if (mainHandler != null)
            mainHandler.removeCallbacks(cpuFpsRunnable);
        return 0;
    }

    public final void stopAudioPlayer()
    {
        if (audioPlayer != null)
        {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    /**
     * Static pass-through; stopPublish clears the native notifier again.
     */
    public static void setBGMNotify(TXLivePusher.OnBGMNotify listener)
    {
        TXRtmpApi.setBGMNotify(listener);
    }

    /**
     * Does nothing unless both the local flag and the native layer report publishing.
     */
    public final void pausePublish()
    {
        if (!isPublishing())
        {
            TXLog.w("TXLivePublisher", "pausePublish when is not publishing");
            return;
        }

        // Created once and reused by later pauses; startPublish, resumePublish and stopPublish
        // release it but keep the object.
        if (pausePublisher == null)
        {
            pausePublisher = new PausePublisher(appContext);
            pausePublisher.setCallback(this);
        }

        if (pausePublisher != null)
        {
            // Stores the current pure-audio flag for resume and applies the one captured at
            // startPublish while paused.
            pausedPureAudioPush = config.mEnablePureAudioPush;
            config.enablePureAudioPush(savedPureAudioPush);
            pausePublisher.setConfig(config);
            pausePublisher.setStatusListener(new PauseTimeoutStopper(this));
        }

        // mPauseFlag bit 2 pauses audio and bit 1 pauses video; a value of 3 pauses both.
        if (config != null && (config.mPauseFlag & 2) == 2)
        {
            if (!config.mEnableAec)
            {
                if (audioRecorder != null)
                {
                    audioRecorder.stop();
                }
            }
            else
            {
                // Passing false stops Trae recording without releasing it, so resumePublish can
                // restart it.
                TXRtmpApi.stopTraeAudioRecord(false); // 停止但不释放
            }
            TXRtmpApi.OnAudioControl(1, 2); // 暂停音频
            stopAudioPlayer();
        }

        if (config != null && (config.mPauseFlag & 1) == 1)
        {
            // Software camera only hides the view; no encoder is started for paused frames.
            if (hardwareState == 2)
            {
                detachCameraView();
            }

            // Hardware camera hides the view and starts an encoder in pause mode: pause FPS, width
            // and height swapped for the orientation.
            if (hardwareState == 1)
            {
                detachCameraView();
                prepareVideoEncoder(true, true);
            }

            // Screen capture is marked paused and released, and an encoder without the swap takes
            // over.
            if (hardwareState == 3)
            {
                ScreenCaptureManager.getInstance().setCapturePaused(true, this);
                releaseScreenCapture();
                prepareVideoEncoder(true, false);
            }
        }

    }

    public final void resumePublish()
    {
        if (!isPublishing())
        {
            TXLog.w("TXLivePublisher", "resumePublish when is not publishing");
            return;
        }

        // Ends pause output and restores the pure-audio flag saved by pausePublish.
        if (pausePublisher != null)
        {
            pausePublisher.release();
            config.enablePureAudioPush(pausedPureAudioPush);
        }

        // Reverses the audio pause: the recorder restarts without AEC, Trae recording restarts
        // with AEC.
        if (config != null && (config.mPauseFlag & 2) == 2)
        {
            if (!config.mEnableAec)
            {
                if (audioRecorder != null)
                {
                    audioRecorder.start();
                }
            }
            else
            {
                TXRtmpApi.startTraeAudioRecord(); // 重新允许运行
            }
            TXRtmpApi.OnAudioControl(1, 3);
        }

        if (config != null && (config.mPauseFlag & 1) == 1)
        {
            // Stops the encoder that produced paused video before the real source is reattached.
            stopVideoEncoder();
            if (hardwareState == 2)
            {
                // The state is recomputed from the current config, so a camera can move between 1
                // and 2 if mHardwareAccel changed during the pause.
                hardwareState = attachCameraView();
            }
            if (hardwareState == 1)
            {
                hardwareState = attachCameraView();
            }
            if (hardwareState == 3)
            {
                // Builds a new screen capture, since pausePublish released the old one, and then
                // clears the paused mark.
                initScreenCapture();
                ScreenCaptureManager.getInstance().setCapturePaused(false, this);
            }
        }
    }

    public final boolean isPublishing()
    {
        // Both must agree; the local flag alone stays true if the native push has ended on its
        // own.
        return publishing && TXRtmpApi.isPublishing();
    }

    /**
     * Called by startPublish and startPreview so neither runs without a config.
     */
    private void ensureConfig()
    {
        if (config == null)
        {
            config = new TXLivePushConfig();
        }

        // 确认硬编是否启用
        checkHardwareAccel();
    }

    public final void startPreview(TXCloudVideoView view)
    {
        // Pure-audio mode never opens the camera.
        if (config != null && config.mEnablePureAudioPush)
        {
            TXLog.e("TXLivePublisher", "enable pure audio push , so can not start preview!");
            return;
        }

        // 数据上报打点(推流相关)
        int[] imSdkVersion = TXRtmpApi.getSDKVersion();
        String sIMSDKVersion = "";
        if (imSdkVersion != null && imSdkVersion.length >= 4)
        {
            sIMSDKVersion = String.format("%d.%d.%d.%d", imSdkVersion[0], imSdkVersion[1], imSdkVersion[2], imSdkVersion[3]);
        }
        TXDRApi.txReportDAU(appContext, TXDRDef.DR_DAU_EVENT_ID_LIVE_PUSH, 0, "", TXDRDef.DR_SDK_ID_RTMPSDK, sIMSDKVersion);

        ensureConfig();
        // The view must not be null; it is used at once, and renderRotation is applied to it.
        cloudVideoView = view;
        cloudVideoView.setRenderRotation(renderRotation);
        hardwareState = attachCameraView(); // after open mHardwareState will be 1 (hardware), 2 (sw) or 0
    }

    private int attachCameraView()
    {
        // Custom-frame mode (bit 0x2) gets its frames from sendCustomVideoData, so no camera is
        // attached and the state becomes 0.
        if (config != null && (config.mCustomModeType & 0x2) == 0x2)
        {
            return 0x0;
        }

        if (config == null || cloudVideoView == null)
        {
            return 0x0;
        }

        // Fetched from the view only when no renderer is held; detachCameraView clears it, so each
        // attach after a detach fetches it again.
        if (videoRenderer == null)
            videoRenderer = cloudVideoView.getBeautySurfaceView();
        videoRenderer.setEventListener(videoCustomProcessListener);
        final BeautyCameraView renderer = videoRenderer;
        cloudVideoView.setUseBeautyView(true);

        // A mirror choice made through setMirror overrides the config mirror flag.
        if (mirrorMode != -1)
        {
            config.mVideoEncoderXMirror = mirrorMode == 1;
        }

        // The renderer is captured in a local so the posted runnable uses this renderer even if
        // the field changes before it runs.
        mainHandler.post(new VideoViewUpdater(this, renderer));

        // Returns 1 for hardware encoding and 2 for software encoding.
        return config.mHardwareAccel != 0 ? 0x1 : 0x2;
    }

    public final int stopPreview()
    {
        detachCameraView();
        cloudVideoView = null;
        // Screen capture state 3 is kept, because it does not depend on the preview view.
        if (hardwareState == 1 || hardwareState == 2)
        {
            hardwareState = 0;
        }
        return 0;
    }

    final int detachCameraView()
    {
        // Skipped in custom-frame mode, where no camera view was attached.
        if (config == null || (config.mCustomModeType & 0x2) != 0x2)
        {
            if (videoRenderer != null)
            {
                final BeautyCameraView renderer = videoRenderer;
                // Hiding is posted to the main thread with the current renderer, and the field is
                // cleared at once.
                mainHandler.post(new VideoViewHider(this, renderer));
            }
            videoRenderer = null;
        }
        return 0;
    }

    public final void switchCamera()
    {
        if (videoRenderer != null)
            videoRenderer.switchCamera();
        if (config != null)
        {
            // The config flag is flipped even without a renderer, so the next preview opens the
            // other camera.
            config.setFrontCamera(!config.mFrontCamera);
        }
    }

    public final boolean setRotationEnabled(boolean enableRotation)
    {
        if (videoRenderer != null)
            return videoRenderer.setRotationEnabled(enableRotation);
        return false;
    }

    public final int getMaxZoom()
    {
        // 0 when there is no renderer or the camera does not support zoom.
        if (videoRenderer != null && videoRenderer.isZoomSupported())
            return videoRenderer.getMaxZoom();
        return 0;
    }

    public final boolean setZoom(int zoom)
    {
        if (videoRenderer != null && videoRenderer.isZoomSupported())
            return videoRenderer.setZoom(zoom);
        return false;
    }

    public final boolean setMirror(boolean mirror) {
        // Remembered even when config is null, and applied at the next attach; returns false only
        // when config is null.
        mirrorMode = (mirror ? 1 : 0);
        if (config != null) {
            config.setVideoEncoderXMirror(mirror);

            if (videoRenderer != null) {
                videoRenderer.setVideoMirror(mirror);
            }
            return true;
        }
        return false;
    }

    public final void setExposureCompensation(float pos)
    {
        if (videoRenderer != null)
            videoRenderer.setExposureCompensation(pos);
    }

    public final void setMute(boolean mute)
    {
        // Mutes both capture paths, because which one runs depends on AEC.
        if (audioRecorder != null)
        {
            audioRecorder.setMute(mute);
        }
        TXRtmpApi.setTraeMute(mute);
    }

    public final void setBeautyFilter(int beauty, int white)
    {
        if (config != null)
        {
            // Stored in config so the next encoder config carries it, and applied to a live
            // renderer at once.
            config.setBeautyFilter(beauty, white);
        }

        if (videoRenderer != null)
        {
            videoRenderer.setBeautyLevel(beauty);
            videoRenderer.setBrightnessLevel(white);
        }
    }

    @Override
    public final void onPushEvent(int event, Bundle param)
    {
        // Native callbacks are moved to the main thread; this needs mainHandler, which exists only
        // when a context was given.
        mainHandler.post(new PushEventRunnable(this, event, param));
    }

    @Override
    public final void onNetStatus(Bundle param)
    {
        mainHandler.post(new NetStatusRunnable(this, param));
    }

    @Override
    public final void onPcmData(String id, byte[] data, int bits, int channels, long timestamp)
    {
        // Only the locally mixed PCM source is played; other IDs are ignored.
        if (id.equalsIgnoreCase("TXRTMPSDK_AUDIO_PCMSOURCE_LOCALMERGER"))
        {
            if (audioPlayer == null)
            {
                // The player is created from the first packet's bits and channels, and is reused
                // until stopAudioPlayer or stopAudioCapture sets it to null.
                audioPlayer = new TXAudioPlayer();
                audioPlayer.setAudioParam(bits, channels, 16);
                audioPlayer.start("TXRTMPSDK_AUDIO_PCMSOURCE_LOCALMERGER");
            }

            if (audioPlayer != null)
            {
                audioPlayer.play(data, timestamp);
            }
        }
    }

    /**
     * AAC packets are not used.
     */
    @Override
    public final void onAacData(String id, byte[] packet, int param, int timeMs, long bits)
    {

    }

    /**
     * Encoded video data is not used.
     */
    @Override
    public final void onVideoData(String id, int format, byte[] data, int abr, int width, int height, int timeMs, long flag)
    {

    }

    @Override
    public final void onBgraFrame(byte[] bgraData, int width, int height)
    {
        // Frames are dropped in pure-audio mode.
        if (config == null || !config.mEnablePureAudioPush)
        {
            // With hardware encoding, the encoder is created on the first frame with that frame's
            // size and the pause FPS.
            if (config != null && config.mHardwareAccel != 0 && hardwareEncoder == null)
            {
                hardwareEncoder = new VideoCaptureController();
                CameraManager.VideoConfig config = buildEncoderConfig(true, false);
                config.width = width;
                config.height = height;
                hardwareEncoder.start(config);
            }

            if (hardwareEncoder != null)
            {
                HWEncoderRawBuffInput videoSource = (HWEncoderRawBuffInput)hardwareEncoder.getFilter();

                if (videoSource != null)
                {
                    videoSource.encodeRaw(bgraData, width, height);
                }
            }
            else
            {
                // Without an encoder the frame goes to the native software path.
                TXRtmpApi.sendVideoBackgroudWithRBGA(bgraData, width, height);
            }
        }
    }

    @Override
    public final void onDrawerChanged(int code)
    {
        // Runs under the monitor of this object so notify is legal and the flag change is seen by
        // any thread waiting on it.
        synchronized (this)
        {
            waitPending = false;
            notify();
        }
    }

    public final void setOverlayBitmap(Bitmap bmp)
    {
        // Kept in the field as well as applied to a live renderer.
        overlayBitmap = bmp;
        if (videoRenderer != null)
            videoRenderer.setWatermarkBitmap(bmp);
    }

    public final void setEyeScaleLevel(int level)
    {
        // The level is stored only in config; the static renderer call gets no argument.
        if (config!=null)
            config.setEyeScaleLevel(level);
        if (videoRenderer != null)
            BeautyCameraView.noOpStart();
    }

    public final void setFaceSlimLevel(int level)
    {
        // The level is stored only in config; the static renderer call gets no argument.
        if (config!=null)
            config.setFaceSlimLevel(level);
        if (videoRenderer != null)
            BeautyCameraView.noOpStop();
    }

    public final void setStickerPath(String path)
    {
        // Stored in the field; the static renderer call gets no argument.
        stickerPath = path;
        if (videoRenderer != null)
            BeautyCameraView.noOpResume();
    }

    public final void setStyleName(String name)
    {
        // buildEncoderConfig copies this into every encoder config it builds.
        styleName = name;
        if (videoRenderer != null)
            BeautyCameraView.noOpPause();
    }

    public final void setFilterIntensity(float lvl)
    {
        smoothLevel = lvl;
        if (videoRenderer != null)
            videoRenderer.setFilterIntensity(lvl);
    }

    public final int sendCustomVideoData(byte[] data, int dataFormat, int width, int height)
    {
        // Return codes: -5 no config, -1 resolution not in the table, -4 frame smaller than
        // configured, -2 buffer too small, -3 unknown format, 0 after a hardware handoff,
        // otherwise the native result.
        if (config == null)
        {
            return -5;
        }
        else
        {
            int configWidth = 0;
            int configHeight = 0;
            // Only presets 0 to 5 are accepted; presets 6 to 10, which buildEncoderConfig knows,
            // return -1. The sizes here are not the 16-aligned ones, for example preset 1 needs
            // 540x960.
            switch (config.mVideoResolution)
            {
                case 0:
                    configWidth = 360;
                    configHeight = 640;
                    break;
                case 1:
                    configWidth = 540;
                    configHeight = 960;
                    break;
                case 2:
                    configWidth = 720;
                    configHeight = 1280;
                    break;

                case 3:
                    configWidth = 640;
                    configHeight = 360;
                    break;
                case 4:
                    configWidth = 960;
                    configHeight = 540;
                    break;
                case 5:
                    configWidth = 1280;
                    configHeight = 720;
                    break;
                default:
                    TXLog.e("TXLivePublisher", "sendCustomYUVData: invalid video_resolution");
                    return -1;
            }

            // A frame may be larger than the preset but not smaller; a 480x854 frame with preset 1
            // returns -4.
            if (configWidth > width || configHeight > height)
            {
                return -4;
            }

            // create hardware encoder
            if (config != null && config.mHardwareAccel != 0 && (config.mCustomModeType & 0x2) == 0x2)
            {
                prepareVideoEncoder(false, false);
            }

            // attach frame to the hardware encoder
            if (dataFormat == 5 ||
                dataFormat == 1 ||
                dataFormat == 2 ||
                dataFormat == 3)
            {
                if (hardwareEncoder != null)
                {
                    HWEncoderRawBuffInput videoSource = (HWEncoderRawBuffInput)hardwareEncoder.getFilter();
                    if (videoSource != null)
                    {
                        if (dataFormat == 5)
                        {
                            videoSource.encodeRaw(data, width, height);
                        }
                        if (dataFormat == 1)
                        {
                            videoSource.encodeNV12(data, width, height);
                        }
                        if (dataFormat == 2)
                        {
                            videoSource.encodeNV21(data, width, height);
                        }
                        if (dataFormat == 3)
                        {
                            videoSource.encodeI420(data, width, height);
                        }
                    }
                    return 0;
                }
            }

            // Checked only on the software path: a 720x1280 frame needs at least 720*1280*3/2 =
            // 1382400 bytes.
            if (data.length < width * height * 3 / 2)
            {
                TXLog.e("TXLivePublisher", "sendCustomYUVData: invalid yuvBuffer");
                return -2;
            }

            if (dataFormat <= 0 || dataFormat > 5)
            {
                TXLog.e("TXLivePublisher", "Unkown video format :" + dataFormat);
                return -3;
            }

            return TXRtmpApi.sendVideoWithYUV(data, dataFormat, width, height, true);
        }
    }

    public static void sendCustomPCMData(byte[] data)
    {
        // The flags passed to the native call are constants.
        boolean devMode = true;
        TXRtmpApi.sendAudioWithPCM(data, false, devMode);
    }

    public final void startScreenCapture()
    {
        // 数据上报打点(推流相关)
        int[] imSdkVersion = TXRtmpApi.getSDKVersion();
        String sIMSDKVersion = "";
        if (imSdkVersion != null && imSdkVersion.length >= 4)
        {
            sIMSDKVersion = String.format("%d.%d.%d.%d", imSdkVersion[0], imSdkVersion[1], imSdkVersion[2], imSdkVersion[3]);
        }
        TXDRApi.txReportDAU(appContext, TXDRDef.DR_DAU_EVENT_ID_SCREEN_CAPTURE, 0, "", TXDRDef.DR_SDK_ID_RTMPSDK, sIMSDKVersion);

        // Lollipop is API 21, the first version with screen projection; older systems get push
        // event -1309 and no capture.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            Bundle params = new Bundle();
            params.putString("EVT_DESCRIPTION", "录屏失败,不支持的Android系统版本,需要5.0以上的系统");
            TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1309, params);
            TXLog.e("TXLivePublisher", "Screen capture need running on Android Lollipop or higher version, current:" + Build.VERSION.SDK_INT);
        }
        else
        {
            if (config == null)
            {
                config = new TXLivePushConfig();
            }
            // Screen capture always uses hardware encoding; the native layer and the snapshot are
            // updated to match.
            config.mHardwareAccel = 1;
            TXRtmpApi.setHardwareAcceleration(config.mHardwareAccel != 0);
            if (configSnapshot != null)
            {
                configSnapshot.hardwareAccel = (config.mHardwareAccel != 0);
            }

            initScreenCapture();
            hardwareState = 3;
        }
    }

    private void initScreenCapture()
    {
        // No capture object is created in pure-audio mode; an existing one is restarted with a
        // freshly built config.
        if (screenCapture == null && !config.mEnablePureAudioPush)
        {
            screenCapture = new TXScreenCapture(appContext);
        }
        if (screenCapture != null)
            screenCapture.start(buildEncoderConfig(false, false));
    }

    public final void stopScreenCapture()
    {
        releaseScreenCapture();
        // Leaving screen state also clears the paused mark a pausePublish may have set, so a later
        // capture does not start paused.
        if (hardwareState == 3)
        {
            hardwareState = 0;
            ScreenCaptureManager.getInstance().setCapturePaused(false, this);
        }
    }

    private void releaseScreenCapture()
    {
        if (screenCapture != null)
        {
            screenCapture.stop();
            screenCapture = null;
        }
    }

    /**
     * captureVideo selects the pause FPS instead of the normal FPS (10 versus 20 without a
     * config), and swapWh adjusts width and height to the home orientation.
     */
    final CameraManager.VideoConfig buildEncoderConfig(boolean captureVideo, boolean swapWh)
    {
        CameraManager.VideoConfig encoderConfig;

        // With no config the result is a fixed 368x656, 700 kbps software profile.
        if (config == null)
        {
            encoderConfig = new CameraManager.VideoConfig();
            encoderConfig.hwVideoEncode = false;
            encoderConfig.frontCamera = true;
            encoderConfig.videoEncoderXMirror = false;
            encoderConfig.width = 368;
            encoderConfig.height = 656;
            encoderConfig.videoBitrate = 700;
            encoderConfig.maxVideoBitrate = 700;
            encoderConfig.minVideoBitrate = 700;
            encoderConfig.videoEncodeGop = 3;
            encoderConfig.videoFps = (captureVideo ? 10 : 20);
            encoderConfig.videoResolution = 0;
            encoderConfig.configResolution = 0;
            encoderConfig.watermarkX = 0;
            encoderConfig.watermarkY = 0;
            encoderConfig.beautyLevel = 0;
            encoderConfig.whiteningLevel = 0;
            encoderConfig.watermark = null;
            encoderConfig.cameraOptions.frontCamera = true;
            encoderConfig.cameraOptions.touchFocus = true;
            encoderConfig.cameraOptions.homeOrientation = 1;
            encoderConfig.screenCaptureAutoRotate = true;
            encoderConfig.highResolutionCapture = false;
            encoderConfig.encodeEnabled = false;
            encoderConfig.hardEncoderMainProfile = false;
            usingFps = encoderConfig.videoFps;
        }
        else
        {
            int resWidth = 368;
            int resHeight = 640;

            // Sizes are rounded to multiples of 16, so preset 1 becomes 544x960; an index not
            // listed keeps 368x640.
            switch (config.mVideoResolution)
            {
                case 0:
                    resWidth = 368;
                    resHeight = 640;
                    break;
                case 1:
                    resWidth = 544;
                    resHeight = 960;
                    break;
                case 2:
                    resWidth = 720;
                    resHeight = 1280;
                    break;
                case 3:
                    resWidth = 640;
                    resHeight = 368;
                    break;
                case 4:
                    resWidth = 960;
                    resHeight = 544;
                    break;
                case 5:
                    resWidth = 1280;
                    resHeight = 720;
                    break;
                case 6:
                    resWidth = 320;
                    resHeight = 480;
                    break;
                case 7:
                    resWidth = 192;
                    resHeight = 336;
                    break;
                case 8:
                    resWidth = 272;
                    resHeight = 480;
                    break;
                case 9:
                    resWidth = 336;
                    resHeight = 192;
                    break;
                case 10:
                    resWidth = 480;
                    resHeight = 272;
                    break;
            }

            if (swapWh)
            {
                // For orientations 0 and 2 the size is first made portrait and then swapped, so it
                // always ends landscape: 544x960 and 960x544 both end as 960x544. Orientations 1
                // and 3 always end portrait.
                switch (config.mHomeOrientation)
                {
                    case 0:
                    case 2:
                    {
                        if (resWidth >= resHeight)
                        {
                            int t = resWidth;
                            resWidth = resHeight;
                            resHeight = t;
                        }
                        int t = resWidth;
                        resWidth = resHeight;
                        resHeight = t;
                        break;
                    }

                    case 1:
                    case 3:
                        if (resHeight < resWidth)
                        {
                            int t = resWidth;
                            resWidth = resHeight;
                            resHeight = t;
                        }
                        break;
                }
            }

            encoderConfig = new CameraManager.VideoConfig();

            // 设置480p分辨率
            if (config.mVideoResolution == 6)
            {
                // Preset 6 is set from orientation alone, even when swapWh is false.
                switch (config.mHomeOrientation)
                {
                    case 0:
                    case 2:
                        resWidth = 480;
                        resHeight = 320;
                        break;
                    case 1:
                    case 3:
                        resWidth = 320;
                        resHeight = 480;
                        break;
                }
            }

            encoderConfig.videoView = cloudVideoView;
            encoderConfig.hwVideoEncode = (config.mHardwareAccel != 0);
            // Value 2 means automatic: the device whitelist is asked with the resolution and
            // bitrate, using the maximum bitrate when auto-adjust is on.
            if (config.mHardwareAccel == 2)
            {
                boolean ifInHWBlack = !ServerConfig.isHwAllowed();
                boolean ifInHWWhite = false;

                if (!config.mAutoAdjustBitrate)
                {
                    ifInHWWhite = ServerConfig.getInstance().isInHwWhite(config.mVideoResolution, config.mVideoBitrate, config.mEnableVideoHardEncoderMainProfile);
                    // With a fixed bitrate the result becomes 1 or 0, so later builds skip this
                    // block. With auto-adjust it stays 2 or becomes 0, so an allowed device is
                    // checked again on each build.
                    config.mHardwareAccel = ifInHWWhite && !ifInHWBlack ? 1 : 0;

                }
                else
                {
                    ifInHWWhite = ServerConfig.getInstance().isInHwWhite(config.mVideoResolution, config.mMaxVideoBitrate, config.mEnableVideoHardEncoderMainProfile);
                    config.mHardwareAccel = ifInHWWhite && !ifInHWBlack ? 2 : 0;
                }

                encoderConfig.hwVideoEncode = (config.mHardwareAccel != 0);
                if (configSnapshot != null)
                {
                    configSnapshot.hardwareAccel = (config.mHardwareAccel != 0);
                }
                TXRtmpApi.setHardwareAcceleration(config.mHardwareAccel != 0);
                // 根据机型在不在白名单中 判断硬编和是否需要检测cpu/fps
                TXLog.e("TXLivePublisher", "@HWWhite@ AutoAdjustBitrate ["+config.mAutoAdjustBitrate+"] encoderConfig.mHWVideoEncode["+encoderConfig.hwVideoEncode+"] set mConfig.mHardwareAccel["+config.mHardwareAccel+"] ifInHWBlack["+ifInHWBlack+"] ifInHWWhite["+ifInHWWhite+"]");

                // 开启定时器检测cpu/fps
                if (!ifInHWWhite && !ifInHWBlack && !encoderConfig.hwVideoEncode)
                {
                    TXLog.e("TXLivePublisher", "@HWWhite@ encoderConfigFromePushConfig : startCheckCpuFpsThread");
                    startCpuFpsCheck();
                }
            }
            TXLog.e("TXLivePublisher", "@HWWhite@ encoderConfigFromePushConfig encoderConfig.mHWVideoEncode:" + encoderConfig.hwVideoEncode);

            encoderConfig.frontCamera = config.mFrontCamera;
            encoderConfig.videoEncoderXMirror = config.mVideoEncoderXMirror;
            encoderConfig.width = resWidth;
            encoderConfig.height = resHeight;
            encoderConfig.videoBitrate = config.mVideoBitrate;
            // Without auto-adjust the range collapses to the target bitrate.
            if (config.mAutoAdjustBitrate)
            {
                encoderConfig.maxVideoBitrate = config.mMaxVideoBitrate;
                encoderConfig.minVideoBitrate = config.mMinVideoBitrate;
            }
            else
            {
                encoderConfig.maxVideoBitrate = config.mVideoBitrate;
                encoderConfig.minVideoBitrate = config.mVideoBitrate;
            }
            encoderConfig.videoEncodeGop = config.mVideoEncodeGop;
            encoderConfig.videoFps = captureVideo ? config.mPauseFps : config.mVideoFPS;
            encoderConfig.videoResolution = config.mVideoResolution;
            // Carries the resolution last passed to setConfig, which can differ from
            // config.mVideoResolution if the config was changed in place since then.
            encoderConfig.configResolution = resolutionCache;
            encoderConfig.watermarkX = config.mWatermarkX;
            encoderConfig.watermarkY = config.mWatermarkY;
            encoderConfig.beautyLevel = config.mBeautyLevel;
            encoderConfig.whiteningLevel = config.mWhiteningLevel;
            encoderConfig.eyeScaleLevel = config.mEyeScaleLevel;
            encoderConfig.faceSlimLevel = config.mFaceSlimLevel;
            encoderConfig.styleName = styleName; // out of config
            encoderConfig.watermark = config.mWatermark;
            encoderConfig.cameraOptions.frontCamera = config.mFrontCamera;
            encoderConfig.cameraOptions.touchFocus = config.mTouchFocus;
            encoderConfig.cameraOptions.homeOrientation = config.mHomeOrientation;
            encoderConfig.screenCaptureAutoRotate = config.mEnableScreenCaptureAutoRotate;
            encoderConfig.highResolutionCapture = config.mEnableHighResolutionCapture;
            encoderConfig.encodeEnabled = false;
            // Encoding is enabled for a fixed bitrate or for strategies 2 and 3; auto-adjust with
            // strategy 0 or 1 leaves it off.
            if (!config.mAutoAdjustBitrate || config.mAutoAdjustStrategy == 2 || config.mAutoAdjustStrategy == 3)
            {
                encoderConfig.encodeEnabled = true;
            }
            encoderConfig.hardEncoderMainProfile = config.mEnableVideoHardEncoderMainProfile;
            // Records the chosen FPS so PushHandler can scale its FPS thresholds.
            usingFps = encoderConfig.videoFps;
        }
        return encoderConfig;
    }

    private synchronized void prepareVideoEncoder(boolean captureVideo, boolean swapWh)
    {
        // Pure-audio mode removes any encoder; otherwise an existing encoder is kept as it is and
        // not rebuilt with the new parameters.
        if (config != null && config.mEnablePureAudioPush && hardwareEncoder != null)
        {
            hardwareEncoder.stop();
            hardwareEncoder = null;
        }
        else if (hardwareEncoder == null)
        {
            hardwareEncoder = new VideoCaptureController();
            CameraManager.VideoConfig config = buildEncoderConfig(captureVideo, swapWh);
            hardwareEncoder.start(config);
        }
    }

    final synchronized void stopVideoEncoder()
    {
        if (hardwareEncoder != null)
        {
            hardwareEncoder.stop();
            hardwareEncoder = null;
        }
    }

    final void checkHardwareAccel()
    {
        // Only a forced hardware flag (1) is checked here; automatic mode (2) is decided in
        // buildEncoderConfig.
        if (config != null && !config.mEnablePureAudioPush && config.mHardwareAccel == 1)
        {
            if (!ServerConfig.getInstance().isHwAllowed())
            {
                config.mHardwareAccel = 0;
                if (configSnapshot != null)
                {
                    // The snapshot is updated too, so setConfig sees no change in the hardware
                    // flag.
                    configSnapshot.hardwareAccel = (config.mHardwareAccel != 0);
                }
                TXLog.w("TXLivePublisher", "该机型不在白名单中，自动切换视频软编码");
                // 上报硬件加速失败事件
                Bundle params = new Bundle();
                params.putString("EVT_DESCRIPTION", "硬件加速失败");
                // Reports the fallback to software encoding as push event 1103.
                TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, 1103, params);
            }
        }
    }

    public final void setRenderRotation(int orientation)
    {
        // Stored so a view attached later gets the same rotation.
        renderRotation = orientation;
        if (cloudVideoView != null)
            cloudVideoView.setRenderRotation(renderRotation);
    }

    public final void setVideoProcessListener(TXLivePusher.VideoCustomProcessListener listener)
    {
        // Kept so attachCameraView can pass it to a renderer obtained later.
        videoCustomProcessListener = listener;
        if (videoRenderer != null)
        {
            videoRenderer.setEventListener(listener);
        }
    }

    private void startAudioCapture()
    {
        if (config != null)
        {
            if (!config.mEnableAec)
            {
                // Custom-audio mode (bit 0x1) starts no recorder.
                if ((config.mCustomModeType & 0x1) != 0x1)
                {
                    if (TXAudioRecorder.checkPermission(config.mAudioSample))
                    {
                        if (mainHandler != null)
                        {
                            // The recorder start is posted 500 ms later on the main thread;
                            // without a handler the recorder starts at once.
                            mainHandler.postDelayed(new AudioRecorderStarter(this), 500);
                        }
                        else
                        {
                            startAudioRecorder();
                        }
                    }
                }
            }
            else
            {
                // With AEC the native Trae recording captures audio, after the same permission
                // check.
                if (TXAudioRecorder.checkPermission(config.mAudioSample))
                {
                    TXRtmpApi.startTraeAudioRecord();
                }
            }
        }
    }

    /**
     * isStop goes only to the Trae path: setConfig passes true, while stopPublish passes false.
     */
    private void stopAudioCapture(boolean isStop)
    {
        if (config != null)
        {
            if (!config.mEnableAec)
            {
                if ((config.mCustomModeType & 0x1) != 0x1)
                {
                    if (audioRecorder != null)
                    {
                        audioRecorder.stop();
                        audioRecorder = null;
                    }
                }

                // The local playback player is stopped as well, on the non-AEC path only.
                if (audioPlayer != null)
                {
                    audioPlayer.stop();
                    audioPlayer = null;
                }
            }
            else
            {
                TXRtmpApi.stopTraeAudioRecord(isStop);
            }
        }
    }

    final void startAudioRecorder()
    {
        if (audioRecorder == null)
        {
            audioRecorder = new TXAudioRecorder();
            // Created once with the config sample rate, then restarted on later calls.
            audioRecorder.setAudioParam(config.mAudioSample, 1, 16);
        }
        if (audioRecorder != null)
        {
            audioRecorder.start();
        }
    }

    private void applyAutoAdjustStrategy(boolean isDef, boolean isLD)
    {
        // When isDef is false, auto bitrate is turned off; when it is true, strategy 1 is used if
        // isLD is set and 0 otherwise.
        int autoAdjustStr = -1;
        if (isDef)
        {
            autoAdjustStr = isLD ? 1 : 0;
        }

        if (autoAdjustStr == -1)
        {
            config.setAutoAdjustBitrate(false);
        } else {
            config.setAutoAdjustBitrate(true);
            config.setAutoAdjustStrategy(autoAdjustStr);
        }
    }

    public final void setVideoQuality(int quality, boolean isDef, boolean isLD)
    {
        boolean enableStreamSei = false;

        // Before Android 4.3 (API 18), qualities 2 and 3 are lowered to 1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // android 4.3以下默认用标清
            if (quality == 2 || quality == 3)
            {
                quality = 1;
            }
        }

        if (config == null)
        {
            config = new TXLivePushConfig();
            // A new config mirrors the encoder when it uses the front camera.
            config.mVideoEncoderXMirror = config.mFrontCamera;
        }

        // 默认品质参数
        config.setVideoFPS(15);

        // Quality 1: 360p, automatic hardware choice, 301-800 kbps, 20 fps; the other presets keep
        // the 15 fps default unless they set their own.
        if (quality == 1)
        {
            config.enableAEC(false);
            config.setHardwareAcceleration(2);
            config.setVideoResolution(0);
            applyAutoAdjustStrategy(isDef, isLD);
            config.setMinVideoBitrate(301);
            config.setVideoBitrate(800);
            config.setMaxVideoBitrate(800);
            config.setVideoFPS(20);
        }
        else if (quality == 2)
        {
            config.enableAEC(false);
            config.setHardwareAcceleration(2);
            config.setVideoResolution(1);
            applyAutoAdjustStrategy(isDef, isLD);
            config.setMinVideoBitrate(600);
            config.setVideoBitrate(1000);
            config.setMaxVideoBitrate(1200);
        }
        else if (quality == 3)
        {
            config.enableAEC(false);
            config.setHardwareAcceleration(1);
            config.setVideoResolution(2);
            applyAutoAdjustStrategy(isDef, isLD);
            config.setMinVideoBitrate(800);
            config.setVideoBitrate(1500);
            config.setMaxVideoBitrate(1800);
        }
        else if (quality == 4)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                config.enableAEC(true);
                config.setHardwareAcceleration(0);
                config.setVideoResolution(0);
                config.setAutoAdjustBitrate(true);
                config.setAutoAdjustStrategy(2);
                config.setMinVideoBitrate(400);
                config.setMaxVideoBitrate(800);
            }
            else
            {
                // Quality 4 depends on the previous quality: after 1 it uses low resolution with
                // auto bitrate 400-800; after 3 it uses 720p fixed at 1800; otherwise it uses 540p
                // with strategy 0 at 500-1200.
                if (qualityLevel == 1)
                {
                    config.enableAEC(true);
                    config.setHardwareAcceleration(1);
                    config.setVideoResolution(0);
                    config.setAutoAdjustBitrate(true);
                    config.setAutoAdjustStrategy(2);
                    config.setMinVideoBitrate(400);
                    config.setMaxVideoBitrate(800);
                }
                else if (qualityLevel == 3)
                {
                    config.enableAEC(true);
                    config.setHardwareAcceleration(1);
                    config.setVideoResolution(2);
                    config.setAutoAdjustBitrate(false);
                    config.setVideoBitrate(1800);
                }
                else
                {
                    config.enableAEC(true);
                    config.setHardwareAcceleration(1);
                    config.setVideoResolution(1);
                    config.setAutoAdjustBitrate(false);
                    config.setVideoBitrate(1200);
                    config.setAutoAdjustBitrate(true);
                    config.setAutoAdjustStrategy(0);
                    config.setMinVideoBitrate(500);
                    config.setMaxVideoBitrate(1200);
                }
            }
            config.enableVideoHardEncoderMainProfile(false);
            enableStreamSei = true;
        }
        else if (quality == 5)
        {
            config.enableAEC(true);
            config.setHardwareAcceleration(1);
            config.setVideoResolution(6);
            config.setAutoAdjustBitrate(false);
            config.setVideoBitrate(350);
            config.setVideoFPS(15);
            config.enableVideoHardEncoderMainProfile(false);

            enableStreamSei = true;
        }
        else if (quality == 6)
        {
            config.enableAEC(true);
            config.setHardwareAcceleration(1);
            config.setVideoResolution(0);
            config.setAutoAdjustBitrate(true);
            config.setAutoAdjustStrategy(1);
            config.setMinVideoBitrate(200);
            config.setVideoBitrate(400);
            config.setMaxVideoBitrate(800);
        }
        else
        {
            config.setHardwareAcceleration(2);
            TXLog.e("TXLivePublisher", "setVideoPushQuality: invalid quality " + quality);
            return;
        }

        this.qualityLevel = quality;
        // Presets 4 and 5 turn on stream SEI and use GOP 1; all others use GOP 3.
        config.setVideoEncodeGop(!enableStreamSei ? 3 : 1);
        TXRtmpApi.enableLinkMicState(true, null, enableStreamSei );
        // Applies the finished preset through the normal config path, including a camera reset
        // when needed.
        setConfig(config);
    }

    public final void setReverb(int reverb)
    {
        // The usage report is sent even when the reverb value is rejected.
        int[] imSdkVersion = TXRtmpApi.getSDKVersion();
        String sIMSDKVersion = "";
        if (imSdkVersion != null && imSdkVersion.length >= 4)
        {
            sIMSDKVersion = String.format("%d.%d.%d.%d", imSdkVersion[0], imSdkVersion[1], imSdkVersion[2], imSdkVersion[3]);
        }
        TXDRApi.txReportDAU(appContext, TXDRDef.DR_DAU_EVENT_ID_REVERB, 0, "", TXDRDef.DR_SDK_ID_RTMPSDK, sIMSDKVersion);

        // Only types 0 to 6 are accepted, and each is applied to both the recorder and the Trae
        // path.
        if (reverb >= 0 && reverb <= 6)
        {
            TXRtmpApi.setReverb(reverb);
            TXRtmpApi.setTraeReverb(reverb);
        }
        else
        {
            TXLog.e("TXLivePublisher", "setReverb with invalid type : " + reverb);
        }
    }

    final void startCpuFpsCheck()
    {
        // The start is posted to the main thread.
        if (mainHandler != null)
            mainHandler.post(new CpuFpsCheckStarter(this));
    }

    private void stopCpuFpsCheck()
    {
        if( mainHandler != null )
            mainHandler.post(new CpuFpsCheckStopper(this));
    }

    static void resetCpuFpsCounters(LivePusher pusher)
    {
        pusher.cpuSum = 0.0f;
        pusher.fpsSum = 0.0f;
        pusher.sampleCount = 0;
    }

    static void resetCpuSampler(LivePusher pusher)
    {
        pusher.statsHelper.reset();
    }

    static void clearCpuFpsListeners(LivePusher pusher)
    {
        if (pusher.mainHandler != null)
            pusher.mainHandler.removeCallbacks(pusher.cpuFpsRunnable);
    }

    /**
     * Handles the CPU/FPS check that can move a device from software to hardware encoding.
     */
    final class PushHandler extends Handler
    {
        public PushHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // Polls once a second until more samples than the server check count exist, so
                // sampleCount is never 0 at the divisions below.
                if (sampleCount <= ServerConfig.getInstance().getCheckCount())
                {
                    this.sendEmptyMessageDelayed(1, 1000);
                    return;
                }

                float cpuAvg = cpuSum / sampleCount;
                float fpsAvg = fpsSum / sampleCount;
                TXLog.e("TXLivePublisher", "@HWWhite@ check CPU_FPS done -- avg cpu:" + cpuAvg
                                         + "/" + ServerConfig.getInstance().getCpuThreshold()
                                         + "/" + ServerConfig.getInstance().getCpuMax()
                                         + " avg fps:" + fpsAvg
                                         + "/" + ServerConfig.getInstance().getFpsThreshold()
                                         + "/" + (ServerConfig.getInstance().getFpsThreshold() / 100.0f * usingFps)
                                         + "/" + ServerConfig.getInstance().getFpsMin()
                                         + "/" + (ServerConfig.getInstance().getFpsMin() / 100.0f * usingFps)
                                         + " using fps:" + usingFps);
                // Switches to hardware when average CPU reaches the maximum, or average FPS falls
                // to the minimum percentage of usingFps, or both CPU and FPS pass their
                // thresholds; this happens only while encoding in software. With usingFps 20 and a
                // minimum of 50, an average of 10 fps or less triggers it.
                if ((cpuAvg >= ServerConfig.getInstance().getCpuMax() ||
                    fpsAvg <= ServerConfig.getInstance().getFpsMin() / 100.0f * usingFps ||
                    (cpuAvg >= ServerConfig.getInstance().getCpuThreshold() && 
                        fpsAvg <= ServerConfig.getInstance().getFpsThreshold() / 100.0f * usingFps)) && 
                        config.mHardwareAccel == 0)
                {
                    config.mHardwareAccel = 1;
                    // The hardware flag changed, so setConfig takes its restart branch and applies
                    // the new encoding.
                    setConfig(config);
                }

                TXLog.e("TXLivePublisher", "@HWWhite@ TXCheckCpuFpsHandler : stopCheckCpuFpsThread");
                // The check runs once; it stops whether or not a switch happened.
                stopCpuFpsCheck();
            }
        }
    }

    /**
     * The settings setConfig compares to decide between reopening the camera, reconfiguring the
     * encoder, or retuning bitrate and FPS.
     */
    final class PublishConfigSnapshot
    {
        int resolution;
        boolean touchFocus;
        int fps;
        int gop;
        int homeOrientation;
        boolean hardwareAccel;
        boolean enableAec;
    }
}
