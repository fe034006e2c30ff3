/*
 * Requests an ad from the ad SDK with a fixed request type, shows it through an `AdView` on the
 * video view, and relays the view's events to a `SuperIvbAdCallback`. The request is built from
 * the vid, cid, user login state, format, free-flow parameters and per-cid ad config. As a
 * `PluginListener`, the class also receives player state events in `onEvent()` and passes them to
 * the ad view as status codes. On the stop states it closes the ad itself. `release()` drops the
 * `AdView`, and `loadAd()` recreates it when it is missing. The callback should be set before
 * loading, since events that arrive with no callback are ignored.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.view.AdListener;
import com.tencent.ads.view.AdRequest;
import com.tencent.ads.view.AdServiceHandler;
import com.tencent.ads.view.AdView;
import com.tencent.ads.view.ErrorCode;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.plugin.PluginListener;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SuperIvbAdImpl
extends PluginListener
implements SuperIvbAd {
    /**
     * Assigned by `setCallback()`. Every listener method checks it for null first.
     */
    private SuperIvbAdCallback callback;
    /**
     * Application context, used for the mid lookup and the mobile-network check. It is cleared by
     * `release()`.
     */
    private Context context;
    /**
     * Created in the constructor, set to null by `release()`, and rebuilt by `loadAd()` when null.
     * `onEvent()` and the other public methods skip work while it is null.
     */
    private AdView adView;
    /**
     * Kept as `Object`. It is cast to `View` for its context and attached to only when it is a
     * `ViewGroup`.
     */
    private Object view;
    /**
     * One shared listener, registered on each `AdView` this object creates or loads.
     */
    private AdListener listener = new AdListener(){

        @Override
        public void onReceiveAd(AdVideoItem[] items, int type) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, ivb ad: " + type);
            // Nothing happens when the ad view has already been released, not even the callback.
            // When the view exists but is not a `ViewGroup`, the callback is still notified.
            if (SuperIvbAdImpl.this.adView != null) {
                if (SuperIvbAdImpl.this.view instanceof ViewGroup) {
                    SuperIvbAdImpl.this.adView.attachTo((ViewGroup)SuperIvbAdImpl.this.view);
                }
                if (SuperIvbAdImpl.this.callback != null) {
                    SuperIvbAdImpl.this.callback.onAdReceived();
                }
            }
        }

        @Override
        public void onSeekAd(int position) {
        }

        @Override
        public void onReceiveAdSelector(int type) {
        }

        @Override
        public int getDevice() {
            return DeviceInfo.getDeviceType();
        }

        @Override
        public void onFailed(ErrorCode errorCode) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr", "onFailed, errcode: " + errorCode.getCode() + " msg: " + errorCode.getMsg());
            if (SuperIvbAdImpl.this.callback != null) {
                // The flag passed with the code is true only for code 200. For example, 200 gives
                // (200, true) and 101 gives (101, false).
                SuperIvbAdImpl.this.callback.onAdFailed(errorCode.getCode(), errorCode.getCode() == 200);
            }
        }

        @Override
        public void onFullScreenClicked() {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onFullScreenClicked");
        }

        @Override
        public void onReturnClicked() {
        }

        @Override
        public void onGetTickerInfoList(List<AdTickerInfo> list) {
        }

        @Override
        public void onLandingViewClosed() {
            if (SuperIvbAdImpl.this.callback != null) {
                SuperIvbAdImpl.this.callback.onLandingViewClosed();
            }
        }

        @Override
        public void onLandingViewPresented() {
        }

        @Override
        public void onLandingViewWillPresent() {
            if (SuperIvbAdImpl.this.callback != null) {
                SuperIvbAdImpl.this.callback.onLandingViewWillPresent();
            }
        }

        @Override
        public void onSkipAdClicked() {
        }

        @Override
        public void onWarnerTipClick() {
        }

        @Override
        public void onPauseApplied() {
            if (SuperIvbAdImpl.this.callback != null) {
                SuperIvbAdImpl.this.callback.onPauseApplied();
            }
        }

        @Override
        public void onResumeApplied() {
            if (SuperIvbAdImpl.this.callback != null) {
                SuperIvbAdImpl.this.callback.onResumeApplied();
            }
        }

        @Override
        public int reportPlayPosition() {
            // Returns 0 with no callback. Otherwise the callback's position is narrowed to `int`.
            return SuperIvbAdImpl.this.callback != null ? (int)SuperIvbAdImpl.this.callback.getPlayPosition() : 0;
        }

        @Override
        public void onIvbDestoryed() {
            if (SuperIvbAdImpl.this.callback != null) {
                SuperIvbAdImpl.this.callback.onIvbDestroyed();
            }
        }

        @Override
        public void onForceSkipAd(boolean skipAll) {
            // `skipAll` is only logged. Both values close the view, report `FORCE_SKIP`, and tell
            // the callback the ad was destroyed.
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onForceSkipAd: skipAll: " + skipAll);
            if (SuperIvbAdImpl.this.adView != null) {
                SuperIvbAdImpl.this.adView.close();
                SuperIvbAdImpl.this.adView.informAdSkipped(AdView.SkipCause.FORCE_SKIP);
            }
            if (SuperIvbAdImpl.this.callback != null) {
                SuperIvbAdImpl.this.callback.onIvbDestroyed();
            }
        }
    };

    /**
     * A non-null `videoView` must be a `View`, or the cast throws. When it yields no context, the
     * `TencentVideo` application context is used for the `AdView`.
     */
    public SuperIvbAdImpl(Context context, Object videoView, Object adServiceHandler) {
        this.context = context.getApplicationContext();
        this.view = videoView;
        Context viewContext = null;
        if (this.view != null) {
            viewContext = ParamConverter.getViewContext((View)this.view);
        }
        if (viewContext == null) {
            viewContext = TencentVideo.getApplicationContext();
        }
        this.adView = new AdView(viewContext);
        this.adView.setAdListener(this.listener);
        // A handler of the wrong type, or a setter failure, is logged, and the object is still
        // built without a handler.
        try {
            this.adView.setAdServieHandler((AdServiceHandler)adServiceHandler);
        }
        catch (Exception exception) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "setAdServerHandler, error,: " + exception.toString());
        }
    }

    @Override
    public void setVideoView(IVideoViewBase videoView) {
        // A null view is ignored, so the old one is kept.
        if (videoView != null) {
            this.view = videoView;
        }
    }

    @Override
    public void setCallback(SuperIvbAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadAd(TVK_PlayerVideoInfo videoInfo, String format, TVK_UserInfo userInfo) {
        String vid = videoInfo.getVid();
        String cid = videoInfo.getCid();
        // The cid is blanked when it equals the vid. For example, vid "a1" with cid "a1" sends cid
        // "".
        if (vid != null && vid.equals(cid)) {
            cid = "";
        }
        // The config is keyed by the cid as stored in the video info, before any blanking.
        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfigForCid(videoInfo.getCid());
        adConfig.printAdConfig();
        Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, vid: " + vid + " cid: " + cid + ", uin: " + userInfo.getUin() + ", isVip: " + userInfo.isVip());
        AdXmlBuilder.applyAdConfig(videoInfo);
        // The request type is always 9, and no ZC index or ZC time is set on this request.
        AdRequest adRequest = new AdRequest(vid, cid, 9);
        adRequest.setUin(userInfo.getUin());
        adRequest.setLoginCookie(userInfo.getLoginCookie());
        adRequest.setFmt(format);
        adRequest.setMid(AdXmlBuilder.getMid(this.context));
        adRequest.setSdtfrom(DecoderSelector.getSdtfrom());
        adRequest.setPlatform(DecoderSelector.getPlatform());
        adRequest.setGuid(TencentVideo.getStaGuid());
        Map<String, String> map = videoInfo.getAdRequestParamMap();
        // The free-flow map is merged only when `mOriginalUpc` is non-empty, the flow map is
        // non-null, and the network is mobile. A missing request map becomes a new `HashMap`, and
        // shared keys take the free-flow values.
        if (!TextUtils.isEmpty((CharSequence)TencentVideo.mOriginalUpc) && TencentVideo.mFreeNetFlowRequestMap != null && DeviceInfo.isMobileNetwork(this.context)) {
            if (map == null) {
                map = new HashMap<String, String>();
            }
            map.putAll(TencentVideo.mFreeNetFlowRequestMap);
        }
        adRequest.setRequestInfoMap(map);
        adRequest.setAppInfoMap(videoInfo.getAdParamsMap());
        adRequest.setReportInfoMap(videoInfo.getAdReportInfoMap());
        // "NORMAL" mode needs both `use_ad` and `super_ivb_use_ad`. If either is false, the
        // request still goes out in "CONTROL" mode with no live or cache settings.
        if (adConfig.use_ad && adConfig.super_ivb_use_ad) {
            adRequest.setPlayMode("NORMAL");
            // Play type 1 sets live. Types 3 and 4 always set cache and add a duration only when
            // the proxy is on and a play manager exists.
            if (1 == videoInfo.getPlayType()) {
                adRequest.setLive(1);
            } else if (3 == videoInfo.getPlayType() || 4 == videoInfo.getPlayType()) {
                adRequest.setCache(true);
                if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null) {
                    adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, format));
                }
            } else if (MediaPlayerConfig.PlayerConfig.use_proxy && FactoryManager.getPlayManager() != null && FactoryManager.getPlayManager().isOfflineRecord(videoInfo.getVid(), format)) {
                adRequest.setCache(true);
                adRequest.setVideoDura(FactoryManager.getPlayManager().getRecordDuration(vid, format));
            }
        } else {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, config closed");
            adRequest.setPlayMode("CONTROL");
        }
        // The `pu` value is 0 when both the access token and the login cookie are empty, 2 for a
        // logged-in VIP, and 1 for any other logged-in user. A VIP with neither credential gets 0.
        if (TextUtils.isEmpty(userInfo.getAccessToken()) && TextUtils.isEmpty(userInfo.getLoginCookie())) {
            adRequest.setPu(0);
        } else if (userInfo.isVip()) {
            adRequest.setPu(2);
        } else {
            adRequest.setPu(1);
        }
        // This branch is reached after `release()`. The view is rebuilt with the constructor's
        // context fallback.
        if (this.adView == null) {
            Context context = null;
            if (this.view != null) {
                context = ParamConverter.getViewContext((View)this.view);
            }
            if (context == null) {
                context = TencentVideo.getApplicationContext();
            }
            this.adView = new AdView(context);
        }
        // The listener is set on each load so a rebuilt view reports to this object.
        this.adView.setAdListener(this.listener);
        this.adView.loadAd(adRequest);
    }

    @Override
    public void closeAd() {
        Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "closeAd");
        if (this.adView != null) {
            this.adView.close();
        }
    }

    @Override
    public void release() {
        if (this.adView != null) {
            // The listener is removed before the view is dropped, so later SDK events cannot reach
            // the callback through it.
            this.adView.setAdListener(null);
            this.adView = null;
        }
        this.context = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false without an ad view, so the touch is not consumed.
        if (this.adView != null) {
            return this.adView.onTouchEvent(view, motionEvent);
        }
        return false;
    }

    @Override
    public boolean isMidPagePresent() {
        boolean present = false;
        // With no ad view, this logs and reports false.
        if (this.adView == null) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr", "Ad IsAdMidPagePresent adview is null");
        } else {
            present = this.adView.hasLandingView();
        }
        return present;
    }

    @Override
    public void removeMidPage() {
        if (this.adView == null) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr", "Ad RemoveAdMidPage adview is null");
        } else if (this.adView.hasLandingView()) {
            this.adView.closeLandingView();
        }
    }

    // Forwards player state changes to the ad view as ad player status codes.
    @Override
    public void onEvent(int state, int arg1, int arg2, String message, Object extra) {
        // Events arriving after `release()` are only logged.
        if (this.adView == null) {
            Logger.log("VideoSuperIvbAdImpl.java", 0, 10, "MediaPlayerMgr", "onPlayerStateChange, adview is null");
        } else {
            // Player states are mapped to `AdView` status codes as the logs name them: start play
            // 103 becomes 2, pause 104 becomes 3, start seek 109 becomes 6, and start buffering
            // 111 becomes 1. States not listed are ignored.
            switch (state) {
                case 103: {
                    Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onPlayerStateChange, state: PLAYER_State_Start_Play");
                    this.adView.informPlayerStatus(2);
                    break;
                }
                case 104: {
                    Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onPlayerStateChange, state: PLAYER_State_Pause");
                    this.adView.informPlayerStatus(3);
                    break;
                }
                // States 105, 110 and 112 all map to status 4, which is logged as a resume.
                case 105: 
                case 110: 
                case 112: {
                    Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onPlayerStateChange, resume, state: " + state);
                    this.adView.informPlayerStatus(4);
                    break;
                }
                // States 107, 108 and 113 report status 5 and then call `closeAd()`, so the ad
                // view is closed on any of these stop states.
                case 107: 
                case 108: 
                case 113: {
                    Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onPlayerStateChange, stop, state: " + state);
                    this.adView.informPlayerStatus(5);
                    this.closeAd();
                    break;
                }
                case 109: {
                    Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onPlayerStateChange, state: PLAYER_State_Start_Seek");
                    this.adView.informPlayerStatus(6);
                    break;
                }
                // This is the last case, so the missing `break` cannot fall through into other
                // code.
                case 111: {
                    Logger.log("VideoSuperIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onPlayerStateChange, state: PLAYER_State_StartBuffering");
                    this.adView.informPlayerStatus(1);
                }
            }
        }
    }

}
