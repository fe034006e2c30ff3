/*
 * Plays media through a native player instance and a Java-side DecoderPlayer picked from a ranked
 * list of decoder types, behind the IPlayerBase interface. openByUrl gets a native player id,
 * replays stored extra parameters and headers, sets the source and calls prepareAsync. The native
 * PREPARED callback moves the state from PREPARING to PREPARED and hands work to an EventHandler
 * on a private HandlerThread, which may narrow the list to software decoding before telling the
 * caller. start() creates a decoder by consuming the list; decoder failures come back through the
 * decoder callback, move to the event thread and lead to reOpen() at the failed position with the
 * entries that remain. Most calls go to the decoder when one exists and to the native wrapper
 * otherwise. Every result reaches the caller as a Message code on the handler given to the
 * constructor, until reset() drops that handler.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;
import com.tencent.qqlive.mediaplayer.playernative.IPlayerNativeCallBack;
import com.tencent.qqlive.mediaplayer.playernative.PlayerNativeWrapper;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.utils.ThreadPools;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SelfDevelopedMediaPlayer implements IPlayerBase {
	private static final String TAG = "MediaPlayerMgr";
	private static final String FILE_NAME = "SelfMediaPlayerAdapter.java";

	/**
	 * Lifecycle state shared by every thread here; start() compares ordinals, so it depends on the
	 * PlayerState declaration order. The event handler drops messages while it is IDLE or STOPPED.
	 */
	private PlayerState playerState;
	/**
	 * Native player id: 0 before the first InitPlayer, negative when InitPlayer failed.
	 * reportEvent forwards parameters at once only while it is positive.
	 */
	private int playerId = 0;
	private PlayerNativeWrapper nativeWrapper = null;
	/**
	 * Null until createDecoder succeeds, and cleared again by reOpen and reset; most getters and
	 * commands branch on it and fall back to the native wrapper or to a stored value.
	 */
	private DecoderPlayer decoder = null;
	private EventHandler eventHandler;
	/**
	 * Receives every outward Message. reset() sets it to null, so anything reported after a reset
	 * is dropped by the null checks.
	 */
	private Handler callbackHandler = null;
	private String url;
	private String[] urls;
	private boolean dataSourceFlag;
	private long endPosition;
	/**
	 * Request headers from setOptions; applyExtraParams sends each entry as string parameter 33
	 * when a native player is opened or reopened.
	 */
	private Map<String, String> headers = null;
	/**
	 * The loop range, mute flag, volume and speed are kept here so that createDecoder can apply
	 * them again to each new decoder.
	 */
	private boolean isLoopback = false;
	private long loopStartPosition;
	private long loopEndPosition;
	private boolean isMuted = false;
	private float volume = 1.0f;
	/**
	 * Parameters from reportEvent and setOption, keyed by event id. A later call with the same id
	 * replaces the earlier one, and the whole set is replayed into every new native player id.
	 */
	private SparseArray<ExtraParam> extraParams;
	
	/**
	 * Read by handleDecodeFailedOnPrepared to decide whether a replacement decoder is started
	 * right away.
	 */
	private boolean isPaused = true;
	/**
	 * -1 means no speed was set; createDecoder passes it on only when it is positive.
	 */
	private float playSpeed = -1.0f;
	/**
	 * Set by reOpen and cleared only after handleDecodeFailedOnPrepared creates a decoder. While
	 * set, start() calls startPlayback directly and PREPARED handling of HEVC forces the software
	 * decoder.
	 */
	private boolean isReopening = false;
	/**
	 * The first positive duration is kept and returned from then on; reset() does not clear it.
	 * getCurrentPosition uses it to reject positions past the end.
	 */
	private long cachedDuration = 0;
	
	/**
	 * Starts as the open position and is then overwritten by each accepted position in
	 * getCurrentPosition, so it serves as the last good position for fallbacks and reopen
	 * messages.
	 */
	private long startPosition = -1;
	/**
	 * Video size, first from the native PREPARED event and later from decoder size-change events;
	 * createDecoder and the HEVC checks read it.
	 */
	private int videoWidth = 0;
	private int videoHeight = 0;
	private IVideoViewBase videoView;
	private Context context;
	/**
	 * Set on events 55, 57 and 58. While set, PREPARED is routed to handleDecodeFailedOnPrepared,
	 * native open failures are reported as 2041 instead of 2012, and pause() without a decoder
	 * posts 22.
	 */
	private boolean isSwitchingDecoder = false;
	/**
	 * Makes the first-render message 29 go out once per object; reset() does not clear it.
	 */
	private boolean isFirstRender = false;
	/**
	 * Deferred-action flags read by viewCallback when the surface is created: start playback,
	 * retry the decoder switch, or hand the new view to the decoder.
	 */
	private boolean isNeedStart = false;
	private boolean isNeedReopen = false;
	private boolean isNeedUpdateView = false;
	/**
	 * Set by setMute; applyExtraParams sends it as native parameter 32 with value 3 when true and
	 * 2 when false, so it takes effect at the next open or reopen.
	 */
	private boolean enableSpeedOptimize = false;
	private HandlerThread decoderThread = null;
	private SparseArray<String> decoderTypeNames = new SparseArray<String>();
	/**
	 * Decoder types still to try, in order. createDecoder removes each entry as it tries it, so a
	 * reopen continues with the types that were not yet used.
	 */
	private ArrayList<Integer> decoderList;
  /**
   * First entry of the list at open time, kept because the list is consumed later.
   */
  private int defaultDecoderType = 0;
  /**
   * Last decoder type createDecoder considered, or the type chosen by the MediaCodec retry logic;
   * getPlayerType maps it to a player type.
   */
  private int currentDecoderType = 0;
  /**
   * Set to 6 when software decoding is forced at open; any other value comes from the field's last
   * state.
   */
  private int strategyCode = 0;
  /**
   * Failure code of the last decoder attempt: 10 or 2 from createDecoder, or arg2 of a 55, 57 or
   * 58 event. getNetworkType returns it.
   */
  private int errorCode = 0;
  /**
   * Counts MediaCodec retry events (57) for the life of this object; reset() leaves it unchanged.
   */
  private int retryCount = 0;
  private boolean forceSoftwareDecode = false;
	
	/**
	 * True when the native player reports codec id 3 at PREPARED, which createDecoder also maps to
	 * "video/hevc".
	 */
	private boolean isHevc = false;

	/**
	 * A null handler is only logged, so the object still builds, but every outward Message is then
	 * skipped. The constructor throws when the native wrapper cannot be obtained.
	 */
	public SelfDevelopedMediaPlayer(Context context, Handler handler, IVideoViewBase videoView) throws Exception {
		if (handler == null) {
			Logger.log(FILE_NAME, 0, 10, TAG, "SelfDevelopedMediaPlayer handler is null");
		}
		
		// Names used only in log text through getDecoderName; types missing here log as
		// "Unknown(id=n)".
		decoderTypeNames.put(1, "DecoderType_Software");
		decoderTypeNames.put(2, "DecoderType_OMX");
		decoderTypeNames.put(3, "DecoderType_StageFright");
		decoderTypeNames.put(4, "DecoderType_MediaCodec");
		decoderTypeNames.put(5, "DecoderType_MediaCodec_GLRender");
		
		nativeWrapper = PlayerNativeWrapper.GetPlayerInstance(context);
		if (nativeWrapper == null) {
			throw new Exception("SelfDevelopedMediaPlayer, get player instance failed");
		}
		
		this.videoView = videoView;
        this.context = context;
		callbackHandler = handler;
		decoderList = new ArrayList<>();

		playerState = PlayerState.IDLE;
		// isPaused starts true in its declaration and is cleared here, so a decoder created after
		// open starts unless pause() is called first.
		isPaused = false;
	}

	@Override
	public void setOption(int item, String value) {
		// setOption(item, value) is reportEvent with empty extra arguments, so value lands in the
		// first parameter slot.
		reportEvent(item, value, null, null);
	}

	@Override
	public void reportEvent(int event, String extraInfo, String param1, String param2) {
		// The entry is stored even when it can be sent at once, so it is replayed into a new
		// player id after a reopen. Each of the three strings goes through ParamConverter.parse
		// with default 0.
		if (extraParams == null) {
			extraParams = new SparseArray<>();
		}
		ExtraParam extraParam = new ExtraParam(extraInfo, param1, param2);
		extraParams.put(event, extraParam);

		if (nativeWrapper != null && playerId > 0) {
			nativeWrapper.setExtraParameters(playerId, event, ParamConverter.parse(extraInfo, 0), ParamConverter.parse(param1, 0), ParamConverter.parse(param2, 0));
		}
	}

	@Override
	public void setMute(boolean isMute) {
		// The mute argument only selects the value of native parameter 32 in applyExtraParams;
		// output muting is done by setOutputMute.
		enableSpeedOptimize = isMute;
	}

	@Override
	public void openByUrl(String url, String[] strUrls, long startPosition, long endPosition) throws Exception {
		openByUrl(url, strUrls, startPosition, endPosition, false);
	}

	/**
	 * Every failure path calls reset() before throwing, which releases the native id, quits the
	 * event thread and clears the caller's handler and view. The list-empty case with a handler
	 * returns normally after posting 2005.
	 */
	public void openByUrl(String url, String[] strUrls, long startPosition, long endPosition, boolean dataSourceFlag) throws Exception {
		if (playerState != PlayerState.IDLE && playerState != PlayerState.STOPPED) {
			reset();
			throw new Exception("player error state: " + playerState);
		}
		
		if (TextUtils.isEmpty(url)) {
			reset();
			throw new Exception("url is null");
		}

        // The event thread is created once and reused by later opens; reset() quits it, so an open
        // after a reset makes a new one.
        if (decoderThread == null) {
            try {
                decoderThread = new HandlerThread("SelfMediaPlayerAdapter");
                decoderThread.start();
                eventHandler = new EventHandler(decoderThread.getLooper());
            } catch (Throwable e) {
                reset();
                throw new Exception("thread start failed");
            }
        }

		Logger.log(FILE_NAME, 0, 40, TAG, "OpenPlayerByURL enter");
		playerState = PlayerState.INITIALIZED;
		this.dataSourceFlag = dataSourceFlag;
		this.url = url;
		this.urls = strUrls;
		this.endPosition = endPosition;
		this.startPosition = startPosition;

		// This local list shadows the field until it is stored two statements later.
		ArrayList<Integer> decoderList = new ArrayList<Integer>();
		if (forceSoftwareDecode) {
			Logger.log(FILE_NAME, 0, 40, TAG, "Forced to init decoder as DecoderType_Software");
			decoderList.add(1);
			strategyCode = 6;
		} else {
			decoderList = DecoderSelector.getDecoderList(context);
		}
		Logger.log(FILE_NAME, 0, 40, TAG, "Strategy code is:" + strategyCode);
		this.decoderList = decoderList;
		
		// With a handler the failure is reported as message 2005 and the method returns without
		// throwing; with no handler it throws instead.
		if (decoderList == null || decoderList.isEmpty()) {
			if (callbackHandler != null) {
				callbackHandler.sendEmptyMessage(2005);
				reset();
				return;
			}
			
			reset();
			throw new Exception("decoder list empty!!");
		}
		
		// Chooses the InitPlayer mode: 2 for a URL that starts with an XML header, 4 when extra
		// parameter 3 holds the integer 5, and 1 otherwise. For example, setOption(3, "5") before
		// opening an ordinary URL gives mode 4.
		if (this.url.startsWith("<?xml")) {
			playerId = nativeWrapper.InitPlayer(nativeCallback, 2);	
		} else {
			if (getExtraIntParam(3, 0) == 5) {
				playerId = nativeWrapper.InitPlayer(nativeCallback, 4);
			} else {
				playerId = nativeWrapper.InitPlayer(nativeCallback, 1);
			}
		}
		
		if (playerId < 0) {
			reset();
			throw new Exception("apply player id failed, may be so error !!");
		}
		
		// Extra parameters need a valid player id, so they are applied after InitPlayer and before
		// the data source is set.
		applyExtraParams();

		nativeWrapper.setDataSource(playerId, this.url, this.urls, this.dataSourceFlag);
		
		// Positions go to the native player only when at least one is positive; 0 and -1 mean play
		// from the natural start to the end.
		if (startPosition > 0 || endPosition > 0) {
			nativeWrapper.setStartAndEndPosition(playerId, startPosition, endPosition);
		}
		
		// The state becomes PREPARING before prepareAsync because the native PREPARED and
		// open-failure callbacks are ignored in any other state.
		playerState = PlayerState.PREPARING;
		if (nativeWrapper.prepareAsync(playerId) != 0) {
			reset();
			throw new Exception("prepareAsync failed!!");
		}

		// The first entry is recorded before createDecoder() starts removing entries from the
		// list. getDefaultDecoderType() returns it later.
		if (decoderList != null && !decoderList.isEmpty()) {
			defaultDecoderType = decoderList.get(0);
		}

		// Device codec capabilities are preloaded only when a MediaCodec type, 4 or 5, is in the
		// list, since only those types query DecoderCapability in createDecoder.
		boolean needMediaCodec = false;
		if (decoderList != null && !decoderList.isEmpty()) {
			needMediaCodec = decoderList.contains(4) 
							 || decoderList.contains(5);
		}
		if (needMediaCodec) {
			DecoderCapability.preload();
		}
	}

	@Override
	public void setDataSource(String url, String[] strUrls) {
		Logger.log(FILE_NAME, 0, 40, TAG, "switchDefForURL, state: " + playerState);
		this.url = url;
		this.urls = strUrls;
		
        if (decoder != null) {
			decoder.setDataSource(url, strUrls);
		} else {
			if (nativeWrapper != null) {
				nativeWrapper.switchDefDataSource(playerId, url, strUrls);
			}
		}
	}

	@Override
	public void setDisplay(IVideoViewBase videoView) {
        if (this.videoView != null) {
            this.videoView.removeViewCallBack(viewCallback);
        }
        this.videoView = videoView;

        if (decoder != null) {
            if (videoView != null) {
                // A view without a ready surface is handed to the decoder later, when viewCallback
                // sees the surface created.
                if (!videoView.isSurfaceReady()) {
                    isNeedUpdateView = true;
                    Logger.log(FILE_NAME, 0, 10, TAG, "updateVideoView, surface not ready, so wait, : " + playerState);
                    videoView.addViewCallBack(viewCallback);
                } else {
                    decoder.setVideoView(videoView);
                }
            } else {
                decoder.setVideoView(videoView);
            }
        }
	}
	
	@Override
	public void setSurface(Object surface) {
	}
	
	/**
	 * Pushes everything stored so far into the current native player id: the recorded extra
	 * parameters, parameter 32 from the setMute flag, parameter 18 with the CPU core count when
	 * multi-thread decoding is enabled, and the headers.
	 */
	private void applyExtraParams() {
		if (extraParams != null && extraParams.size() > 0) {
			for (int i = 0; i < extraParams.size(); i++) {
				int key = extraParams.keyAt(i);
				ExtraParam extraParam = extraParams.get(key);
				if (extraParam != null) {
					nativeWrapper.setExtraParameters(playerId, key, ParamConverter.parse(extraParam.param1, 0), 
							ParamConverter.parse(extraParam.param2, 0), ParamConverter.parse(extraParam.param3, 0));
				}
			}
		}

		if (enableSpeedOptimize) {
			nativeWrapper.setExtraParameters(playerId, 32, 3, 0, 0);
		} else {
			nativeWrapper.setExtraParameters(playerId, 32, 2, 0, 0);
		}
		
		if (MediaPlayerConfig.PlayerConfig.enable_multi_decode_thread) {
			nativeWrapper.setExtraParameters(playerId, 18, DeviceInfo.getCpuCoreCount(), 0, 0);
		}
		
        if (nativeWrapper != null && headers != null && headers.size() > 0) {  
            Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> entry = it.next();
                Logger.log(FILE_NAME, 0, 40, TAG, "header : key ==" + entry.getKey().toString() + "::value==" + entry.getValue().toString());
                nativeWrapper.setExtraStringParam(playerId, 33, entry.getKey().toString(), entry.getValue().toString(), "", "");
            }
        }
	}

	/**
	 * Opens a fresh native player at the given position after a decoder failure. It reuses the
	 * stored URLs and the remaining decoder list, and drops the decoder reference without stopping
	 * it. It throws without resetting when InitPlayer fails, so the event handler that calls it
	 * reports and resets.
	 */
	public void reOpen(long startPosition) throws Exception {
		Logger.log(FILE_NAME, 0, 40, TAG, "reOpenPlayer , position: " + startPosition);
		isReopening = true;
		decoder = null;
		
		// Same mode choice as in openByUrl, so a reopen gets the same kind of native player.
		if (url.startsWith("<?xml")) {
			playerId = nativeWrapper.InitPlayer(nativeCallback, 2);	
		} else {
			if (getExtraIntParam(3, 0) == 5) {
				playerId = nativeWrapper.InitPlayer(nativeCallback, 4);
			} else {
				playerId = nativeWrapper.InitPlayer(nativeCallback, 1);
			}
		}
		
		if (playerId < 0) {
			throw new Exception("reOpenPlayer, apply player id failed, may be so error !!");
		}
		applyExtraParams();

		nativeWrapper.setDataSource(playerId, url, urls, dataSourceFlag);
		
		if (startPosition > 0 || endPosition > 0) {
			nativeWrapper.setStartAndEndPosition(playerId, startPosition, endPosition);
		}

		// Recorded so that getCurrentPosition() reports this position until the new decoder gives a
		// real one.
		this.startPosition = startPosition;
		
		// Back to PREPARING so the next native PREPARED event is accepted; that event then goes to
		// handleDecodeFailedOnPrepared because isSwitchingDecoder is set.
		playerState = PlayerState.PREPARING;
		if (nativeWrapper.prepareAsync(playerId) != 0) {
			reset();
			throw new Exception("prepareAsync failed!!");
		}
	}

	@Override
	public void start() throws Exception {
		// Rejects any state up to and including PREPARING, so start() needs the native PREPARED
		// event to have arrived first.
		if (playerState.ordinal() <= PlayerState.PREPARING.ordinal()) {
			Logger.log(FILE_NAME, 0, 10, TAG, "Start failed, state error: " + playerState);
			throw new Exception("Start failed, state error: " + playerState);
		}
		
        // When the surface is not ready and no decoder exists, the start is deferred: viewCallback
        // runs startPlayback 50 ms after the surface is created.
        if (videoView != null && !videoView.isSurfaceReady() && decoder == null) {
            isNeedStart = true;
            Logger.log(FILE_NAME, 0, 10, TAG, "start, surface not ready, so wait, : " + playerState);
            videoView.addViewCallBack(viewCallback);
        } else {
        	// The first decoder creation from a thread other than the main thread is moved to the
        	// thread pool, so start() returns at once and a failure there is only logged. On the
        	// main thread, during a reopen, or with an existing decoder, playback starts
        	// synchronously.
        	if (decoder == null && !isReopening && Looper.myLooper() != Looper.getMainLooper()) {
        		ThreadPools.post(new Runnable() {
					@Override
					public void run() {
						try {
							startPlayback();
						} catch (Exception e) {
							Logger.logException(TAG, e);
						}
					}
				});
        	} else {
        		startPlayback();
        	}
        }
	}
	
	/**
	 * Synchronized with handleDecodeFailedOnPrepared so that two decoder creations cannot walk the
	 * shared list at the same time. The state becomes STARTED only when a decoder exists.
	 */
	private synchronized void startPlayback() throws Exception {
		if (decoder == null) {
			if (!createDecoder()) {
				Logger.log(FILE_NAME, 0, 10, TAG, "choosePlayerDec failed");
				// The position is read before the native stop so the 2005 message can carry where
				// playback failed.
				int position = (int)nativeWrapper.getCurrentPosition(playerId);
				nativeWrapper.stop(playerId);
				if (callbackHandler != null) {
					Message msg = new Message();
					msg.what = 2005;
					msg.arg1 = position;
					callbackHandler.sendMessage(msg);					
				}
				return;
			}
		}

		if (decoder != null) {
			decoder.start();
			playerState = PlayerState.STARTED;
			isPaused = false;
		}
	}
	
	/**
	 * Tries the remaining decoder types in order and keeps the first one whose prepare() returns 0
	 * or more, or -10. Each entry is removed before it is tried, so a failed or skipped type is
	 * gone for later reopens. It also adjusts a try level stored through DecoderSelector and
	 * applies the stored loop range, mute, volume and speed to the new decoder. It returns false
	 * when the list runs out or an exception escapes.
	 */
	private boolean createDecoder() {
		boolean hasInited = false;
		try {
			if (decoderList != null) {
				int trylevel = DecoderSelector.getTryLevel(context);
				Iterator<Integer> dt = decoderList.iterator();
				while (dt.hasNext()) {
					int val = dt.next();
					dt.remove();

					// Native int parameter 9 is the selected codec id. Its value -1, per the log
					// text, means there is no video, and then every type but the software decoder
					// is skipped.
					int sel_codec_id = nativeWrapper.getIntParam(playerId, 9);
					if (-1 == sel_codec_id && val != 1) {
						Logger.log(FILE_NAME, 0, 20, TAG, "createDecPlayer skip " + getDecoderName(decoderTypeNames, val) + " for no video!!!");
						continue;
					}
					// Set before the size and capability checks, so a type skipped by them still
					// becomes the current type until a later one replaces it.
					currentDecoderType = val;
					
					// Type 5 is skipped above 920 × 1024 = 942,080 pixels: 1280×720 (921,600) may
					// use it, 1920×1080 (2,073,600) may not.
					if (val == 5 &&
						(videoWidth * videoHeight > 920 * 1024)) {
						Logger.log(FILE_NAME, 0, 20, TAG, "createDecPlayer disard DECODER_TYPE_MEDIACODEC_GLRENDER_DEC decoder!!!");
						continue;
					}
					
					// For MediaCodec types the device is asked whether it can decode the stream at
					// this size; codec id 1 maps to AVC and 3 to HEVC, and any other codec id
					// skips the check.
					if (val == 4 || val == 5) {
						String codecType = null;
						if(sel_codec_id == 1) {
							codecType = "video/avc";
						} else if(sel_codec_id == 3) {
							codecType = "video/hevc";
						}
						
						if (!TextUtils.isEmpty(codecType) &&
							!DecoderCapability.isSupported(codecType, true, videoWidth, videoHeight)) {
							Logger.log(FILE_NAME, 0, 20, TAG, "This device is not support " + codecType + " " + videoWidth + "x" + videoHeight + " !");
							continue;
						}
					}
					decoder = SelfMediaPlayerBase.createPlayer(context, val, playerId, videoView, decoderCallback, videoWidth, videoHeight, startPosition);
					if (decoder == null) {
						Logger.log(FILE_NAME, 0, 10, TAG, "createDecPlayer failed continue");
						continue;
					}
					
					Logger.log(FILE_NAME, 0, 40, TAG, "createDecPlayer, Try to init decoder as val=" + getDecoderName(decoderTypeNames, val));
					// A return of 0 or more is success, -10 is handled below, and any other
					// negative value drops this decoder and tries the next type.
					int ret = decoder.prepare();
					
					// A return of -10 counts as success and ends the search with this decoder
					// kept. Message 59 is posted with the playback position. Its handler then stops
					// the decoder, reports 2007 and resets.
					if (-10 == ret) {
						Logger.log(FILE_NAME, 0, 40, TAG, "Failed init Dolby_HW_Decoder, use AAC streaming...");
						Message msg = new Message();
						msg.what = 59;
						msg.arg1 = (int)getCurrentPosition();
						if (eventHandler != null) {
							eventHandler.sendMessage(msg);
						}
						hasInited = true;
						break;
					} else if (ret < 0) {
						Logger.log(FILE_NAME, 0, 20, TAG, "Failed to init decoder as val=" + getDecoderName(decoderTypeNames, val) + ", ret: " + ret);
						if (-2 == ret) {
							errorCode = 10;
						} else {
							errorCode = 2;
						}
						
						if (val != 1
								&& ret != -7
						        && ret != -9) {
							trylevel++;
						}
						
						// The failed decoder is reset and the reference cleared so the checks
						// after the loop do not treat it as usable.
						decoder.reset();
						decoder = null;
						continue;
					}

					// Success is reported as message 24 with the prepare() result in arg1.
					if (callbackHandler != null) {
						Message msg = new Message();
						msg.what = 24;
						msg.arg1 = ret;
						callbackHandler.sendMessage(msg);
					}

					// A non-software success lowers the try level, but not below 0. Example: level
					// 1, a hardware type fails with -3 (level 2), the next hardware type succeeds
					// (level 1), which is then stored.
					if (val != 1) {
						if (trylevel > 0)
							trylevel--;
					}
					hasInited = true;
					break;
				}

				// Settings made before the decoder existed are applied now; each one is skipped
				// when it is at its default value.
				if (isLoopback && decoder != null) {
					Logger.log(FILE_NAME, 0, 40, TAG, "createDecPlayer, isLoopback: " + isLoopback + ", loopStartPosition: " + loopStartPosition 
							+ ", loopEndPosition: " + loopEndPosition);
					decoder.setLoopRange(this.isLoopback, this.loopStartPosition, this.loopEndPosition);
				}
				
				if (isMuted && decoder != null) {
					decoder.setOutputMute(isMuted);
				}
				
				if (volume != 1.0f && decoder != null) {
					decoder.setAudioGain(volume);
				}

				if (playSpeed > 0 && decoder != null)
					decoder.setPlaySpeed(playSpeed);

				// The try level is stored even when no decoder was found, but not when an
				// exception left the loop.
				DecoderSelector.setTryLevel(context, trylevel);
				return hasInited;
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}

		return hasInited;
	}

	/**
	 * Pauses the decoder. When the decoder throws IllegalAccessException, one more pause is tried
	 * on the event thread after 1000 ms, and the state is set to PAUSED anyway.
	 */
	@Override
	public void pause() throws Exception {
		// Without a decoder the pause is only recorded: isPaused is set, a pending decoder switch
		// posts 22 with the last good position, and IllegalStateException is thrown.
		if (decoder != null) {
			try {
				decoder.pause();
			} catch (IllegalAccessException e) {
				Logger.logException(TAG, e);
				eventHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (decoder != null) {
							try {
								decoder.pause();
							} catch (IllegalStateException e) {
								Logger.logException(TAG, e);
							} catch (IllegalArgumentException e) {
								Logger.logException(TAG, e);
							} catch (IllegalAccessException e) {
								Logger.logException(TAG, e);
							} catch (NullPointerException e) {
								Logger.logException(TAG, e);
							} catch (Exception e) {
								Logger.logException(TAG, e);
							}
						}
					}
				}, 1000);
			} catch (IllegalStateException e) {
				// These two exceptions leave before the state update, so the state does not change
				// to PAUSED.
				throw e;
			} catch (IllegalArgumentException e) {
				throw e;
			}
			// Reached after a normal pause or after an IllegalAccessException whose retry was
			// scheduled.
			playerState = PlayerState.PAUSED;
			isPaused = true;
		} else {
			isPaused = true;
			
			if (isSwitchingDecoder) {
				if (callbackHandler != null) {
					Message msg = new Message();
					msg.what = 22;
					msg.arg1 = (int)startPosition;
					callbackHandler.sendMessage(msg);
				}
			}
			throw new IllegalStateException("player have not start or have been release");
		}
	}

	@Override
	public void stopSync() throws Exception {
		// Stops on the calling thread, unlike stop().
		stopPlayback();
	}

	@Override
	public void stop() throws Exception {
		// Queued on the event thread after the messages already there. After a reset eventHandler
		// is null and the call does nothing.
		if (eventHandler != null) {
			eventHandler.post(new Runnable() {
				@Override
				public void run() {
					stopPlayback();
				}
			});
		}
	}
	
	/**
	 * Stops the decoder when there is one, otherwise the native player, and resets in both cases.
	 * A decoder stop failure is logged and the reset still runs.
	 */
	private void stopPlayback() {
		if (decoder != null) {
			try {
				decoder.stop();
			} catch (Exception e) {
				Logger.logException(TAG, e);
			}
		} else {
			if (nativeWrapper != null) {
				Logger.log(FILE_NAME, 0, 40, TAG, "Stop, native stop");
				nativeWrapper.stop(playerId);
			}
		}
		
		reset();
	}

	@Override
	public void seek(final int value, final int mode) throws Exception {
		Logger.log(FILE_NAME, 0, 40, TAG, "In selfplayer SeekTo, value= " + value + " mode= " + mode + ", mState = " + playerState);

		// The duration is cached before the seek, presumably while the decoder still reports it
		// correctly; later getDuration calls return this cached value.
		if (decoder != null) {
			if (cachedDuration == 0) {
				cachedDuration = decoder.getDuration();
			}
			
			try {
				decoder.seek(value, mode);
			} catch (IllegalAccessException e) {
				Logger.logException(TAG, e);
				// An IllegalAccessException from the decoder schedules one more seek with the same
				// arguments 1000 ms later on the event thread.
				eventHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (decoder != null) {
							try {
								decoder.seek(value, mode);
							} catch (IllegalStateException e) {
								Logger.logException(TAG, e);
							} catch (IllegalArgumentException e) {
								Logger.logException(TAG, e);
							} catch (IllegalAccessException e) {
								Logger.logException(TAG, e);
							}
						}
					}
				}, 1000);
			}
		} else {
			if (nativeWrapper != null) {
				// A negative native result schedules one retry after 1000 ms, but that retry calls
				// seekTo only if a decoder exists by then.
				int ret = nativeWrapper.seekTo(playerId, value, mode);

				if (ret < 0) {
					Logger.log(FILE_NAME, 0, 10, TAG, "seekTo, fail, ret= " + ret);
					eventHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (decoder != null) {
								try {
									nativeWrapper.seekTo(playerId, value, mode);
								} catch (Exception e) {
									Logger.logException(TAG, e);
								}
							}
						}
					}, 1000);
				}
			}
		}
	}

	@Override
	public void seekToNextClip() throws Exception {
		Logger.log(FILE_NAME, 0, 40, TAG, "In selfplayer seekToNextClip, mState = " + playerState);
		
		if (decoder != null) {
			if (cachedDuration == 0) {
				cachedDuration = decoder.getDuration();
			}

			try {
				decoder.seekToNextClip();
			} catch (IllegalAccessException e) {
				Logger.logException(TAG, e);
				eventHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (decoder != null) {
							try {
								decoder.seekToNextClip();
							} catch (IllegalStateException e) {
								Logger.logException(TAG, e);
							} catch (IllegalArgumentException e) {
								Logger.logException(TAG, e);
							} catch (IllegalAccessException e) {
								Logger.logException(TAG, e);
							}
						}
					}
				}, 1000);
			}
			
		} else {
			if (nativeWrapper != null) {
				final int ret = nativeWrapper.seekToNextClip(playerId);

				if (ret < 0) {
					Logger.log(FILE_NAME, 0, 10, TAG, "seekToNextClip, fail, ret= " + ret);
					eventHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (decoder != null) {
								try {
									nativeWrapper.seekToNextClip(playerId);
								} catch (Exception e) {
									Logger.logException(TAG, e);
								}
							}
						}
					}, 1000);					
				}
			}
		}
	}

	@Override
	public int setPlaySpeed(float speed) {
		playSpeed = speed;
		if (decoder != null) {
			return decoder.setPlaySpeed(speed);
		} else {
			if (nativeWrapper != null) {
				if (playerId > 0) {
					return nativeWrapper.setPlaySpeedRatio(playerId, speed);					
				}
			}
		}
		
		return -1;
	}

	@Override
	public long getDuration() {
		// Once a positive duration is cached it is returned without asking the decoder or native
		// player again.
		if (cachedDuration > 0) {
			return cachedDuration;
		}
		
		if (decoder != null) {
			cachedDuration = decoder.getDuration();
		} else {
			// Before preparation or after stopping the duration is 0, and 0 is not kept as a final
			// value, so the next call asks again.
			if (playerState == PlayerState.IDLE || playerState == PlayerState.INITIALIZED
					|| playerState == PlayerState.PREPARING || playerState == PlayerState.STOPPED) {
				cachedDuration = 0;
			} else if (nativeWrapper != null) {
				cachedDuration = nativeWrapper.getDuration(playerId);
			}
		}
		
		return cachedDuration;
	}

	@Override
	public long getCurrentPosition() {
		long result;
		try {
			// Before a decoder exists and during preparation the open or reopen position is
			// reported, so callers see the requested start position.
			if (playerState == PlayerState.STOPPED) {
				result = startPosition;
			} else if (decoder != null && playerState != PlayerState.IDLE) {
				result = decoder.getCurrentPosition();
			} else {
				if (playerState == PlayerState.INITIALIZED || playerState == PlayerState.PREPARING || 
						playerState == PlayerState.PREPARED) {
					result = startPosition;
				}else {
					result = nativeWrapper.getCurrentPosition(playerId);
				}
			}
		} catch (Throwable e) {
			result = -1;
		}

		if (result > cachedDuration && cachedDuration > 0) {
			Logger.log(FILE_NAME, 0, 10, TAG, "getCurrentPostion, postion Error=" + result + ", use lastpostion: " + startPosition
					+ ", duration: " + cachedDuration);
			result = startPosition;
		} else if (result < 0){
			result = startPosition;
		} else {
			startPosition = result;
		}
		
		return result;
	}

	@Override
	public String getProperty(String propertyName) {
		String ret = "";
		// Looks up an HLS tag value, from the decoder if present, otherwise from the native
		// player; "" when neither exists.
		if (decoder != null) {
			ret = decoder.getHlsTagInfo(propertyName);
		} else {
			if (nativeWrapper != null) {
				ret = nativeWrapper.getHlsTagInfo(playerId, propertyName);
			}
		}
		return ret;
	}

	@Override
	public long getBufferedPosition() {
		
		// Without a decoder the buffered length is 0.
		long ret = 0;
		if (decoder != null) {
			ret = decoder.getBufferLength();
		}
		return ret;
	}

	@Override
	public int getVideoWidth2() {

		int width = 0;
		if (decoder != null) {
			width = decoder.getVideoWidth();
		}

		return width;
	}

	@Override
	public int getBitrate() {
		if (decoder!= null) {
			return decoder.getVideoWidth();
		}
		return videoWidth;
	}

	@Override
	public int getBufferPercent() {
		if (decoder != null) {
			return decoder.getVideoHeight();
		}
		return videoHeight;
	}

	@Override
	public boolean isLooping() {
		boolean ret = false;
		// Exceptions from the decoder are swallowed and read as not looping.
		if (decoder != null) {
			try {
				ret = decoder.isLooping();
			} catch (Exception e) {
			}
		}
		
		return ret;
	}

	@Override
	public boolean isPrepared() {
		if (decoder != null) {
			return decoder.isPrepared();
		}
		
		return false;
	}

	@Override
	public int getPlayerType() {
		// 3 when the current decoder type is software (1), 2 for any other value, including 0
		// before any decoder was considered.
		return (currentDecoderType == 1) ? 3 : 2;
	}

	@Override
	public void setDataCallback(DataCallback callback) {
		// The callback serves the frame data and decrypt I/O calls of both callback objects below.
		// reset() clears it, so it has to be set again after a reset.
		this.selfCallback = callback;
	}

	@Override
	public int getDefaultDecoderType() {
		// The first entry of the decoder list at the last open, or 0 if no list was ever used.
		return defaultDecoderType;
	}

	@Override
	public int getCurrentDecoderType() {
		return currentDecoderType;
	}

	@Override
	public int getStrategyCode() {
		return strategyCode;
	}

	@Override
	public int getNetworkType() {
		// Returns the last decoder failure code, not a network value; see the errorCode field.
		return errorCode;
	}

	@Override
	public void setForceSoftwareDecode(boolean force) {
		// Read at the next openByUrl; an open already running keeps its decoder list.
		forceSoftwareDecode = force;
	}

	@Override
	public int getBufferProgress() {
		// Adds the buffered length to the position and divides by the duration as a percentage.
		// Example: 5,000 buffered, position 10,000 and duration 60,000 give 15,000 × 100 / 60,000
		// = 25. A zero duration gives 0.
		int bufferedProgress = 0;
		long cache = getBufferedPosition();
		long position = getCurrentPosition();
		cache += position;
		long duration = getDuration();
		if (duration != 0) {
			double percentL = (double)(cache * 100) / duration;
			bufferedProgress = (int)percentL;
		}
		
		return bufferedProgress;
	}

	@Override
	public boolean setOutputMute(boolean mute) {
		// Stored first so createDecoder applies it to a later decoder; a decoder failure is logged
		// and true is still returned.
		this.isMuted = mute;
		try {
			if (decoder != null) {
				decoder.setOutputMute(isMuted);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		return true;
	}

	@Override
	public void setAudioGain(float gain) {
		// The gain is kept for decoders created later, where createDecoder applies it when it
		// differs from 1.0.
		volume = gain;
		try {
			if (decoder != null) {
				decoder.setAudioGain(volume);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	public void setLoopRange(boolean enable, long startPos, long endPos) {
		// Stored for createDecoder as well, which applies the range only when looping is enabled.
		isLoopback = enable;
		loopStartPosition = startPos;
		loopEndPosition = endPos;
		try {
			if (decoder != null) {
				Logger.log(FILE_NAME, 0, 40, TAG, "setLoopback, isLoopback: " + isLoopback + ", loopStartPosition: " + loopStartPosition 
						+ ", loopEndPosition: " + loopEndPosition);
				decoder.setLoopRange(isLoopback, loopStartPosition, loopEndPosition);
			} else {
				Logger.log(FILE_NAME, 0, 40, TAG, "setLoopback, player null, isLoopback: " + isLoopback + ", loopStartPosition: " + loopStartPosition 
						+ ", loopEndPosition: " + loopEndPosition);
			}
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
	}

	@Override
	public boolean isMuted() {
		return isMuted;
	}

	/**
	 * Returns to IDLE and releases the native player id, quits the event thread, drops pending
	 * event messages, detaches the view callback and clears the caller's handler and data
	 * callback. It does not stop the decoder; stopPlayback does that first. Cached duration, last
	 * position, URLs, decoder list and retry count stay as they were.
	 */
	private void reset() {
		Logger.log(FILE_NAME, 0, 40, TAG, "Reset ");
		
		// IDLE is set first so the event handler ignores messages that arrive during teardown.
		playerState = PlayerState.IDLE;
		isPaused = false;
		isHevc = false;
		
		if (nativeWrapper != null) {
			nativeWrapper.unInitPlayer(playerId);
		}
		
		decoder = null;
		selfCallback = null;
		isNeedStart = false;
		isNeedReopen = false;
		
		// Teardown errors are swallowed so the handler reference is still cleared.
		try {
			if (decoderThread != null) {
				decoderThread.quit();
				decoderThread = null;
			}
			
			if (eventHandler != null) {
				eventHandler.removeCallbacksAndMessages(null);
				eventHandler = null;
			}
			
			if (videoView != null) {
				videoView.removeViewCallBack(viewCallback);
				videoView = null;
			}
		} catch (Throwable e) {
		}
		
		callbackHandler = null;
	}

	@SuppressLint("HandlerLeak")
	private class EventHandler extends Handler {

		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Anything that arrives after a stop or reset is logged and dropped.
			if (playerState == PlayerState.IDLE || playerState == PlayerState.STOPPED) {
				Logger.log(FILE_NAME, 0, 20, TAG, "eventHandler, state error, msg: " + msg.what);
				return;
			}
			
			switch (msg.what) {
			case 0:
				Logger.log(FILE_NAME, 0, 40, TAG, "eventHandler EV_PLAYER_PREPARED");
				// A PREPARED event after a reOpen goes to handleDecodeFailedOnPrepared on the
				// thread pool, and the caller gets no message 2 for it.
				if (isSwitchingDecoder) {
					ThreadPools.post(new Runnable() {
						@Override
						public void run() {
							handleDecodeFailedOnPrepared();
						}
					});
					break;
				}
				
				// With the is_shouq setting, a positive native int parameter 39 narrows the list
				// to the software decoder alone.
				if (MediaPlayerConfig.PlayerConfig.is_shouq) {
					try {
						int ret = nativeWrapper.getIntParam(playerId, 39);
						if (ret > 0) {
							forceSoftwareDecode = true;
							decoderList.clear();
							decoderList.add(1);
						}
					} catch (Throwable e) {
					}
				}
				
				// Codec id 3 marks the stream as HEVC for the resolution checks below and in the
				// 55/57/58 handlers.
				try {
					if (nativeWrapper.getIntParam(playerId, 9) == 3) {
						isHevc = true;					
					} else {
						isHevc = false;
					}
				} catch (Throwable e) {
					Logger.logException(TAG, e);
				}
				
				// For HEVC above the device's hardware decode level: software decoding is forced
				// if software can still handle the resolution, otherwise 2008 is posted and the
				// player reset.
				if (isHevc) {
					if (DeviceInfo.getResolutionLevel(videoWidth, videoHeight) > DecoderCapability.getMaxHwDecodeLevel()) {
						if (DeviceInfo.getResolutionLevel(videoWidth, videoHeight) <= DeviceInfo.getMaxSoftDecodeLevel()) {
							forceSoftwareDecode = true;
							decoderList.clear();
							decoderList.add(1);
						} else {
							if (callbackHandler != null) {
								Message message = new Message();
								message.what = 2008;
								message.arg1 = msg.arg1;
								callbackHandler.sendMessage(message);
							}
							
							reset();
						}
					}
				}
				
				// HEVC that the device reports as unsupported at this size, or HEVC during a
				// reopen, also falls back to the software decoder alone.
				if ((isHevc && !DecoderCapability.isSupported("video/hevc", true, videoWidth, videoHeight)) || 
						(isHevc && isReopening)) {
					forceSoftwareDecode = true;
					decoderList.clear();
					decoderList.add(1);
				}
				
				// Message 2 tells the caller preparation is done; a failure to send it, such as
				// after a reset above, is logged.
				try {
					callbackHandler.sendEmptyMessage(2);
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
				break;
			case 55:
				Logger.log(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_HW_DEC_FAIL, switch player, position: " + msg.arg1);

				// With no decoder types left a switch is impossible, so 2006 is posted with the
				// failure position and the player reset.
				if (decoderList.isEmpty()) {
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2006;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
					reset();
					break;
				}
				
				// Records the failure code from arg2, marks the switch, posts 21 with the
				// position, and reopens there so the next decoder in the list takes over.
				errorCode = msg.arg2;
				isSwitchingDecoder = true;
				try {
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 21;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
						
					// HEVC above the software decode level cannot be switched, so 2008 is posted
					// and the player reset.
					if (isHevc && (DeviceInfo.getMaxSoftDecodeLevel() < DeviceInfo.getResolutionLevel(videoWidth, videoHeight))) {
						if (callbackHandler != null) {
							Message message = new Message();
							message.what = 2008;
							message.arg1 = msg.arg1;
							callbackHandler.sendMessage(message);
						}
						reset();
						break;
					}
					
					reOpen(msg.arg1);
				} catch (Exception e) {
					Logger.logException(TAG, e);
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2006;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
					
					reset();
				}
				break;
			case 57:
				Logger.log(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_MEDIACODEC_RETRY, retry MediaCodec player!!, position: " + msg.arg1);
				// Up to the mediacodec_retry_times setting, each retry puts type 4 back at the
				// front of the list. Past it the current type is set to 1 and the list is left as
				// it is. Example: with a limit of 2, the third event 57 does not add type 4.
				retryCount++;

				if (retryCount > MediaPlayerConfig.PlayerConfig.mediacodec_retry_times) {
					Logger.log(FILE_NAME, 0, 10, TAG, "Has reach max retry count! switch to software player!!");
					currentDecoderType = 1;
				} else {
					currentDecoderType = 4;
					decoderList.add(0, 4);
				}

				if (decoderList.isEmpty()) {
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2006;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
					reset();
					break;
				}
				
				errorCode = msg.arg2;
				isSwitchingDecoder = true;
				try {
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 21;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
					
					// HEVC retries are refused when the frame is larger than 942,080 pixels or the
					// SDK level is below 21.
					boolean isExceedMaxPlayDecorderSize = false;
					if (isHevc) {
						int currentPlayerDecorderSize = videoWidth * videoHeight;
						int retryDecodeMaxSize = 920 * 1024;
						isExceedMaxPlayDecorderSize = (currentPlayerDecorderSize > retryDecodeMaxSize) || (DeviceInfo.getSdkVersion() < 21);
					}
					
					if (isHevc && isExceedMaxPlayDecorderSize) {
						if (callbackHandler != null) {
							Message message = new Message();
							message.what = 2008;
							message.arg1 = msg.arg1;
							callbackHandler.sendMessage(message);
						}
						reset();
						break;
					}
					
					reOpen(msg.arg1);
				} catch (Exception e) {
					Logger.logException(TAG, e);
                    // A failed reopen on this path reports 2041, where event 55 reports 2006.
                    if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2041;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
					reset();
				}
				break;
			case 58:
				Logger.log(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_MEDIACODEC_FATAL, switch to software player!!, position: " + msg.arg1);
				// Switches away from MediaCodec with the remaining list; the checks match event 57
				// without the retry counting.
				if (decoderList.isEmpty()) {
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2006;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
					reset();
					break;
				}
				
				errorCode = msg.arg2;
				isSwitchingDecoder = true;
				try {
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 21;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
					
					boolean isExceedMaxPlayDecorderSize = false;
					if (isHevc) {
						int currentPlayerDecorderSize = videoWidth * videoHeight; 
						int retryDecodeMaxSize = 920 * 1024;
						isExceedMaxPlayDecorderSize = currentPlayerDecorderSize > retryDecodeMaxSize || DeviceInfo.getSdkVersion() < 21;
					}
					
					if (isHevc && isExceedMaxPlayDecorderSize) {
						if (callbackHandler != null) {
							Message message = new Message();
							message.what = 2008;
							message.arg1 = msg.arg1;
							callbackHandler.sendMessage(message);
						}
						reset();
						break;
					}
					
					reOpen(msg.arg1);
				} catch (Exception e) {
					Logger.logException(TAG, e);
                    
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2041;
						message.arg1 = msg.arg1;
						callbackHandler.sendMessage(message);
					}
					reset();
				}
				break;
			case 59:
				// Also posted by createDecoder when prepare() returns -10. The decoder is stopped,
				// 21 and then 2007 go to the caller with the position, and the player is reset.
				Logger.log(FILE_NAME, 0, 10, TAG, "eventHandler EV_PLAYER_AUDIO_HW_FATAL, position: " + msg.arg1);
				try {
					if (decoder != null) {
						decoder.stop();
					}
					if (callbackHandler != null) {
						Message message1 = new Message();
						message1.what = 21;
						message1.arg1 = msg.arg1;
						callbackHandler.sendMessage(message1);
						Message message2 = new Message();
						message2.what = 2007;
						message2.arg1 = msg.arg1;
						callbackHandler.sendMessage(message2);
					}
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
				reset();
				break;
			default:
				Logger.log(FILE_NAME, 0, 40, TAG, "eventHandler unknow msg");
				break;
			}
		}
	}
	
	/**
	 * Synchronized with startPlayback. It creates the replacement decoder after a reopen, or waits
	 * for the surface through viewCallback. On success it posts 22 with the position and starts
	 * the decoder unless the caller paused, then clears isReopening. On failure it stops the
	 * native player and posts 2005.
	 */
	private synchronized void handleDecodeFailedOnPrepared() {
		try {
			if (videoView != null && !videoView.isSurfaceReady()) {
	            isNeedReopen = true;
	            Logger.log(FILE_NAME, 0, 10, TAG, "dealDecFailed_OnPrepared, surface not ready, so wait, : " + playerState);
	            videoView.addViewCallBack(viewCallback);
			} else {
				// The position is read before createDecoder so the messages carry the point where
				// the switch happened.
				int position = (int)nativeWrapper.getCurrentPosition(playerId);
				if (!createDecoder()) {
					Logger.log(FILE_NAME, 0, 10, TAG, "create player failed");
					nativeWrapper.stop(playerId);
					
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2005;
						message.arg1 = position;
						callbackHandler.sendMessage(message);
					}
				} else {
					Logger.log(FILE_NAME, 0, 40, TAG, "dealDecFailed_OnPrepared, isPaused: " + isPaused);
					try {
						if (callbackHandler != null) {
							Message message = new Message();
							message.what = 22;
							message.arg1 = position;
							callbackHandler.sendMessage(message);
						}

						// The decoder starts only if the caller has not paused; a pause during the
						// switch keeps it stopped.
						if (!isPaused) {
							decoder.start();
							isPaused = false;
						}
					} catch (Exception e) {
						Logger.logException(TAG, e);
						if (callbackHandler != null) {
							Message message = new Message();
							message.what = 2041;
							message.arg1 = position;
							callbackHandler.sendMessage(message);
						}
					}
					isReopening = false;					
				}
			}
		} catch (Throwable e) {
			Logger.logException(TAG, e);
		}
	}

	/**
	 * Runs one deferred action when a surface is created, in the order start, decoder switch, view
	 * update, each 50 ms later on the thread pool. Only the flag of the action that runs is
	 * cleared, so another pending flag waits for the next surface creation.
	 */
	private IVideoViewBase.IVideoViewCallBack viewCallback = new IVideoViewBase.IVideoViewCallBack() {

		@Override
        public void onSurfaceCreated(Object holder) {
            Logger.log(FILE_NAME, 0, 40, TAG, "onSurfaceCreated, mIsNeedStart: " + isNeedStart + ", misNeedReopen: " + isNeedReopen + ", isNeedUpdateView: " + isNeedUpdateView);
            if (isNeedStart) {
                isNeedStart = false;
                ThreadPools.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            startPlayback();
                        } catch (Exception e) {
                            Logger.logException(TAG, e);
                        }
                    }
                }, 50);
            } else if (isNeedReopen) {
                isNeedReopen = false;
                ThreadPools.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                		handleDecodeFailedOnPrepared();
                    }
                }, 50);
			} else if (isNeedUpdateView) {
				isNeedUpdateView = false;
				ThreadPools.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	if (decoder != null) {
                    		decoder.setVideoView(videoView);
                    	}
                    }
                }, 50);
			}
        }

        @Override
        public void onSurfaceDestory(Object holder) {
        }

        @Override
        public void onSurfaceChanged(Object holder) {
        }
    };
	
	/**
	 * Receives decoder frames, decrypt I/O calls and events. Data and I/O go to the caller's data
	 * callback, returning -1 when there is none; events become Messages for the caller or are
	 * forwarded to the event thread.
	 */
	DecoderPlayer.DecoderCallback decoderCallback = new DecoderPlayer.DecoderCallback() {
		@Override
		public void onVideoFrame(byte[] data, int len, int type, int time) {
            if (selfCallback != null) {
            	selfCallback.onData(data, len, type, time);
            }
		}
		
		@Override
		public long decryptIOOpen(String filePath) {
            if (selfCallback != null) {
            	return selfCallback.open(filePath);
            }
			return -1;
		}
		
		@Override
		public long decryptIORead(String filePath, byte[] data, int len, long offset) {
            if (selfCallback != null) {
            	return selfCallback.read(filePath, data, len, offset);
            }
			return -1;
		}
		
		@Override
		public long decryptIOClose(String filePath) {
            // Close is answered with the data callback's getLength result for the same path.
            if (selfCallback != null) {
            	return selfCallback.getLength(filePath);
            }
			return -1;
		}
		
		@Override
		public void notifyEvent(int id, byte[] data, long param1, long param2) {
			// Events 12 and 9 are left out of the log, presumably because they can repeat often.
			if (id != 12 && id != 9) {
				Logger.log(FILE_NAME, 0, 40, TAG, "mselfMediaPlayerCallback, id: " + id + ", param1: " + param1 + ", param2: " + param2);
			}
			
			switch(id)
			{
                case 0:
                    Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_PREPARED");
					break;
				case 1:
                    Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
					// The state check makes completion handled once: STOPPED is set, message 0 is
					// posted, then reset.
					if (PlayerState.STOPPED != playerState) {
						playerState = PlayerState.STOPPED;
						
						try {
							if (callbackHandler != null) {
								Message message = new Message();
								message.what = 0;
								message.arg1 = (int)param1;
								message.arg2 = (int)param2;
								callbackHandler.sendMessage(message);
							}
						} catch (Exception e) {
						}

						reset();
					}
					break;
				case 2:
                    Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SEEK_COMPLETED");
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 1;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
				case 3:
					// Refreshes the stored size from the decoder, posts 3 with it, and resizes the
					// view on the thread pool once the player is started or paused.
					videoWidth = getBitrate();
					videoHeight = getBufferPercent();
                    Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SIZE_CHANGE, width: " + videoWidth
                    		+ ", height: " + videoHeight);
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 3;
						message.arg1 = videoWidth;
						message.arg2 = videoHeight;
						callbackHandler.sendMessage(message);
					}
					ThreadPools.post(new Runnable() {
						@Override
						public void run() {
							if (videoView != null && playerState != PlayerState.IDLE
									&& playerState != PlayerState.INITIALIZED
									&& playerState != PlayerState.PREPARING
									&& playerState != PlayerState.PREPARED
									&& playerState != PlayerState.STOPPED) {
								videoView.setFixedSize(videoWidth, videoHeight);
							}
						}
					});
					break;
				case 6:
                    Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_START_BUFFERING ");
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 21;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
				case 7:
                    Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_ENDOF_BUFFERING ");
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 22;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
				case 8:
                    Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_NOMORE_DATA ");
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 26;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
				case 9:
					if (callbackHandler != null) {
						try {
							// The event's bytes are decoded as UTF-8 and sent as the obj of
							// message 27.
							String addressStr = new String(data, "UTF-8");
							Message message = new Message();
							message.what = 27;
							message.obj = addressStr;
							message.arg1 = (int)param1;
							message.arg2 = (int)param2;
							callbackHandler.sendMessage(message);
						} catch (UnsupportedEncodingException e) {
							Logger.logException(TAG, e);
						}
					}
					break;
				case 10:
                    Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_COMPLETED");
					// Same as event 1 but reported as message 4, and the send is not wrapped in a
					// try.
					if (PlayerState.STOPPED != playerState) {
						playerState = PlayerState.STOPPED;
						if (callbackHandler != null) {
							Message message = new Message();
							message.what = 4;
							message.arg1 = (int)param1;
							message.arg2 = (int)param2;
							callbackHandler.sendMessage(message);
						}
						reset();
					}
					break;
					
				case 11:
					Logger.log(FILE_NAME, 0, 10, TAG, "handle EV_PLAYER_SWITCH_URL ");
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 28;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
					
				case 12:
					// Only the first render event is reported, as message 29; isFirstRender is
					// shared with the native callback.
					if (!isFirstRender) {
						isFirstRender = true;
						
						if (callbackHandler != null) {
							Message message = new Message();
							message.what = 29;
							message.arg1 = (int)param1;
							message.arg2 = (int)param2;
							callbackHandler.sendMessage(message);
						}
					}
					break;
					
				case 13:
					Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_FINISH param1:" + param1 + ",param2:" + param2);
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 5;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;

				case 14:
					Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SUB_ERROR param1:" + param1 + ",param2:" + param2);
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 6;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
					
				case 15:
					Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_SKIP_LOTS_OF_FRAMES param1:" + param1 + ",param2:" + param2);
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 7;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
					
				case 16:
					Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_READY_SWITCH_DEF param1:" + param1 + ",param2:" + param2);
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 8;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;

				case 17:
					Logger.log(FILE_NAME, 0, 40, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_CHANGED_SWITCH_DEF param1:" + param1 + ",param2:" + param2);
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 9;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
					
                case 18:
                    if (callbackHandler != null) {
                        Message message = new Message();
                        message.what = 30;
                        message.arg1 = (int)param1;
                        message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
                    }
                    break;
				case 19:
                    if (callbackHandler != null) {
                        Message message = new Message();
                        message.what = 31;
                        message.arg1 = (int)param1;
                        message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
                    }
                    break;
				case 20:
                    if (callbackHandler != null) {
                        Message message = new Message();
                        message.what = 32;
                        message.arg1 = (int)param1;
                        message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
                    }
                    break;
				case 21:
                    if (callbackHandler != null) {
                        Message message = new Message();
                        message.what = 34;
                        message.arg1 = (int)param1;
                        message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
                    }
                    break;
                    
                case 50:
                    Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_UNKNOW ");
                    // Errors 50, 52, 54 and 56 stop the player in any state and post 2000, 2041,
                    // 2042 and 2001 respectively before reset.
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                    	Message message = new Message();
                    	message.what = 2000;
                    	message.arg1 = (int)param1;
                    	message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
					}
                    reset();
                    break;

				case 51:
                    Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR ");
					// URL and open errors (51, 53) count only while preparing; in other states
					// they are logged and ignored.
					if (playerState != PlayerState.PREPARING) {
                        Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_URL_ERROR state error : " + playerState);
						break;
					}

					playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2011;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
					}
                    reset();
					break;

				case 52:
                    Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_NET_ERROR ");
					playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                    	Message message = new Message();
                    	message.what = 2041;
                    	message.arg1 = (int)param1;
                    	message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
					}
                    reset();
					break;

				case 53:
                    Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBackhandle EV_PLAYER_OPEN_FAILED ");
					if (playerState != PlayerState.PREPARING) {
                        Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_OPEN_FAILED state error : " + playerState);
						break;
					}
					
					playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                    	Message message = new Message();
                    	message.what = 2012;
                    	message.arg1 = (int)param1;
                    	message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
					}
                    reset();
					break;

				case 54:
                    Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_ERR_TIMEOUT ");
					playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
						Message message = new Message();
						message.what = 2042;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
					}
                    reset();
					break;

				case 56:
                    Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_STREAM_ERR ");
					playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                    	Message message = new Message();
                    	message.what = 2001;
                    	message.arg1 = (int)param1;
                    	message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
					}
                    reset();
					break;

				// Hardware decode failure goes to the event thread, which decides between a
				// switch, 2006 or 2008; arg1 carries the position, narrowed from long to int.
				case 55: {
                    Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle EV_PLAYER_HW_DEC_FAIL ");
					Message msg = new Message();
					msg.what = 55;
					msg.arg1 = (int)param1;
					msg.arg2 = (int)param2;
					try {
						if (eventHandler != null) {
							eventHandler.sendMessage(msg);
						}
					} catch (Throwable t) {
					}
					break;
				}
				
				// Events 57, 58 and 59 go to the event thread under the same id; send failures,
				// such as after the thread quit, are swallowed.
				case 57:
				case 58:
				case 59: {
					Message msg = new Message();
					msg.what = id;
					msg.arg1 = (int)param1;
					msg.arg2 = (int)param2;
					try {
						if (eventHandler != null) {
							eventHandler.sendMessage(msg);
						}
					} catch (Throwable t) {
					}
					break;
				}
					
				case 101:
					if (callbackHandler != null) {
						Message message = new Message();
						// Event 101 goes to the caller as message 23 with both parameters.
						message.what = 23;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
					
				default:
					Logger.log(FILE_NAME, 0, 10, TAG, "ISelfMediaPlayerCallBack handle unknow msg: " + id);
					break;
			}
		}
	};

	/**
	 * Receives native player events before a decoder exists: PREPARED, redirect address, URL
	 * switch, first render, errors and hardware decode failure. The decoder hooks are declined and
	 * decrypt I/O goes to the caller's data callback.
	 */
	IPlayerNativeCallBack nativeCallback = new IPlayerNativeCallBack() {

		@Override
		public void onEvent(int id, byte[] data, long param1, long param2) {
			Logger.log(FILE_NAME, 0, 40, TAG, "mNativeCallback, id: " + id + ", param1: " + param1 + ", param2: " + param2);
			
			switch (id) {
				case 0:
                    Logger.log(FILE_NAME, 0, 40, TAG, "mNativeCallback handle EV_PLAYER_PREPARED, width: " + param1 + ", height: " + param2);
                    // Only the first PREPARED while preparing is accepted. The size is stored for
                    // decoder creation, and getDuration() is called to cache the duration
                    // before the event thread runs.
                    if (PlayerState.PREPARING != playerState) {
                        Logger.log(FILE_NAME, 0, 40, TAG, "mNativeCallback handle EV_PLAYER_PREPARED state error : " + playerState);
                        break;
                    }

                    playerState = PlayerState.PREPARED;
                    videoWidth =(int) param1;
                    videoHeight = (int) param2;
                    getDuration();
                    // After a reset eventHandler is null, so a late PREPARED changes the state but
                    // queues no message.
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(0);
                    }
                    break;
                // These events are expected through the decoder callback; here they are only
                // logged.
                case 1:
                case 2:
                case 3:
                case 6:
				case 7:
				case 8:
                    Logger.log(FILE_NAME, 0, 10, TAG, "mNativeCallback should not be here, handle msg: " + id);
                    break;
				case 9:
                    Logger.log(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_REDIRECT_ADDR ");
                    if (callbackHandler != null) {
                        try {
                            String addressStr = new String(data, "UTF-8");
                            Message message = new Message();
                            message.what = 27;
                            message.obj = addressStr;
                            message.arg1 = (int)param1;
                            message.arg2 = (int)param2;
                            callbackHandler.sendMessage(message);
                        } catch (UnsupportedEncodingException e) {
                            Logger.logException(TAG, e);
                        }
                    }
                    break;
                // Completion and error events from the native player count only while preparing,
                // all as one open failure: 2041 during a decoder switch, 2012 otherwise.
                case 10:
                case 52:
                case 53:
                case 54:
                case 56:
                    Logger.log(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_OPEN_FAILED ");
                    if (playerState != PlayerState.PREPARING) {
                        Logger.log(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_OPEN_FAILED state error : " + playerState);
                        break;
                    }

                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message message = new Message();
                        message.arg1 = (int)param1;
                        message.arg2 = (int)param2;
                        if (isSwitchingDecoder) {
                            message.what = 2041;
                        } else {
                            message.what = 2012;
                        }
                        callbackHandler.sendMessage(message);
                    }
                    reset();
                    break;
				case 11:
					Logger.log(FILE_NAME, 0, 40, TAG, "handle EV_PLAYER_SWITCH_URL ");
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 28;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
				case 12:
					if (!isFirstRender) {
						isFirstRender = true;
						if (callbackHandler != null) {
							Message message = new Message();
							message.what = 29;
							message.arg1 = (int)param1;
							message.arg2 = (int)param2;
							callbackHandler.sendMessage(message);
						}
					}
					break;
				case 18:
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 30;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
				case 19:
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 31;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
				case 20:
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 32;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
				case 21:
					if (callbackHandler != null) {
						Message message = new Message();
						message.what = 34;
						message.arg1 = (int)param1;
						message.arg2 = (int)param2;
						callbackHandler.sendMessage(message);
					}
					break;
                case 50:
                    Logger.log(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_ERR_UNKNOW ");
                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message message = new Message();
                        message.what = 2000;
                        message.arg1 = (int)param1;
                        message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
                    }
                    reset();
                    break;
                case 51:
                    Logger.log(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_URL_ERROR ");
                    if (playerState != PlayerState.PREPARING) {
                        Logger.log(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_URL_ERROR state error : " + playerState);
                        break;
                    }

                    playerState = PlayerState.STOPPED;
                    if (callbackHandler != null) {
                        Message message = new Message();
                        message.what = 2011;
                        message.arg1 = (int)param1;
                        message.arg2 = (int)param2;
                        callbackHandler.sendMessage(message);
                    }
                    reset();
                    break;
                // Forwarded the same way as the decoder callback's event 55.
                case 55: {
                    Logger.log(FILE_NAME, 0, 10, TAG, "mNativeCallback handle EV_PLAYER_HW_DEC_FAIL ");
                    
                    Message message = new Message();
                    message.what = 55;
                    message.arg1 = (int)param1;
                    message.arg2 = (int)param2;
                    if (eventHandler != null) {
                        eventHandler.sendMessage(message);
                    }
                    break;
                }
				default:
                    Logger.log(FILE_NAME, 0, 10, TAG, "mNativeCallback handle unknow msg: " + id);
					break;
			}
		}

		@Override
		public void releaseDecoder(int decoderId) {
		}

		@Override
		public int createHEVCDecoder(int width, int height, byte[] vps, byte[] sps, byte[] pps) {
			// Native requests for Java-side decoders are declined with -1; decoding goes through
			// the DecoderPlayer created in createDecoder.
			return -1;
		}

		@Override
		public int createAVCDecoder(int width, int height, byte[] sps, byte[] pps) {
			return -1;
		}

		@Override
		public long tryDecodeByExternalID(int externalId, byte[] data, int size, long pts, int flags, long timeOut) {
			return -1;
		}

		@Override
		public void onVideoData(byte[] pData, byte[] extra, byte[] extra2, int width, int height, int size, int format, int flag, long timestamp) {}

		@Override
		public void onExtraVideoData(byte[] csd1, byte[] csd2, byte[] csd3, int cbCsd1, int cbCsd2, int cbCsd3, int dwFlag) {}

		@Override
		public void onVideoData(byte[] data, int width, int height, int length, int flag, long timestamp) {}

		@Override
		public void onAudioData(byte[] data, int format, int channels, long pos) {}

		@Override
		public void setParam(int iType, int iCodec, long dValue, byte[] strValue, int iValueLen) {}

		@Override
		public int onVideoStreamDataV2(byte[] datas, int iDataSize, int iStreamType, long dDuration, long dStartPos, int iFlag, long dCallbackKey) {
			return 0;
		}

		@Override
		public int onAudioStreamData(byte[] datas, int iStartPos, int iEndPos, long dStartTime, int iFlag, long dCallbackKey) {
			return 0;
		}

		@Override
		public void onSubtitleData(byte[] data, int size, int type, byte[] param, int pts) {
			
		}

		@Override
		public void onUserData(int iOpaque, byte[] data, int iDataSize) {}

		@Override
		public void updateDecoder(int decoderId) {}

		@Override
		public long decryptIOOpen(String url) {
			if (selfCallback != null) {
				return selfCallback.open(url);
			}
			return -1;
		}

		@Override
		public long decryptIORead(String url, byte[] data, int size, long offset) {
			if (selfCallback != null) {
				return selfCallback.read(url, data, size, offset);
			}
			return -1;
		}

		@Override
		public long decryptIOClose(String url) {
			// Close is answered with the data callback's getLength result, as in the decoder
			// callback.
			if (selfCallback != null) {
				return selfCallback.getLength(url);
			}
			return -1;
		}
	};
	
	/**
	 * Parses the first stored string of an extra parameter as an int. The default is returned when
	 * the id was never set, the string is empty, or parsing fails. Example: setOption(3, "5")
	 * makes getExtraIntParam(3, 0) return 5.
	 */
	private int getExtraIntParam(int extrainfoId, int defaultVal) {
		int ret = defaultVal;
		if (extraParams == null) {
			return ret;
		}
		ExtraParam extraParam = extraParams.get(extrainfoId);
		
		if (extraParam != null) {
			String param = extraParam.param1;
			if (!TextUtils.isEmpty(param)) {
				try {
					ret = Integer.valueOf(param);
				} catch (Exception e) {
					Logger.logException(TAG, e);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Holds reportEvent's three strings in argument order: extraInfo in param1, then param1 in
	 * param2 and param2 in param3.
	 */
	private class ExtraParam {
		public String param1;
		public String param2;
		public String param3;
		
		public ExtraParam(String param1, String param2, String param3) {
			this.param1 = param1;
			this.param2 = param2;
			this.param3 = param3;
		}
	}
	
	/**
	 * Looks up a type name for logs; an unknown type 7 gives "Unknown(id=7)".
	 */
	private String getDecoderName(SparseArray<String> decoderNameArray, int decoderType) {
    	if (decoderNameArray.indexOfKey(decoderType) >= 0) {
    		return decoderNameArray.get(decoderType);
    	}
    	return "Unknown(id=" + decoderType + ")";
    }
    
    private IPlayerBase.DataCallback selfCallback;

	/**
	 * Returns the native stream dump as trimmed UTF-8 text, or null when the wrapper is missing,
	 * returns no bytes, or throws; only non-empty text is logged.
	 */
	public String getStreamDumpInfo() {
		String info = null;
		if (nativeWrapper != null) {
			try {
				byte[] streamDumpInfo = nativeWrapper.getStreamDumpInfo(playerId);
				if (streamDumpInfo != null) {
					info = new String(streamDumpInfo, "UTF-8").trim();
					if (!TextUtils.isEmpty(info)) {
						Logger.log(FILE_NAME, 0, 20, TAG, "getStreamDumpInfo()=" + info);
					}
				}
			} catch (Throwable t) {
				Logger.logException(TAG, t);
			}
		}
		return info;
	}

	@Override
	public void setOptions(Map<String, String> headers) {
	    // Headers take effect when applyExtraParams runs at the next open or reopen.
	    this.headers = headers;
	}

	@Override
	public void setCgiDuration(long duration) {

	}

	@Override
	public long getDownloadSpeed() {
		try {
			// Reads native long parameter 43; zero, negative values and errors all give 0.
			long speed = nativeWrapper.getLongParam(playerId, 43);
			if (speed > 0) {
				return speed;
			}			
		} catch (Throwable t) {
		}
		
		return 0;
	}

	@Override
	public String getCurrentUrl() {
		// The URL from the last openByUrl or setDataSource; reset() does not clear it.
		return url;
	}
}
