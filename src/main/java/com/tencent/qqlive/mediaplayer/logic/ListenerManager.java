/*
 * Keeps a lazily created CopyOnWriteArrayList of listeners for each kind of player event, and
 * sends each event to those listeners in the order they registered. The event kinds include the ad
 * phases, ad clicks, preparing, prepared, completion, seek, errors, info, capture, logo, size and
 * subtitles. Registration goes through the addXxx methods, which skip duplicates and also store,
 * in a separate single field, the most recent listener that is not a ListenerAdapters type.
 * Passing null to addXxx later removes only that stored listener; adapter instances stay until
 * removed explicitly or by clearAllListeners. Each dispatchXxx method iterates a snapshot of its
 * list, and does nothing for a list that was never created.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.graphics.Bitmap;

import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnAdClickedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnCaptureImageListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnCompletionListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnDanmuAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnErrorListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnExternalSubtitleInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnGetVideoPlayUrlListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnLogoPositonlistener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnMidAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnNetVideoInfoListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPermissionTimeoutListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPostrollAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnPreAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnScrollAdListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnSeekCompleteListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoPreparedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoPreparingListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer.OnVideoSizeChangedListener;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.AdClickedAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.CaptureImageAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.CompletionAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.DanmuAdAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.ErrorAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.ExternalSubtitleAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.GetVideoPlayUrlAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.InfoAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.LogoPositionAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.MidAdAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.NetVideoInfoAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.PermissionTimeoutAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.PostrollAdAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.PreAdAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.ScrollAdAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.SeekCompleteAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.VideoPreparedAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.VideoPreparingAdapter;
import com.tencent.qqlive.mediaplayer.uicontroller.adapter.ListenerAdapters.VideoSizeChangedAdapter;
import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件监听管理者
 * 注意：addXXXListener参数为空时，移除上一次添加的非adapter监听者
 */

public class ListenerManager {

    /**
     * Each single field below holds the last non-adapter listener passed to the matching addXxx,
     * and is used only as the target that addXxx(null) removes. A later non-adapter add overwrites
     * it, so an earlier one can no longer be removed that way. Example: add A, then B; the list is
     * [A, B] and the field is B. add(null) leaves [A] and a null field, and a second add(null)
     * changes nothing.
     */
    private OnDanmuAdListener danmuAdListener;
    private OnPreAdListener preAdListener;
    private OnMidAdListener midAdListener;
    private OnPostrollAdListener postrollAdListener;
    private OnVideoPreparingListener videoPreparingListener;
    private OnVideoPreparedListener videoPreparedListener;
    private OnNetVideoInfoListener netVideoInfoListener;
    private OnCompletionListener completionListener;
    private OnPermissionTimeoutListener permissionTimeoutListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnScrollAdListener scrollAdListener;
    private OnGetVideoPlayUrlListener getVideoPlayUrlListener;
    private OnCaptureImageListener captureImageListener;
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnAdClickedListener adClickedListener;
    private OnLogoPositonlistener logoPositionListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    private OnExternalSubtitleInfoListener externalSubtitleListener;

    /**
     * Each list stays null until the first non-null add for its event, so every has, dispatch and
     * remove method checks for null first. Being CopyOnWriteArrayList, a dispatch loop walks a
     * fixed snapshot even if a callback adds or removes listeners. clearAllListeners empties these
     * lists but does not set them back to null.
     */
    private List<OnPreAdListener> preAdListeners;
    private List<OnMidAdListener> midAdListeners;
    private List<OnPostrollAdListener> postrollAdListeners;
    private List<OnVideoPreparingListener> videoPreparingListeners;
    private List<OnVideoPreparedListener> videoPreparedListeners;
    private List<OnNetVideoInfoListener> netVideoInfoListeners;
    private List<OnCompletionListener> completionListeners;
    private List<OnPermissionTimeoutListener> permissionTimeoutListeners;
    private List<OnSeekCompleteListener> seekCompleteListeners;
    private List<OnScrollAdListener> scrollAdListeners;
    private List<OnGetVideoPlayUrlListener> getVideoPlayUrlListeners;
    private List<OnCaptureImageListener> captureImageListeners;
    private List<OnErrorListener> errorListeners;
    private List<OnInfoListener> infoListeners;
    private List<OnAdClickedListener> adClickedListeners;
    private List<OnLogoPositonlistener> logoPositionListeners;
    private List<OnVideoSizeChangedListener> videoSizeChangedListeners;
    private List<OnExternalSubtitleInfoListener> externalSubtitleListeners;
    private List<OnDanmuAdListener> danmuAdListeners;

    /**
     * Sets nothing; all fields start null and the add methods fill them on demand.
     */
    public ListenerManager() {
        super();
    }

