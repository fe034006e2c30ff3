package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.liteav.data_report.TXDRApi;
import com.tencent.liteav.data_report.TXDRDef;
import com.tencent.rtmp.player.BasePlayer;
import com.tencent.rtmp.player.FlvPlayer;
import com.tencent.rtmp.player.HwDecodePlayer;
import com.tencent.rtmp.player.TXFFPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The SDK's player: picks the inner player for the play type (RTMP live, FLV live or on demand,
 * HLS/MP4 on demand, local file, accelerated link-mic RTMP), hands it the view's render, and passes
 * the inner player's events on to the listener on the main thread.
 */
public class TXLivePlayer {
    public static final int PLAY_TYPE_LIVE_RTMP     = 0;
    public static final int PLAY_TYPE_LIVE_FLV      = 1;
    public static final int PLAY_TYPE_VOD_FLV       = 2;
    public static final int PLAY_TYPE_VOD_HLS       = 3;
    public static final int PLAY_TYPE_VOD_MP4       = 4;
    public static final int PLAY_TYPE_LIVE_RTMP_ACC = 5;
    public static final int PLAY_TYPE_LOCAL_VIDEO   = 6;

    private static final String TAG = "TXLivePlayer";

    public interface ITXSnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    public interface ITXVideoRawDataListener {
        void onVideoRawDataAvailable(byte[] buffer, int width, int height, int rotation);
    }

    /** Gets the pull address found for a link-mic play; a null url means the fetch failed. */
    interface LivePlayerCallback {
        void onAccelUrlReady(String url, boolean accelerated);
    }

    Context             mApplicationContext;
    Handler             mHandler;
    ITXLivePlayListener mListener;
    TXLivePlayConfig    mConfig;
    String              mPlayUrl            = "";
    boolean             mEnableHWDec        = false;
    int                 mLinkMicErrCode     = 0;
    String              mLinkMicErrInfo     = "";
    int                 mLinkMicChannelType = 0;

    private BasePlayer        mPlayer;
    private TXCloudVideoView  mVideoView;
    private int               mRenderMode     = 0;
    private int               mRenderRotation = 0;

