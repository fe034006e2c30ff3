/*
 * Plays on-demand HLS, MP4 and local video through a native player and reports what happens as
 * numbered play events to the base player. The public start, pause, resume, seek and stop calls
 * only post task objects to a private message thread, and the *Internal methods do each step
 * against the native player; until start builds that thread, the other calls do nothing. Native
 * code calls back into the static postEventFromNative, onSelectCodec and onNativeInvoke with a
 * weak reference to the player. Events are forwarded to a main-looper handler that turns them into
 * play events, size updates and reconnect scheduling. The message thread also runs repeating
 * network-status and progress timers.
 */
package com.tencent.rtmp.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.tencent.rtmp.StreamInfo;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class TXFFPlayer extends BasePlayer {
	private static final    String      TAG                         = "TXFFPlayer";

	private static final    int     MEDIA_INFO = 200;
	private static final    int     MEDIA_INFO_STARTED_AS_NEXT          = 2;

	private static final    int     OPT_CATEGORY_FORMAT         = 1;
	private static final    int     OPT_CATEGORY_CODEC          = 2;
	private static final    int     OPT_CATEGORY_SWS            = 3;
	private static final    int     OPT_CATEGORY_PLAYER         = 4;

	private static final    int     MSG_UPDATE_NET_STATUS        = 100;
	private static final    int     MSG_RECONNECT                = 101;
	private static final    int     MSG_REFRESH_PROGRESS         = 102;

	private static final    int     FFP_MSG_FLUSH               = 0;
	private static final    int     FFP_MSG_ERROR               = 100;
	private static final    int     FFP_MSG_PREPARED            = 200;
	private static final    int     FFP_MSG_COMPLETED           = 300;
	private static final    int     FFP_MSG_VIDEO_SIZE_CHANGED  = 400;
	private static final    int     FFP_MSG_SAR_CHANGED         = 401;
	private static final    int     FFP_MSG_VIDEO_RENDERING_START = 402;
	private static final    int     FFP_MSG_AUDIO_RENDERING_START = 403;
	private static final    int     FFP_MSG_VIDEO_ROTATION_CHANGED = 404;
	private static final    int     FFP_MSG_BUFFERING_START     = 500;
	private static final    int     FFP_MSG_BUFFERING_END       = 501;
	private static final    int     FFP_MSG_BUFFERING_UPDATE    = 502;
	private static final    int     FFP_MSG_SEEK_COMPLETE       = 600;
	private static final    int     FFP_MSG_RECEIVED_DATA       = 800;

	private static final    int     FF_LOG_UNKNOWN = 0;
	private static final    int     FF_LOG_DEFAULT = 1;
	private static final    int     FF_LOG_VERBOSE = 2;
	private static final    int     FF_LOG_DEBUG   = 3;
	private static final    int     FF_LOG_INFO    = 4;
	private static final    int     FF_LOG_WARN    = 5;
	private static final    int     FF_LOG_ERROR   = 6;
	private static final    int     FF_LOG_FATAL   = 7;
	private static final    int     FF_LOG_SILENT  = 8;

	private static final int SDL_FCC_RV16       = 0x36315652; // rgb565
	private static final int SDL_FCC_RV32       = 0x32335652; // rgb32
	private static final int SDL_FCC_I420       = 0x30323449; // yuv420p
	private static final int SDL_FCC_YV12       = 0x32315659; // yuv420p
	private static final int TXAVINJECT_CONCAT_RESOLVE_SEGMENT = 0x10000;
	private static final int TXAVINJECT_DID_TCP_CONNECT = 0x12002;

	/**
	 * Shared by every instance, so native_init runs once per process; it is read and written under
	 * the class lock in initNativeOnce.
	 */
	private static volatile boolean mIsNativeInitialized = false;

	/**
	 * Checked by PlayerEventHandler, which drops events while this is zero.
	 */
	private long     mNativeMediaPlayer;

	// for native
	private long     mNativeMediaDataSource;
	private int      mVideoWidth  = 0;
	private int      mVideoHeight = 0;
	private int      mSarNum = 0;
	private int      mSarDen = 0;
	/**
	 * Filled by onNativeInvoke when the native layer reports a TCP connect, then sent out on each
	 * network-status tick.
	 */
	private String   mServerIp = "";
	private PlayerEventHandler            mEventHandler;
	/**
	 * Last position sampled by the progress timer, in native time units; zero means no sample yet,
	 * so the next one seeds it.
	 */
	private long                          mPrevProgressTime = 0;
	/**
	 * Position of the last seek, or -1 after start or pause; resumeInternal treats a value of 0 as
	 * a request to rebuild playback from scratch.
	 */
	private long                          mPrevSeekTime     = -1;
	private boolean                       mMute         = false;
	AudioManager                          mAudioManager;
	AudioManager.OnAudioFocusChangeListener mOnAudioFocusListener;
	SurfaceTexture                        mSurfaceTexture;
	Surface                               mTextureSurface;
	boolean                  				mPauseByAudioLost = false;

	/**
	 * Handler on mMsgThread; null before start and after stopInternal, which makes the posting
	 * methods no-ops.
	 */
	private Handler				mMsgHandler         = null;
	private HandlerThread		mMsgThread	        = null;

	public TXFFPlayer(Context context, boolean enableHWDec) {
		super(context, enableHWDec);
		mIsPlaying = false;
		mPlayUrl = "";
	}

	private native void native_setDataSource(String path, String[] keys, String[] values)
			throws IOException, IllegalArgumentException, SecurityException, IllegalStateException;

	@Override
	public void setSurface(Surface surface) {
		super.setSurface(surface);
		// The native surface is only set when the base class kept a non-null surface.
		if (mSurface != null)
		{
			Log.w(TAG, "vrender setSurface :" + surface);
			//使用默认SurfaceView渲染模式（占位SurfaceView）
			native_setVideoSurface(surface);
		}
	}

	public native void native_setVideoSurface(Surface surface);

	@Override
	public void setHWDec(boolean enableHWDec) {
		super.setHWDec(enableHWDec);
		// Pushes the flag to the native option in case it changes while a player already exists;
		// startInternal calls this again before setup.
		native_setOption(OPT_CATEGORY_PLAYER, "mediacodec", mEnableHWDec ? 1 : 0);
	}

	public int start(String url, boolean loop)
	{
		int result = 0;
		// Only the three on-demand play types are accepted; any other type returns -1 and starts
		// nothing.
		if (mPlayType == TXLivePlayer.PLAY_TYPE_VOD_HLS || mPlayType == TXLivePlayer.PLAY_TYPE_VOD_MP4 || mPlayType == TXLivePlayer.PLAY_TYPE_LOCAL_VIDEO) {
			Log.d(TAG, "start play hls/mp4 stream!");
			mPlayUrl = url;
			// Builds the message thread on the first start, so the task posted next has a looper
			// to run on.
			initMsgHandler();
			if (mMsgHandler != null)
				mMsgHandler.post(new StartPlayTask(this, url));
		} else {
			Log.d(TAG, "start play hls/mp4 stream failed with invalid play type" + mPlayType);
			result = -1;
		}
		return result;
	}

	public void stop()
	{
		if (mMsgHandler != null)
			mMsgHandler.post(new StopPlayTask(this));
	}

	public void	pause()
	{
		if (mMsgHandler != null)
			mMsgHandler.post(new PauseRunnable(this));
	}

	public void resume()
	{
		if (mMsgHandler != null)
			mMsgHandler.post(new ResumeRunnable(this));
	}

	public void seek(long seekTimeInMS)
	{
		if (mMsgHandler != null)
			mMsgHandler.post(new SeekRunnable(this, seekTimeInMS));
	}

	private native void native_start(String url);

	private native void native_stop();

	private native void native_pause();

	private native void native_seekTo(long msec);

	public boolean	isPlaying()
	{
		// Native state alone can lag behind, so the flag set on prepared and resume also counts as
		// playing.
		return native_isPlaying() || mIsPlaying;
	}

	private native long native_getCurrentPosition();

	private native long native_getDuration();

	private native boolean native_isPlaying();

	private native void native_setMute(boolean mute);

	private native long native_getPropertyLong(int channel, long defaultValue);

	private native float native_getPropertyFloat(int channel, float defaultValue);

	// 0: HLS_ENDLIST_DID_RECEIVED
	// 1: HLS_ENDLIST_DID_EXPIRED
	// -1: read endlist failed
	private native int native_check_hls_read_to_eof(String url);

	@Override
	public void setMute(boolean isMute) {
		mMute = isMute;
		native_setMute(mMute);
	}

	public void onPlayEvent(int EvtID, Bundle param) {
		// Error -2301 clears the playing flag, and events 2003 and play-begin record the native
		// duration for this URL (cast to int) before the base class sees the event.
		if (EvtID == -2301)
		{
			mIsPlaying = false;
		}
		else if (EvtID == 2003 || EvtID == TXLiveConstants.PLAY_EVT_PLAY_BEGIN)
		{
			long duration = native_getDuration();
			TXRtmpApi.setVodDuration(mPlayUrl, (int)duration);
		}
		else if (EvtID == TXLiveConstants.PLAY_EVT_PLAY_END)
		{
			abandonAudioFocus();
		}

		super.onPlayEvent(EvtID, param);
	}

	/**
	 * Manager and listener are created lazily; abandonAudioFocus nulls the listener, so each start
	 * registers a fresh one.
	 */
	private void requestAudioFocus() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
		}
		if (mOnAudioFocusListener == null) {
			mOnAudioFocusListener = new AudioFocusListener(this);
		}
		/* Request audio focus for playback */
		mAudioManager.requestAudioFocus(mOnAudioFocusListener,
				/* Use the music stream. */
				AudioManager.STREAM_MUSIC,
				/* Request permanent focus. */
				AudioManager.AUDIOFOCUS_GAIN);
	}

	final void abandonAudioFocus()
	{
		// Does nothing if focus was never requested, so calling it twice, as reset and play-end
		// may do, is harmless.
		if (mAudioManager != null && mOnAudioFocusListener != null) {
			mAudioManager.abandonAudioFocus(mOnAudioFocusListener);
			mOnAudioFocusListener = null;
		}
	}

	/**
	 * Runs on the message thread: configures the native player, takes audio focus, starts the
	 * timers, then attaches the video output.
	 */
	final void startInternal(String url) {
		TXLog.w(TAG, "vrender: ffplay start at " + Thread.currentThread().getId());
		setHWDec(mEnableHWDec);
		mPauseByAudioLost = false;
		mPlayUrl = url;
		// Clears any seek marker so an earlier seek to 0 cannot make the next resume restart
		// playback.
		mPrevSeekTime = -1;

		try {
			initNativeSetting(url);
		}catch(Exception ex) {
			ex.printStackTrace();
		}

		requestAudioFocus();

		try {
			if (mMsgHandler != null) {
				// The network-status tick first fires after one second, while progress reporting
				// begins at once; both then reschedule themselves in PlaybackMsgHandler.
				mMsgHandler.sendEmptyMessageDelayed(MSG_UPDATE_NET_STATUS, 1000);
				mMsgHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		TXRtmpApi.startPlay(url, mPlayType, false);

		// A SurfaceTexture takes priority over the plain surface; the Surface wrapped last time is
		// released before a new one wraps the texture.
		if (mSurfaceTexture != null)
		{
			//使用自定义SurfaceView实现，使用SurfaceTexture渲染
			if (mTextureSurface != null)
				mTextureSurface.release();
			mTextureSurface = new Surface(mSurfaceTexture);
			native_setVideoSurface(mTextureSurface);
		}
		else if (mSurface != null)
		{
			//使用默认SurfaceView渲染模式（占位SurfaceView）
			native_setVideoSurface(mSurface);
		}
	}

	final void stopInternal()
	{
		// The native player is torn down before the thread quits; after this the handler is null
		// and pause, resume and seek do nothing until start runs again.
		super.stop();
		reset();
		TXLog.w(TAG, "ffplay stop at " + Thread.currentThread().getId());

		if (mMsgThread != null)
			mMsgThread.quit();
		mMsgThread = null;
		mMsgHandler = null;

		if (mTextureSurface != null) {
			mTextureSurface.release();
			mTextureSurface = null;
		}
		// The texture is forgotten, so a later start falls back to mSurface unless
		// onSurfaceTextureReady supplies a new texture.
		mSurfaceTexture = null;
	}

	final void pauseInternal()
	{
		TXLog.w(TAG, "ffplay pause at " + Thread.currentThread().getId());
		native_pause();
		mIsPlaying = false;
		mPrevSeekTime = -1;
	}

	final void resumeInternal()
	{
		TXLog.w(TAG, "ffplay resume at " + Thread.currentThread().getId());
		// 0 means the last seek went to position 0 without being clamped (for example while
		// paused), so resume rebuilds playback through start instead of native_start.
		if (mPrevSeekTime == 0) {
			reset();
			start(mPlayUrl, false);
		}
		else {
			native_start(mPlayUrl);
			mIsPlaying = true;
		}
	}

	final void seekInternal(long position)
	{
		TXLog.w(TAG, "ffplay seek at " + Thread.currentThread().getId());
		// Seeking to 0 while playing restarts the whole stream rather than seeking.
		if (0 == position && null != mPlayUrl && native_isPlaying()) {
			reset();
			start(mPlayUrl, false);
		}
		else {
			// The caller's value is scaled by 1000 into native time units; for example with
			// duration 60000, position 60 gives 60500 >= 60000, so play-end is reported.
			if (position * 1000 + 500 >= native_getDuration() && native_isPlaying()) {
				Bundle bundle = new Bundle();
				bundle.putString("EVT_DESCRIPTION", "视频播放结束");
				onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_END, bundle);
			}

			//fix pos to 1s ahead of duration
			position *= 1000;
			long duration = native_getDuration();
			// Seeks within 500 of the end are pulled back one unit of 1000; the example above
			// becomes native_seekTo(59000); media shorter than 1000 is left as is.
			if (duration >= 1000 && position + 500 >= duration) {
				position = native_getDuration() - 1000;
			}

			mPrevSeekTime = position;
			native_seekTo(position);
		}
	}

	private native void native_setOption(int category, String name, long value);

	private native void native_setOption(int category, String name, String value);

	private void initNativeOnce() {
		// Class lock plus the volatile flag keep concurrent first starts from running native_init
		// twice.
		synchronized (TXFFPlayer.class) {
			if (!mIsNativeInitialized) {
				native_init();
				mIsNativeInitialized = true;
			}
		}
	}

	private void initMsgHandler() {
		if (mEventHandler == null) {
			// Event handler runs on the main looper so play events reach listeners on the UI
			// thread; it is never cleared and is reused across starts.
			mEventHandler = new PlayerEventHandler(this, Looper.getMainLooper());
		}

		if (mMsgHandler == null) {
			// One dedicated thread per playback; stopInternal quits it and a later start creates a
			// new one.
			mMsgThread = new HandlerThread("TXFFPlayerMsgThread");
			mMsgThread.start();
	        mMsgHandler = new PlaybackMsgHandler(mMsgThread.getLooper(), this);
		}
	}

	private void initNativeSetting(String url) {
		// Steps run in a fixed order: one-time init, setup with the weak reference, options, data
		// source, prepare, start; options set after prepareAsync would not shape this prepare.
		initNativeOnce();

		// Note: the weak reference is to avoid "this" object being leaked.
		native_setup(new WeakReference<TXFFPlayer>(this));
		native_setLogLevel(FF_LOG_DEBUG);
		native_setOption(OPT_CATEGORY_PLAYER, "mediacodec", mEnableHWDec ? 1 : 0);

		/* Disable OpenSL ES audio output. */
		native_setOption(OPT_CATEGORY_PLAYER, "opensles", 0);

		// Use I420 as the overlay format
		native_setOption(OPT_CATEGORY_PLAYER, "overlay-format", SDL_FCC_I420);

		// framedrop, 允许丢帧
		native_setOption(OPT_CATEGORY_PLAYER,"framedrop", 1);

		// start-on-prepared, 1, prepare完成后自动start
		native_setOption(OPT_CATEGORY_PLAYER,"start-on-prepared", 1);

		native_setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
		native_setOption(OPT_CATEGORY_CODEC, "skip_frame", 0);

		// 30*1000*1000 = 30,000,000, passed as is to the native format layer.
		native_setOption(OPT_CATEGORY_FORMAT,"timeout", 30*1000*1000);

		native_setOption(OPT_CATEGORY_FORMAT,"reconnect", 1);
		// 90*1000*1000 = 90,000,000.
		native_setOption(OPT_CATEGORY_FORMAT,"analyzeduration", 90*1000*1000);

		try {
			native_setDataSource(url, null, null);
		}catch (Exception e) {
			e.printStackTrace();
		}
		native_prepareAsync();
		native_start(url);

		// Reapplies the stored mute state, since the newly set up native player has no record of
		// it.
		native_setMute(mMute);
	}

	private void reset() {
		Log.w(TAG, "vrender reset set_android_surface");
		// Surface is detached before stop and release so the native side no longer holds it when
		// torn down.
		native_setVideoSurface(null);
		native_stop();
		native_release();
		mIsPlaying = false;
		abandonAudioFocus();
	}

	private String getErrorMsg(int errorCode)
	{
		String msg = "";
		// Maps native error codes to user text; any code not listed gets the same text as -1007.
		switch (errorCode)
		{
			case -10000:
				msg = "内部未知错误";
				break;
			case -1007:
				msg = "未知错误";
				break;
			case -110:
				msg = "超时";
				break;
			case -1010:
				msg = "不支持";
				break;
			case -1004:
				msg = "IO错误";
				break;
			case 200:
				msg = "非法";
				break;
			case 100:
				msg = "服务器连接错误";
				break;
			default:
				msg = "未知错误";
				break;
		}

		return msg;
	}

	void setVideoSize(int width, int height) {
		// Only a real change triggers a notification, so repeated size events with equal values
		// are quiet.
		if (mVideoWidth != width || mVideoHeight != height) {
			mVideoWidth = width;
			mVideoHeight = height;
			notifySizeChange();
		}
	}

	/**
	 * Unlike size, every SAR event notifies, even when the values repeat.
	 */
	void setVideoSar(int sar_num, int sar_den) {
		mSarNum = sar_num;
		mSarDen = sar_den;
		notifySizeChange();
	}

	private void notifySizeChange()
	{
		int videoWidth;
		// Display width is scaled by the sample aspect ratio with integer math, e.g. 720 wide at
		// 16:15 gives 720*16/15 = 768; a zero or negative part leaves the stored width.
		if (mSarNum > 0 && mSarDen > 0) {
			videoWidth = mVideoWidth * mSarNum / mSarDen;
		}
		else {
			videoWidth = mVideoWidth;
		}

		StreamInfo.onVideoSizeChanged(mPlayUrl, videoWidth, mVideoHeight);
		if(mVideoRender != null)
			mVideoRender.setVideoSize(videoWidth, mVideoHeight);
	}

	public void onSurfaceTextureReady(SurfaceTexture surfaceTexture, int width, int height)
	{
		mSurfaceTexture = surfaceTexture;

		// Before start there is no handler; the texture is only stored and startInternal attaches
		// it later.
		if (mMsgHandler != null)
			mMsgHandler.post(new VideoSurfaceRunnable(this));
	}

	/**
	 * Static entry called from native code with the weak reference given to native_setup; a
	 * cleared reference drops the event.
	 */
	private static void postEventFromNative(Object weakThiz, int what,
											int arg1, int arg2, Object obj) {
		if (weakThiz == null)
			return;

		final TXFFPlayer player = (TXFFPlayer) ((WeakReference) weakThiz).get();
		if (player == null) {
			return;
		}

		// Restarting on this info code happens on the calling thread, before the event is queued
		// for the main looper.
		if (what == MEDIA_INFO && arg1 == MEDIA_INFO_STARTED_AS_NEXT) {
			player.native_start(player.mPlayUrl);
		}

		if (player.mEventHandler != null) {
			Message m = player.mEventHandler.obtainMessage(what, arg1, arg2, obj);
			player.mEventHandler.sendMessage(m);
		}
	}

	private static final class PlayerEventHandler extends Handler {
		private final WeakReference<TXFFPlayer> playerRef;

		public PlayerEventHandler(TXFFPlayer player, Looper looper) {
			super(looper);
			playerRef = new WeakReference<>(player);
		}

		@Override
		public final void handleMessage(Message msg) {
			TXFFPlayer player = playerRef.get();
			// Events that arrive after the player is gone or its native handle is zero are logged
			// and dropped.
			if (player == null || player.mNativeMediaPlayer == 0) {
				Log.w(TAG, "TXFFPlayer went away with unhandled events");
				return;
			}

			switch (msg.what)
			{
			case FFP_MSG_VIDEO_RENDERING_START:
				Bundle bundle = new Bundle();
				bundle.putString("EVT_DESCRIPTION", "网络接收到首个视频数据包(IDR)");
				player.onPlayEvent(2003, bundle);
				Log.d(TAG, "FFP_MSG_VIDEO_RENDERING_START:");
				break;
			case FFP_MSG_BUFFERING_START:
				// Buffering is reported only while playing, so the buffering at initial prepare
				// raises no event.
				if (player.isPlaying()) {
					bundle = new Bundle();
					bundle.putString("EVT_DESCRIPTION", "频缓冲中...");
					player.onPlayEvent(2007, bundle);
				}
				Log.d(TAG, "FFP_MSG_BUFFERING_START:");
				break;
			case FFP_MSG_BUFFERING_END:
				bundle = new Bundle();
				bundle.putString("EVT_DESCRIPTION", "视频播放开始");
				player.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, bundle);
				Log.d(TAG, "FFP_MSG_BUFFERING_END:");
				break;
			case FFP_MSG_VIDEO_SIZE_CHANGED:
				player.setVideoSize(msg.arg1, msg.arg2);
				break;
			case FFP_MSG_SAR_CHANGED:
				player.setVideoSar(msg.arg1, msg.arg2);
				break;
			case FFP_MSG_ERROR:
				Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
				bundle = new Bundle();
				String descripton = "视频播放发生错误(" + player.getErrorMsg(msg.arg1) + ")";
				bundle.putString("EVT_DESCRIPTION", descripton);
				player.onPlayEvent(-2301, bundle);
				break;
			case FFP_MSG_COMPLETED:
				//未播放到结尾就结束时：HLS已读到结尾则结束播放，否则尝试重连
				if (player.native_getCurrentPosition() + 1 * 1000 <= player.native_getDuration()) {
					// An HLS stream whose end-of-list check returns 1 is treated as finished, not
					// reconnected.
					if (TXLivePlayer.PLAY_TYPE_VOD_HLS == player.mPlayType && player.native_check_hls_read_to_eof(player.mPlayUrl) == 1) {
						bundle = new Bundle();
						bundle.putString("EVT_DESCRIPTION", "视频播放结束");
						player.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_END, bundle);
					}
					else if (player.mConnectRetryLeftCount > 0) {
						// Each early completion spends one retry and schedules MSG_RECONNECT on
						// the message thread after the interval, given in seconds and scaled to
						// milliseconds.
						player.mConnectRetryLeftCount--;
						Log.w(TAG, "try to start reconnect: " + player.mConnectRetryLeftCount +
								" limit: " + player.mConnectRetryCount +
								" after " + player.mConnectRetryInterval + "s");
						try {
							if (player.mMsgHandler != null) {
								player.mMsgHandler.sendEmptyMessageDelayed(MSG_RECONNECT,
										player.mConnectRetryInterval * 1000);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						bundle = new Bundle();
						bundle.putString("EVT_DESCRIPTION", "网络重连失败，视频播放结束");
						player.onPlayEvent(-2301, bundle);
					}
				}
				else {
					bundle = new Bundle();
					bundle.putString("EVT_DESCRIPTION", "视频播放结束");
					player.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_END, bundle);
				}
				break;
			case FFP_MSG_RECEIVED_DATA:
				// Receiving data restores the full retry budget, so retries count only consecutive
				// failures.
				if (player.mConnectRetryLeftCount != player.mConnectRetryCount) {
					player.mConnectRetryLeftCount = player.mConnectRetryCount;
					Log.w(TAG, "reset reconnect count : " + player.mConnectRetryLeftCount);
				}
				break;
			case FFP_MSG_BUFFERING_UPDATE:
				break;
			case FFP_MSG_PREPARED:
				// Flag is set before the event so onPlayEvent and the progress timer already see
				// the player as playing.
				player.mIsPlaying = true;
				bundle = new Bundle();
				bundle.putString("EVT_DESCRIPTION", "视频播放开始");
				player.onPlayEvent(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, bundle);
				break;
			default:
				Log.e(TAG, "unhandle FFP_XX_MSG: " + msg.what);
				break;
			}
		}
	}

	static final class  PlaybackMsgHandler extends Handler {
		private WeakReference<TXFFPlayer> playerRef = null;

		PlaybackMsgHandler(Looper looper, TXFFPlayer player) {
			super(looper);
			playerRef = new WeakReference<>(player);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (playerRef == null)
				return;

			TXFFPlayer player = playerRef.get();
			if (player == null)
				return;

			switch (msg.what) {
				case TXFFPlayer.MSG_UPDATE_NET_STATUS:
					player.native_netStatusNotify(player.mVideoWidth, player.mVideoHeight, player.mServerIp);
					// Removing pending copies before resending keeps at most one tick queued, even
					// when startInternal schedules another.
					removeMessages(TXFFPlayer.MSG_UPDATE_NET_STATUS);
					sendEmptyMessageDelayed(TXFFPlayer.MSG_UPDATE_NET_STATUS, 1000);
					break;
				case TXFFPlayer.MSG_REFRESH_PROGRESS:
					if (player.mIsPlaying) {
						long time = player.native_getCurrentPosition();
						if (player.mPrevProgressTime == 0)
							player.mPrevProgressTime = time;
						// A jump of 5000 or more from the last sample, as after a seek or restart,
						// is skipped once; e.g. 10000 to 10500 reports 10 seconds, 10000 to 40000
						// reports nothing but updates the sample.
						if (Math.abs(time - player.mPrevProgressTime) < 5000) {
							Bundle bundle = new Bundle();
							// Progress and duration are sent as whole seconds through integer
							// division.
							bundle.putInt("EVT_PLAY_PROGRESS", (int) time / 1000);
							bundle.putInt("EVT_PLAY_DURATION", (int) player.native_getDuration() / 1000);
							player.onPlayEvent(2005, bundle);
						}
						player.mPrevProgressTime = time;
					}
					removeMessages(TXFFPlayer.MSG_REFRESH_PROGRESS);
					sendEmptyMessageDelayed(TXFFPlayer.MSG_REFRESH_PROGRESS, 500);
					break;
				case TXFFPlayer.MSG_RECONNECT:
					Log.w(TAG, "real start reconnect: " + player.mConnectRetryCount + " left: " + player.mConnectRetryLeftCount);
					// Reconnect is done by seeking the native player to its current position.
					player.native_seekTo(player.native_getCurrentPosition());
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Picks a decoder name for the native player, or null, which leaves the choice to the native
	 * side; profile and level are only logged.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private static String onMediaCodecSelect(TXFFPlayer player, String mimeType, int profile, int level)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
			return null;

		if (TextUtils.isEmpty(mimeType))
			return null;

		Log.i(TAG, String.format(Locale.US, "onSelectCodec: mime=%s, profile=%d, level=%d", mimeType, profile, level));

		ArrayList<CodecCandidate> candidates = new ArrayList<CodecCandidate>();
		int num_codecs = MediaCodecList.getCodecCount();
		for (int i = 0; i < num_codecs; i++)
		{
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			Log.d(TAG, String.format(Locale.US, "  found codec: %s", info.getName()));
			if (info.isEncoder())
				continue;

			String[] types = info.getSupportedTypes();
			if (types == null)
				continue;

			for (String type: types)
			{
				if (TextUtils.isEmpty(type))
					continue;

				Log.d(TAG, String.format(Locale.US, "    mime: %s", type));

				// Mime types match without regard to case; encoders and empty types were skipped
				// above.
				if (!type.equalsIgnoreCase(mimeType))
					continue;

				CodecCandidate candidate = CodecCandidate.create(info, mimeType);
				if (candidate != null) {
					candidates.add(candidate);
					Log.i(TAG, String.format(Locale.US, "candidate codec: %s rank=%d", info.getName(), candidate.rank));
					candidate.setMime(mimeType);
				}
			}
		}

		if (candidates.isEmpty()) {
			return null;
		}

		CodecCandidate bestCandidate = candidates.get(0);
		// Highest rank wins; on a tie the earlier codec in MediaCodecList order is kept.
		for(CodecCandidate candidate: candidates) {
			if (candidate.rank > bestCandidate.rank) {
				bestCandidate = candidate;
			}
		}

		// Even the best decoder is refused when its rank is under 600.
		if (bestCandidate.rank < 600) {
			Log.w(TAG, String.format(Locale.US, "unaccetable codec: %s", bestCandidate.codecInfo.getName()));
			return null;
		}

		Log.i(TAG, String.format(Locale.US, "selected codec: %s rank=%d", bestCandidate.codecInfo.getName(), bestCandidate.rank));
		return bestCandidate.codecInfo.getName();
	}

	private static String onSelectCodec(Object weakThiz, String mimeType, int profile, int level)
	{
		// Anything other than a live weak reference yields null.
		if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
			return null;

		@SuppressWarnings("unchecked")
		WeakReference<TXFFPlayer> weakPlayer = (WeakReference<TXFFPlayer>) weakThiz;
		TXFFPlayer player = weakPlayer.get();
		if (player == null)
			return null;

		return onMediaCodecSelect(player, mimeType, profile, level);
	}

	private static boolean onNativeInvoke(Object weakThiz, int what, Bundle args)
	{
		Log.w(TAG, "onNativeInvoke " + what);
		boolean bRet = false;
		// Returns true only for the two handled codes; unknown codes or a cleared reference return
		// false.
		if (weakThiz == null || !(weakThiz instanceof WeakReference<?>))
			return bRet;

		@SuppressWarnings("unchecked")
		WeakReference<TXFFPlayer> weakPlayer = (WeakReference<TXFFPlayer>) weakThiz;
		TXFFPlayer player = weakPlayer.get();
		if (player == null)
			return bRet;

		switch (what) {
			case TXAVINJECT_DID_TCP_CONNECT:
				// Stores the server IP, defaulting to empty, for the next network-status tick.
				player.mServerIp = args.getString("ip", "");
				bRet = true;
				break;
			case TXAVINJECT_CONCAT_RESOLVE_SEGMENT:
				bRet = true;
				int segment_index = args.getInt("segment_index", -1);
				break;
			default:
				break;
		}
		return bRet;
	}

	private native void native_setLogLevel(int level);
	private native void native_init();
	private native void native_setup(Object TXFFPlayer_this);
	private native void native_netStatusNotify(int videoWidth, int videoHeight, String serverIp);
	private native void native_prepareAsync();
	private native void native_finalize();
	private native void native_release();
	private native void native_message_loop(Object TXFFPlayer_this);


}