    /**
     * Unlike the other add methods, the null branch here clears danmuAdListener only while the
     * list still contains it. After clearAllListeners has emptied the list, the field keeps its
     * old value.
     */
    public void addDanmuAdListener(OnDanmuAdListener listener) {
        if (listener != null) {
            // Adapter instances go into the list but are never stored in the single field, so a
            // null add can never remove them.
            if (!(listener instanceof DanmuAdAdapter)) {
                danmuAdListener = listener;
            }
            // The list is created on the first non-null add and reused afterwards, including after
            // clearAllListeners.
            if (danmuAdListeners == null) {
                danmuAdListeners = new CopyOnWriteArrayList<OnDanmuAdListener>();
            }
            // contains compares with equals, so adding the same listener twice keeps one entry and
            // it is called once per event.
            if (!danmuAdListeners.contains(listener)) {
                danmuAdListeners.add(listener);
            }
        } else {
            if (danmuAdListeners != null && danmuAdListener != null) {
                if (danmuAdListeners.contains(danmuAdListener)) {
                    danmuAdListeners.remove(danmuAdListener);
                    danmuAdListener = null;
                }
            }
        }
    }

    public void addScrollAdListener(OnScrollAdListener listener) {
        // The null branch delegates to removeScrollAdListener and then forgets the stored
        // listener. If nothing was stored, because only adapters were added or null was already
        // passed, the call does nothing.
        if (listener != null) {
            if (!(listener instanceof ScrollAdAdapter)) {
                scrollAdListener = listener;
            }
            if (scrollAdListeners == null) {
                scrollAdListeners = new CopyOnWriteArrayList<OnScrollAdListener>();
            }
            if (!scrollAdListeners.contains(listener)) {
                scrollAdListeners.add(listener);
            }
        } else {
            if (scrollAdListener != null) {
                removeScrollAdListener(scrollAdListener);
                scrollAdListener = null;
            }
        }
    }

    /**
     * 广告播放完成通知监听者
     */
    public void dispatchScrollAdFinished(TVK_IMediaPlayer player, int adType) {
        // adType is passed unchanged to each listener's onFinishAd. The loop has no catch, so a
        // listener that throws stops delivery to the listeners after it, and the exception reaches
        // the caller.
        if (scrollAdListeners != null) {
            for (OnScrollAdListener listener : scrollAdListeners) {
                listener.onFinishAd(player, adType);
            }
        }
    }

    /**
     * 广告切换通知监听者
     */
    public void dispatchScrollAdSwitched(TVK_IMediaPlayer player, int type, Object curPlayInfo, Object nextPlayInfo) {
        // Both play-info objects are forwarded exactly as given; their type and nullness are not
        // checked here.
        if (scrollAdListeners != null) {
            for (OnScrollAdListener listener : scrollAdListeners) {
                listener.onSwitchAd(player, type, curPlayInfo, nextPlayInfo);
            }
        }
    }

    /**
     * Does nothing when the list was never created or does not hold the listener. It leaves the
     * stored single field as it is, so a later add(null) may try the same removal again, which
     * finds nothing and changes nothing.
     */
    public void removeScrollAdListener(OnScrollAdListener listener) {
        if (scrollAdListeners != null) {
            if (scrollAdListeners.contains(listener)) {
                scrollAdListeners.remove(listener);
            }
        }
    }

    //预播广告
    public void addPreAdListener(OnPreAdListener listener) {
        // Same pattern as the scroll-ad add: a non-null listener is deduplicated and appended,
        // while null removes only the last non-adapter pre-ad listener that was added.
        if (listener != null) {
            if (!(listener instanceof PreAdAdapter)) {
                preAdListener = listener;
            }
            if (preAdListeners == null) {
                preAdListeners = new CopyOnWriteArrayList<OnPreAdListener>();
            }
            if (!preAdListeners.contains(listener)) {
                preAdListeners.add(listener);
            }
        } else {
            if (preAdListener != null) {
                removePreAdListener(preAdListener);
                preAdListener = null;
            }
        }
    }

    /**
     * True only when the list exists and holds at least one entry, adapter or not. It is false
     * before any add, after the last listener is removed, and after clearAllListeners.
     */
    public boolean hasPreAdListeners() {
        return preAdListeners != null && !preAdListeners.isEmpty();
    }

    /**
     * 预播广告加载中消息通知
     */
    public void dispatchPreAdPreparing(TVK_IMediaPlayer player) {
        // Sends the preparing notice in registration order; an empty or missing list makes this a
        // no-op.
        if (preAdListeners != null) {
            for (OnPreAdListener preAdListener : preAdListeners) {
                preAdListener.onPreAdPreparing(player);
            }
        }
    }

    /**
     * 预播广告准备完成消息通知
     */
    public void dispatchPreAdPrepared(TVK_IMediaPlayer player, final long duration) {
        // duration is handed straight to each listener without checks or unit conversion.
        if (preAdListeners != null) {
            for (OnPreAdListener preAdListener : preAdListeners) {
                preAdListener.onPreAdPrepared(player, duration);
            }
        }
    }

    public void removePreAdListener(OnPreAdListener listener) {
        if (preAdListeners != null) {
            if (preAdListeners.contains(listener)) {
                preAdListeners.remove(listener);
            }
        }
    }

