/*
 * Looks up pull addresses for a stream on a background thread and reports the result to a
 * LivePlayerCallback through the player's handler. Each attempt POSTs a JSON request, reads the
 * JSON reply and copies its code and message into the player's link-mic error fields. It then
 * sorts the returned addresses for this stream into accelerated and non-accelerated lists. The
 * player config's channel type picks the list to use; the first usable list is posted as a Notify
 * runnable and the thread ends. If every attempt yields nothing, the failure is reported and
 * NotifyFetchFailure is posted.
 */
package com.tencent.rtmp;

import com.tencent.liteav.data_report.TXDRApi;
import com.tencent.liteav.data_report.TXDRDef;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class PullAddrFetcher extends Thread {
    /**
     * Runs its result on the player's handler, not on this thread; it may be null, which each
     * Notify runnable checks.
     */
    final TXLivePlayer.LivePlayerCallback callback;
    final int bizId;
    final TXLivePlayer player;
    final String streamId;
    final String txSecret;
    final String txTime;

    PullAddrFetcher(TXLivePlayer tXLivePlayer, int bizId, String streamId, String txSecret, String txTime, TXLivePlayer.LivePlayerCallback livePlayerCallback) {
        this.player = tXLivePlayer;
        this.bizId = bizId;
        this.streamId = streamId;
        this.txSecret = txSecret;
        this.txTime = txTime;
        this.callback = livePlayerCallback;
    }

    @Override
    public final void run() {
        // Kept across attempts: a reply without "code" leaves the last value, so the final report
        // shows the last code seen, or -1 if none arrived.
        int errorCode = -1;
        String errorMessage = "";
        // up to five attempts to fetch the accelerated pull addresses
        for (int retryIndex = 5; retryIndex > 0; retryIndex--) {
            // Null until opened, so the finally block disconnects only a real connection,
            // including on the early returns.
            HttpsURLConnection connection = null;
            try {
                JSONObject request = new JSONObject();
                request.put("bizid", this.bizId);
                request.put("stream_id", this.streamId);
                request.put("txSecret", this.txSecret);
                request.put("txTime", this.txTime);
                request.put("type", 1);
                String body = request.toString();
                connection = (HttpsURLConnection) new URL("https://livepull.myqcloud.com/getpulladdr")
                        .openConnection();
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Charsert", "UTF-8");
                connection.setRequestProperty("Content-Type", "text/plain;");
                connection.setRequestProperty("Content-Length", String.valueOf(body.length()));
                TXLog.d("TXLivePlayer", "getAccelerateStreamPlayUrlEx: sendHttpRequest[ stream_id = " + this.streamId + "] retryIndex = " + retryIndex);
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                out.write(body.getBytes());
                out.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String response = "";
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    response = response + line;
                }
                reader.close();
                TXLog.d("TXLivePlayer", "getAccelerateStreamPlayUrlEx: receive response, strResponse = " + response);
                // A reply that is not a JSON object throws here, and the catch moves on to the
                // next attempt.
                JSONObject result = (JSONObject) new JSONTokener(response).nextValue();
                if (result.has("code")) {
                    errorCode = result.getInt("code");
                }
                if (errorCode != 0) {
                    if (result.has("message")) {
                        errorMessage = result.getString("message");
                    }
                    TXLog.e("TXLivePlayer", "getAccelerateStreamPlayUrlEx: errorCode = " + errorCode + " errorMessage = " + errorMessage);
                }
                // Written on every parsed reply, even a successful one, so the player holds the
                // latest attempt's code and message.
                this.player.mLinkMicErrCode = errorCode;
                this.player.mLinkMicErrInfo = errorMessage;
                // getJSONArray throws if "pull_addr" is missing, which also ends the attempt in
                // the catch.
                JSONArray pullAddrs = result.getJSONArray("pull_addr");
                if (pullAddrs == null || pullAddrs.length() == 0) {
                    TXLog.e("TXLivePlayer", "getAccelerateStreamPlayUrlEx: no pull_addr");
                }
                // proto 1 addresses go to the accelerated list, all others to the rtmp list
                Vector accelUrls = new Vector<>();
                Vector rtmpUrls = new Vector<>();
                for (int index = 0; index < pullAddrs.length(); index++) {
                    JSONObject addr = (JSONObject) pullAddrs.get(index);
                    if (addr != null) {
                        String url = addr.getString("rtmp_url");
                        boolean isAccel = addr.getInt("proto") == 1;
                        // Only addresses whose stream ID matches this.streamId, ignoring case, are
                        // kept; those with another ID or a null ID are dropped.
                        String urlStreamId = this.player.getStreamIDByStreamUrl(url);
                        if (urlStreamId != null && urlStreamId.equalsIgnoreCase(this.streamId)) {
                            if (isAccel) {
                                accelUrls.add(url);
                            } else {
                                rtmpUrls.add(url);
                            }
                        }
                    }
                }
                // Channel type 1 accepts only non-accelerated URLs and 2 only accelerated ones;
                // any other value, or no config, prefers accelerated and falls back to
                // non-accelerated. For example, with no config and only proto 0 addresses,
                // NotifyFallbackPlayUrl is posted.
                if (this.player.mConfig != null && this.player.mConfig.mRtmpChannelType == 1) {
                    if (rtmpUrls.size() > 0) {
                        // Returning ends the thread; the finally block still disconnects.
                        this.player.mHandler.post(new NotifyRtmpPlayUrl(this, rtmpUrls));
                        return;
                    }
                } else if (this.player.mConfig != null && this.player.mConfig.mRtmpChannelType == 2) {
                    if (accelUrls.size() > 0) {
                        this.player.mHandler.post(new NotifyLinkMicPlayUrl(this, accelUrls));
                        return;
                    }
                } else {
                    if (accelUrls.size() > 0) {
                        this.player.mHandler.post(new NotifyAccelPlayUrl(this, accelUrls));
                        return;
                    }
                    if (rtmpUrls.size() > 0) {
                        this.player.mHandler.post(new NotifyFallbackPlayUrl(this, rtmpUrls));
                        return;
                    }
                }
                // Pauses one second only when a reply gave no usable URL; an exception skips this
                // and retries at once.
                sleep(1000L, 0);
            } catch (Exception e) {
                TXLog.e("TXLivePlayer", "getAccelerateStreamPlayUrlEx exception");
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        int[] sdkVersion = TXRtmpApi.getSDKVersion();
        String version = sdkVersion != null && sdkVersion.length >= 4
                ? String.format("%d.%d.%d.%d", Integer.valueOf(sdkVersion[0]), Integer.valueOf(sdkVersion[1]),
                Integer.valueOf(sdkVersion[2]), Integer.valueOf(sdkVersion[3])) : "";
        // Reached only after all attempts fail, reporting the last code and message with the
        // stream ID.
        TXDRApi.txReportDAU(this.player.mApplicationContext, TXDRDef.DR_DAU_EVENT_ID_LINK_MIC, errorCode, errorMessage + " streamID = " + this.streamId,
                TXDRDef.DR_SDK_ID_RTMPSDK, version);
        // Failure is delivered on the player's handler, like the success paths.
        this.player.mHandler.post(new NotifyFetchFailure(this));
    }
}
