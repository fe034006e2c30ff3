/*
 * Wraps the native TXRtmpApi playback calls for one stream, keeping the play URL, play type and
 * channel flag so that later calls (stop, isPlaying, hardware-decode changes, resume) address the
 * same stream. Play events and net status coming from the native side are reposted to a Handler on
 * the application's main looper, where PlayEventTask and NetStatusTask hand them to the listener.
 * Recording runs through the same object: startRecord builds a VideoRecorder, the record* methods
 * feed it while mRecording is set, and VideoRecordCallback posts progress and completion through
 * the same handler. start and setVideoRender register this object as the render's surface
 * listener, and stop clears it.
 */
package com.tencent.rtmp.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.monitor.SystemInfo;
import com.tencent.rtmp.ugc.TXRecordCommon;
import com.tencent.rtmp.ugc.record.VideoRecorder;
import com.tencent.rtmp.video.ScreenSnapshot;
import com.tencent.rtmp.video.VideoRender;

public class BasePlayer implements ITXLivePlayListener, TXRtmpApi.SurfaceTextureReadyListener {
    private static final String TAG = "TXMediaPlayer";

    /*
     * context and obj
     */
    protected Context mAppContext;
    /**
     * Receives forwarded play events and net status; while null, the posted tasks drop them.
     */
    protected ITXLivePlayListener mListener;
    /**
     * Bound to the main looper in the constructor, so every listener callback runs there in the
     * order it was posted.
     */
    protected Handler mNotifyHandler;
    protected VideoRender mVideoRender;

    /*
     * reconnect setting
     */
    private final int MAX_CONNECT_RETRY_COUNT = 10;
    private final int DEFAULT_CONNECT_RETRY_COUNT = 3;
    private final int MIN_CONNECT_RETRY_COUNT = 1;
    private final int MAX_CONNECT_RETRY_INTERVAL_S = 30;
    private final int MIN_CONNECT_RETRY_INTERVAL_S = 3;

    /*
     * live and vod player setting
     */
    protected int mPlayType = 0;
    protected String mPlayUrl = "";
    protected Surface mSurface;
    /**
     * Package-private so PlayEventTask can restart playback on the same channel.
     */
    boolean mQuicChannel = false;
    protected int mCurrentPlaybackTime = 0;
    protected boolean mIsPlaying = false;
    protected boolean mEnableHWDec = false;

    /*
     * other settings
     */
    protected SystemInfo mVcSystemInfo = new SystemInfo();
    /**
     * Count and left count both start at the default; setConnectRetryCount changes only
     * mConnectRetryCount.
     */
    protected int mConnectRetryCount = DEFAULT_CONNECT_RETRY_COUNT;
    protected int mConnectRetryLeftCount = DEFAULT_CONNECT_RETRY_COUNT;
    protected int mConnectRetryInterval = MIN_CONNECT_RETRY_INTERVAL_S;

    /**
     * context must be non-null, because its main looper is needed for the notify handler.
     */
    public BasePlayer(Context context, boolean enableHWDec)
    {
        mAppContext = context;
        mListener = null;
        mEnableHWDec = enableHWDec;
        mNotifyHandler = new Handler(mAppContext.getMainLooper());
    }

    public void setPlayType(int type)
    {
        mPlayType = type;
    }

    public void setPlayListener(ITXLivePlayListener listener)
    {
        mListener = listener;
    }

    public void setRecordListener(TXRecordCommon.ITXVideoRecordListener listener) { mVideoRecordListener = listener; }

    /*
     * reconnect settings
     */
    public void setConnectRetryCount(int count)
    {
        // Accepts 1..10: a count of 10 is kept, while 0 or 11 logs an error and resets to the
        // default of 3.
        if (count > MAX_CONNECT_RETRY_COUNT || count <= 0) {
            Log.e(TAG, "rtmpsdk flv set ConnectRetryCount out of range! set cout is " + count);
            mConnectRetryCount = DEFAULT_CONNECT_RETRY_COUNT;
        } else {
            mConnectRetryCount = count;
        }
    }

    public void setConnectRetryInterval(int interval)
    {
        // Accepts 3..30 seconds: 30 is kept, while 2 or 31 logs an error and falls back to 3.
        if (interval > MAX_CONNECT_RETRY_INTERVAL_S || interval < MIN_CONNECT_RETRY_INTERVAL_S) {
            Log.e(TAG, "rtmpsdk flv set ConnectRetryInterval out of range! set interval is " + interval);
            mConnectRetryInterval = MIN_CONNECT_RETRY_INTERVAL_S;
        } else {
            mConnectRetryInterval  = interval;
        }
    }

    /*
     * render setting
     */
    public void setHWDec(boolean flag)
    {
        // Pushes the flag to the native layer for the current URL and to the render. The surface
        // listener is registered only when enabling; disabling leaves any earlier registration in
        // place.
        mEnableHWDec = flag;
        TXRtmpApi.enableHardwareDecode(mPlayUrl, mEnableHWDec);
        if (mVideoRender != null) {
            mVideoRender.setHwDecode(mEnableHWDec);
        }
        if (mEnableHWDec && mVideoRender != null) {
            mVideoRender.setSurfaceListener(this);
        }
    }