    //中插广告
    public void addMidAdListener(OnMidAdListener listener) {
        // Registers mid-ad listeners. The four mid-ad dispatch methods below share this one list,
        // so a listener gets every countdown and completion callback once it is added.
        if (listener != null) {
            if (!(listener instanceof MidAdAdapter)) {
                midAdListener = listener;
            }
            if (midAdListeners == null) {
                midAdListeners = new CopyOnWriteArrayList<OnMidAdListener>();
            }
            if (!midAdListeners.contains(listener)) {
                midAdListeners.add(listener);
            }
        } else {
            if (midAdListener != null) {
                removeMidAdListener(midAdListener);
                midAdListener = null;
            }
        }
    }

    /**
     * totalTime and time are forwarded unchanged to onMidAdStartCountdown; this class does not
     * relate them or check their ranges.
     */
    public void dispatchMidAdStartCountdown(TVK_IMediaPlayer player, final long totalTime, final long time) {
        if (midAdListeners != null) {
            for (OnMidAdListener midAdListener : midAdListeners) {
                midAdListener.onMidAdStartCountdown(player, totalTime, time);
            }
        }
    }

    /**
     * Called for each countdown step by the caller; each call notifies every listener in the
     * current snapshot with the same currentPlayTime.
     */
    public void dispatchMidAdCountdown(TVK_IMediaPlayer player, final long currentPlayTime) {
        if (midAdListeners != null) {
            for (OnMidAdListener midAdListener : midAdListeners) {
                midAdListener.onMidAdCountdown(player, currentPlayTime);
            }
        }
    }

    /**
     * elapsed is passed through as given to onMidAdEndCountdown.
     */
    public void dispatchMidAdEndCountdown(TVK_IMediaPlayer player, long elapsed) {
        if (midAdListeners != null) {
            for (OnMidAdListener midAdListener : midAdListeners) {
                midAdListener.onMidAdEndCountdown(player, elapsed);
            }
        }
    }

    /**
     * Notifies every registered mid-ad listener that the mid ad finished; the list itself is not
     * cleared.
     */
    public void dispatchMidAdPlayCompleted(TVK_IMediaPlayer player) {
        if (midAdListeners != null) {
            for (OnMidAdListener midAdListener : midAdListeners) {
                midAdListener.onMidAdPlayCompleted(player);
            }
        }
    }

    /**
     * Removes by equals, and only when the listener is present; a missing list leaves the call as
     * a no-op.
     */
    public void removeMidAdListener(OnMidAdListener listener) {
        if (midAdListeners != null) {
            if (midAdListeners.contains(listener)) {
                midAdListeners.remove(listener);
            }
        }
    }

    //后置广告
    public void addPostrollAdListener(OnPostrollAdListener listener) {
        // A null listener removes only the postroll listener stored by the last non-adapter add,
        // not any adapter that is still listed.
        if (listener != null) {
            if (!(listener instanceof PostrollAdAdapter)) {
                postrollAdListener = listener;
            }
            if (postrollAdListeners == null) {
                postrollAdListeners = new CopyOnWriteArrayList<OnPostrollAdListener>();
            }
            if (!postrollAdListeners.contains(listener)) {
                postrollAdListeners.add(listener);
            }
        } else {
            if (postrollAdListener != null) {
                removePostrollAdListener(postrollAdListener);
                postrollAdListener = null;
            }
        }
    }

    /**
     * Runs the postroll preparing callback on each listener in the snapshot taken when the loop
     * starts.
     */
    public void dispatchPostrollAdPreparing(TVK_IMediaPlayer player) {
        if (postrollAdListeners != null) {
            for (OnPostrollAdListener listener : postrollAdListeners) {
                listener.onPostrollAdPreparing(player);
            }
        }
    }


    /**
     * duration is forwarded untouched, as in the pre-ad prepared dispatch.
     */
    public void dispatchPostrollAdPrepared(TVK_IMediaPlayer player, final long duration) {
        if (postrollAdListeners != null) {
            for (OnPostrollAdListener listener : postrollAdListeners) {
                listener.onPostrollAdPrepared(player, duration);
            }
        }
    }

    /**
     * Lets the caller learn whether any postroll listener, adapter included, is present before it
     * dispatches. The result is false when the list was never created or is empty.
     */
    public boolean hasPostrollAdListeners() {
        return postrollAdListeners != null && !postrollAdListeners.isEmpty();
    }

    /**
     * Has no effect on postrollAdListener, so a later add(null) may still target a listener
     * removed here.
     */
    public void removePostrollAdListener(OnPostrollAdListener listener) {
        if (postrollAdListeners != null) {
            if (postrollAdListeners.contains(listener)) {
                postrollAdListeners.remove(listener);
            }
        }
    }

