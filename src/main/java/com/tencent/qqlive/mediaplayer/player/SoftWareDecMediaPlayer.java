/*
 * Software-decoding player built on SelfMediaPlayerBase. prepare() configures the decoder through
 * nativeWrapper and sizes the video view by stream rotation. It then runs the base prepare and any
 * start deferred by pendingStart. Decoded YUV frames arrive through onVideoData and
 * onExtraVideoData, which draw them on the current view only in allowed states. Status codes
 * arrive through onEvent, which moves playerState and forwards each code to dataCallback.
 * setVideoView can swap the render target and re-applies the same size and rotation rules.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.content.Context;

import com.tencent.qqlive.mediaplayer.player.IPlayerBase.PlayerState;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.utils.Logger;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;

public class SoftWareDecMediaPlayer extends SelfMediaPlayerBase {
	/**
	 * Passes every setting except the view to the base constructor and keeps the view for
	 * rendering.
	 */
	public SoftWareDecMediaPlayer(Context context, int hwdecmode,
			IVideoViewBase view, DecoderCallback decoderCallback,
			int playerInstanceID, int nRotation, long startTime) {
		super(context, hwdecmode, decoderCallback, playerInstanceID,
				nRotation, startTime);
		videoView = view;
	};

	/**
	 * Counts frames accepted by onVideoData; while it is 0, the next accepted frame fires event
	 * 101 with the current position.
	 */
	private int frameCount = 0;
	/**
	 * Counts frames accepted by onExtraVideoData; nothing in this class reads it.
	 */
	private int extraFrameCount = 0;
	/**
	 * Read from integer params 48 and 49 in prepare() when a view exists, and passed to every
	 * drawFrame call; both stay 0 if prepare() ran without a view.
	 */
	private int displayParamX = 0;
	private  int displayParamY = 0;

	@Override
	public int prepare() {
		Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr", "initDecoder ");
		// The screen size stays 0 by 0 when there is no view or the view throws, and is passed to
		// the decoder as is.
		int screenwidth = 0, screenheight = 0;
		try {
			if (videoView != null) {
				videoView.chooseDisplayView(3);
				screenwidth = videoView.getViewWidth();
				screenheight = videoView.getViewHeight();
			}
		} catch (Exception e) {
			Logger.printException("MediaPlayerMgr", e);
		}

		// Only the first two flag slots are set; the other two keep the array default of 0.
		int decflags[] = new int[4];
		decflags[0] = 0;
		decflags[1] = -1;
		int res_set = nativeWrapper.setDecoderMode(playerId, null, decflags,
				screenwidth, screenheight, screenwidth, screenheight,
				0, 
				DeviceInfo.getDecoderOption());
		// A failed decoder setup returns at once, so the base prepare, codecInitDone and any
		// pending start are all skipped.
		if (-1 == res_set)
			return -1;
		if (videoView != null) {
			displayParamX = getIntParam(48);
			displayParamY = getIntParam(49);
		}

		if (videoWidth != 0 && videoHeight != 0 && null != videoView) {
			// 根据视频流旋转角度和视频流分辨率调整可视区域
			int degree = getIntParam(39);

			// A quarter turn swaps the fixed size: a 1920 by 1080 stream at 90 degrees gets
			// setFixedSize(1080, 1920). 180 keeps the size, and any other value sets no degree, so
			// the view keeps whatever degree it had.
			if (90 == degree || 270 == degree) {
				videoView.setDegree(degree);
				videoView.setFixedSize(videoHeight, videoWidth);
			} else if (180 == degree) {
				videoView.setDegree(degree);
				videoView.setFixedSize(videoWidth, videoHeight);
			} else {
				videoView.setFixedSize(videoWidth, videoHeight);
			}
		}
		super.prepare();

		// Set only after the base prepare has run, so a start deferred through pendingStart runs
		// against a ready codec.
		codecInitDone = true;

		try {
			// A failing start is only logged; prepare still returns 1 as success.
			if (pendingStart) {
				start();
			}
		} catch (Exception e) {
			Logger.printException("MediaPlayerMgr", e);
		}

		return 1;
	}

	@Override
	public void setVideoView(IVideoViewBase view) {
		Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
				"updateVideoView, dispView is null: " + (view == null));
		IVideoViewBase olddiplay = videoView;
		videoView = view;
		try {
			// A null view is accepted: frames are then decoded but not drawn until a view is set
			// again.
			if (videoView != null) {
				videoView.chooseDisplayView(3);
				if (videoWidth != 0 && videoHeight != 0 && null != videoView) {
					// As in prepare(), the stream rotation is taken into account here, so a
					// rotated stream gets swapped dimensions.
					int degree = getIntParam(39);
					if (90 == degree || 270 == degree) {
						videoView.setDegree(degree);
						videoView.setFixedSize(videoHeight, videoWidth);
					} else if (180 == degree) {
						videoView.setDegree(degree);
						videoView.setFixedSize(videoWidth, videoHeight);
					} else {
						videoView.setFixedSize(videoWidth, videoHeight);
					}
				}
			}
		} catch (Exception e) {
			Logger.printException("MediaPlayerMgr", e);
		}

	}

	@Override
	public void start() throws Exception {
		super.start();
	}

	@Override
	public void onVideoData(byte[] yuv_y, byte[] yuv_u, byte[] yuv_v,
			int ystride, int uvstride, int w, int h, int degree,
			long videocodecId) {
		// Frames that arrive before playback starts, while paused or paused-seeking, or after stop
		// are dropped uncounted. Only states outside this list, such as STARTED and
		// STARTED_SEEKING, draw.
		if (playerState == PlayerState.IDLE
				|| playerState == PlayerState.INITIALIZED
				|| playerState == PlayerState.PREPARING
				|| playerState == PlayerState.PREPARED
				|| playerState == PlayerState.PAUSED
				|| playerState == PlayerState.PAUSED_SEEKING
				|| playerState == PlayerState.STOPPED) {
			return;
		}
		
		// report the first rendered frame
		if(0== frameCount)
			dataCallback.notifyEvent(101,null, getCurrentPosition(), 0L);
		frameCount++;

		// Each frame's size overwrites the stored video size, so a later setVideoView sizes the
		// new view from the most recent frame.
		videoWidth = w;
		videoHeight = h;

		if (videoView != null) {
			try {
				videoView.drawFrame(yuv_y, yuv_u, yuv_v, ystride, uvstride,
						w, h, degree,false,displayParamX,displayParamY);
			} catch (Exception e) {
				Logger.printException("MediaPlayerMgr", e);
			}
		}
	}

	@Override
	public void onExtraVideoData(byte[] yuv_y, byte[] yuv_u, byte[] yuv_v,
			int ystride, int uvstride, int w, int h) {
		// Extra frames are refused only when idle, initialized or stopped. Unlike in onVideoData,
		// they are drawn while preparing, prepared, paused or seeking.
		if (playerState == PlayerState.IDLE
				|| playerState == PlayerState.INITIALIZED
				|| playerState == PlayerState.STOPPED) {
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"onExtraVideoData,picture cannot render because state error : "
							+ playerState);
			return;
		}
		Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
				"onExtraVideoData,  receive one frame");
		extraFrameCount++;

		videoWidth = w;
		videoHeight = h;

		if (videoView != null) {
			try {
				// Rotation is passed as 0 here, whatever the stream's degree.
				videoView.drawFrame(yuv_y, yuv_u, yuv_v, ystride, uvstride, w,
						h, 0.0F,false,displayParamX,displayParamY);
			} catch (Exception e) {
				Logger.printException("MediaPlayerMgr", e);
			}
		}
	}

	@Override
	public void onEvent(int event, byte[] buf, long param1, long param2) {
		// Each case forwards its own code to dataCallback when that callback is set. Codes without
		// a case, such as 4 and 5, reach it through the default branch.
		switch (event) {
		case 0:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_PREPARED");
			// A prepared report outside PREPARING is ignored and not forwarded. Otherwise param1
			// and param2 become the video width and height.
			if (PlayerState.PREPARING != playerState) {
				Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
						"handle EV_PLAYER_PREPARED state error : "
								+ playerState);
				return;
			}
			playerState = PlayerState.PREPARED;
			videoWidth = (int) param1;
			videoHeight = (int) param2;

			if (dataCallback != null)
				dataCallback.notifyEvent(0, null, param1, param2);
			break;

		case 1:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_COMPLETED");
			// Completion runs once per stop: a repeat while already STOPPED is not forwarded. The
			// listener is notified before the audio codec is stopped and the state reset.
			if (PlayerState.STOPPED != playerState) {
				playerState = PlayerState.STOPPED;
				if (dataCallback != null)
					dataCallback.notifyEvent(1,
							null, param1, param2);
				stopAudioCodec();
				resetState();
			}
			break;

		case 2:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_SEEK_COMPLETED");
			// A seek completion counts only in a seeking state; the state returns to the one the
			// seek started from, STARTED or PAUSED.
			if (playerState != PlayerState.STARTED_SEEKING
					&& playerState != PlayerState.PAUSED_SEEKING) {
				Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
						"handle EV_PLAYER_SEEK_COMPLETED state error : "
								+ playerState);
				return;
			}

			// 置STARTED、PAUSED状态标志
			if (playerState == PlayerState.STARTED_SEEKING) {
				playerState = PlayerState.STARTED;
			} else if (playerState == PlayerState.PAUSED_SEEKING) {
				playerState = PlayerState.PAUSED;
			}

			if (dataCallback != null) {
				dataCallback.notifyEvent(2, null,
						param1, param2);
			}

			break;
		case 3:
			// stream size changed
			videoWidth = (int) param1;
			videoHeight = (int) param2;
			if (dataCallback != null)
				dataCallback.notifyEvent(3, null,
						param1, param2);
			break;
		case 6:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_START_BUFFERING ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(6, null,
						param1, param2);
			}
			break;

		case 7:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_ENDOF_BUFFERING ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(7, null,
						param1, param2);
			}
			break;

		case 8:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_NOMORE_DATA ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(8, null,
						param1, param2);
			}
			break;

		// Codes 9, 12 and 18 to 21 pass their buffer through unchanged and write no log.
		case 9:
			if (dataCallback != null) {
				dataCallback.notifyEvent(9,
						buf, param1, param2);
			}
			break;

		case 10:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_COMPLETED");
			// Like code 1, this runs once per stop, but it resets state before notifying and does
			// not stop the audio codec.
			if (PlayerState.STOPPED != playerState) {
				playerState = PlayerState.STOPPED;
				resetState();
				if (dataCallback != null) {
					dataCallback.notifyEvent(10,
							null, param1, param2);
				}
			}
			break;

		case 11:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_SWITCH_URL ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(11,
						buf, param1, param2);
			}
			break;

		case 12:
			if (dataCallback != null) {
				dataCallback.notifyEvent(12,
						buf, param1, param2);
			}
			break;

		case 13:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_SUB_FINISH ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(13, buf,
						param1, param2);
			}
			break;

		case 14:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_SUB_ERROR ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(14, buf,
						param1, param2);
			}
			break;

		case 15:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_SKIP_LOTS_OF_FRAMES ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(
						15, null, param1,
						param2);
			}
			break;

		case 16:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_READY_SWITCH_DEF ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(16, null,
						param1, param2);
			}
			break;
		case 17:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 40, "MediaPlayerMgr",
					"handle EV_PLAYER_CHANGED_SWITCH_DEF ");
			if (dataCallback != null) {
				dataCallback.notifyEvent(17,
						null, param1, param2);
			}
			break;
		case 18:
			if (dataCallback != null) {
				dataCallback.notifyEvent(18,
						buf, param1, param2);
			}
			break;
		case 19:
			if (dataCallback != null) {
				dataCallback.notifyEvent(19,
						buf, param1, param2);
			}
			break;
		case 20:
			if (dataCallback != null) {
				dataCallback.notifyEvent(20,
						buf, param1, param2);
			}
			break;
		case 21:
			if (dataCallback != null) {
				dataCallback.notifyEvent(21,
						buf, param1, param2);
			}
			break;
		case 50:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_ERR_UNKNOW ");
			// Codes 50, 52, 54 and 56 stop and reset in any state before notifying.
			playerState = PlayerState.STOPPED;
			resetState();
			if (dataCallback != null) {
				dataCallback.notifyEvent(50, null,
						param1, param2);
			}
			break;

		case 51:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_URL_ERROR ");
			// URL and open failures, codes 51 and 53, count only while PREPARING. In any other
			// state they are dropped with no state change and no notification.
			if (playerState != PlayerState.PREPARING) {
				Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
						"handle EV_PLAYER_URL_ERROR state error : "
								+ playerState);
				return;
			}
			playerState = PlayerState.STOPPED;
			resetState();
			if (dataCallback != null) {
				dataCallback.notifyEvent(51, null,
						param1, param2);

			}
			break;
		case 52:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_NET_ERROR ");
			playerState = PlayerState.STOPPED;
			resetState();
			if (dataCallback != null) {
				dataCallback.notifyEvent(52, null,
						param1, param2);

			}
			break;

		case 53:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_OPEN_FAILED ");
			if (playerState != PlayerState.PREPARING) {
				Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
						"handle EV_PLAYER_OPEN_FAILED state error : "
								+ playerState);
				return;
			}
			playerState = PlayerState.STOPPED;
			resetState();
			if (dataCallback != null) {
				dataCallback.notifyEvent(53, null,
						param1, param2);
			}
			break;
		case 54:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_ERR_TIMEOUT ");
			playerState = PlayerState.STOPPED;
			resetState();
			if (dataCallback != null) {
				dataCallback.notifyEvent(54, null,
						param1, param2);
			}
			break;
		case 55:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_HW_DEC_FAIL ");
			// Code 55 only resets state: playerState is left as it is and nothing is forwarded.
			resetState();
			break;
		case 56:
			Logger.printLog("SoftWareDecMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"handle EV_PLAYER_STREAM_ERR ");
			playerState = PlayerState.STOPPED;
			resetState();
			if (dataCallback != null) {
				dataCallback.notifyEvent(56, null,
						param1, param2);
			}
			break;
		default:
			// Codes without a case reach dataCallback with their buffer and params unchanged.
			if (dataCallback != null)
				dataCallback.notifyEvent(event, buf, param1, param2);
			break;
		}
	}
}
