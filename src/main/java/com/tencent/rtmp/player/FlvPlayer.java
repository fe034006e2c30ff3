/*
 * Plays FLV over HTTP for live and VOD on top of HwDecodePlayer. start registers a connect
 * listener with the native side. Its onConnectNotify creates the FlvThread and FlvHandler and
 * calls seek(0), which leads to the first connect. pause, resume, seek, stop and native play
 * events only post messages to FlvHandler, which does the network work using the package-private
 * fields below as shared state. Before onConnectNotify there is no handler, so those calls have no
 * network effect.
 */
package com.tencent.rtmp.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXRtmpApi;

import java.io.InputStream;
import java.net.HttpURLConnection;

public final class FlvPlayer extends HwDecodePlayer implements TXRtmpApi.FlvConnectListener {
    private final int retryLimit = 9;
    private final int maxFrameSize = 1048576;
    /**
     * These codes must match the literal cases in FlvHandler.handleMessage.
     */
    private final int MSG_CONNECT = 100;
    private final int MSG_READ = 101;
    private final int MSG_DISCONNECT = 102;
    private final int MSG_RECONNECT = 103;
    private final int MSG_SEEK = 104;
    private final int MSG_RESUME = 105;
    private final int MSG_QUIT = 106;
    private final int readTimeoutMs = 8000;
    private final int readBufferSize = 1388;
    /**
     * Created in onConnectNotify; stop drops the reference after queuing MSG_QUIT to end its
     * looper.
     */
    private HandlerThread handlerThread = null;
    Handler flvHandler = null;
    /**
     * Connection state shared with FlvHandler, which sets it on connect and clears it on
     * disconnect, failure or an exhausted retry budget.
     */
    InputStream inputStream = null;
    HttpURLConnection httpConnection = null;
    byte[] readBuffer = null;
    boolean receivedFirstPacket = false;
    long contentLength = 0;
    long downloadedBytes = 0;

    public FlvPlayer(Context context, boolean vodModle) {
        super(context, vodModle);
    }

    @Override
    public final int start(String playUrl, boolean isAutoPlay) {
        int result = -1;
        // An empty URL, or one without ".flv" anywhere in it, is rejected with -1.
        if (TextUtils.isEmpty(playUrl) || !playUrl.contains(".flv")) {
            Log.d("TXFlvPlayer", "flv url is invalid :" + playUrl);
        } else if (this.mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_FLV || this.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV) {
            Log.d("TXFlvPlayer", "start play flv stream!");
            // Waits for onConnectNotify to begin downloading. The retry budget is refilled, and
            // the base player is started with auto-play off whatever isAutoPlay says.
            TXRtmpApi.addFlvConnectListener(playUrl, this);
            this.mConnectRetryLeftCount = this.mConnectRetryCount;
            super.start(playUrl, false);
            result = 0;
        } else {
            Log.d("TXFlvPlayer", "start play flv stream failed with invalid play type" + this.mPlayType);
        }
        return result;
    }