    //广告点击
    public void addAdClickedListener(OnAdClickedListener listener) {
        // All six ad-click dispatch methods below use this one list. A listener added here
        // therefore gets return, skip, full-screen, exit-full-screen, warner-tip and landing-view
        // callbacks.
        if (listener != null) {
            if (!(listener instanceof AdClickedAdapter)) {
                adClickedListener = listener;
            }
            if (adClickedListeners == null) {
                adClickedListeners = new CopyOnWriteArrayList<OnAdClickedListener>();
            }
            if (!adClickedListeners.contains(listener)) {
                adClickedListeners.add(listener);
            }
        } else {
            if (adClickedListener != null) {
                removeAdClickedListener(adClickedListener);
                adClickedListener = null;
            }
        }
    }

    /**
     * Notifies each ad-click listener of a return click, in the order they were added.
     */
    public void dispatchAdReturnClick(TVK_IMediaPlayer player) {
        if (adClickedListeners != null) {
            for (OnAdClickedListener listener : adClickedListeners) {
                listener.onAdReturnClick(player);
            }
        }
    }

    /**
     * isEnableSkip is only forwarded; this class does not itself act on whether skipping is
     * allowed.
     */
    public void dispatchAdSkipClick(TVK_IMediaPlayer player, final boolean isEnableSkip) {
        if (adClickedListeners != null) {
            for (OnAdClickedListener listener : adClickedListeners) {
                listener.onAdSkipClick(player, isEnableSkip);
            }
        }
    }

    /**
     * Forwards the full-screen click to every listener in the current snapshot.
     */
    public void dispatchAdFullScreenClick(TVK_IMediaPlayer player) {
        if (adClickedListeners != null) {
            for (OnAdClickedListener listener : adClickedListeners) {
                listener.onAdFullScreenClick(player);
            }
        }
    }

    /**
     * Forwards the exit-full-screen click to every listener in the current snapshot.
     */
    public void dispatchAdExitFullScreenClick(TVK_IMediaPlayer player) {
        if (adClickedListeners != null) {
            for (OnAdClickedListener listener : adClickedListeners) {
                listener.onAdExitFullScreenClick(player);
            }
        }
    }

    /**
     * Forwards the warner-tip click; if a listener throws, the listeners after it are not called.
     */
    public void dispatchAdWarnerTipClick(TVK_IMediaPlayer player) {
        if (adClickedListeners != null) {
            for (OnAdClickedListener listener : adClickedListeners) {
                listener.onAdWarnerTipClick(player);
            }
        }
    }

    /**
     * Uses the ad-click list, so landing-view closure goes to the same listeners as the click
     * events.
     */
    public void dispatchLandingViewClosed(TVK_IMediaPlayer player) {
        if (adClickedListeners != null) {
            for (OnAdClickedListener listener : adClickedListeners) {
                listener.onLandingViewClosed(player);
            }
        }
    }

    /**
     * Removes one ad-click listener when present; the list object stays in place even when it
     * becomes empty.
     */
    public void removeAdClickedListener(OnAdClickedListener listener) {
        if (adClickedListeners != null) {
            if (adClickedListeners.contains(listener)) {
                adClickedListeners.remove(listener);
            }
        }
    }

    //准备中
    public void addVideoPreparingListener(OnVideoPreparingListener listener) {
        // Adds a preparing listener, or with null drops the last non-adapter one stored by an
        // earlier call.
        if (listener != null) {
            if (!(listener instanceof VideoPreparingAdapter)) {
                videoPreparingListener = listener;
            }
            if (videoPreparingListeners == null) {
                videoPreparingListeners = new CopyOnWriteArrayList<OnVideoPreparingListener>();
            }
            if (!videoPreparingListeners.contains(listener)) {
                videoPreparingListeners.add(listener);
            }
        } else {
            if (videoPreparingListener != null) {
                removeVideoPreparingListener(videoPreparingListener);
                videoPreparingListener = null;
            }
        }
    }

    /**
     * Sends the preparing notice; with no list yet created, nothing happens.
     */
    public void dispatchVideoPreparing(TVK_IMediaPlayer player) {
        if (videoPreparingListeners != null) {
            for (OnVideoPreparingListener listener : videoPreparingListeners) {
                listener.onVideoPreparing(player);
            }
        }
    }

    /**
     * Removes by equals; absent listeners and a missing list are ignored.
     */
    public void removeVideoPreparingListener(OnVideoPreparingListener listener) {
        if (videoPreparingListeners != null) {
            if (videoPreparingListeners.contains(listener)) {
                videoPreparingListeners.remove(listener);
            }
        }
    }

    //准备完成
    public void addVideoPreparedListener(OnVideoPreparedListener listener) {
        // Follows the shared add rule: deduplicate, store the non-adapter listener, append, or
        // remove the stored one on null.
        if (listener != null) {
            if (!(listener instanceof VideoPreparedAdapter)) {
                videoPreparedListener = listener;
            }
            if (videoPreparedListeners == null) {
                videoPreparedListeners = new CopyOnWriteArrayList<OnVideoPreparedListener>();
            }
            if (!videoPreparedListeners.contains(listener)) {
                videoPreparedListeners.add(listener);
            }
        } else {
            if (videoPreparedListener != null) {
                removeVideoPreparedListener(videoPreparedListener);
                videoPreparedListener = null;
            }
        }
    }

