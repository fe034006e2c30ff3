package com.tencent.qqlive.mediaplayer.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.PlayListener;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.player.IPlayerBase;
import com.tencent.qqlive.mediaplayer.player.SelfDevelopedMediaPlayer;
import com.tencent.qqlive.mediaplayer.player.SystemMediaPlayerManager;
import com.tencent.qqlive.mediaplayer.plugin.EventDispatcher;
import com.tencent.qqlive.mediaplayer.qualityreport.ReportMgr;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.HashMap;
import java.util.UUID;

/**
 * The SDK's media player (TVK_IMediaPlayer). A video given by id is looked up through the play
 * manager (video info CGI); its play url then goes to a player back end: the self-developed
 * player when the native core is there, else the system player. The back end's messages come back
 * to this class's handler and reach the app through the ListenerManager; the steps of each play
 * also go to the quality report (ReportMgr) through the plugin events.
 */
public class MediaPlayerManager implements TVK_IMediaPlayer {
	private static final String FILE_NAME = "MediaPlayerManager.java";
	private static final String TAG = "MediaPlayerMgr";

	// Error groups given to OnErrorListener, with the error code as "what" and a detail (the
	// position for player errors) as "extra".
	/** Error group of the video info fetch. */
	public static final int ERROR_MODEL_CGI = 101;
	/** Error group of the player back end. */
	public static final int ERROR_MODEL_PLAYER = 122;

	private static final int MSG_COMPLETION = 0;
	private static final int MSG_SEEK_COMPLETE = 1;
	private static final int MSG_PREPARED = 2;
	private static final int MSG_SIZE_CHANGED = 3;
	private static final int MSG_FIRST_ERROR = 1000;

	/** Plugin events of the quality report (ReportMgr.onEvent). */
	private static final int EVENT_VINFO_RESPONSE = 0;
	private static final int EVENT_USER_INFO = 11;
	private static final int EVENT_VIDEO_INFO = 12;
	private static final int EVENT_PLAY_START = 15;
	private static final int EVENT_PLAYER_OPEN = 100;
	private static final int EVENT_PLAYER_PREPARED = 101;
	private static final int EVENT_PLAY = 103;
	private static final int EVENT_PAUSE = 104;
	private static final int EVENT_PLAY_STOP = 108;

	private final Context context;
	private final IVideoViewBase videoView;
	private final ListenerManager listeners = new ListenerManager();
	private final Handler playerHandler;
	private final EventDispatcher eventDispatcher = new EventDispatcher();
	private final ReportMgr reportMgr;
	private long playStartMs;

	private IPlayerBase player;
	private IPlayManager playManager;
	private int playId = -1;
	private VideoInfo netVideoInfo;
	private boolean outputMute = false;
	private boolean loopback = false;
	private int videoWidth;
	private int videoHeight;
	private long startPosition;
	private long skipEndPosition;

	private enum State {
		IDLE, CGI_LOADING, PREPARING, PREPARED, PLAYING, PAUSED, STOPPED
	}

	private volatile State state = State.IDLE;