    @Override
    public final void stop() {
        // Unregisters first, so no later connect notification rebuilds the handler.
        TXRtmpApi.delFlvConnectListener(this.mPlayUrl);
        super.stop();
        if (this.mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_FLV || this.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV) {
            Log.d("TXFlvPlayer", "stop play flv stream!");
        }
        try {
            if (this.flvHandler != null) {
                // Pending reads and retries are dropped, then disconnect is queued before quit, so
                // the connection closes on the handler thread before its looper ends.
                this.flvHandler.removeCallbacksAndMessages(null);
                this.flvHandler.sendEmptyMessage(this.MSG_DISCONNECT);
                this.flvHandler.sendEmptyMessage(this.MSG_QUIT);
                // With these cleared, the next onConnectNotify builds a new thread and handler.
                this.flvHandler = null;
                this.handlerThread = null;
            }
            this.mConnectRetryLeftCount = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void pause() {
        // The native side is paused and the HTTP connection closed; resume reopens it.
        TXRtmpApi.pause(this.mPlayUrl);
        this.mIsPlaying = false;
        if (this.flvHandler != null) {
            Log.w("TXFlvPlayer", "flv play pause");
            this.flvHandler.sendEmptyMessage(this.MSG_DISCONNECT);
        }
    }

    @Override
    public final void resume() {
        TXRtmpApi.resume(this.mPlayUrl);
        this.mIsPlaying = true;
        // VOD reopens at the native side's current file offset through MSG_RESUME, while live
        // seeks to 0 to reconnect to current data.
        if (this.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV) {
            if (this.flvHandler != null) {
                Log.w("TXFlvPlayer", "flv vod play resume");
                this.flvHandler.sendEmptyMessage(this.MSG_RESUME);
            }
        } else if (this.mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_FLV) {
            Log.w("TXFlvPlayer", "flv live play resume");
            seek(0);
        }
    }

    @Override
    public final void seek(long offsetPTS) {
        // Loading is marked unfinished before the seek is queued. The position is narrowed to int
        // to fit in arg1, and the actual work happens in seekToOffset on the handler thread.
        TXRtmpApi.setLoadFinished(this.mPlayUrl, 0);
        Message msg = new Message();
        msg.what = this.MSG_SEEK;
        msg.arg1 = (int) offsetPTS;
        try {
            if (this.flvHandler != null) {
                Log.d("TXFlvPlayer", "flv play seek");
                this.flvHandler.sendMessage(msg);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called from messages 103 and 104 on the handler thread. It stores the position, asks the
     * native side for the matching byte offset, flushes hwDecoder, then posts a connect at that
     * offset; exceptions are swallowed.
     */
    void seekToOffset(long offsetPTS) {
        this.mCurrentPlaybackTime = (int) offsetPTS;
        int fileOffset = TXRtmpApi.seek(this.mPlayUrl, this.mCurrentPlaybackTime);
        try {
            if (this.hwDecoder != null) {
                this.hwDecoder.flush();
            }
            connectAtOffset(fileOffset);
        } catch (Exception e) {
        }
    }

    @Override
    public final void onPlayEvent(int event, Bundle param) {
        try {
            // Native event 6102 becomes a disconnect and 6103 a resume message, 6101 is ignored,
            // and every other event goes to the base class.
            if (event == 6102) {
                if (this.flvHandler != null) {
                    Log.w("TXFlvPlayer", "flv play pause");
                    this.flvHandler.sendEmptyMessage(this.MSG_DISCONNECT);
                }
            } else if (event == 6103) {
                if (this.flvHandler != null) {
                    Log.w("TXFlvPlayer", "flv play resume");
                    this.flvHandler.sendEmptyMessage(this.MSG_RESUME);
                }
            } else if (event == 6101) {
            } else {
                super.onPlayEvent(event, param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports event -2301 with the reason in EVT_DESCRIPTION; it neither stops the player nor
     * closes the connection itself.
     */
    void stopWithError(String info) {
        Log.w("TXFlvPlayer", "flv play final stop");
        Bundle param = new Bundle();
        param.putString("EVT_DESCRIPTION", "step1：" + info);
        TXRtmpApi.onPushEvent(this.mPlayUrl, false, -2301, param);
    }

    /**
     * Drops the current connection here as well as in message 100, marks loading unfinished and
     * posts a connect with the byte offset in arg1; with no handler, nothing is sent.
     */
    void connectAtOffset(int offset) {
        this.inputStream = null;
        if (this.httpConnection != null) {
            this.httpConnection.disconnect();
            this.httpConnection = null;
        }
        TXRtmpApi.setLoadFinished(this.mPlayUrl, 0);
        Message msg = new Message();
        msg.what = this.MSG_CONNECT;
        msg.arg1 = offset;
        if (this.flvHandler != null) {
            this.flvHandler.sendMessage(msg);
        }
    }

    @Override
    public final void onConnectNotify() {
        try {
            // The thread and handler are made once per start and reused across connect notifications.
            if (this.handlerThread == null) {
                Log.d("TXFlvPlayer", "FlvThread start");
                this.handlerThread = new HandlerThread("FlvThread");
                this.handlerThread.start();
            }
            if (this.flvHandler == null) {
                Log.d("TXFlvPlayer", "FlvHandler start");
                this.flvHandler = new FlvHandler(this, this.handlerThread.getLooper());
            }
            // The first connect: seek(0) posts 104, which turns position 0 into a file offset and
            // posts 100.
            this.seek(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