    public void setVideoRender(VideoRender videoRender)
    {
        // Passing null just drops the reference. Otherwise the new render is wired to this player,
        // the current decode mode and the current URL.
        mVideoRender = videoRender;
        if (mVideoRender != null) {
            mVideoRender.setSurfaceListener(this);
            mVideoRender.setHwDecode(mEnableHWDec);
            mVideoRender.setRenderParam(mPlayUrl);
        }
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    /*
     * action
     */
    public int start(String playUrl, boolean bQuicChannel) {
        // The URL is stored before the render is updated so the render receives the new one.
        // Recording is marked off for the new session, and the result is always 0.
        mPlayUrl = playUrl;
        mQuicChannel = bQuicChannel;
        if (mVideoRender != null) {
            mVideoRender.setRenderParam(mPlayUrl);
            mVideoRender.setSurfaceListener(this);
        }
        TXRtmpApi.startPlay(mPlayUrl, mPlayType, mQuicChannel);
        mIsPlaying = true;
        mRecording = false;
        return 0;
    }

    public void stop() {
        // The flag is cleared before the native stop. An active recording is finalized and the
        // surface listener removed, so render callbacks no longer reach this player.
        mIsPlaying = false;
        TXRtmpApi.stopPlay(mPlayUrl);
        if (mRecording && mVideoRecord != null) {
            mVideoRecord.stopRecord(true);
            mRecording = false;
        }
        if (mVideoRender != null) {
            mVideoRender.setSurfaceListener((TXRtmpApi.SurfaceTextureReadyListener) null);
        }
    }

    public void pause() {
        // Pausing is a full stop of the stream, so resume restarts it from scratch with start.
        if (mIsPlaying) {
            stop();
        }
        mIsPlaying = false;
    }

    public void resume() {
        // Restarts with the URL and channel flag from the last start; start also resets
        // mRecording.
        if (!mIsPlaying) {
            start(mPlayUrl, mQuicChannel);
        }
        mIsPlaying = true;
    }

    public void seek(long position) {
        Log.e(TAG, "play type[" + mPlayType + "] not support seek");
    }

    public boolean isPlaying() {
        // True only when both the local flag and the native layer report playback for this URL.
        return mIsPlaying && TXRtmpApi.isPlaying(mPlayUrl);
    }

    public void setMute(boolean mute) {
        // do nothing

    }

    /**
     * Audio is dropped unless a recording is active; writer exceptions are printed and swallowed
     * so they never reach the caller.
     */
    public void recordAac(byte[] data, int sampleRate, int channels, long pts)
    {
        if (mRecording && mVideoRecord != null) {
            try {
                mVideoRecord.writeAac(data, sampleRate, channels, pts);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recordPcm(byte[] data, int sampleRate, int channels, long pts)
    {
        if (mRecording && mVideoRecord != null) {
            try {
                mVideoRecord.writePcm(data, sampleRate, channels, pts);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only data, size and pts are passed to the recorder.
     */
    public void recordH264(byte[] data, int size, int width, int height, int frameType, long pts)
    {
        if (mRecording && mVideoRecord != null) {
            try {
                mVideoRecord.writeH264(data, size, pts);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int startRecord(int recordType) {
        // Returns -1 while a recording runs, -2 when the recorder cannot be built (unsupported
        // type or no context), and 0 once started. The callback is set before startRecord so that
        // early progress is delivered.
        if (mRecording) {
            TXLog.e(TAG, "startRecord: there is existing uncompleted record task");
            return -1;
        } else if (initVideoRecorder(recordType) != 0 || mVideoRecord == null) {
            TXLog.e(TAG, "startRecord: init videoRecord failed");
            return -2;
        } else {
            mVideoRecord.setRecordCallback(new VideoRecordCallback(this));
            mVideoRecord.startRecord();
            mRecording = true;
            return 0;
        }
    }

    public int stopRecord() {
        // Returns -1 with no active recording, -2 with no recorder, and 0 on success. The recorder
        // is dropped so the next startRecord builds a fresh one.
        if (!mRecording) {
            TXLog.e(TAG, "stopRecord: no recording task exist");
            return -1;
        } else if (mVideoRecord == null) {
            TXLog.e(TAG, "stopRecord: uninited videoRecorder");
            return -2;
        } else {
            mVideoRecord.stopRecord(true);
            mVideoRecord = null;
            mRecording = false;
            return 0;
        }
    }

    public void snapshot()
    {
        ScreenSnapshot.capture(null, null);
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Reposts to the main-looper handler instead of calling the listener directly.
        mNotifyHandler.post(new PlayEventTask(this, event, param));
    }

    @Override
    public void onNetStatus(Bundle status) {
        mNotifyHandler.post(new NetStatusTask(this, status));
    }

    /**
     * No-op here; HwDecodePlayer overrides it to feed its decoder.
     */
    public void onVideoData(int type, byte[] data, int size, int srcWidth, int srcHeight, int angel, long timestamp) {
        /* do nothing */
    }

    @Override
    public void onSurfaceTextureReady(SurfaceTexture surfaceTexture, int width, int height) {
        /* do nothing */
    }

    /***************************** record ********************************/
    boolean mRecording;
    VideoRecorder mVideoRecord;
    TXRecordCommon.ITXVideoRecordListener mVideoRecordListener;

    private int initVideoRecorder(int recordType) {
        // Uses the stream's size from the native layer, falling back to 480x640 when the result is
        // null or has fewer than two entries.
        int[] videoSize = TXRtmpApi.getVideoSizeByStreamUrl(mPlayUrl);
        int width = 480;
        int height = 640;
        if (videoSize != null && videoSize.length >= 2) {
            width = videoSize[0];
            height = videoSize[1];
        }

        // Only type 1 is supported; any other type returns -1. With a null context this still
        // returns 0 but leaves no recorder, which startRecord reports as -2. The play URL is used
        // as the file name.
        switch (recordType) {
            case 1: {
                Context context = mAppContext;
                String videoFileName = mPlayUrl;
                mVideoRecord = null == context ? null : new VideoRecorder(context, videoFileName, width, height);
                return 0;
            }
            default:
                return -1;
        }
    }
}
