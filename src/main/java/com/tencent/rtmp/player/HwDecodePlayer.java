/*
 * Extends BasePlayer with a lazily created HwDecoder that decodes the compressed video passed to
 * onVideoData. Its output goes either to a Surface given through setSurface or to a SurfaceTexture
 * handed over by the render. The decoder is created under the object lock, and only while hardware
 * decoding is enabled, by start, setSurface or onSurfaceTextureReady. stop releases it and sets it
 * to null, so the next start builds a fresh one.
 */
package com.tencent.rtmp.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.view.Surface;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;
import com.tencent.rtmp.video.HwDecoder;

public class HwDecodePlayer extends BasePlayer {
    protected HwDecoder hwDecoder;

    public HwDecodePlayer(Context context, boolean enableHWDec) {
        super(context, enableHWDec);
    }

    /*
     * action
     */
    @Override
    public int start(String playUrl, boolean bQuicChannel) {
        super.start(playUrl, bQuicChannel);
        if (mEnableHWDec) {
            // The lock stops concurrent callers from each creating a decoder.
            synchronized (this) {
                if (hwDecoder == null) {
                    TXLog.w("TXRtmpPlayer", "vrender: create hw decoder");
                    hwDecoder = new HwDecoder();
                }
            }
        }
        // Also rebinds a decoder already created by setSurface or onSurfaceTextureReady to the new
        // URL.
        if (hwDecoder != null) {
            hwDecoder.setPlayUrl(mPlayUrl);
        }
        return 0;
    }

    @Override
    public void stop() {
        super.stop();
        // Release errors are printed and swallowed so stop always completes.
        try {
            synchronized (this) {
                TXLog.w("TXRtmpPlayer", "vrender: release hw decoder:" + hwDecoder);
                if (hwDecoder != null) {
                    hwDecoder.release();
                    hwDecoder = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSurface(Surface surface)
    {
        super.setSurface(surface);
        // A null surface is stored but never reaches the decoder.
        if (mSurface != null) {
            initHwDecoder();
            if (hwDecoder != null) {
                hwDecoder.setSurface(mSurface);
            }
        }
    }

    @Override
    public void onVideoData(int videoFormat, byte[] data, int ext, int srcWidth, int srcHeigt, int angle, long timestamp) {
        // Frames are dropped while hardware decoding is off or no decoder exists, for example
        // after stop.
        if(mEnableHWDec && null != hwDecoder) {
            hwDecoder.decode(videoFormat, data, ext);
        }
    }

    @Override
    public void onSurfaceTextureReady(SurfaceTexture surfaceTexture, int width, int height) {
        TXLog.w("TXRtmpPlayer", "vrender: surface texture ready for mediacodec, texture=" + surfaceTexture);
        initHwDecoder();
        if (hwDecoder != null) {
            hwDecoder.setSurfaceTexture(surfaceTexture, width, height);
        }
    }

    private void initHwDecoder()
    {
        if (!mEnableHWDec) {
            return;
        }
        synchronized (this) {
            if (hwDecoder == null) {
                TXLog.w("TXRtmpPlayer", "vrender: create hw decoder");
                hwDecoder = new HwDecoder();
            }
            hwDecoder.setPlayUrl(mPlayUrl);
        }
        Bundle param = new Bundle();
        param.putString("EVT_DESCRIPTION", "启动硬解");
        TXRtmpApi.onPushEvent(mPlayUrl, false, 2008, param);
    }
}
