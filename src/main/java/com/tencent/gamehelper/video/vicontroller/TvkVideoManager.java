/*
 * Drives a TVK SDK media player behind the VideoManager contract. createView builds the video view
 * and player and registers the SDK listeners, and most commands then call the player directly.
 * prepare turns the shared ConfigVideo into SDK user and video info. open, updateConfig and the
 * quality switches open the player either from that info (source TVK) or from a URL chosen by
 * PlayUrlUtils (source URL). Each command records a MediaState, and SDK events are relayed to the
 * NoticeListener and PlayerListener. Net video info from the SDK rewrites config.quality and
 * config.qualityList in place.
 */
package com.tencent.gamehelper.video.vicontroller;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.utils.LogUtil;
import com.tencent.gamehelper.video.ConfigVideo;
import com.tencent.gamehelper.video.PlayUrlUtils;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TvkVideoManager extends VideoManager {

    private Context context;
    private IVideoViewBase videoView;
    /**
     * The handler comes from PushManager. Notices from the preparing, prepared and error callbacks
     * are posted through it, and each post is skipped if the handler is null.
     */
    private Handler handler = PushManager.getInstance().getHandler();
    private TVK_IMediaPlayer mediaPlayer = null;
    private TVK_IProxyFactory proxyFactory;
    private TVK_UserInfo userInfo = null;
    private TVK_PlayerVideoInfo playerInfo = null;
    private ConfigVideo config;

    /**
     * Records the last command as each command runs, not when the SDK confirms it. onVideoPrepared
     * reads it to reapply a pause made while loading.
     */
    private MediaState state = MediaState.NONE;
    /**
     * Maps SDK definition keys to display labels, with "non" for an unknown definition.
     * getQualityLabel looks keys up here.
     */
    public static Map<String, String> qualityNames = new HashMap<>();
    public static List<String> qualityOrder = new ArrayList<>();

    static {
        qualityOrder.add("msd");
        qualityOrder.add("sd");
        qualityOrder.add("hd");
        qualityOrder.add("shd");
        qualityOrder.add("fhd");
        qualityNames.put("non", "未知");
        qualityNames.put("msd", "流畅");
        qualityNames.put("sd", "标清");
        qualityNames.put("hd", "高清");
        qualityNames.put("shd", "超清");
        qualityNames.put("fhd", "蓝光");
    }

    /**
     * Only stores the context and config and fetches the SDK proxy factory; no view or player
     * exists until createView.
     */
    public TvkVideoManager(Context context, ConfigVideo config) {
        this.context = context;
        this.config = config;
        this.proxyFactory = TVK_SDKMgr.getProxyFactory();
    }

    @Override
    public void setStatusListener(NoticeListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public View createView() {
        // A null config falls through to the scrolling view variant.
        if (config != null && config.unScrollView) {
            videoView = proxyFactory.createVideoView(context);
        } else {
            videoView = proxyFactory.createVideoView_Scroll(context);
        }
        // If the factory yields no player, null is returned and no listeners are registered. The
        // methods that check mediaPlayer for null then do nothing.
        mediaPlayer = proxyFactory.createMediaPlayer(context, videoView);
        if (mediaPlayer == null) {
            return null;
        }
        initListeners();
        return (View) videoView;
    }

    @Override
    public void prepare() {
        // Fresh SDK info objects are built from f_videoType (after mapVideoType) and f_videoId on
        // every call. Because open calls prepare first, a changed config is picked up by the next
        // open.
        if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_TVK) {
            int videoType = mapVideoType(config.f_videoType);
            String videoId = config.f_videoId;
            userInfo = new TVK_UserInfo("", "");
            playerInfo = new TVK_PlayerVideoInfo(videoType, videoId, "");
        } else if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_URL) {

        }
    }

    @Override
    public void start() {
        open(0);
    }

    /**
     * No-op without a player. The user and video info are built from the current config, and any
     * current playback is stopped first. Source 0 opens with the quality saved by switchQuality.
     * Source 1 opens a URL chosen by f_videoType (3 uses the alternate URL) and emits onStop
     * before opening. Mute is reapplied after every open.
     */
    @Override
    public void open(long msec) {
        if (mediaPlayer != null) {
            prepare();
            if (isPlaying() || isPaused()) {
                mediaPlayer.stop();
            }
            if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_TVK) {
                String format = GlobalPreferences.getInstance().getString("FAVORITE_VIDEO_QUALITY");
                mediaPlayer.openMediaPlayer(context, userInfo, playerInfo, format, msec, 0);
            } else if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_URL) {
                String url;
                if (config.f_videoType == ConfigVideo.VC_VIDEO_TYPE_REP) {
                    url = PlayUrlUtils.getAlternatePlayUrl(config);
                } else {
                    url = PlayUrlUtils.getDefaultPlayUrl(config);
                }
                playerCallback.onStop();
                mediaPlayer.openMediaPlayerByUrl(context, url, msec, 0);
            }
            mediaPlayer.setOutputMute(config.mute);
            // START is set even when the source is neither TVK nor URL and nothing was opened.
            state = MediaState.START;
        }
    }

    @Override
    public void pause() {
        // Expects a player from createView. The recorded PAUSE lets onVideoPrepared reapply a
        // pause issued while the video was still loading.
        mediaPlayer.pause();
        state = MediaState.PAUSE;
    }

    @Override
    public void resume() {
        // The SDK's start serves as resume here.
        mediaPlayer.start();
        state = MediaState.RESUME;
    }

    @Override
    public void updateConfig(ConfigVideo config) {
        // The new config replaces the shared one. User and video info are rebuilt only if no
        // earlier prepare produced them; otherwise the old info is reused.
        this.config = config;
        if (userInfo == null || playerInfo == null) {
            prepare();
        }
        // Unlike open, this does not stop the current session first. It opens from position 0 and
        // uses config.quality rather than the saved preference.
        if (this.config.f_source == ConfigVideo.VC_VIDEO_SOURCE_TVK) {
            mediaPlayer.openMediaPlayer(context, userInfo, playerInfo, this.config.quality, 0, 0);
        } else if (this.config.f_source == ConfigVideo.VC_VIDEO_SOURCE_URL) {
            String url;
            if (this.config.f_videoType == ConfigVideo.VC_VIDEO_TYPE_REP) {
                url = PlayUrlUtils.getAlternatePlayUrl(this.config);
            } else {
                url = PlayUrlUtils.getDefaultPlayUrl(this.config);
            }
            mediaPlayer.openMediaPlayerByUrl(context, url, 0, 0);
        }
        mediaPlayer.setOutputMute(config.mute);
        // RESTART still counts as prepared for VideoController.isPrepared.
        state = MediaState.RESTART;
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
        state = MediaState.STOP;
    }

    @Override
    public void release() {
        // A second call finds the player already null and only resets the state.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        state = MediaState.RELEASE;
    }

    @Override
    public List<Object> getQualityLabel(String quality) {
        // The list always has one element: the label for the key, or null when the key is not in
        // qualityNames. For example, "hd" gives its label, while an unlisted key gives [null].
        List<Object> labels = new ArrayList<>();
        labels.add(qualityNames.get(quality));
        return labels;
    }

    @Override
    public void switchQuality(String quality) {
        // A TVK source switches in place only while a session is playing or paused. Otherwise
        // nothing changes now, but the choice is still saved below and used by the next open.
        if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_TVK) {
            if (isPaused() || isPlaying()) {
                mediaPlayer.switchDefinition(quality);
            }
        } else if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_URL) {
            String url = PlayUrlUtils.getUrlForQuality(quality, config);
            long lastMillSecond = 0;
            // On-demand and both replay types keep the current position across the reopen; other
            // types, such as VC_VIDEO_TYPE_LIVE, reopen at 0. Example: a VOD at 65000 ms switched
            // to "hd" reopens the hd URL at 65000.
            if (config.f_videoType == ConfigVideo.VC_VIDEO_TYPE_VOD || config.f_videoType == ConfigVideo.VC_LIVE_TYPE_REP
                    || config.f_videoType == ConfigVideo.VC_VIDEO_TYPE_REP) {
                lastMillSecond = mediaPlayer.getCurrentPostion();
            }
            // An empty URL for the quality leaves the current stream untouched.
            if (!TextUtils.isEmpty(url)) {
                if (isPlaying() || isPaused()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.openMediaPlayerByUrl(context, url, lastMillSecond, 0);
            }
        }
        // The quality is saved and announced whether or not a switch happened above, so the next
        // TVK open uses it.
        GlobalPreferences.getInstance().putString("FAVORITE_VIDEO_QUALITY", quality);
        playerCallback.onQualityChanged(quality);
        state = MediaState.START;
    }

    @Override
    public void switchQualityByUrl(String url) {
        // Only the URL source reacts. For a TVK source the call changes nothing, not even the
        // state.
        if (config.f_source == ConfigVideo.VC_VIDEO_SOURCE_URL) {
            url = PlayUrlUtils.resolvePlayUrl(url, config);
            if (!TextUtils.isEmpty(url)) {
                if (isPlaying() || isPaused()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.openMediaPlayerByUrl(context, url, 0, 0);
            }
            state = MediaState.START;
        }
    }

    @Override
    public boolean isPlaying() {
        // isContinuePlaying also counts as playing, so open and the quality switches stop such a
        // session before reopening.
        return mediaPlayer != null && (mediaPlayer.isPlaying() || mediaPlayer.isContinuePlaying());
    }

    @Override
    public boolean isPaused() {
        return mediaPlayer != null && mediaPlayer.isPauseing();
    }

    @Override
    public void setLoopback(boolean loop) {
        if (mediaPlayer != null) {
            mediaPlayer.setLoopback(loop);
        }
    }

    @Override
    public void seekTo(long msec) {
        if (mediaPlayer != null) {
            // The cast to int wraps for positions above Integer.MAX_VALUE milliseconds, roughly
            // 24.8 days.
            mediaPlayer.seekTo((int) msec);
            state = MediaState.START;
        }
    }

    @Override
    public void setMuted(boolean muted) {
        if (mediaPlayer != null) {
            mediaPlayer.setOutputMute(muted);
        }
    }

    @Override
    public long getDuration() {
        // This getter and getCurrentPosition report 0 when createView yielded no player or release
        // has run.
        return (mediaPlayer != null) ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        return (mediaPlayer != null) ? mediaPlayer.getCurrentPostion() : 0;
    }

    @Override
    public void setPlayerCallback(PlayerListener callback) {
        this.playerCallback = callback;
    }

    /**
     * Called from createView right after the player exists. The preparing, prepared and error
     * callbacks post their listener calls through handler. The completion, seek and net info
     * callbacks call the listeners directly from the SDK callback.
     */
    private void initListeners() {
        mediaPlayer.setOnPreAdListener(new TVK_IMediaPlayer.OnPreAdListener() {
            @Override
            public void onPreAdPreparing(TVK_IMediaPlayer tvk_iMediaPlayer) {

            }

            @Override
            public void onPreAdPrepared(TVK_IMediaPlayer tvk_iMediaPlayer, long l) {
                // Once the pre-ad reports prepared, the player starts at once and rotation is
                // applied. Only the onReady notice is posted.
                mediaPlayer.start();

                // A rotation of 0 or below leaves the view's degree untouched.
                if (config.rotation > 0) {
                    videoView.setDegree(config.rotation);
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusListener.onReady();
                        }
                    });
                }

            }
        });

        mediaPlayer.setOnVideoPreparingListener(new TVK_IMediaPlayer.OnVideoPreparingListener() {
            @Override
            public void onVideoPreparing(TVK_IMediaPlayer tvk_iMediaPlayer) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusListener.onMessage("视频加载中...");
                            playerCallback.onPreparing();
                        }
                    });
                }
            }
        });

        mediaPlayer.setOnVideoPreparedListener(new TVK_IMediaPlayer.OnVideoPreparedListener() {
            @Override
            public void onVideoPrepared(TVK_IMediaPlayer tvk_iMediaPlayer) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // release may run between the SDK event and this post, so the player
                            // is checked again.
                            if (mediaPlayer == null) {
                                return;
                            }
                            statusListener.onReady();
                            mediaPlayer.start();
                            if (config.rotation > 0) {
                                videoView.setDegree(config.rotation);
                            }

                            // A pause issued while loading would be undone by the start above, so
                            // it is reapplied 100 ms later. That later task checks for null again,
                            // since release may come in between.
                            if (state == MediaState.PAUSE) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mediaPlayer != null) {
                                            mediaPlayer.pause();
                                        }
                                    }
                                }, 100);
                            }
                        }
                    });
                }
            }
        });

        mediaPlayer.setOnErrorListener(new TVK_IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(TVK_IMediaPlayer tvk_iMediaPlayer, final int model, final int code, final int extra,
                                   final String errorInfo, final Object info) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Error code 8 goes to onMessage with a fixed text instead of onError.
                            // Every other code goes to onError with type 2 and the code in the
                            // text. The player callback gets onError(2) either way.
                            if (code == 8) {
                                statusListener.onMessage("直播已结束");
                            } else {
                                statusListener.onError(2, "视频加载出错（错误码：" + code + "）");
                            }
                            playerCallback.onError(2);
                        }
                    });
                }
                return false;
            }
        });

        mediaPlayer.setOnCompletionListener(new TVK_IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(TVK_IMediaPlayer tvk_iMediaPlayer) {
                playerCallback.onCompletion();
                statusListener.onFinish();
            }
        });

        mediaPlayer.setOnSeekCompleteListener(new TVK_IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(TVK_IMediaPlayer tvk_iMediaPlayer) {
                playerCallback.onSeekComplete();
            }
        });

        mediaPlayer.setOnNetVideoInfoListener(new TVK_IMediaPlayer.OnNetVideoInfoListener() {
            @Override
            public void onNetVideoInfo(TVK_IMediaPlayer tvk_iMediaPlayer, TVK_NetVideoInfo tvk_netVideoInfo) {
                // The current definition and the full list overwrite config.quality and
                // config.qualityList in place. VideoController holds the same ConfigVideo object,
                // so its readers see the SDK's list.
                config.quality = tvk_netVideoInfo.getCurDefinition().getmDefn();
                ArrayList<TVK_NetVideoInfo.DefnInfo> lists = tvk_netVideoInfo.getDefinitionList();
                config.qualityList.clear();
                for (TVK_NetVideoInfo.DefnInfo info: lists) {
                    config.qualityList.add(info.getmDefn());
                }
                playerCallback.onNetVideoInfo(tvk_netVideoInfo);
            }
        });

        mediaPlayer.setOnVideoSizeChangedListener(new TVK_IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(TVK_IMediaPlayer tvk_iMediaPlayer, int width, int height) {
                LogUtil.d("datata", "width = " + width + ", height = " + height);
            }
        });
    }

    /**
     * VOD and both replay types map to 2, LIVE maps to 1, and anything else maps to 0. The result
     * is the type argument of TVK_PlayerVideoInfo. Example: VC_LIVE_TYPE_REP gives 2.
     */
    private int mapVideoType(int videoType) {
        int mappedType = 0;
        switch (videoType) {
            case ConfigVideo.VC_VIDEO_TYPE_VOD:
            case ConfigVideo.VC_LIVE_TYPE_REP:
            case ConfigVideo.VC_VIDEO_TYPE_REP:
                mappedType = 2;
                break;
            case ConfigVideo.VC_VIDEO_TYPE_LIVE:
                mappedType = 1;
                break;
            default:
                break;
        }
        return mappedType;
    }

    @Override
    public int getVideoWidth() {
        // Expects a player from createView. VideoController.isPortraitVideo treats a 0 size as
        // unknown.
        return mediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    @Override
    public MediaState getState() {
        return state;
    }
}
