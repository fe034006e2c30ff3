/*
 * Receives the outcome of a pull-address lookup for a link-mic play and acts on it. A null URL
 * fails with event -2302, and a player with no mPlayUrl is treated as stopped. Otherwise the
 * player config is tuned and play starts on the URL rebuilt with this object's txSecret, txTime
 * and bizId.
 */
package com.tencent.rtmp;

import android.os.Bundle;

import com.tencent.liteav.data_report.TXDRApi;
import com.tencent.liteav.data_report.TXDRDef;

final class LinkMicStarter implements TXLivePlayer.LivePlayerCallback {
    final String bizId;
    final TXLivePlayer player;
    final String streamId;
    final String txSecret;
    final String txTime;

    LinkMicStarter(TXLivePlayer player, String streamId, String bizId, String txSecret, String txTime) {
        this.player = player;
        this.streamId = streamId;
        this.bizId = bizId;
        this.txSecret = txSecret;
        this.txTime = txTime;
    }

    @Override
    public final void onAccelUrlReady(String url, boolean accelerated) {
        // A null URL is how a fetch failure arrives, as from NotifyFetchFailure.
        if (url == null) {
            TXLog.e("TXLivePlayer", "linkmicStartPlayEx, getAccelerateStreamPlayUrl failed");
            if (this.player.mListener != null) {
                this.player.mListener.onPlayEvent(-2302, new Bundle());
            }
            this.player.reportLinkMicStatisticInfo();
        } else if (this.player.mPlayUrl == null || this.player.mPlayUrl.length() == 0) {
            TXLog.e("TXLivePlayer", "linkmicStartPlayEx, livePlayer have been stopped");
            TXDRApi.txReportDAU(this.player.mApplicationContext, TXDRDef.DR_DAU_EVENT_ID_LINK_MIC, -4, "livePlayer have been stopped", TXDRDef.DR_SDK_ID_RTMPSDK, this.streamId);
            this.player.mLinkMicErrCode = -10004;
            this.player.mLinkMicErrInfo = "livePlayer have been stopped";
            this.player.reportLinkMicStatisticInfo();
        } else {
            TXDRApi.txReportDAU(this.player.mApplicationContext, TXDRDef.DR_DAU_EVENT_ID_LINK_MIC, 0, this.bizId, TXDRDef.DR_SDK_ID_RTMPSDK, this.streamId);
            if (this.player.mConfig == null) {
                this.player.mConfig = new TXLivePlayConfig();
            }
            this.player.mConfig.enableAEC(true);
            this.player.mConfig.setAutoAdjustCacheTime(true);
            // Cache bounds depend on decoding: hardware decoding gets 0.4 to 0.5, software
            // decoding gets 0.1 to 0.2.
            if (this.player.mEnableHWDec) {
                this.player.mConfig.setMinAutoAdjustCacheTime(0.4f);
                this.player.mConfig.setMaxAutoAdjustCacheTime(0.5f);
            } else {
                this.player.mConfig.setMinAutoAdjustCacheTime(0.1f);
                this.player.mConfig.setMaxAutoAdjustCacheTime(0.2f);
            }
            // Accelerated URLs also get 5 connect retries at interval 1.
            if (accelerated) {
                this.player.mConfig.setConnectRetryCount(5);
                this.player.mConfig.setConnectRetryInterval(1);
            }
            int channelType = 1;
            // Channel type is 2 for an accelerated URL and 1 otherwise.
            if (accelerated) {
                channelType = 2;
            }
            this.player.mLinkMicChannelType = channelType;
            // Any existing query is dropped before the auth query is added, e.g. "base?a=1"
            // becomes "base?txSecret=…&txTime=…&bizid=…".
            int queryStart = url.indexOf("?");
            if (queryStart != -1) {
                url = url.substring(0, queryStart);
            }
            String playUrl = url + "?txSecret=" + this.txSecret + "&txTime=" + this.txTime + "&bizid=" + this.bizId;
            this.player.normalStartPlay(playUrl, this.player.getPlayType(playUrl), accelerated);
        }
    }
}
