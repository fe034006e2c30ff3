/*
 * Adapts a native player, reached through PlayerNativeWrapper and addressed by playerId, to the
 * DecoderPlayer interface, and receives that player's callbacks as IPlayerNativeCallBack. Control
 * calls such as start, pause, seek and stop are forwarded to the native player, while playerState
 * tracks the lifecycle; createPlayer picks a concrete subclass from a decoder type number and the
 * API level. prepare decides whether compressed audio is decoded on the device with MediaCodec. If
 * it is, the native player pushes packets into onAudioStreamData, which feeds the codec, pulls
 * decoded PCM and writes it to an AudioRender. A codec failure sets decoderError and posts message
 * 65195 to a Handler, which stops and resets the player, writes 0 to extra parameter 12 and, for
 * codec ids 103 and 104, sends event 59 to the callback.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.render.ReleaseHelper;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Subclasses build on this constructor, which registers the instance with updateCallBack for
 * playerId. Native callbacks for that id therefore arrive in the overrides below, and most control
 * methods are plain forwards keyed by the same id.
 */
public class SelfMediaPlayerBase implements DecoderPlayer, IPlayerNativeCallBack
{
	/**
	 * Key passed on every native call; the native wrapper tells players apart only by this value.
	 */
	protected int                      playerId                       		= 0;
	protected Context                  context 						   		= null;
	protected PlayerNativeWrapper nativeWrapper                    			= null;
	/**
	 * Milliseconds, since createAudioDecoder multiplies it by 1000 for a microsecond duration; 0
	 * means not fetched yet, so getDuration keeps asking the native side while it is 0.
	 */
	protected long                       duration                       		= 0L;
    /**
     * Last known position, returned whenever the native side cannot or may not be asked.
     */
    protected long                       position                       		= -1L;
    /**
     * Stays null until the first onSubtitleData call, then holds the last decoded subtitle text.
     */
    private String                		  lastSubtitle                  		= null;
    protected int                      videoWidth                     		= 0;
    protected int                      videoHeight                    		= 0;
    protected IVideoViewBase videoView;
    /**
     * Sample rate and layout used for the most recent audio write; the MediaCodec path reads them
     * from outputFormat, and onAudioData picks the layout from its pts argument.
     */
    protected int                      sampleRate							   	= 0;
    protected int                      channelLayout						   	= AudioFormat.CHANNEL_OUT_STEREO;
	/**
	 * Set to null by releaseAudioRender; every use checks for null first.
	 */
	protected AudioRender 				  audioRender									= null;
	/**
	 * When true, decoded MediaCodec output is still dequeued and released but not copied to the
	 * renderer.
	 */
	protected boolean 					  outputMute 									= false;
	/**
	 * Begins as PREPARED in the constructor and returns to IDLE in resetState.
	 */
	protected IPlayerBase.PlayerState playerState;
	protected DecoderPlayer.DecoderCallback dataCallback;
	private Handler handler										= null;

	/**
	 * Set by each failure path in onAudioStreamData; while it is true, that method logs and drops
	 * every incoming packet.
	 */
	protected Boolean decoderError = false;
	/**
	 * Null until createAudioDecoder succeeds, and null again after releaseAudioCodec or an early
	 * IllegalStateException.
	 */
	private MediaCodec  audioCodec      = null;
	/**
	 * Fetched once after the codec starts; the index returned by dequeueInputBuffer selects the
	 * slot in this array.
	 */
	private ByteBuffer[] inputBuffers         			  	= null;
	/**
	 * True until the first packet is queued; a re-sync flag only flushes the codec after that
	 * point, and a zero output timestamp is only replaced by a queued pts after it.
	 */
	private Boolean firstInput                      		= true;
	/**
	 * Pts values of queued packets, with the head removed for each decoded buffer; every access
	 * synchronizes on the list itself because it is touched from several methods.
	 */
	private List<Long> inputTimestamps = new ArrayList<Long>();
	/**
	 * Maps a native codec id to the MIME type handed to MediaCodec; an id that is absent makes
	 * lookupName return "" and the id counts as unsupported.
	 */
	protected SparseArray<String> audioCodecNames = null;
	protected SparseArray<String> videoProfileNames = null;
	protected SparseArray<String> audioProfileNames = null;
	/**
	 * Codec ids, compared against the audio codec id, whose decoder cannot be configured without
	 * csd-0 user data.
	 */
	protected ArrayList<Integer> aacProfileIds = null;