    /**
     * True only when at least one prepared listener, adapter or not, is currently listed.
     */
    public boolean hasVideoPreparedListeners() {
        return videoPreparedListeners != null && !videoPreparedListeners.isEmpty();
    }

    /**
     * Notifies each prepared listener in registration order from a snapshot of the list.
     */
    public void dispatchVideoPrepared(TVK_IMediaPlayer player) {
        if (videoPreparedListeners != null) {
            for (OnVideoPreparedListener listener : videoPreparedListeners) {
                listener.onVideoPrepared(player);
            }
        }
    }

    /**
     * Removes a prepared listener when present and leaves videoPreparedListener untouched.
     */
    public void removeVideoPreparedListener(OnVideoPreparedListener listener) {
        if (videoPreparedListeners != null) {
            if (videoPreparedListeners.contains(listener)) {
                videoPreparedListeners.remove(listener);
            }
        }
    }


    /**
     * Registers a listener for network video info, with the same null-removal rule as the other
     * add methods.
     */
    public void addNetVideoInfoListener(OnNetVideoInfoListener listener) {
        if (listener != null) {
            if (!(listener instanceof NetVideoInfoAdapter)) {
                netVideoInfoListener = listener;
            }
            if (netVideoInfoListeners == null) {
                netVideoInfoListeners = new CopyOnWriteArrayList<OnNetVideoInfoListener>();
            }
            if (!netVideoInfoListeners.contains(listener)) {
                netVideoInfoListeners.add(listener);
            }
        } else {
            if (netVideoInfoListener != null) {
                removeNetVideoInfoListener(netVideoInfoListener);
                netVideoInfoListener = null;
            }
        }
    }

    /**
     * The same netVideoInfo reference is passed to every listener, so changes one listener makes
     * to it are seen by the listeners after it.
     */
    public void dispatchNetVideoInfo(TVK_IMediaPlayer player, TVK_NetVideoInfo netVideoInfo) {
        if (netVideoInfoListeners != null) {
            for (OnNetVideoInfoListener listener : netVideoInfoListeners) {
                listener.onNetVideoInfo(player, netVideoInfo);
            }
        }
    }

