package com.tencent.rtmp;

import android.graphics.Bitmap;

/**
 * Push settings read by LivePusher: resolution code (0..10, see LivePusher.buildEncoderConfig),
 * bitrates in kbps, fps, hardware encode mode (0 off, 1 on, 2 decided by the device lists), pause
 * image and flags, beauty levels, watermark and audio settings.
 */
public class TXLivePushConfig {
    public int     mCustomModeType                     = 0;
    public int     mAudioSample                        = 44100;
    public int     mAudioChannels                      = 1;
    public int     mVideoResolution                    = 1;
    public int     mVideoFPS                           = 20;
    public int     mVideoEncodeGop                     = 3;
    public int     mVideoBitrate                       = 800;
    public int     mMaxVideoBitrate                    = 1200;
    public int     mMinVideoBitrate                    = 800;
    public int     mBitrate                            = 800;
    public int     mBitrateBFrame                      = 0;
    public boolean mAutoAdjustBitrate                  = false;
    public int     mAutoAdjustStrategy                 = 0;
    public int     mHardwareAccel                      = 0;
    public boolean mEnableVideoHardEncoderMainProfile  = false;
    public boolean mEnableHighResolutionCapture        = false;
    public boolean mEnableScreenCaptureAutoRotate      = false;
    public boolean mVideoEncoderXMirror                = false;
    public boolean mFrontCamera                        = true;
    public boolean mTouchFocus                         = true;
    public int     mHomeOrientation                    = 1;
    public int     mBeautyLevel                        = 0;
    public int     mWhiteningLevel                     = 0;
    public int     mEyeScaleLevel                      = 0;
    public int     mFaceSlimLevel                      = 0;
    public boolean mEnableAec                          = false;
    public boolean mEnableANS                          = false;
    public boolean mEnablePureAudioPush                = false;
    public int     mConnectRetryCount                  = 3;
    public int     mConnectRetryInterval               = 3;
    /** Bit 0 pauses audio, bit 1 pauses video. */
    public int     mPauseFlag                          = 1;
    public int     mPauseTime                          = 300;
    public int     mPauseFps                           = 5;
    public Bitmap  mPauseImg                           = null;
    public Bitmap  mWatermark                          = null;
    public int     mWatermarkX                         = 0;
    public int     mWatermarkY                         = 0;

    public void setCustomModeType(int type) {
        mCustomModeType = type;
    }

    public void setVideoResolution(int resolution) {
        mVideoResolution = resolution;
    }

    public void setVideoFPS(int fps) {
        mVideoFPS = fps;
    }

    public void setVideoEncodeGop(int gop) {
        mVideoEncodeGop = gop;
    }

    public void setVideoBitrate(int bitrate) {
        mVideoBitrate = bitrate;
    }

    public void setMaxVideoBitrate(int bitrate) {
        mMaxVideoBitrate = bitrate;
    }

    public void setMinVideoBitrate(int bitrate) {
        mMinVideoBitrate = bitrate;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        mAutoAdjustBitrate = enable;
    }

    public void setAutoAdjustStrategy(int strategy) {
        mAutoAdjustStrategy = strategy;
    }

    public void setHardwareAcceleration(int mode) {
        mHardwareAccel = mode;
    }

    public void enableVideoHardEncoderMainProfile(boolean enable) {
        mEnableVideoHardEncoderMainProfile = enable;
    }

    public void setVideoEncoderXMirror(boolean mirror) {
        mVideoEncoderXMirror = mirror;
    }

    public void setFrontCamera(boolean front) {
        mFrontCamera = front;
    }

    public void setHomeOrientation(int orientation) {
        mHomeOrientation = orientation;
    }

    public void setBeautyFilter(int beautyLevel, int whiteningLevel) {
        mBeautyLevel = beautyLevel;
        mWhiteningLevel = whiteningLevel;
    }

    public void setEyeScaleLevel(int level) {
        mEyeScaleLevel = level;
    }

    public void setFaceSlimLevel(int level) {
        mFaceSlimLevel = level;
    }

    public void enableAEC(boolean enable) {
        mEnableAec = enable;
    }

    public void enablePureAudioPush(boolean enable) {
        mEnablePureAudioPush = enable;
    }

    public void setPauseFlag(int flag) {
        mPauseFlag = flag;
    }

    /** How long (seconds) and at what fps the pause image is sent while paused. */
    public void setPauseImg(int time, int fps) {
        mPauseTime = time;
        mPauseFps = fps;
    }

    public void setPauseImg(Bitmap bitmap) {
        mPauseImg = bitmap;
    }

}