	/**
	 * Scratch array for copying decoded PCM out of the codec buffer; it only grows, and
	 * outputBufferCapacity records its current length.
	 */
	private byte[] outputBytes                          	= null;
	private int      outputBufferCapacity              			= 0;
	/**
	 * Set on INFO_OUTPUT_FORMAT_CHANGED and read for sample rate and channel count before each
	 * render.
	 */
	private MediaFormat outputFormat                           	= null;
	/**
	 * Both timeouts start at 10 ms and switch to 200 ms once more than half of the configured
	 * retry count has failed in a row.
	 */
	private long inputTimeoutUs = 10000L;    // micro-seconds
	private long outputTimeoutUs = 10000L;    // micro-seconds
	/**
	 * Consecutive failed dequeues; reset on a successful dequeue or on a re-sync frame.
	 */
	private int inputTimeoutCount = 0;
	private int outputTimeoutCount = 0;
	protected int inputTimeoutConfig = MediaPlayerConfig.PlayerConfig.mediacodec_inputbuffer_timeout;
	protected int outputTimeoutConfig = MediaPlayerConfig.PlayerConfig.mediacodec_outputbuffer_timeout;
	private Method encodeTypeMethod = null;
	/**
	 * Run by clearCallback when not null.
	 */
	private ReleaseHelper releaseCallback = null;
	/**
	 * Until codecInitDone is true, start only sets pendingStart and pause only clears it;
	 * isPlaying reports pendingStart during that time.
	 */
	protected boolean                       codecInitDone = false;
	protected boolean 					 pendingStart = false;
	// the flag of the range last handed on as extra parameter 17 (the player's loop range)
	private boolean looping = false;
	/**
	 * The Handler is built with the no-argument constructor, so it binds to the Looper of the
	 * constructing thread; that thread must have one, and error messages posted from
	 * onAudioStreamData are handled there.
	 */
	public SelfMediaPlayerBase(
			Context context,
			int playerId,
			DecoderPlayer.DecoderCallback cb,
			int videoWidth,
			int videoHeight,
			long position)
	{
		// Keys 1 to 43 map to video types and keys 101 to 106 to audio types; ids 32 and 33 share
		// one type.
		this.audioCodecNames = new SparseArray<String>();
		this.audioCodecNames.put(1, "video/avc");
		this.audioCodecNames.put(2, "video/mp4v-es");
		this.audioCodecNames.put(3, "video/hevc");
		this.audioCodecNames.put(4, "video/mpeg2");
		this.audioCodecNames.put(32, "video/rv");
		this.audioCodecNames.put(33, "video/rv");
		this.audioCodecNames.put(40, "video/x-ms-wmv7");
		this.audioCodecNames.put(41, "video/x-ms-wmv8");
		this.audioCodecNames.put(42, "video/wmv3");
		this.audioCodecNames.put(43, "video/wvc1");

		this.audioCodecNames.put(103, "audio/ac3");
		this.audioCodecNames.put(104, "audio/eac3");
		// Ids 101 and 102 both resolve to the same AAC type, which prepare treats as the AAC pair.
		this.audioCodecNames.put(102, "audio/mp4a-latm");
		this.audioCodecNames.put(101, "audio/mp4a-latm");
		this.audioCodecNames.put(105, "audio/3gpp");
		this.audioCodecNames.put(106, "audio/amr-wb");

		this.videoProfileNames = new SparseArray<String>();
		this.videoProfileNames.put(-99, "Unknown");
		this.videoProfileNames.put(-100, "Reserved");
		this.videoProfileNames.put(512, "H264_CONSTRAINED");
		this.videoProfileNames.put(2048, "H264_INTRA");

		this.videoProfileNames.put(66, "H264_BASELINE");
		this.videoProfileNames.put(578, "H264_CONSTRAINED_BASELINE");

		this.videoProfileNames.put(77, "H264_MAIN");
		this.videoProfileNames.put(88, "H264_EXTENDED");
		this.videoProfileNames.put(100, "H264_HIGH");
		this.videoProfileNames.put(110, "H264_HIGH_10");
		this.videoProfileNames.put(2158, "H264_HIGH_10_INTRA");
		this.videoProfileNames.put(122, "H264_HIGH_422");
		this.videoProfileNames.put(2170, "H264_HIGH_422_INTRA");
		this.videoProfileNames.put(144, "H264_HIGH_444");
		this.videoProfileNames.put(244, "H264_HIGH_444_PREDICTIVE");
		this.videoProfileNames.put(2292, "H264_HIGH_444_INTRA");
		this.videoProfileNames.put(44, "H264_CAVLC_444");

		this.audioProfileNames = new SparseArray<String>();
		this.audioProfileNames.put(-99, "Unknown");
		this.audioProfileNames.put(-100, "Reserved");
		this.audioProfileNames.put(0, "AAC_MAIN");
		this.audioProfileNames.put(1, "AAC_LOW");
		this.audioProfileNames.put(2, "AAC_SSR");
		this.audioProfileNames.put(3, "AAC_LTP");
		this.audioProfileNames.put(4, "AAC_HE");
		this.audioProfileNames.put(28, "AAC_HE_V2");
		this.audioProfileNames.put(22, "AAC_LD");
		this.audioProfileNames.put(38, "AAC_ELD");
		this.audioProfileNames.put(128, "MPEG2_AAC_LOW");
		this.audioProfileNames.put(131, "MPEG2_AAC_HE");

		// These are codec ids; 101 and 102 match the AAC ids handled in prepare.
		this.aacProfileIds = new ArrayList<Integer>();
		this.aacProfileIds.add(1);
		this.aacProfileIds.add(102);
		this.aacProfileIds.add(101);

		this.playerId = playerId;
		this.dataCallback = cb;
		this.context = context;
		this.videoWidth = videoWidth;
		this.videoHeight = videoHeight;
        this.position = position;
		// A null wrapper is tolerated here, but only some later methods check for null before
		// using it.
		this.nativeWrapper = PlayerNativeWrapper.GetPlayerInstance(context);
		if (this.nativeWrapper != null) {
			// update play callback
			this.nativeWrapper.updateCallBack(playerId, this);
		}
		// The state is PREPARED at once, so start can go straight to the native start once
		// codecInitDone is set.
		this.playerState = IPlayerBase.PlayerState.PREPARED;
		this.audioRender = new AudioRender();

		// 获取系统默认编码格式
		Class clz = null;
		// If the class or method cannot be found, encodeTypeMethod stays null and subtitles
		// without charset information are decoded as UTF-8.
		try {
			clz = Class.forName("com.tencent.qqlive.mediaplayer.encodedetect.EncodeDetect");
			encodeTypeMethod = clz.getDeclaredMethod("getSystemDeafultEncodeType", (Class[]) null);
		} catch (Exception e) {
			// 不进行处理
			encodeTypeMethod = null;
		}

		this.handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					// Posted only by the failure paths of onAudioStreamData; arg1 and arg2 differ
					// per path, but only what is read here.
					case 65195:
					{
						Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio", "msg coming: AUDIO_DECODER_ERR...");

						// stop throws IllegalStateException when the state is already STOPPED or
						// IDLE, so the error is ignored and resetState runs either way.
						try {
							SelfMediaPlayerBase.this.stop();
						} catch (Exception e) {
							// 不需要处理
						}
						resetState();
						// Writes the same value prepare uses when MediaCodec is not chosen.
						nativeWrapper.setExtraParameters(SelfMediaPlayerBase.this.playerId, 12, 0, 0, 0);
						int codecID = nativeWrapper.getIntParam(SelfMediaPlayerBase.this.playerId, 10);

						// Only codec ids 103 and 104 produce event 59; AAC failures end after the
						// reset. Because resetState has just set IDLE, getCurrentPosition returns
						// the cached position without asking the native side.
						if (103 == codecID || 104 == codecID) {
							clearCallback();
							if (dataCallback != null)
							{
								long llp = SelfMediaPlayerBase.this.getCurrentPosition();
								dataCallback.notifyEvent(
										59,
										null,
										llp,
										0);
							}
						}

						break;
					}
					default:
					{
						Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio", "msg coming: unknown=" + msg.what);
						break;
					}
				}
			}
		};
	}

	/**
	 * Chooses the subclass from decoderType: 1 and any unknown value give SoftWareDecMediaPlayer,
	 * 2 and 3 give SystemDecMediaPlayer, which also receives the type, and 4 and 5 give
	 * MediaCodecDWDecMediaPlayer with false or true on API 16 or later, else the software player.
	 * A constructor exception is logged and null is returned.
	 */
	public static DecoderPlayer createPlayer(
			Context context,
			int decoderType,
			int playerId,
			IVideoViewBase videoView,
			DecoderPlayer.DecoderCallback cb,
			int videoWidth,
			int videoHeight,
			long position)
	{
		DecoderPlayer player = null;

		try {
			if (1 == decoderType)
			{
				player = new SoftWareDecMediaPlayer(context, playerId, videoView, cb, videoWidth, videoHeight, position);
			}
			else if (2 == decoderType || 3 == decoderType)
			{
				player = new SystemDecMediaPlayer(context, playerId, videoView, cb, videoWidth, videoHeight, decoderType, position);
			}
			else if (4 == decoderType)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					player = new MediaCodecDWDecMediaPlayer(context, playerId, videoView, cb, videoWidth, videoHeight, false, position);
			    }
			    else
			    {
			    	player = new SoftWareDecMediaPlayer(context, playerId, videoView, cb, videoWidth, videoHeight, position);
			    }
			}
			else if (5 == decoderType) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					player = new MediaCodecDWDecMediaPlayer(context, playerId, videoView, cb, videoWidth, videoHeight, true, position);
			    }
			    else
			    {
			    	player = new SoftWareDecMediaPlayer(context, playerId, videoView, cb, videoWidth, videoHeight, position);
			    }
			}
			else
			{
				player = new SoftWareDecMediaPlayer(context, playerId, videoView, cb, videoWidth, videoHeight, position);
			}
		} catch (Exception e) {
			Logger.logException("MediaPlayerMgr", e);
			player = null;
		}

		return player;
	}

	/**
	 * Returns "" for an unknown key and logs the id; callers such as createAudioDecoder treat the
	 * empty string as unsupported.
	 */
	protected String lookupName(SparseArray<String> names, int index)
	{
		String ret = "";

		if (names.indexOfKey(index) >= 0)
		{
			ret = names.get(index);
		}
		else
		{
			Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio", "Unknown id=" + index);
		}

		return ret;
	}

	/**
	 * 尝试创建audio硬件解码器
	 * @return true是创建成功，false表示创建失败
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private boolean createAudioDecoder()
	{
		// Steps run in a fixed order: release a leftover codec, read parameters from the native
		// side, map the MIME type, check device support, check user data, then create, configure,
		// start and cache the input buffers. Any exception returns false, so a codec created
		// before a failed configure stays in audioCodec until the next call releases it.
		boolean ret = false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			try {
				// A codec left over from an earlier failed attempt has to be stopped and released
				// before a new one is created.
				if (null != audioCodec)
				{
					// Release in case failed last time
					audioCodec.stop();
					audioCodec.release();
					audioCodec = null;
				}

				// Get audio params
				int audioCodecID = nativeWrapper.getIntParam(playerId, 10);
				int audioSampleRate = nativeWrapper.getAudioSampleRate(this.playerId);
				int audioChannelCount = nativeWrapper.getIntParam(playerId, 11);

				// Check codecs
				String audioType = lookupName(audioCodecNames, audioCodecID);
				if (TextUtils.isEmpty(audioType))
				{
					throw new Exception("Unsupported audio format: " + audioCodecID);
				}

				// These codecs cannot be configured without user data
				boolean needsUserData = aacProfileIds.contains(audioCodecID);

				if (!DecoderCapability.isCodecSupported(audioType, false, 0, 0))
				{
					throw new Exception("This device has no codec=" + audioType);
				}

				// Get user data from the native player
				byte[] userData = nativeWrapper.getUserData(
						this.playerId, 4);
				// Only the ids in aacProfileIds fail without user data; other codecs are
				// configured without csd-0.
				if (null == userData && needsUserData)
				{

					throw new Exception("No audio user data!! audioType=" + audioType);
				}

				Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio", "createAudioDecoder type " + audioType);
				audioCodec = MediaCodec.createDecoderByType(audioType);

				MediaFormat audioFormat = MediaFormat.createAudioFormat(
						audioType,
						audioSampleRate,
						audioChannelCount);

				if (null != userData)
				{
					ByteBuffer buffer = ByteBuffer.wrap(userData);
					Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio", "set AudioSpecificConfig=" + buffer);
					audioFormat.setByteBuffer("csd-0", buffer);
				}

				// Compute max input buffer size
				int bytesPerSampleUnit = 16;  // Assume every sample is 16 bits
				// Sized for one second of 16-bit PCM; for example 48000 Hz with 2 channels gives
				// 48000 * 16 * 2 / 8 = 192000 bytes.
				int maxInputBufferSize =
						audioSampleRate * bytesPerSampleUnit * audioChannelCount / 8;

				audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,maxInputBufferSize);
				// getDuration is in milliseconds, so multiplying by 1000 gives the microseconds
				// that KEY_DURATION expects.
				audioFormat.setLong(MediaFormat.KEY_DURATION, getDuration() * 1000); //微秒

				Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio", "AudioMediaFormat=" + audioFormat);
				audioCodec.configure(audioFormat, null, null, 0);
				audioCodec.start();

				// Uses the array-based buffer API; onAudioStreamData indexes this array directly
				// with the dequeued index.
				inputBuffers = audioCodec.getInputBuffers();

				ret = true;
			}  catch (Exception e) {
				Logger.logException("HA_MediaCodec_Audio", e);
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * 检测并创建audio硬件解码器
	 * @return 检测结果，0-成功，负数-失败
	 */
	@Override
	public int prepare()
	{
		// The error code to return
		int errorID = 0;

		// If MediaCodec is supported
		boolean useMediaCodec = false;

		try {
			Class.forName("android.media.MediaCodec");
		} catch (ClassNotFoundException e) {
			// If android.media.MediaCodec is not found
			Logger.log("SelfMediaPlayerBase.java", 0, 10, "HA_MediaCodec_Audio", "android.media.MediaCodec NOT FOUND!!");
			return -2;
		} catch (Exception e) {
			Logger.log("SelfMediaPlayerBase.java", 0, 10, "HA_MediaCodec_Audio", "unknown exception for Class_forName()!!");
			return -1;
		}

		int audioCodecID = nativeWrapper.getIntParam(this.playerId, 10);
		Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio", "audio codecID " + audioCodecID + " is_use_dolby_ha=" + MediaPlayerConfig.PlayerConfig.is_use_dolby_ha);

		// The device check only decides the outcome for 103 and 104; the AAC ids follow
		// is_use_aac_ha alone, and every other id is forced to false.
		useMediaCodec = DecoderSelector.isDdpHaSupported(this.context);
		if (useMediaCodec)
		{
			Logger.log("", 0, 40, "MediaPlayerMgr", "ddp ha supported");
		}
		else
		{
			Logger.log("", 0, 40, "MediaPlayerMgr", "ddp ha unsupported ");
		}

		switch (audioCodecID)
		{
		// For example, id 103 with is_use_dolby_ha true keeps the device check result, while the
		// same id with it false uses the native path.
		case 103:  // AC3
		case 104:  // E-AC3
			if (!MediaPlayerConfig.PlayerConfig.is_use_dolby_ha)
				useMediaCodec = false;
			break;
		case 101:  // AAC
		case 102:  // AAC
			if (MediaPlayerConfig.PlayerConfig.is_use_aac_ha)
			{
				useMediaCodec = true;
			}
			else
			{
				useMediaCodec = false;
			}
			break;
		default:  // Other formats uses soft-decoder
			useMediaCodec = false;
			break;
		}

		// Check API version
		if (useMediaCodec && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			// Set to 1 before the creation attempt, so it stays 1 for AAC even when creation
			// fails; onAudioStreamData then retries creating the codec when the first packet
			// arrives.
			nativeWrapper.setExtraParameters(playerId, 12, 1, 0, 0);

			if (!createAudioDecoder())
			{
				Logger.log("SelfMediaPlayerBase.java", 0, 10, "HA_MediaCodec_Audio", "Failed to create audio decoder!!");

				// Only 103 and 104 reach this point apart from the AAC ids, so their failure
				// writes parameter 12 back to 0 and returns -10.
				if (101 != audioCodecID && 102 != audioCodecID)
				{
					nativeWrapper.setExtraParameters(playerId, 12, 0, 0, 0);

					if (103 == audioCodecID || 104 == audioCodecID) {
						errorID = -10;
					}
				}
			}
		}
		else
		{
			nativeWrapper.setExtraParameters(playerId, 12, 0, 0, 0);
		}

		return errorID;
	}
	@Override
	public void setDataSource( String path, String[] httpheadervalue)
	{
		if (nativeWrapper != null)
			nativeWrapper.switchDefDataSource(playerId, path, httpheadervalue);
	}

	@Override
	public void setVideoView(IVideoViewBase view)
	{

	}


	@Override
	public void start() throws Exception
	{
		if(!codecInitDone)
		{
			Logger.log("SelfMediaPlayerBase.java", 0, 40, "MediaPlayerMgr", "start, codec have not init done");
			pendingStart = true;
		}
		else
		if (playerState == IPlayerBase.PlayerState.PREPARED)
		{
			duration = nativeWrapper.getDuration(playerId);
			int ret = nativeWrapper.start(playerId);
			playerState = IPlayerBase.PlayerState.STARTED;
			if (ret != 0)
			{
				throw new Exception("start failed!!");
			}
			else
			{
				try {
					// The optional delay is in milliseconds and blocks the calling thread after a
					// successful start.
					if(MediaPlayerConfig.PlayerConfig.start_delay_time >0)
						Thread.sleep(MediaPlayerConfig.PlayerConfig.start_delay_time);
				} catch (Exception e) {
					Logger.log("SelfMediaPlayerBase.java", 0, 10, "MediaPlayerMgr", "start, sleep error");
				}
			}
		}
		else if ((playerState == IPlayerBase.PlayerState.PAUSED)
				|| (playerState == IPlayerBase.PlayerState.PAUSED_SEEKING))
		{
			int ret = nativeWrapper.resume(playerId);

			// The renderer is resumed before the result is checked, whatever the native resume
			// returned.
			if (null != audioRender) {
				audioRender.onResume();
			}

			if (ret != 0)
			{
				if (IPlayerBase.PlayerState.PAUSED_SEEKING == playerState) {
					playerState = IPlayerBase.PlayerState.STARTED_SEEKING;
				} else {
					playerState = IPlayerBase.PlayerState.STARTED;
				}
				throw new Exception("Resume failed!!");
			}
			else
			{
				// A pause that happened during a seek resumes into STARTED_SEEKING; for example
				// PAUSED_SEEKING becomes STARTED_SEEKING and PAUSED becomes STARTED.
				if (IPlayerBase.PlayerState.PAUSED_SEEKING == playerState) {
					playerState = IPlayerBase.PlayerState.STARTED_SEEKING;
				} else {
					playerState = IPlayerBase.PlayerState.STARTED;
				}
			} 
		}
		else
		{
			Logger.log("SelfMediaPlayerBase.java", 0, 10, "MediaPlayerMgr", "Resume, state error, state: " + playerState);
		}
	}

	@Override
	public void pause() throws IllegalStateException, IllegalArgumentException, IllegalAccessException
	{
		IPlayerBase.PlayerState oldPlayerState = playerState;
		if(!codecInitDone)
		{
			Logger.log("SelfMediaPlayerBase.java", 0, 40, "MediaPlayerMgr", "pause, codec have not init done");
			pendingStart = false;
		}
		else
		{
			if ((playerState != IPlayerBase.PlayerState.STARTED) && (playerState != IPlayerBase.PlayerState.STARTED_SEEKING))
			{
			}
			else
			{
				int ret = 0;
				try {
					ret = nativeWrapper.pause(playerId);
				} catch (Throwable e)
				{
					// A Throwable from the native pause is treated the same as a return of 0.
					ret = 0;
				}

				if (null != audioRender) {
					try {
						audioRender.onPause();
					} catch (Throwable e) {
						Logger.logException("MediaPlayerMgr", e);
					}
				}

				if (ret != 0)
				{
					playerState = oldPlayerState;
					throw new IllegalAccessException("Pause failed!!");
				}
				else
				{
					// The seeking flag carries over, so STARTED_SEEKING becomes PAUSED_SEEKING and
					// STARTED becomes PAUSED.
					if (IPlayerBase.PlayerState.STARTED_SEEKING == playerState) {
						playerState = IPlayerBase.PlayerState.PAUSED_SEEKING;
					} else {
						playerState = IPlayerBase.PlayerState.PAUSED;
					}
				}
			}
		}
	}

	@Override
	public void stop() throws IllegalStateException, IllegalArgumentException, IllegalAccessException
	{
		if ((playerState == IPlayerBase.PlayerState.STOPPED) || (playerState == IPlayerBase.PlayerState.IDLE))
		{
			throw new IllegalStateException("stop, error state: " + playerState);
		}
		playerState = IPlayerBase.PlayerState.STOPPED;

		if (null != audioRender) {
			audioRender.markStopped();
		}
		stopAudioCodec();
		int ret = nativeWrapper.stop(playerId);
		resetState();
		if (0 != ret) {
			throw new IllegalAccessException("Stop Failed!!");
		}
	}

	@Override
	public void seek(int msec, int vidx)
			throws IllegalStateException, IllegalArgumentException, IllegalAccessException
	{
		IPlayerBase.PlayerState oldState = playerState;

		if ((playerState != IPlayerBase.PlayerState.STARTED) && (playerState != IPlayerBase.PlayerState.PAUSED) 
				&& (playerState != IPlayerBase.PlayerState.STARTED_SEEKING) && (playerState != IPlayerBase.PlayerState.PAUSED_SEEKING)
				&& (playerState != IPlayerBase.PlayerState.PREPARED))
		{
			throw new IllegalStateException("error state: " + playerState);
		}

		if ((playerState == IPlayerBase.PlayerState.STARTED) || (playerState == IPlayerBase.PlayerState.STARTED_SEEKING))
		{
			 playerState = IPlayerBase.PlayerState.STARTED_SEEKING;
			}
		else  if (playerState == IPlayerBase.PlayerState.PAUSED)
		{
			playerState = IPlayerBase.PlayerState.PAUSED_SEEKING;
		}

		int ret = this.nativeWrapper.seekTo(this.playerId, msec, vidx);

		if (ret >= 0) {

		} else {
			playerState = oldState;  // restore old state
			throw new IllegalAccessException("seek failed!!, ret: " + ret);
		}
	}

	@Override
	public void seekToNextClip()
			throws IllegalStateException, IllegalArgumentException, IllegalAccessException
	{
		IPlayerBase.PlayerState oldState = playerState;

		if ((playerState != IPlayerBase.PlayerState.STARTED) && (playerState != IPlayerBase.PlayerState.PAUSED)
				&& (playerState != IPlayerBase.PlayerState.STARTED_SEEKING) && (playerState != IPlayerBase.PlayerState.PAUSED_SEEKING)
				&& (playerState != IPlayerBase.PlayerState.PREPARED))
		{
			throw new IllegalStateException("error state: " + playerState);
		}

		if ((playerState == IPlayerBase.PlayerState.STARTED) || (playerState == IPlayerBase.PlayerState.STARTED_SEEKING))
		{
			playerState = IPlayerBase.PlayerState.STARTED_SEEKING;
		}
		else  if (playerState == IPlayerBase.PlayerState.PAUSED)
		{
			playerState = IPlayerBase.PlayerState.PAUSED_SEEKING;
		}

		int ret = this.nativeWrapper.seekToNextClip(this.playerId);

		if (ret >= 0) {
		} else {
			playerState = oldState;  // restore old state
			throw new IllegalAccessException("seek failed!!, ret: " + ret);
		}
	}

	@Override
	public int setPlaySpeed(float speed)
	{
		int ret = -1;

		if (this.nativeWrapper == null)
		{
		}
		else
		{
			ret = this.nativeWrapper.setPlaySpeedRatio(playerId, speed);
		}

		return ret;
	}

	@Override
	public void reset()
	{
		resetState();
	}

	@Override
	public long getDuration()
	{
		long dur = this.duration;
		if ((null != this.nativeWrapper) && (0 == dur))
		{
			if (this.nativeWrapper != null) {
				this.duration = this.nativeWrapper.getDuration(playerId);
				dur = this.duration;
				
			}
		}

		return dur;
	}

	@Override
	public long getCurrentPosition()
	{
		long position = this.position;
		if ((null != this.nativeWrapper)
		        && !((playerState == IPlayerBase.PlayerState.IDLE) || (playerState == IPlayerBase.PlayerState.INITIALIZED)
		            || (playerState == IPlayerBase.PlayerState.PREPARING) || (playerState == IPlayerBase.PlayerState.STOPPED)))
		{
			long pos = this.nativeWrapper.getCurrentPosition(this.playerId);
			if (pos >= 0) {
				position = pos;
				this.position = position;
			}
		}

		return position;
	}

	@Override
	public String getHlsTagInfo(String keys)
	{
		if (this.nativeWrapper == null)
			return "";
		return this.nativeWrapper.getHlsTagInfo(this.playerId, keys);
	}

	@Override
	public long getBufferLength()
	{
		if (this.nativeWrapper == null)
			return 0;
		return this.nativeWrapper.getPlayerBufferLen(this.playerId);
	}
	

	@Override
	public int getLastErrorNo() {
		if (this.nativeWrapper == null)
			return 0;
		return this.nativeWrapper.getLastErrNO(this.playerId);
	}

	@Override
	public int getVideoWidth()
	{
		return this.videoWidth;
	}

	@Override
	public int getVideoHeight()
	{
		return this.videoHeight;
	}

	@Override
	public boolean isPlaying()
	{
		// A start requested before the codec init is done counts as playing
		return ((playerState == IPlayerBase.PlayerState.STARTED_SEEKING)
		        || (playerState == IPlayerBase.PlayerState.STARTED)
		        || (!codecInitDone && pendingStart));
	}

	@Override
	public boolean isPaused()
	{
		return (IPlayerBase.PlayerState.PAUSED == playerState) || (IPlayerBase.PlayerState.PAUSED_SEEKING == playerState);
	}

	@Override
	public boolean isLooping()
	{
		return looping;
	}

	@Override
	public boolean isPrepared()
	{
		// from PREPARED on, until stopped
		return playerState != null && playerState.compareTo(IPlayerBase.PlayerState.PREPARED) >= 0
				&& playerState != IPlayerBase.PlayerState.STOPPED;
	}

	protected void resetState()
	{
		Logger.log("SelfMediaPlayerBase.java", 0, 40, "MediaPlayerMgr", "Reset ");
		playerState = IPlayerBase.PlayerState.IDLE;
		this.nativeWrapper.unInitPlayer(playerId);
		releaseAudioCodec();
		releaseAudioRender();
		clearCallback();

		videoView = null;
	}

	protected void releaseAudioRender()
	{
		try {
			if (null != audioRender) {
				audioRender.stopRender();
				audioRender = null;
			}
		} catch (Throwable e) {

		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void stopAudioCodec()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			try {
				if (null!=audioCodec)
				{
					audioCodec.stop();
				}
				Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio", "Successfully stopped audio decoder!!");
			} catch (Exception e) {
				Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio", "Exception when stopping audio decoder!!");
				Logger.logException("HA_MediaCodec_Audio", e);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void releaseAudioCodec()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			try {
				if (null!=audioCodec)
				{
					audioCodec.release();
					audioCodec = null;
				}
				Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio", "Successfully released media codec instance!!");

				if (null != inputTimestamps)
				{
					synchronized (inputTimestamps)
					{
						inputTimestamps.clear();
					}
				}
			} catch (Exception e) {
				Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio", "Exception when clear MediaCodec resource!!");
				Logger.logException("HA_MediaCodec_Audio", e);
			}
		}
	}

	@Override
	public void onVideoData(byte[] buf, int offset, int size, int flag, int ret, long llp)
	{
		if(null != dataCallback)
		{
			dataCallback.onVideoFrame(buf, offset, size, ret);
		}
	}


	@Override
	public void onVideoData(
			byte[] buf, byte[] cbbuf, byte[] crbuf, int offset, int size, int width, int height, int ret, long llp) {
		
	}
	@Override
	public void onExtraVideoData(
			byte[] buf, byte[] cbbuf, byte[] crbuf, int offset, int size, int rotation, int stridey)
	{
		
	}

	@Override
	public void onAudioData(byte[] buf, int size, int sampleRate, long pts)
	{
		if ((this.playerState == IPlayerBase.PlayerState.STARTED) || (this.playerState == IPlayerBase.PlayerState.STARTED_SEEKING))
		{
			try {
				if (null != audioRender) {
                    if(1551L == pts){
                        this.channelLayout = AudioFormat.CHANNEL_OUT_5POINT1;
                    }else if(4L == pts){
                        this.channelLayout = AudioFormat.CHANNEL_OUT_MONO;
                    }else{
                        this.channelLayout = AudioFormat.CHANNEL_OUT_STEREO;
                    }
					audioRender.writeAudioData(buf, size, sampleRate, this.channelLayout);
				}
			} catch (Exception e) {
				Logger.logException("MediaPlayerMgr", e);
			}
		}
	}

	@Override
	public void onSubtitleData(byte[] buf, int size, int htmlSize, byte[] attr, int attrLen)
	{
		String attrStr = null;
		if (lastSubtitle == null) {
			lastSubtitle = "";
		} else {
			try
			{
				if (0 == attrLen)
				{
					// Didn't get or empty string
				}
				else
				{
					attrStr = new String(attr, 0, attrLen, "UTF-8");

					// For debug
					Logger.log("SelfMediaPlayerBase.java", 0, 50, "MediaPlayerMgr", "onSubtitleData type:" + htmlSize + " attr:" + attrStr + " attrLen:" + attrLen);
				}
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.logException("MediaPlayerMgr", e);
			}

			// Locking on this serializes updates of lastSubtitle and the calls to the view across
			// callbacks.
			synchronized(this) {

                if (0 == size) {
				    // 清除字幕，返回一个空字符串
				    videoView.setSubtitleString("");
                } else {
                    // Without attr info, fall back to the system default encoding
                    if (attrStr == null) {
                        if (encodeTypeMethod != null) {
                            try {
                                attrStr = (String) encodeTypeMethod.invoke(null, (Object[]) null);
                            } catch (Exception e) {
                                attrStr = "UTF-8";
                            }
                        } else {
                            attrStr = "UTF-8";
                        }
                    }
                    // A charset name of windows-1252 is decoded as UTF-16LE; any other name is
                    // passed to the String constructor as it stands, and an unknown one is logged
                    // without changing the view.
                    String charsetName = attrStr.equals("windows-1252") ? "UTF-16LE" : attrStr;
                    try {
                        lastSubtitle = new String(buf, 0, size, charsetName);
                        videoView.setSubtitleString(lastSubtitle);
                    } catch (UnsupportedEncodingException e) {
                        Logger.logException("MediaPlayerMgr", e);
                    }
                }
			}
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public int onAudioStreamData(byte[] audio_buf, int offset, int size, long pts, int flags, long callerid) {
		// Packets are decoded only in states other than IDLE, INITIALIZED, PREPARING, PREPARED and
		// STOPPED; anything else is logged and dropped.
		if ((playerState != IPlayerBase.PlayerState.IDLE) && (playerState != IPlayerBase.PlayerState.INITIALIZED)
		        && (playerState != IPlayerBase.PlayerState.PREPARING) && (playerState != IPlayerBase.PlayerState.PREPARED)
		        && (playerState != IPlayerBase.PlayerState.STOPPED)) {
			if (decoderError) {
				Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio",
				        "Dealing with decoder errors, skip audio data...");
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					// Creation happens lazily here, which covers AAC after a failed creation in
					// prepare as well as a codec dropped after an early IllegalStateException.
					if (null == audioCodec) {
						// To create audio decoder if current instance is NULL
						if (!createAudioDecoder())
						{
							decoderError = true;

							Message msg = new Message();
							msg.what = 65195;
							msg.arg1 = 58;
							msg.arg2 = 2;
							handler.sendMessage(msg);

							return -1;
						}
					}

					// Retries getting an input slot until a packet is queued, the input retry
					// limit is reached, or the state becomes STOPPED.
					while (true) {
						// Flag 0x10 marks a re-sync frame; it is ignored for the first packet and
						// is checked again on each retry, so a retried re-sync packet flushes
						// again.
						if (((flags & 0x10) != 0) && !firstInput)
						{
							Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio", "[audio]Re-SyncFrame is coming!!");

							// Re-sync frame: reset counters and timestamps, then flush the decoder
							inputTimeoutCount = 0;
							outputTimeoutCount = 0;

							if (null != inputTimestamps)
							{
								synchronized (inputTimestamps)
								{
									inputTimestamps.clear();
								}
							}

							if (null != audioCodec)
							{
								audioCodec.flush();
							}
						}

						int inputBufferIndex = -1;
						if (null != audioCodec) {
							inputBufferIndex = audioCodec.dequeueInputBuffer(inputTimeoutUs);
						}

						if (inputBufferIndex >= 0)
						{
							inputTimeoutCount = 0;  // Reset counter

							Logger.log("SelfMediaPlayerBase.java", 0, 50, "HA_MediaCodec_Audio",
							        "[audio][input]bufferIndex:" + inputBufferIndex + ", size:" + size + ", PTS:" + pts + ", flag:" + 0
							                + ", inputStreamFlag:" + flags);
							ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
							((Buffer) inputBuffer).clear();
							inputBuffer.put(audio_buf, offset, size);
							// callback timestamp is pts
							if (null != inputTimestamps) {
								synchronized (inputTimestamps) {
									inputTimestamps.add(pts);
									Collections.sort(inputTimestamps, new Comparator<Long>()
									{
										@Override
										public int compare(Long i1, Long i2)
										{
											return i1 > i2 ? 0 : 1;
										}
									});
								}
							}

							// The input flags are not passed on; the codec always receives flag 0.
							audioCodec.queueInputBuffer(inputBufferIndex, 0, size, pts, 0);

							if (firstInput)
							{
								firstInput = false;
							}

							break;
						}
						else
						{
							// If we didn't get input!
							Logger.log("SelfMediaPlayerBase.java", 0, 50, "HA_MediaCodec_Audio",
							        "[audio]invalid inputBufferIndex=" + inputBufferIndex);
							inputTimeoutCount += 1;
						}

						// Send input data timeout
						// If input timeout count is below 1/2 timeout config, modify timeout value
						if (inputTimeoutCount <= (inputTimeoutConfig / 2))
						{
							inputTimeoutUs = 1000 * 10;
						}
						// If input timeout config is arrived, stop input and switch to soft-decoder
						else if (inputTimeoutCount >= inputTimeoutConfig)
						{
							Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio",
							        "[audio]Too many intput buffer timeout!! val=" + inputTimeoutCount);

							decoderError = true;
							Message msg = new Message();
							msg.what = 65195;
							msg.arg1 = 58;
							msg.arg2 = 8;
							handler.sendMessage(msg);

							return -1;
						}
						else
						{
							Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio",
							        "[audio]To increase input buffer timeout");
							inputTimeoutUs = 1000 * 200;
						}

						if (playerState == IPlayerBase.PlayerState.STOPPED)
						{
							break;
						}
					}

					{
						// At most one output buffer is taken per packet; decoded data not
						// collected here waits for later calls.
						MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
						int outputBufferIndex = audioCodec.dequeueOutputBuffer(audioBufferInfo, outputTimeoutUs);

						if (outputBufferIndex >= 0) {
							// We did get output data
							outputTimeoutCount = 0;  // Reset the counter
							Logger.log("SelfMediaPlayerBase.java", 0, 50, "HA_MediaCodec_Audio",
							        "[audio][output]bufferIndex:" + outputBufferIndex + ", timestamp:"
							                + audioBufferInfo.presentationTimeUs + ", size:" + audioBufferInfo.size + ", flag:"
							                + audioBufferInfo.flags);
							Boolean skipFrame = false;
							long realTimestampMs = audioBufferInfo.presentationTimeUs;

							// To use input timestamp(pts) as output mark timestamp
							if (0 == realTimestampMs && !firstInput && null != inputTimestamps) {
								synchronized (inputTimestamps) {
									if (inputTimestamps.isEmpty())
									{
										skipFrame = true;
									}
									else
									{
										realTimestampMs = inputTimestamps.get(0);
										Logger.log("SelfMediaPlayerBase.java", 0, 50, "HA_MediaCodec_Audio",
										        "[audio]To use input DTS as callback PTS... val=" + realTimestampMs);
									}
								}
							}

							// Without a timestamp the frame is rendered without asking the native player
							if (skipFrame || (this.nativeWrapper.onAudioFrameOutput(this.playerId, realTimestampMs, callerid) == 0)) {
								try {
									// Store audio params
									this.sampleRate = outputFormat.getInteger("sample-rate");
									int channelCount = outputFormat.getInteger("channel-count");
									this.channelLayout = AudioFormat.CHANNEL_OUT_STEREO;
									if (1 == channelCount)
									{
										this.channelLayout = AudioFormat.CHANNEL_OUT_MONO;
									}
									else if (2 == channelCount)
									{
										this.channelLayout = AudioFormat.CHANNEL_OUT_STEREO;
									}
									else if (6 == channelCount)
									{
										this.channelLayout = AudioFormat.CHANNEL_OUT_5POINT1;
									}
									else
									{
										throw new Exception("Unexpected channel count!!");
									}

									if (null != audioRender)
									{
										ByteBuffer outputBuffer = audioCodec.getOutputBuffers()[outputBufferIndex];
										// Allocate buffer if it is too small
										if (outputBufferCapacity < audioBufferInfo.size)
										{
											outputBytes = null;
											outputBytes = new byte[audioBufferInfo.size];
											outputBufferCapacity = audioBufferInfo.size;
										}

										// When muted, nothing is read from the buffer, but it is
										// still released below.
										if (audioBufferInfo.size > 0 && null != outputBytes && !outputMute)
										{
											// Common direct output
											outputBuffer.get(outputBytes, 0, audioBufferInfo.size);
											audioRender.writeAudioData(outputBytes, audioBufferInfo.size, sampleRate, this.channelLayout);
										}
									}
								} catch (Throwable e) {
									Logger.logException("HA_MediaCodec_Audio", e);

									decoderError = true;
									Message msg = new Message();
									msg.what = 65195;
									msg.arg1 = 57;
									msg.arg2 = 11;
									handler.sendMessage(msg);
								}
							}

							// Send output data or not, need release or else memory overflow occurs
							audioCodec.releaseOutputBuffer(outputBufferIndex, false);

							// One pending pts is dropped per decoded buffer, whether or not the
							// buffer was rendered, which keeps the list aligned with output order.
							if (null != inputTimestamps) {
								synchronized (inputTimestamps) {
									if (!inputTimestamps.isEmpty())
									{
										inputTimestamps.remove(0);
									}
								}
							}
						}
						else if (-1 == outputBufferIndex)
						{
							// MediaCodec.INFO_TRY_AGAIN_LATER
							outputTimeoutCount += 1;
							Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio",
							        "[audio][DecoderOut] msg=MediaCodec.INFO_TRY_AGAIN_LATER... count=" + outputTimeoutCount);

							// Send output timeout
							// If output timeout count is below half config, use the short timeout value
							if (outputTimeoutCount <= (outputTimeoutConfig / 2))
							{
								outputTimeoutUs = 1000 * 10;
							}
							// If output timeout count is over half config, increase timeout value
							else if (outputTimeoutCount < outputTimeoutConfig)
							{
								Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio",
								        "[audio]To increase output buffer timeout");
								outputTimeoutUs = 1000 * 200;
							} else
							{
								// If it is raised above give up value
								Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio",
								        "[audio]Too many output buffer timeout!! val=" + outputTimeoutCount);

								decoderError = true;
								Message msg = new Message();
								msg.what = 65195;
								msg.arg1 = 58;
								msg.arg2 = 9;
								handler.sendMessage(msg);
							}
						}
						else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
						{
							Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio",
							        "[audio][DecoderOut] msg=MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED...");
						}
						else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
						{
							// Stored for later buffers; this is where sample rate and channel
							// count come from.
							outputFormat = audioCodec.getOutputFormat();
							Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio",
							        "[audio][DecoderOut] msg=MediaCodec.INFO_OUTPUT_FORMAT_CHANGED ||newFormat:"
							                + outputFormat);
						}
						else
						{
							Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio",
							        "[audio][DecoderOut] unknown msg=" + outputBufferIndex);
						}
					}
				} catch (BufferOverflowException ex) {
					Logger.log("SelfMediaPlayerBase.java", 0, 40, "HA_MediaCodec_Audio",
					        "[audio]BufferOverflowException!! audioStreamSize=" + size);
					Logger.logException("HA_MediaCodec_Audio", ex);
					decoderError = true;
					Message msg = new Message();
					msg.what = 65195;
					msg.arg1 = 58;
					msg.arg2 = 4;
					handler.sendMessage(msg);
				}
				catch (IllegalStateException ex)
				{
					Logger.logException("HA_MediaCodec_Audio", ex);
					decoderError = true;

					// Even if invoke dequeueInputBuffer success, still may get this exception
					// Release the audio codec immediately
					if ((firstInput) && (null != audioCodec))
					{
						Logger.log("SelfMediaPlayerBase.java", 0, 20, "HA_MediaCodec_Audio",
						        "[audio]Try to stop&release decoder immediately! God bless me...");
						audioCodec.stop();
						audioCodec.release();
						audioCodec = null;
					}

					Message msg = new Message();
					msg.what = 65195;
					msg.arg1 = 57;
					msg.arg2 = 5;
					handler.sendMessage(msg);
				} catch (UnsupportedOperationException ex) {
					Logger.logException("HA_MediaCodec_Audio", ex);
					decoderError = true;

					Message msg = new Message();
					msg.what = 65195;
					msg.arg1 = 57;
					msg.arg2 = 7;
					handler.sendMessage(msg);
				} catch (IllegalArgumentException ex) {
					Logger.logException("HA_MediaCodec_Audio", ex);
					decoderError = true;

					Message msg = new Message();
					msg.what = 65195;
					msg.arg1 = 57;
					msg.arg2 = 6;
					handler.sendMessage(msg);
				} catch (Exception ex) {
					Logger.logException("HA_MediaCodec_Audio", ex);
					decoderError = true;

					Message msg = new Message();
					msg.what = 65195;
					msg.arg1 = 58;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
			}
		} else {
			Logger.log("SelfMediaPlayerBase.java", 0, 10, "MediaPlayerMgr",
			        "onAudioData, voice cannot render because state error : " + playerState);
		}

		return 0;
	}

	@Override
	public void onEvent(int what, byte[] msg, long arg1, long arg2) {
	}


	/*
	 * 以下是硬解需要用到的回调
	 * 当前播放器的实现是软解的，所以直接替换成空函数
	 */
	@Override
	public int createAVCDecoder(int isLowDelay, int width, byte[] extradata, byte[] avcc) {
		return -1;
	}

	/*
	 * 以下是硬解需要用到的回调
	 * 当前播放器的实现是软解的，所以直接替换成空函数
	 */
	@Override
	public int createHEVCDecoder(int isLowDelay, int width, byte[] extradata, byte[] vps, byte[] sps) {
		return -1;
	}

	/*
	 * 以下是硬解需要用到的回调
	 * 当前播放器的实现是软解的，所以直接替换成空函数
	 */
	@Override
	public void releaseDecoder(int topMost) {
	}

	@Override
	public long tryDecodeByExternalID(int topMost, byte[] data, int size, long pts, int flag, long peekType) {
		return -1;
	}

	@Override
	public void onUserData(int bufInx, byte[] data, int size) {

	}

	@Override
	public void updateDecoder(int topMost) {

	}

	@Override
	public long decryptIOOpen(String oldName)
	{
		if (dataCallback != null)
			return dataCallback.decryptIOOpen(oldName);
		return -1;
	}

	@Override
	public long decryptIORead(String streamName, byte[] pData, int size, long filehandle) {
		if (dataCallback != null)
			return dataCallback.decryptIORead(streamName, pData, size, filehandle);
		return -1;
	}

	@Override
	public long decryptIOClose(String streamName) {
		if (dataCallback != null)
			return dataCallback.decryptIOClose(streamName);
		return -1;
	}

	 @Override
	 public void setParam(int what, int arg1, long arg2, byte[] data, int NearStreamid) {
	 }

	public void clearCallback()
	{
		if(releaseCallback != null) {
			releaseCallback.release();
		}
	}

	@Override
	public int onVideoStreamDataV2(
			byte[] buf,
			int offset,
			int size,
			long pts,
			long dts,
			int flags,
			long callerid) {
		return 0;
	}

	@Override
	public void setOutputMute(boolean mute) {
		Logger.log("SelfMediaPlayerBase.java", 0, 40, "MediaPlayerMgr", "setOutputMute: " + mute);
		outputMute = mute;
		if (null != audioRender) {
			audioRender.setOutputMute(mute);
		}
	}

	@Override
	public void setLoopRange(boolean loop, long start, long end) {
		// Extra parameter 17 carries the loop flag (1 or 0) with the start and end values.
		looping = loop;
		nativeWrapper.setExtraParameters(playerId, 17, loop ? 1 : 0, start, end);
	}

	@Override
	public void setAudioGain(float audiogain) {
		Logger.log("SelfMediaPlayerBase.java", 0, 40, "MediaPlayerMgr", "setAudioGainRatio: " + audiogain);
		if (null != nativeWrapper) {
			nativeWrapper.setAudioVolumeGain(playerId, audiogain);
		}
	}

	/**
	 * Returns 0 without a wrapper; names are native parameter numbers, for example 10, which
	 * prepare reads as the audio codec id.
	 */
	public int getIntParam(int name) {
		Logger.log("SelfMediaPlayerBase.java", 0, 40, "MediaPlayerMgr", "getIntParam: " + name);
		int ret = 0;
		if (null != nativeWrapper) {
			ret = nativeWrapper.getIntParam(playerId, name);
		}

		return ret;
	}
}