    /**
     * Ignores a missing list or an unknown listener.
     */
    public void removeNetVideoInfoListener(OnNetVideoInfoListener listener) {
        if (netVideoInfoListeners != null) {
            if (netVideoInfoListeners.contains(listener)) {
                netVideoInfoListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter completion listener.
     */
    public void addCompletionListener(OnCompletionListener listener) {
        if (listener != null) {
            if (!(listener instanceof CompletionAdapter)) {
                completionListener = listener;
            }
            if (completionListeners == null) {
                completionListeners = new CopyOnWriteArrayList<OnCompletionListener>();
            }
            if (!completionListeners.contains(listener)) {
                completionListeners.add(listener);
            }
        } else {
            if (completionListener != null) {
                removeCompletionListener(completionListener);
                completionListener = null;
            }
        }
    }

    /**
     * The size check adds nothing beyond the null check, because iterating an empty list makes no
     * calls; either way an empty list notifies nobody.
     */
    public void dispatchCompletion(TVK_IMediaPlayer player) {
        if (completionListeners != null && completionListeners.size() > 0) {
            for (OnCompletionListener completionListener : completionListeners) {
                completionListener.onCompletion(player);
            }
        }
    }

    /**
     * Removes a completion listener if it is present.
     */
    public void removeCompletionListener(OnCompletionListener listener) {
        if (completionListeners != null) {
            if (completionListeners.contains(listener)) {
                completionListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter permission-timeout listener.
     */
    public void addPermissionTimeoutListener(OnPermissionTimeoutListener listener) {
        if (listener != null) {
            if (!(listener instanceof PermissionTimeoutAdapter)) {
                permissionTimeoutListener = listener;
            }
            if (permissionTimeoutListeners == null) {
                permissionTimeoutListeners = new CopyOnWriteArrayList<OnPermissionTimeoutListener>();
            }
            if (!permissionTimeoutListeners.contains(listener)) {
                permissionTimeoutListeners.add(listener);
            }
        } else {
            if (permissionTimeoutListener != null) {
                removePermissionTimeoutListener(permissionTimeoutListener);
                permissionTimeoutListener = null;
            }
        }
    }

    /**
     * Returns true only when at least one listener was present and called, and false when the list
     * is missing or empty. The result therefore tells the caller whether anyone received the
     * timeout.
     */
    public boolean dispatchPermissionTimeout(TVK_IMediaPlayer player) {
        if (permissionTimeoutListeners != null && permissionTimeoutListeners.size() > 0) {
            // The log line is written only when listeners exist, and before any of them is called.
            Logger.log("ListenerManager.java", 0, 40, "MediaPlayerMgr", "onPermissionTimeout()");
            for (OnPermissionTimeoutListener timeoutListener : permissionTimeoutListeners) {
                timeoutListener.onPermissionTimeout(player);
            }
            return true;
        }
        return false;
    }

    /**
     * Removing the last listener makes the next dispatchPermissionTimeout return false.
     */
    public void removePermissionTimeoutListener(OnPermissionTimeoutListener listener) {
        if (permissionTimeoutListeners != null) {
            if (permissionTimeoutListeners.contains(listener)) {
                permissionTimeoutListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter seek-complete listener.
     */
    public void addSeekCompleteListener(OnSeekCompleteListener listener) {
        if (listener != null) {
            if (!(listener instanceof SeekCompleteAdapter)) {
                seekCompleteListener = listener;
            }
            if (seekCompleteListeners == null) {
                seekCompleteListeners = new CopyOnWriteArrayList<OnSeekCompleteListener>();
            }
            if (!seekCompleteListeners.contains(listener)) {
                seekCompleteListeners.add(listener);
            }
        } else {
            if (seekCompleteListener != null) {
                removeSeekCompleteListener(seekCompleteListener);
                seekCompleteListener = null;
            }
        }
    }

    /**
     * Notifies each seek-complete listener once per call.
     */
    public void dispatchSeekComplete(TVK_IMediaPlayer player) {
        if (seekCompleteListeners != null) {
            for (OnSeekCompleteListener listener : seekCompleteListeners) {
                listener.onSeekComplete(player);
            }
        }
    }

    /**
     * Removes a seek-complete listener if it is present.
     */
    public void removeSeekCompleteListener(OnSeekCompleteListener listener) {
        if (seekCompleteListeners != null) {
            if (seekCompleteListeners.contains(listener)) {
                seekCompleteListeners.remove(listener);
            }
        }
    }

    /**
     * A null listener drops only the stored non-adapter play-URL listener.
     */
    public void addGetVideoPlayUrlListener(OnGetVideoPlayUrlListener listener) {
        if (listener != null) {
            if (!(listener instanceof GetVideoPlayUrlAdapter)) {
                getVideoPlayUrlListener = listener;
            }
            if (getVideoPlayUrlListeners == null) {
                getVideoPlayUrlListeners = new CopyOnWriteArrayList<OnGetVideoPlayUrlListener>();
            }
            if (!getVideoPlayUrlListeners.contains(listener)) {
                getVideoPlayUrlListeners.add(listener);
            }
        } else {
            if (getVideoPlayUrlListener != null) {
                removeGetVideoPlayUrlListener(getVideoPlayUrlListener);
                getVideoPlayUrlListener = null;
            }
        }
    }

    /**
     * The url is not checked, so a null or empty value reaches the listeners exactly as passed.
     */
    public void dispatchVideoPlayUrl(TVK_IMediaPlayer player, String url) {
        if (getVideoPlayUrlListeners != null) {
            for (OnGetVideoPlayUrlListener listener : getVideoPlayUrlListeners) {
                listener.onGetVideoPlayUrl(player, url);
            }
        }
    }

    /**
     * Removes a play-URL listener if it is present.
     */
    public void removeGetVideoPlayUrlListener(OnGetVideoPlayUrlListener listener) {
        if (getVideoPlayUrlListeners != null) {
            if (getVideoPlayUrlListeners.contains(listener)) {
                getVideoPlayUrlListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter capture listener.
     */
    public void addCaptureImageListener(OnCaptureImageListener listener) {
        if (listener != null) {
            if (!(listener instanceof CaptureImageAdapter)) {
                captureImageListener = listener;
            }
            if (captureImageListeners == null) {
                captureImageListeners = new CopyOnWriteArrayList<OnCaptureImageListener>();
            }
            if (!captureImageListeners.contains(listener)) {
                captureImageListeners.add(listener);
            }
        } else {
            if (captureImageListener != null) {
                removeCaptureImageListener(captureImageListener);
                captureImageListener = null;
            }
        }
    }

    /**
     * True when the capture list exists and is not empty; adapters count toward this.
     */
    public boolean hasCaptureImageListeners() {
        return captureImageListeners != null && !captureImageListeners.isEmpty();
    }

    /**
     * Every listener receives the same Bitmap reference along with its width, height and position
     * in milliseconds, so they all share one bitmap object.
     */
    public void dispatchCaptureImageSucceeded(TVK_IMediaPlayer player, final int width, final int height, final int posMs, final Bitmap bitmap) {
        if (captureImageListeners != null) {
            for (OnCaptureImageListener captureImageListener : captureImageListeners) {
                captureImageListener.onCaptureImageSucceed(player, width, height, posMs, bitmap);
            }
        }
    }

    /**
     * what and extra are forwarded as raw codes; this class does not interpret them.
     */
    public void dispatchCaptureImageFailed(TVK_IMediaPlayer player, final int what, final int extra) {
        if (captureImageListeners != null) {
            for (OnCaptureImageListener captureImageListener : captureImageListeners) {
                captureImageListener.onCaptureImageFailed(player, what, extra);
            }
        }
    }

    /**
     * Removes a capture listener if it is present.
     */
    public void removeCaptureImageListener(OnCaptureImageListener listener) {
        if (captureImageListeners != null) {
            if (captureImageListeners.contains(listener)) {
                captureImageListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter error listener.
     */
    public void addErrorListener(OnErrorListener listener) {
        if (listener != null) {
            if (!(listener instanceof ErrorAdapter)) {
                errorListener = listener;
            }
            if (errorListeners == null) {
                errorListeners = new CopyOnWriteArrayList<OnErrorListener>();
            }
            if (!errorListeners.contains(listener)) {
                errorListeners.add(listener);
            }
        } else {
            if (errorListener != null) {
                removeErrorListener(errorListener);
                errorListener = null;
            }
        }
    }

    /**
     * Forwards all five error values unchanged to each listener in registration order.
     */
    public boolean dispatchError(TVK_IMediaPlayer player, final int groupCode, final int errorType, final int errorCode, final String detailInfo, final Object extraInfo) {
        if (errorListeners != null) {
            for (OnErrorListener listener : errorListeners) {
                listener.onError(player, groupCode, errorType, errorCode, detailInfo, extraInfo);
            }
        }
        // The result is true whether or not any listener existed, so unlike
        // dispatchPermissionTimeout it does not show whether the error was delivered.
        return true;
    }

    /**
     * Removes an error listener if it is present.
     */
    public void removeErrorListener(OnErrorListener listener) {
        if (errorListeners != null) {
            if (errorListeners.contains(listener)) {
                errorListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter info listener.
     */
    public void addInfoListener(OnInfoListener listener) {
        if (listener != null) {
            if (!(listener instanceof InfoAdapter)) {
                infoListener = listener;
            }
            if (infoListeners == null) {
                infoListeners = new CopyOnWriteArrayList<OnInfoListener>();
            }
            if (!infoListeners.contains(listener)) {
                infoListeners.add(listener);
            }
        } else {
            if (infoListener != null) {
                removeInfoListener(infoListener);
                infoListener = null;
            }
        }
    }

    /**
     * what and extra go to every info listener unchanged; extra may be any object the caller
     * chose.
     */
    public boolean dispatchInfo(TVK_IMediaPlayer player, final int what, final Object extra) {
        if (infoListeners != null) {
            for (OnInfoListener listener : infoListeners) {
                listener.onInfo(player, what, extra);
            }
        }
        // Returns true regardless of listener count or of what the listeners did.
        return true;
    }

    /**
     * Removes an info listener if it is present.
     */
    public void removeInfoListener(OnInfoListener listener) {
        if (infoListeners != null) {
            if (infoListeners.contains(listener)) {
                infoListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter logo listener.
     */
    public void addLogoPositionListener(OnLogoPositonlistener listener) {
        if (listener != null) {
            if (!(listener instanceof LogoPositionAdapter)) {
                logoPositionListener = listener;
            }
            if (logoPositionListeners == null) {
                logoPositionListeners = new CopyOnWriteArrayList<OnLogoPositonlistener>();
            }
            if (!logoPositionListeners.contains(listener)) {
                logoPositionListeners.add(listener);
            }
        } else {
            if (logoPositionListener != null) {
                removeLogoPositionListener(logoPositionListener);
                logoPositionListener = null;
            }
        }
    }

    /**
     * Sends a logo size plus top and right margins; dispatchOriginalLogoPosition uses the same
     * list with left and top offsets instead.
     */
    public void dispatchLogoPosition(TVK_IMediaPlayer player, final int logoWidth, final int logoHeight, final int marginTop, final int marginRight, final boolean openTPDefeat) {
        if (logoPositionListeners != null) {
            for (OnLogoPositonlistener logoListener : logoPositionListeners) {
                logoListener.onLogoPosition(player, logoWidth, logoHeight, marginTop, marginRight, openTPDefeat);
            }
        }
    }


    /**
     * Shares logoPositionListeners with dispatchLogoPosition but calls onOriginalLogoPosition, so
     * each listener must handle both callbacks.
     */
    public void dispatchOriginalLogoPosition(TVK_IMediaPlayer player, final int logoWidth, final int logoHeight, final int left, final int top, final boolean openTPDefeat) {
        if (logoPositionListeners != null) {
            for (OnLogoPositonlistener logoListener : logoPositionListeners) {
                logoListener.onOriginalLogoPosition(player, logoWidth, logoHeight, left, top, openTPDefeat);
            }
        }
    }

    /**
     * Removes a logo listener if it is present; it stops receiving both logo callbacks.
     */
    public void removeLogoPositionListener(OnLogoPositonlistener listener) {
        if (logoPositionListeners != null) {
            if (logoPositionListeners.contains(listener)) {
                logoPositionListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter size-change listener.
     */
    public void addVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        if (listener != null) {
            if (!(listener instanceof VideoSizeChangedAdapter)) {
                videoSizeChangedListener = listener;
            }
            if (videoSizeChangedListeners == null) {
                videoSizeChangedListeners = new CopyOnWriteArrayList<OnVideoSizeChangedListener>();
            }
            if (!videoSizeChangedListeners.contains(listener)) {
                videoSizeChangedListeners.add(listener);
            }
        } else {
            if (videoSizeChangedListener != null) {
                removeVideoSizeChangedListener(videoSizeChangedListener);
                videoSizeChangedListener = null;
            }
        }
    }

    /**
     * width and height are forwarded without validation; zero or negative values reach listeners
     * unchanged.
     */
    public void dispatchVideoSizeChanged(TVK_IMediaPlayer player, final int width, final int height) {
        if (videoSizeChangedListeners != null) {
            for (OnVideoSizeChangedListener listener : videoSizeChangedListeners) {
                listener.onVideoSizeChanged(player, width, height);
            }
        }
    }

    /**
     * Removes a size-change listener if it is present.
     */
    public void removeVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        if (videoSizeChangedListeners != null) {
            if (videoSizeChangedListeners.contains(listener)) {
                videoSizeChangedListeners.remove(listener);
            }
        }
    }

    /**
     * Adds or, with null, removes the last non-adapter subtitle listener.
     */
    public void addExternalSubtitleListener(OnExternalSubtitleInfoListener listener) {
        if (listener != null) {
            if (!(listener instanceof ExternalSubtitleAdapter)) {
                externalSubtitleListener = listener;
            }
            if (externalSubtitleListeners == null) {
                externalSubtitleListeners = new CopyOnWriteArrayList<OnExternalSubtitleInfoListener>();
            }
            if (!externalSubtitleListeners.contains(listener)) {
                externalSubtitleListeners.add(listener);
            }
        } else {
            if (externalSubtitleListener != null) {
                removeExternalSubtitleListener(externalSubtitleListener);
                externalSubtitleListener = null;
            }
        }
    }

    /**
     * Forwards the flag and idVideoType to each listener's onExernalSubtilteInfo without
     * interpreting them.
     */
    public void dispatchExternalSubtitleInfo(TVK_IMediaPlayer player, final boolean isHasExternalInfo, final int idVideoType) {
        if (externalSubtitleListeners != null) {
            for (OnExternalSubtitleInfoListener listener : externalSubtitleListeners) {
                listener.onExernalSubtilteInfo(player, isHasExternalInfo, idVideoType);
            }
        }
    }

    /**
     * Removes a subtitle listener if it is present.
     */
    public void removeExternalSubtitleListener(OnExternalSubtitleInfoListener listener) {
        if (externalSubtitleListeners != null) {
            if (externalSubtitleListeners.contains(listener)) {
                externalSubtitleListeners.remove(listener);
            }
        }
    }

    /**
     * Empties all 19 lists, adapters included, but keeps the list objects and the stored single
     * fields. Afterwards every has method returns false and every dispatch notifies nobody. A
     * following add(null) calls remove on an empty list, which changes nothing, and then clears
     * the stored field; the danmu add keeps its field because its contains check fails.
     */
    public void clearAllListeners() {
        if (danmuAdListeners != null) {
            danmuAdListeners.clear();
        }
        if (preAdListeners != null) {
            preAdListeners.clear();
        }
        if (midAdListeners != null) {
            midAdListeners.clear();
        }
        if (postrollAdListeners != null) {
            postrollAdListeners.clear();
        }
        if (videoPreparingListeners != null) {
            videoPreparingListeners.clear();
        }
        if (videoPreparedListeners != null) {
            videoPreparedListeners.clear();
        }
        if (netVideoInfoListeners != null) {
            netVideoInfoListeners.clear();
        }
        if (completionListeners != null) {
            completionListeners.clear();
        }
        if (permissionTimeoutListeners != null) {
            permissionTimeoutListeners.clear();
        }
        if (seekCompleteListeners != null) {
            seekCompleteListeners.clear();
        }
        if (scrollAdListeners != null) {
            scrollAdListeners.clear();
        }
        if (getVideoPlayUrlListeners != null) {
            getVideoPlayUrlListeners.clear();
        }
        if (captureImageListeners != null) {
            captureImageListeners.clear();
        }
        if (errorListeners != null) {
            errorListeners.clear();
        }
        if (infoListeners != null) {
            infoListeners.clear();
        }
        if (adClickedListeners != null) {
            adClickedListeners.clear();
        }
        if (logoPositionListeners != null) {
            logoPositionListeners.clear();
        }
        if (videoSizeChangedListeners != null) {
            videoSizeChangedListeners.clear();
        }
        if (externalSubtitleListeners != null) {
            externalSubtitleListeners.clear();
        }
    }

}
