package com.tencent.rtmp.ugc;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.ugc.record.VideoRecorder;
import com.tencent.rtmp.video.CameraManager;

/**
 * The short-video recorder: a camera preview in a TXCloudVideoView, and a recording of it to a
 * local file with a cover, reported to the listener on the main thread. One instance per app.
 */
public class TXUGCRecord {
    private static final String TAG = "TXUGCRecord";
    private static TXUGCRecord instance;

    final Context                                mContext;
    final Handler                                mHandler;
    TXRecordCommon.ITXVideoRecordListener        mVideoRecordListener;
    boolean                                      mRecording;
    VideoRecorder                                mCameraRecord;
    private TXCloudVideoView                     mVideoView;
    private TXRecordCommon.TXUGCSimpleConfig     mConfig;

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context.getApplicationContext());
        }
        return instance;
    }

    private TXUGCRecord(Context context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        mContext.registerReceiver(new RecordEventReceiver(this), new IntentFilter("TXUGCRECORDEVENT"));
    }

    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
        mVideoRecordListener = listener;
    }

    /** Returns -1 without a view, else 0 with the camera preview shown in it. */
    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView videoView) {
        if (videoView == null) {
            TXLog.e(TAG, "startCameraSimplePreview: no view");
            return -1;
        }
        mConfig = config != null ? config : new TXRecordCommon.TXUGCSimpleConfig();
        mVideoView = videoView;
        videoView.setUseBeautyView(true);
        int[] size = sizeOf(mConfig.videoQuality);
        CameraManager.VideoConfig videoConfig = new CameraManager.VideoConfig();
        videoConfig.videoView = videoView;
        videoConfig.frontCamera = mConfig.isFront;
        videoConfig.cameraOptions.frontCamera = mConfig.isFront;
        videoConfig.width = size[0];
        videoConfig.height = size[1];
        videoConfig.videoResolution = resolutionOf(mConfig.videoQuality);
        videoView.getBeautySurfaceView().setConfig(videoConfig);
        return 0;
    }

    public void stopCameraPreview() {
        if (mRecording) {
            stopRecord();
        }
        if (mVideoView != null) {
            mVideoView.getBeautySurfaceView().queueInitEncoder();
            mVideoView.setUseBeautyView(false);
            mVideoView = null;
        }
    }

    public void switchCamera(boolean isFront) {
        boolean change = mConfig != null && mConfig.isFront != isFront;
        if (mConfig != null) {
            mConfig.isFront = isFront;
        }
        if (change && mVideoView != null) {
            mVideoView.getBeautySurfaceView().flipCamera();
        }
    }

    /** Returns 0 when recording started, -1 while one runs, -2 without a camera preview. */
    public int startRecord() {
        if (mRecording) {
            TXLog.e(TAG, "startRecord: there is existing uncompleted record task");
            return -1;
        }
        if (mVideoView == null) {
            TXLog.e(TAG, "startRecord: camera preview not started");
            return -2;
        }
        int[] size = sizeOf(mConfig.videoQuality);
        mCameraRecord = new VideoRecorder(mContext, "TXUGCRecord", size[0], size[1]);
        mCameraRecord.setRecordCallback(new RecordCallbackAdapter(this));
        mCameraRecord.startRecord();
        mRecording = true;
        return 0;
    }

    /** Returns -1 when nothing records, else 0; the result reaches the listener. */
    public int stopRecord() {
        if (!mRecording || mCameraRecord == null) {
            TXLog.e(TAG, "stopRecord: no recording task exist");
            return -1;
        }
        mRecording = false;
        mCameraRecord.stopRecord(true);
        mCameraRecord = null;
        return 0;
    }

    private static int resolutionOf(int quality) {
        return quality == TXRecordCommon.VIDEO_QUALITY_HIGH ? 2 : quality == TXRecordCommon.VIDEO_QUALITY_LOW ? 0 : 1;
    }

    private static int[] sizeOf(int quality) {
        switch (resolutionOf(quality)) {
            case 0:
                return new int[] {368, 640};
            case 2:
                return new int[] {720, 1280};
            default:
                return new int[] {544, 960};
        }
    }
}