	public MediaPlayerManager(Context context, IVideoViewBase videoView) {
		this.context = context;
		this.videoView = videoView;
		this.playerHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onPlayerMessage(msg);
			}
		};
		this.reportMgr = new ReportMgr(context);
		eventDispatcher.addListener(reportMgr);
	}

	@Override
	public void openMediaPlayer(Context ctx, TVK_UserInfo userInfo, TVK_PlayerVideoInfo videoInfo, String definition,
			long startPosition, long skipEndPosition) {
		if (videoInfo == null || TextUtils.isEmpty(videoInfo.getVid())) {
			Logger.log(FILE_NAME, 0, 10, TAG, "openMediaPlayer, no vid");
			listeners.dispatchError(this, ERROR_MODEL_CGI, 111001, 0, "no vid", null);
			return;
		}
		stopPlayer();
		this.startPosition = startPosition;
		this.skipEndPosition = skipEndPosition;
		state = State.CGI_LOADING;
		listeners.dispatchVideoPreparing(this);
		eventDispatcher.dispatchEvent(EVENT_PLAY_START, 0, 0, null, UUID.randomUUID().toString());
		if (userInfo != null) {
			eventDispatcher.dispatchEvent(EVENT_USER_INFO, 0, 0, null, userInfo);
		}
		eventDispatcher.dispatchEvent(EVENT_VIDEO_INFO, 0, 0, null, videoInfo);
		playManager = FactoryManager.getPlayManager();
		if (userInfo != null && !TextUtils.isEmpty(userInfo.getLoginCookie())) {
			playManager.setCookie(userInfo.getLoginCookie());
		}
		final VideoInfoWrapper wrapper = new VideoInfoWrapper(new VideoInfoCallback() {
			@Override
			public void onSuccess(int id, VideoInfo info) {
				if (id != playId || state != State.CGI_LOADING) {
					return;
				}
				onVideoInfo(info);
			}

			@Override
			public void onFailure(int id, int errorCode, String message) {
				if (id != playId || state != State.CGI_LOADING) {
					return;
				}
				state = State.IDLE;
				listeners.dispatchError(MediaPlayerManager.this, ERROR_MODEL_CGI, errorCode, 0, message, null);
			}
		});
		try {
			playId = playManager.startOnlineOrOfflinePlay(ctx, 0, "", videoInfo.getVid(),
					definition == null ? "" : definition, false, true, 0, new PlayListener() {
						// A cached answer comes on a pool thread: the result is handled on the
						// main thread like the others.
						@Override
						public void onGetUrlSuccess(final int id, final String response) {
							playerHandler.post(new Runnable() {
								@Override
								public void run() {
									wrapper.onResponse(id, response);
								}
							});
						}

						@Override
						public void onGetUrlFailed(final int id, final int errorCode, final String response) {
							playerHandler.post(new Runnable() {
								@Override
								public void run() {
									wrapper.onError(id, errorCode, response);
								}
							});
						}
					}, null, null);
		} catch (Throwable t) {
			Logger.logException(TAG, t);
			playId = -1;
		}
		if (playId < 0) {
			state = State.IDLE;
			listeners.dispatchError(this, ERROR_MODEL_CGI, 111002, 0, "video info request failed", null);
		}
	}

	private void onVideoInfo(VideoInfo info) {
		netVideoInfo = info;
		eventDispatcher.dispatchEvent(EVENT_VINFO_RESPONSE, 0, 0, null, info.getResponse());
		listeners.dispatchNetVideoInfo(this, info);
		String url = info.getPlayUrl();
		listeners.dispatchVideoPlayUrl(this, url);
		openPlayer(DecoderSelector.isSelfPlayerAvailable(context), url, info.getBackupUrls());
	}

	@Override
	public void openMediaPlayerByUrl(Context ctx, String url, long startPosition, long skipEndPosition) {
		stopPlayer();
		this.startPosition = startPosition;
		this.skipEndPosition = skipEndPosition;
		listeners.dispatchVideoPreparing(this);
		openPlayer(false, url, null);
	}

	private void openPlayer(boolean selfPlayer, String url, String[] backupUrls) {
		try {
			player = selfPlayer ? new SelfDevelopedMediaPlayer(context, playerHandler, videoView)
					: new SystemMediaPlayerManager(context, playerHandler, videoView);
			player.setOutputMute(outputMute);
			player.setLoopRange(loopback, 0, 0);
			state = State.PREPARING;
			eventDispatcher.dispatchEvent(EVENT_PLAYER_OPEN, 0, 0, null, null);
			player.openByUrl(url, backupUrls, startPosition, skipEndPosition);
		} catch (Exception e) {
			Logger.logException(TAG, e);
			state = State.IDLE;
			listeners.dispatchError(this, ERROR_MODEL_PLAYER, 1013, 0, String.valueOf(e.getMessage()), null);
		}
	}

	private void onPlayerMessage(Message msg) {
		switch (msg.what) {
			case MSG_PREPARED:
				state = State.PREPARED;
				eventDispatcher.dispatchEvent(EVENT_PLAYER_PREPARED, 0, 0, null, null);
				listeners.dispatchVideoPrepared(this);
				break;
			case MSG_COMPLETION:
				reportPlayStop("0");
				state = State.STOPPED;
				listeners.dispatchCompletion(this);
				break;
			case MSG_SEEK_COMPLETE:
				listeners.dispatchSeekComplete(this);
				break;
			case MSG_SIZE_CHANGED:
				videoWidth = msg.arg1;
				videoHeight = msg.arg2;
				listeners.dispatchVideoSizeChanged(this, videoWidth, videoHeight);
				break;
			default:
				if (msg.what >= MSG_FIRST_ERROR && msg.what < 2000) {
					reportPlayStop(String.valueOf(msg.what));
					state = State.IDLE;
					listeners.dispatchError(this, ERROR_MODEL_PLAYER, msg.what, msg.arg1, "player error, position " + msg.arg1,
							null);
				} else {
					listeners.dispatchInfo(this, msg.what, msg.obj);
				}
				break;
		}
	}

	@Override
	public void start() {
		if (player == null) {
			return;
		}
		try {
			player.start();
			if (state != State.PLAYING) {
				if (playStartMs == 0) {
					playStartMs = System.currentTimeMillis();
				}
				eventDispatcher.dispatchEvent(EVENT_PLAY, 0, 0, null, null);
			}
			state = State.PLAYING;
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	public void pause() {
		if (player == null) {
			return;
		}
		try {
			player.pause();
			eventDispatcher.dispatchEvent(EVENT_PAUSE, 0, 0, null, null);
			state = State.PAUSED;
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	public void stop() {
		stopPlayer();
		state = State.STOPPED;
	}

	/**
	 * Sends the play-stop report of the current play, once: code "0" for an end, the error code
	 * otherwise, with the time played (s).
	 */
	private void reportPlayStop(String code) {
		if (playStartMs == 0) {
			return;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("code", code);
		map.put("playduration", Float.valueOf((System.currentTimeMillis() - playStartMs) / 1000f));
		playStartMs = 0;
		eventDispatcher.dispatchEvent(EVENT_PLAY_STOP, 0, 0, null, map);
	}

	private void stopPlayer() {
		reportPlayStop("0");
		if (playManager != null && playId >= 0) {
			playManager.stopPlay(playId);
		}
		playId = -1;
		if (player != null) {
			try {
				player.stop();
				player.seekToNextClip();
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
			player = null;
		}
		playerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void release() {
		stopPlayer();
		eventDispatcher.release();
		reportMgr.release();
		listeners.clearAllListeners();
		state = State.IDLE;
	}

	@Override
	public void seekTo(int position) {
		if (player == null) {
			return;
		}
		try {
			player.seek(position, 2);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	public void switchDefinition(String definition) {
		if (netVideoInfo == null || TextUtils.isEmpty(netVideoInfo.getVid())) {
			return;
		}
		long position = getCurrentPostion();
		openMediaPlayer(context, null, new TVK_PlayerVideoInfo(2, netVideoInfo.getVid(), ""), definition, position,
				skipEndPosition);
	}

	@Override
	public void setOutputMute(boolean mute) {
		outputMute = mute;
		if (player != null) {
			player.setOutputMute(mute);
		}
	}

	@Override
	public void setLoopback(boolean loop) {
		loopback = loop;
		if (player != null) {
			player.setLoopRange(loop, 0, 0);
		}
	}

	@Override
	public boolean isPlaying() {
		return state == State.PLAYING;
	}

	@Override
	public boolean isPauseing() {
		return state == State.PAUSED;
	}

	@Override
	public boolean isContinuePlaying() {
		return false;
	}

	@Override
	public long getDuration() {
		return player == null ? 0 : player.getDuration();
	}

	@Override
	public long getCurrentPostion() {
		return player == null ? 0 : player.getCurrentPosition();
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public void setOnPreAdListener(OnPreAdListener listener) {
		listeners.addPreAdListener(listener);
	}

	@Override
	public void setOnVideoPreparingListener(OnVideoPreparingListener listener) {
		listeners.addVideoPreparingListener(listener);
	}

	@Override
	public void setOnVideoPreparedListener(OnVideoPreparedListener listener) {
		listeners.addVideoPreparedListener(listener);
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		listeners.addErrorListener(listener);
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		listeners.addCompletionListener(listener);
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		listeners.addSeekCompleteListener(listener);
	}

	@Override
	public void setOnNetVideoInfoListener(OnNetVideoInfoListener listener) {
		listeners.addNetVideoInfoListener(listener);
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		listeners.addVideoSizeChangedListener(listener);
	}
}