    public TXLivePlayer(Context context) {
        mApplicationContext = context != null ? context.getApplicationContext() : null;
        if (mApplicationContext == null) {
            mApplicationContext = context;
        }
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setConfig(TXLivePlayConfig config) {
        mConfig = config;
        applyConfig();
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
        if (mPlayer != null) {
            mPlayer.setPlayListener(listener);
        }
    }

    public void setPlayerView(TXCloudVideoView view) {
        mVideoView = view;
        if (mPlayer != null && view != null) {
            mPlayer.setVideoRender(view.getVideoRender());
        }
    }

    public void setRenderMode(int mode) {
        mRenderMode = mode;
    }

    public void setRenderRotation(int rotation) {
        mRenderRotation = rotation;
        if (mVideoView != null) {
            mVideoView.setRenderRotation(rotation);
        }
    }

    /**
     * Returns 0 when play started, -1 for an empty url, -2 for a url that does not fit the play
     * type, -3 for an unknown play type.
     */
    public int startPlay(String playUrl, int playType) {
        if (TextUtils.isEmpty(playUrl)) {
            TXLog.e(TAG, "start play error when play url is empty");
            return -1;
        }
        if (playType < PLAY_TYPE_LIVE_RTMP || playType > PLAY_TYPE_LOCAL_VIDEO) {
            TXLog.e(TAG, "start play error when play type is unknown: " + playType);
            return -3;
        }
        if (!urlFitsType(playUrl.trim(), playType)) {
            TXLog.e(TAG, "start play error when url " + playUrl + " does not fit play type " + playType);
            return -2;
        }
        if (mPlayer != null) {
            stopPlay(false);
        }
        String url = playUrl.trim();
        mPlayUrl = url;
        if (playType == PLAY_TYPE_LIVE_RTMP_ACC) {
            return startLinkMicPlay(url);
        }
        return normalStartPlay(url, playType, false);
    }

    public int stopPlay(boolean clearLastFrame) {
        if (mPlayer != null) {
            mPlayer.setPlayListener(null);
            mPlayer.stop();
            TXRtmpApi.setPlayListener(mPlayUrl, null);
            mPlayer = null;
        }
        if (mVideoView != null && clearLastFrame) {
            mVideoView.getVideoRender().clearLastFrame(true);
        }
        mPlayUrl = "";
        return 0;
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /** Starts the inner player fitting playType on url; accelerated marks a link-mic address. */
    final int normalStartPlay(String url, int playType, boolean accelerated) {
        mPlayUrl = url;
        if (mVideoView != null && mVideoView.isHardwareDecode()) {
            mEnableHWDec = true;
        }
        switch (playType) {
            case PLAY_TYPE_LIVE_FLV:
                mPlayer = new FlvPlayer(mApplicationContext, false);
                break;
            case PLAY_TYPE_VOD_FLV:
                mPlayer = new FlvPlayer(mApplicationContext, true);
                break;
            case PLAY_TYPE_VOD_HLS:
            case PLAY_TYPE_VOD_MP4:
            case PLAY_TYPE_LOCAL_VIDEO:
                mPlayer = new TXFFPlayer(mApplicationContext, mEnableHWDec);
                break;
            default:
                mPlayer = new HwDecodePlayer(mApplicationContext, mEnableHWDec);
                break;
        }
        mPlayer.setPlayType(playType);
        mPlayer.setPlayListener(mListener);
        applyConfig();
        if (mVideoView != null) {
            mPlayer.setVideoRender(mVideoView.getVideoRender());
        }
        TXRtmpApi.setPlayListener(url, mPlayer);
        return mPlayer.start(url, accelerated);
    }

    /** The play type a url calls for: rtmp live, flv, hls, mp4 or a local file. */
    final int getPlayType(String url) {
        if (url == null) {
            return PLAY_TYPE_LIVE_RTMP;
        }
        String lower = url.toLowerCase();
        String path = lower.contains("?") ? lower.substring(0, lower.indexOf('?')) : lower;
        if (lower.startsWith("rtmp://")) {
            return PLAY_TYPE_LIVE_RTMP;
        }
        if (lower.startsWith("file://") || lower.startsWith("/")) {
            return PLAY_TYPE_LOCAL_VIDEO;
        }
        if (path.endsWith(".m3u8")) {
            return PLAY_TYPE_VOD_HLS;
        }
        if (path.endsWith(".mp4")) {
            return PLAY_TYPE_VOD_MP4;
        }
        return PLAY_TYPE_LIVE_FLV;
    }

    /** The stream id of a url: its last path segment without query or extension. */
    final String getStreamIDByStreamUrl(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query != -1) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        if (slash != -1) {
            path = path.substring(slash + 1);
        }
        int dot = path.indexOf('.');
        if (dot != -1) {
            path = path.substring(0, dot);
        }
        return path.length() == 0 ? null : path;
    }

    final void reportLinkMicStatisticInfo() {
        TXDRApi.txReportDAU(mApplicationContext, TXDRDef.DR_DAU_EVENT_ID_LINK_MIC, mLinkMicErrCode,
                mLinkMicErrInfo + " channelType = " + mLinkMicChannelType, TXDRDef.DR_SDK_ID_RTMPSDK, "");
    }

    private int startLinkMicPlay(String url) {
        Uri uri = Uri.parse(url);
        String streamId = getStreamIDByStreamUrl(url);
        String bizId = uri.getQueryParameter("bizid");
        String txSecret = uri.getQueryParameter("txSecret");
        String txTime = uri.getQueryParameter("txTime");
        if (streamId == null || TextUtils.isEmpty(bizId) || TextUtils.isEmpty(txSecret) || TextUtils.isEmpty(txTime)) {
            TXLog.e(TAG, "linkmic play url lacks stream id, bizid, txSecret or txTime: " + url);
            return -2;
        }
        int bizIdValue;
        try {
            bizIdValue = Integer.parseInt(bizId);
        } catch (NumberFormatException e) {
            TXLog.e(TAG, "linkmic play url has a bad bizid: " + bizId);
            return -2;
        }
        new PullAddrFetcher(this, bizIdValue, streamId, txSecret, txTime,
                new LinkMicStarter(this, streamId, bizId, txSecret, txTime)).start();
        return 0;
    }

    private boolean urlFitsType(String url, int playType) {
        String lower = url.toLowerCase();
        switch (playType) {
            case PLAY_TYPE_LIVE_RTMP:
            case PLAY_TYPE_LIVE_RTMP_ACC:
                return lower.startsWith("rtmp://");
            case PLAY_TYPE_LIVE_FLV:
            case PLAY_TYPE_VOD_FLV:
            case PLAY_TYPE_VOD_HLS:
            case PLAY_TYPE_VOD_MP4:
                return lower.startsWith("http://") || lower.startsWith("https://");
            default:
                return true;
        }
    }

    private void applyConfig() {
        if (mPlayer != null && mConfig != null) {
            mPlayer.setConnectRetryCount(mConfig.mConnectRetryCount);
            mPlayer.setConnectRetryInterval(mConfig.mConnectRetryInterval);
        }
    }
}
