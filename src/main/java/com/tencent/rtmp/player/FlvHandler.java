/*
 * Runs the FLV download state machine on the player's background looper, switching on message
 * codes. 100 opens an HTTP connection at a byte offset, 101 reads one chunk into the native parser
 * and re-queues itself, 102 closes the connection, 103 retries, 104 seeks, 105 reconnects after a
 * pause, and 106 quits the looper. All state lives in FlvPlayer fields shared with that class,
 * which posts these messages. Failures route to 103 after mConnectRetryInterval seconds, and each
 * successful read refills the retry budget.
 */
package com.tencent.rtmp.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXRtmpApi;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

final class FlvHandler extends Handler {
    final FlvPlayer flvPlayer;

    FlvHandler(FlvPlayer flvPlayer, Looper looper) {
        super(looper);
        this.flvPlayer = flvPlayer;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Connect: any previous connection is dropped first so only one is open at a time; arg1 is
        // the byte offset to start from.
        if (msg.what == 100) {
            try {
                if (this.flvPlayer.httpConnection != null) {
                    this.flvPlayer.httpConnection.disconnect();
                    this.flvPlayer.httpConnection = null;
                }
                URL u = new URL(this.flvPlayer.mPlayUrl);
                this.flvPlayer.httpConnection = (HttpURLConnection) u.openConnection();
                // 8000 ms limits on connect and read; a connect timeout lands in the
                // SocketTimeoutException branch below, and a read timeout lands in message 101's
                // catch.
                this.flvPlayer.httpConnection.setConnectTimeout(8000);
                this.flvPlayer.httpConnection.setReadTimeout(8000);
                // Identity encoding keeps the body uncompressed, so byte counts, Range offsets and
                // getContentLength all refer to the same raw bytes.
                this.flvPlayer.httpConnection.setRequestProperty("Accept-Encoding", "identity");
                if (this.flvPlayer.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV) {
                    // VOD resumes mid-file with an open-ended range, e.g. arg1 = 5000 sends
                    // "bytes=5000-"; live sends no range.
                    this.flvPlayer.httpConnection.setRequestProperty("Range", "bytes=" + msg.arg1 + "-");
                }
                this.flvPlayer.httpConnection.setInstanceFollowRedirects(true);
                this.flvPlayer.httpConnection.connect();
                this.flvPlayer.inputStream = this.flvPlayer.httpConnection.getInputStream();
                // Each connection gets a fresh 1388-byte buffer and reset counters.
                this.flvPlayer.readBuffer = new byte[1388];
                this.flvPlayer.receivedFirstPacket = false;
                // HttpURLConnection reports -1 here when the server sends no length.
                this.flvPlayer.contentLength = (long) this.flvPlayer.httpConnection.getContentLength();
                this.flvPlayer.downloadedBytes = 0;
                Log.d("TXFlvPlayer", "http ContentLength: " + this.flvPlayer.contentLength);
                // Load state is set to 0 as at every connect and seek; 1 is set only when the file
                // is read through.
                TXRtmpApi.setLoadFinished(this.flvPlayer.mPlayUrl, 0);
                // getURL after connect gives the URL after redirects, so the reported IP is the
                // server that actually answered; this DNS lookup runs on the handler thread.
                String serverIP = InetAddress.getByName(this.flvPlayer.httpConnection.getURL().getHost()).getHostAddress();
                Bundle info = new Bundle();
                info.putString("EVT_DESCRIPTION", "step1：已连接服务器");
                TXRtmpApi.onPushEvent(this.flvPlayer.mPlayUrl, false, 2001, info);
                TXRtmpApi.notifyConnectedServerIP(this.flvPlayer.mPlayUrl, serverIP);
                Log.d("TXFlvPlayer", "flv play start connect at offset[" + msg.arg1 + "] serverIP:" + serverIP);
                if (this.flvPlayer.flvHandler != null) {
                    // Starts the read loop.
                    this.flvPlayer.flvHandler.sendEmptyMessage(101);
                }
            } catch (SocketTimeoutException e) {
                // Connect timed out; it is retried via 103 after mConnectRetryInterval seconds,
                // e.g. 3 gives a 3000 ms delay.
                if (this.flvPlayer.flvHandler != null) {
                    this.flvPlayer.flvHandler.sendEmptyMessageDelayed(103, (long) (this.flvPlayer.mConnectRetryInterval * 1000));
                }
            } catch (FileNotFoundException file404exception) {
                // A 404 on live, or on vod before any data, means there is no stream; otherwise the vod file has ended
                if (!this.flvPlayer.receivedFirstPacket && this.flvPlayer.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV || this.flvPlayer.mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_FLV) {
                    this.flvPlayer.stopWithError("该流地址无视频");
                } else {
                    // Treated as end of file: marks loading finished and closes the connection via
                    // 102.
                    TXRtmpApi.setLoadFinished(this.flvPlayer.mPlayUrl, 1);
                    if (this.flvPlayer.flvHandler != null) {
                        this.flvPlayer.flvHandler.sendEmptyMessage(102);
                    }
                }
            } catch (Exception e) {
                // Any other connect failure, such as an unresolved host or refused connection, is
                // retried the same way.
                e.printStackTrace();
                if (this.flvPlayer.flvHandler != null) {
                    this.flvPlayer.flvHandler.sendEmptyMessageDelayed(103, (long) (this.flvPlayer.mConnectRetryInterval * 1000));
                }
            } catch (Error err) {
                // Errors are caught as well, so the handler thread survives and a retry is still
                // scheduled.
                err.printStackTrace();
                if (this.flvPlayer.flvHandler != null) {
                    this.flvPlayer.flvHandler.sendEmptyMessageDelayed(103, (long) (this.flvPlayer.mConnectRetryInterval * 1000));
                }
            }
        } else if (msg.what == 101) {
            // Once the stream is cleared this message does nothing, which ends the read loop until
            // the next connect.
            if (this.flvPlayer.inputStream != null) {
                try {
                    // Blocks for up to the 8000 ms read timeout and may return fewer than 1388
                    // bytes.
                    int readLen = this.flvPlayer.inputStream.read(this.flvPlayer.readBuffer, 0, 1388);
                    if (readLen > 0) {
                        this.flvPlayer.downloadedBytes += (long) readLen;
                        if (!this.flvPlayer.receivedFirstPacket) {
                            Log.w("TXFlvPlayer", "flv play receive first packet");
                            this.flvPlayer.receivedFirstPacket = true;
                        }
                        // A parser return above 1048576, the same value as FlvPlayer's
                        // maxFrameSize, schedules a reconnect and returns without queuing another
                        // read.
                        int ret = TXRtmpApi.parseStreamData(this.flvPlayer.mPlayUrl, this.flvPlayer.readBuffer, readLen);
                        if (ret > 1048576) {
                            Log.e("TXFlvPlayer", "flv play parse frame: " + ret + ",sart recoonect");
                            if (this.flvPlayer.flvHandler != null) {
                                this.flvPlayer.flvHandler.sendEmptyMessageDelayed(103, (long) (this.flvPlayer.mConnectRetryInterval * 1000));
                            }
                            return;
                        }
                    } else if (readLen < 0) {
                        // End of stream: for VOD, having all declared bytes counts as finished,
                        // e.g. 2048 downloaded against a length of 2048, and a length of -1 makes
                        // any VOD end count. Every live end, and a short VOD, is retried as a
                        // dropped connection.
                        if (this.flvPlayer.downloadedBytes >= this.flvPlayer.contentLength && this.flvPlayer.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV) {
                            Log.d("TXFlvPlayer", "http download finished: downloaded:" + this.flvPlayer.downloadedBytes + " contentLength:" + this.flvPlayer.contentLength);
                            TXRtmpApi.setLoadFinished(this.flvPlayer.mPlayUrl, 1);
                            if (this.flvPlayer.flvHandler != null) {
                                this.flvPlayer.flvHandler.sendEmptyMessage(102);
                            }
                        } else {
                            Log.w("TXFlvPlayer", "http read: " + readLen + ", asyncReconnect");
                            if (this.flvPlayer.flvHandler != null) {
                                this.flvPlayer.flvHandler.sendEmptyMessageDelayed(103, (long) (this.flvPlayer.mConnectRetryInterval * 1000));
                            }
                        }
                        // Returns so that no further 101 is queued.
                        return;
                    }
                    // A positive or zero-length read reaches this point and refills the retry
                    // budget, so the limit counts only failures without a good read in between.
                    this.flvPlayer.mConnectRetryLeftCount = this.flvPlayer.mConnectRetryCount;
                    if (this.flvPlayer.flvHandler != null) {
                        // The next read is queued rather than looped here, so seek, disconnect and
                        // quit messages can run between chunks.
                        this.flvPlayer.flvHandler.sendEmptyMessage(101);
                    }
                } catch (SocketTimeoutException | SocketException e) {
                    // A timeout or socket error leaves the connection in place; the retry's
                    // connectAtOffset replaces it.
                    if (this.flvPlayer.flvHandler != null) {
                        this.flvPlayer.flvHandler.sendEmptyMessageDelayed(103, (long) (this.flvPlayer.mConnectRetryInterval * 1000));
                    }
                } catch (Exception e) {
                    // Any other read error, e.g. an unexpected end of stream, clears the connection
                    // and queues a reconnect too.
                    this.flvPlayer.inputStream = null;
                    if (this.flvPlayer.httpConnection != null) {
                        this.flvPlayer.httpConnection.disconnect();
                    }
                    this.flvPlayer.httpConnection = null;
                    e.printStackTrace();
                    if (this.flvPlayer.flvHandler != null) {
                        this.flvPlayer.flvHandler.sendEmptyMessageDelayed(103, (long) (this.flvPlayer.mConnectRetryInterval * 1000));
                    }
                } catch (Error err) {
                    // An Error drops the stream and connection references without scheduling a
                    // retry, so reading stops.
                    err.printStackTrace();
                    this.flvPlayer.inputStream = null;
                    this.flvPlayer.httpConnection = null;
                    err.printStackTrace();
                }
            }
        } else if (msg.what == 102) {
            // Disconnect, used by pause, stop and end of file: it leaves the retry budget alone,
            // and a later 105 reconnects because httpConnection is then null.
            if (this.flvPlayer.httpConnection != null) {
                try {
                    Log.d("TXFlvPlayer", "fly play disconnect");
                    this.flvPlayer.httpConnection.disconnect();
                    this.flvPlayer.httpConnection = null;
                    if (this.flvPlayer.inputStream != null) {
                        this.flvPlayer.inputStream.close();
                    }
                    this.flvPlayer.inputStream = null;
                } catch (Exception e) {
                    Log.e("TXFlvPlayer", "disconnect http error");
                    e.printStackTrace();
                }
            }
        } else if (msg.what == 103) {
            // Retry: VOD reconnects at the file offset the native side reports for its current
            // position, while live restarts at 0. Both go through seekToOffset, which flushes the
            // decoder and posts 100.
            if (this.flvPlayer.mConnectRetryLeftCount > 0) {
                if (this.flvPlayer.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV) {
                    this.flvPlayer.seekToOffset(TXRtmpApi.getFileOffset(this.flvPlayer.mPlayUrl));
                } else if (this.flvPlayer.mPlayType == TXLivePlayer.PLAY_TYPE_LIVE_FLV) {
                    this.flvPlayer.seekToOffset(0);
                }
                // The logged count is the value after this attempt, e.g. 3 left before becomes
                // "reconnect 2".
                this.flvPlayer.mConnectRetryLeftCount--;
                Log.w("TXFlvPlayer", "flv play reconnect " + this.flvPlayer.mConnectRetryLeftCount);
                Bundle info = new Bundle();
                info.putString("EVT_DESCRIPTION", "step1：网络断连, 已启动自动重连!");
                TXRtmpApi.onPushEvent(this.flvPlayer.mPlayUrl, false, 2103, info);
            } else {
                // Budget used up: VOD reports -2301 through setLoadFinished, and live reports it
                // through stopWithError.
                this.flvPlayer.inputStream = null;
                if (this.flvPlayer.httpConnection != null) {
                    this.flvPlayer.httpConnection.disconnect();
                }
                if (this.flvPlayer.mPlayType == TXLivePlayer.PLAY_TYPE_VOD_FLV) {
                    TXRtmpApi.setLoadFinished(this.flvPlayer.mPlayUrl, -2301);
                } else {
                    this.flvPlayer.stopWithError("网络断连, 且经多次抢救无效, 可以放弃治疗!");
                }
            }
        } else if (msg.what == 104) {
            // arg1 carries the position from seek, already narrowed to int there.
            int ret = msg.arg1;
            this.flvPlayer.seekToOffset((long) ret);
        } else if (msg.what == 105) {
            // Reconnects only if the connection was closed by 102 or a failure, at the native
            // side's current file offset.
            if (this.flvPlayer.httpConnection == null) {
                Log.w("TXFlvPlayer", "flv play resume");
                int fileOffset = TXRtmpApi.getFileOffset(this.flvPlayer.mPlayUrl);
                this.flvPlayer.connectAtOffset(fileOffset);
            }
        } else if (msg.what == 106) {
            try {
                // Ends the looper of the thread this runs on; any messages still queued are
                // discarded.
                Looper.myLooper().quit();
            } catch (Exception e) {
            }
        }
    }
}
