package com.tencent.rtmp;

/**
 * Play settings: cache time window (seconds), reconnect count and interval, AEC and the RTMP
 * channel type of a link-mic play (0 auto, 1 plain RTMP, 2 accelerated).
 */
public class TXLivePlayConfig {
    public float   mCacheTime              = 5.0f;
    public float   mMinAutoAdjustCacheTime = 1.0f;
    public float   mMaxAutoAdjustCacheTime = 5.0f;
    public boolean mAutoAdjustCacheTime    = true;
    public int     mConnectRetryCount      = 3;
    public int     mConnectRetryInterval   = 3;
    public boolean mEnableAec              = false;
    public int     mRtmpChannelType        = 0;

    public void setAutoAdjustCacheTime(boolean enable) {
        mAutoAdjustCacheTime = enable;
    }

    public void setMinAutoAdjustCacheTime(float time) {
        mMinAutoAdjustCacheTime = time;
    }

    public void setMaxAutoAdjustCacheTime(float time) {
        mMaxAutoAdjustCacheTime = time;
    }

    public void setConnectRetryCount(int count) {
        mConnectRetryCount = count;
    }

    public void setConnectRetryInterval(int interval) {
        mConnectRetryInterval = interval;
    }

    public void enableAEC(boolean enable) {
        mEnableAec = enable;
    }

}
