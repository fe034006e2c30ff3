/*
 * Builds an ad request from the video, user and ad configuration, hands it to an `AdView`, and
 * relays that view's listener events to an `IvbAdCallback`. The `AdView` is created in the
 * constructor, dropped by `release()`, and recreated by `loadAd()` if it is missing. The anonymous
 * `AdListener` is the only path from the ad SDK back into this class. It attaches the ad view to
 * the video view when an ad arrives and forwards pause, resume, landing-view and destroy events.
 * Call `setCallback()` before `loadAd()`; otherwise every event that arrives before a callback is
 * set is silently dropped.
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
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IvbAdImpl
implements IvbAd {
    /**
     * Set only by `setCallback()`. Each listener method checks it for null before forwarding.
     */
    private IvbAd.IvbAdCallback callback;
    /**
     * Application context, used for the mid lookup and the mobile-network check in `loadAd()`.
     * `release()` sets it to null.
     */
    private Context context;
    private AdView adView;
    /**
     * Held as `Object`. It is cast to `View` to get a context and must be a `ViewGroup` for the ad
     * view to be attached to it.
     */
    private Object view;
    /**
     * A single listener instance, registered on every `AdView` this class creates or loads.
     */
    private AdListener listener = new AdListener(){

        @Override
        public void onReceiveAd(AdVideoItem[] items, int type) {
            Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onReceiveAd, ivb ad: " + type);
            // If the view is not a `ViewGroup`, nothing is attached, but the callback is still
            // told that an ad was received.
            if (IvbAdImpl.this.view instanceof ViewGroup) {
                IvbAdImpl.this.adView.attachTo((ViewGroup)IvbAdImpl.this.view);
            }
            if (IvbAdImpl.this.callback != null) {
                IvbAdImpl.this.callback.onAdReceived();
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
            Logger.log("VideoIvbAdImpl.java", 0, 10, "MediaPlayerMgr", "onFailed, errcode: " + errorCode.getCode() + " msg: " + errorCode.getMsg());
            if (IvbAdImpl.this.callback != null) {
                // The second argument is true only when the code equals 200. For example, code 200
                // gives (200, true) and code 101 gives (101, false).
                IvbAdImpl.this.callback.onAdFailed(errorCode.getCode(), errorCode.getCode() == 200);
            }
        }

        @Override
        public void onFullScreenClicked() {
            Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onFullScreenClicked");
        }

        @Override
        public void onReturnClicked() {
        }

        @Override
        public void onGetTickerInfoList(List<AdTickerInfo> list) {
        }

        @Override
        public void onLandingViewClosed() {
            if (IvbAdImpl.this.callback != null) {
                IvbAdImpl.this.callback.onLandingViewClosed();
            }
        }

        @Override
        public void onLandingViewPresented() {
        }

        @Override
        public void onLandingViewWillPresent() {
            if (IvbAdImpl.this.callback != null) {
                IvbAdImpl.this.callback.onLandingViewWillPresent();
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
            if (IvbAdImpl.this.callback != null) {
                IvbAdImpl.this.callback.onPauseApplied();
            }
        }

        @Override
        public void onResumeApplied() {
            if (IvbAdImpl.this.callback != null) {
                IvbAdImpl.this.callback.onResumeApplied();
            }
        }

        @Override
        public int reportPlayPosition() {
            // Returns 0 when no callback is set. Otherwise the callback's position is narrowed to
            // `int`.
            return IvbAdImpl.this.callback != null ? (int)IvbAdImpl.this.callback.getPlayPosition() : 0;
        }

        @Override
        public void onIvbDestoryed() {
            if (IvbAdImpl.this.callback != null) {
                IvbAdImpl.this.callback.onIvbDestroyed();
            }
        }

        @Override
        public void onForceSkipAd(boolean skipAll) {
            // `skipAll` is only logged. Both values close the view, report `FORCE_SKIP` and notify
            // the callback that it was destroyed.
            Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "onForceSkipAd: skipAll: " + skipAll);
            if (IvbAdImpl.this.adView != null) {
                IvbAdImpl.this.adView.close();
                IvbAdImpl.this.adView.informAdSkipped(AdView.SkipCause.FORCE_SKIP);
            }
            if (IvbAdImpl.this.callback != null) {
                IvbAdImpl.this.callback.onIvbDestroyed();
            }
        }
    };

    /**
     * The `AdView` context comes from the video view when `ParamConverter` yields one, and
     * otherwise from the `TencentVideo` application context. A non-null `videoView` must be a
     * `View`, or the cast throws.
     */
    public IvbAdImpl(Context context, Object videoView, Object adServiceHandler) {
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
        // A handler of the wrong type, or a failing setter, is only logged, and construction
        // finishes without a handler.
        try {
            this.adView.setAdServieHandler((AdServiceHandler)adServiceHandler);
        }
        catch (Exception exception) {
            Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "setAdServerHandler, error,: " + exception.toString());
        }
    }

    @Override
    public void setVideoView(IVideoViewBase videoView) {
        // A null argument is ignored, so the previous view stays in use.
        if (videoView != null) {
            this.view = videoView;
        }
    }

    @Override
    public void setCallback(IvbAd.IvbAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loadAd(int index, int requestType, int zcTime, TVK_PlayerVideoInfo videoInfo, String format, TVK_UserInfo userInfo) {
        String vid = videoInfo.getVid();
        String cid = videoInfo.getCid();
        // The cid is blanked when it repeats the vid. For example, vid "a1" with cid "a1" sends
        // cid "".
        if (vid != null && vid.equals(cid)) {
            cid = "";
        }
        // The config is looked up with the cid as the video info holds it, not the blanked value.
        MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfigForCid(videoInfo.getCid());
        adConfig.printAdConfig();
        Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, vid: " + vid + " cid: " + cid + ", uin: " + userInfo.getUin() + ", isVip: " + userInfo.isVip() + ", index: " + index + ", requestType: " + requestType);
        AdXmlBuilder.applyAdConfig(videoInfo);
        AdRequest adRequest = new AdRequest(vid, cid, requestType);
        // A negative index leaves the ZC index unset, while `zcTime` is always sent.
        if (index >= 0) {
            adRequest.setZCIndex(index);
        }
        adRequest.setZCTime(zcTime);
        adRequest.setUin(userInfo.getUin());
        adRequest.setLoginCookie(userInfo.getLoginCookie());
        adRequest.setFmt(format);
        adRequest.setMid(AdXmlBuilder.getMid(this.context));
        adRequest.setSdtfrom(DecoderSelector.getSdtfrom());
        adRequest.setPlatform(DecoderSelector.getPlatform());
        adRequest.setGuid(TencentVideo.getStaGuid());
        Map<String, String> map = videoInfo.getAdRequestParamMap();
        // The free-flow entries are merged only when `mOriginalUpc` is non-empty, the flow map
        // exists, and the device is on a mobile network. A null request map is replaced by a new
        // `HashMap`. `putAll` overwrites keys that are already present.
        if (!TextUtils.isEmpty((CharSequence)TencentVideo.mOriginalUpc) && TencentVideo.mFreeNetFlowRequestMap != null && DeviceInfo.isMobileNetwork(this.context)) {
            if (map == null) {
                map = new HashMap<String, String>();
            }
            map.putAll(TencentVideo.mFreeNetFlowRequestMap);
        }
        adRequest.setRequestInfoMap(map);
        adRequest.setAppInfoMap(videoInfo.getAdParamsMap());
        adRequest.setReportInfoMap(videoInfo.getAdReportInfoMap());
        // Both `use_ad` and `ivb_use_ad` must be true for "NORMAL" mode. Otherwise the request is
        // still sent, in "CONTROL" mode, with no live or cache settings.
        if (adConfig.use_ad && adConfig.ivb_use_ad) {
            adRequest.setPlayMode("NORMAL");
            // Play type 1 marks the request as live. Types 3 and 4 always set cache, but the
            // duration is added only when the proxy is enabled and a play manager exists.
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
            Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "load ivb Ad, config closed");
            adRequest.setPlayMode("CONTROL");
        }
        // The `pu` value is chosen as follows: no access token and no login cookie gives 0, a
        // logged-in VIP gives 2, and any other logged-in user gives 1. A VIP without a token or
        // cookie still gets 0.
        if (TextUtils.isEmpty(userInfo.getAccessToken()) && TextUtils.isEmpty(userInfo.getLoginCookie())) {
            adRequest.setPu(0);
        } else if (userInfo.isVip()) {
            adRequest.setPu(2);
        } else {
            adRequest.setPu(1);
        }
        // This path runs after `release()`. It rebuilds the view with the same context fallback as
        // the constructor.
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
        // The listener is set on every load so that a rebuilt view also reports back to this
        // object.
        this.adView.setAdListener(this.listener);
        this.adView.loadAd(adRequest);
    }

    @Override
    public void closeAd() {
        Logger.log("VideoIvbAdImpl.java", 0, 40, "MediaPlayerMgr", "closeAd");
        if (this.adView != null) {
            this.adView.close();
        }
    }

    @Override
    public void release() {
        if (this.adView != null) {
            // The listener is detached before the view is dropped, so SDK events after release no
            // longer reach the callback through this object.
            this.adView.setAdListener(null);
            this.adView = null;
        }
        this.context = null;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false when there is no ad view, leaving the touch unconsumed.
        if (this.adView != null) {
            return this.adView.onTouchEvent(view, motionEvent);
        }
        return false;
    }

    @Override
    public boolean isMidPagePresent() {
        boolean present = false;
        // Reports false, and logs, when there is no ad view.
        if (this.adView == null) {
            Logger.log("VideoIvbAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad IsAdMidPagePresent adview is null");
        } else {
            present = this.adView.hasLandingView();
        }
        return present;
    }

    @Override
    public void removeMidPage() {
        if (this.adView == null) {
            Logger.log("VideoIvbAdImpl.java", 0, 20, "MediaPlayerMgr", "Ad RemoveAdMidPage adview is null");
        } else if (this.adView.hasLandingView()) {
            this.adView.closeLandingView();
        }
    }

}
