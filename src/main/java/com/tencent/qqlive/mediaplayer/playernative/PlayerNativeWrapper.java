/*
 * Gives the rest of the player one lazily created facade over a PlayerNative instance.
 * GetPlayerInstance builds it once from a Context. Every other method passes its arguments
 * unchanged to that instance, except the two version queries, which call static PlayerNative
 * methods. Each forwarding method catches any Throwable, so Errors as well as exceptions are
 * logged with the method name and turned into a fixed fallback result instead of propagating. The
 * fallback differs by method (0, -1, false, null or an empty string), so callers must know which
 * value signals failure for the call they make.
 */
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.capture.ImageCapture;
import com.tencent.qqlive.mediaplayer.utils.Logger;

public class PlayerNativeWrapper {
	private static final String TAG = "MediaPlayerMgr";

	private final static String FILE_NAME = "PlayerWrapper.java";
	/**
	 * Process-wide singleton. It stays null until a construction succeeds, so a failed attempt is
	 * retried on the next GetPlayerInstance call.
	 */
	private static PlayerNativeWrapper gInstance =null;
	private HeadsetPlugReceiver mPlugReceiver = null;
	/**
	 * Native player that every instance method delegates to. A successful constructor guarantees
	 * it is non-null.
	 */
	private PlayerNative mPlayer;

		/**
		 * Private, so GetPlayerInstance is the only way to get a wrapper. Throwing when
		 * PlayerNative hands back null means no wrapper without a player is ever published to
		 * gInstance.
		 */
		private PlayerNativeWrapper(Context context) throws Exception {
			if (mPlayer == null) {
				mPlayer = PlayerNative.GetPlayerInstance(context);
			}

			if (mPlayer == null) {
				throw new Exception("player native create failed");
			}
		}

		/**
		 * Returns the shared wrapper, creating it on the first successful call; the Context is
		 * used only during that creation. A construction failure is logged and yields null. Even
		 * when a wrapper already exists, null is returned while PlayerNative.isRegisterError is
		 * set, so callers must null-check every result.
		 */
		public static PlayerNativeWrapper GetPlayerInstance(Context context)
		{
			if (gInstance == null)
			{
				try {
					gInstance = new PlayerNativeWrapper(context);
				} catch ( Exception e) {
					Logger.logThrowable(TAG, e);
					// The assignment in the try never completed, so this keeps gInstance null and
					// lets the next call try again.
					gInstance = null;
				}
			}

			// Checked on every call after creation, so a registration error flagged by
			// PlayerNative hides even an already built wrapper.
			if (PlayerNative.isRegisterError)
				return null;

			return gInstance;
		}


	   /**
	    * Asks the native side for a player ID of the given type. If the call throws, 0 is
	    * returned, which callers cannot tell apart from a native result of 0.
	    */
	   public int applyPlayerID(int playerType) {
	        try {
	            return mPlayer.applyPlayerID(playerType);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "applyPlayerID ",
	                    e.toString());
	        }
	        return 0;

	    }

	    /**
	     * Passes the thirteen session and environment values straight through in the same order; a
	     * failing call yields 0.
	     */
	    public int setExtraInfo(String userinfo, String platform, String osversion,
				String mediaplayerversion, String qua, int produceId,String vodSvrIp,
				String disPatch,String fuc,int vodUdpNum, int vodStreamId,int live,int channelId) {
	        try {

	            return mPlayer.setExtraInfo(userinfo, platform, osversion,
	                    mediaplayerversion, qua, produceId,vodSvrIp,disPatch,fuc,vodUdpNum,vodStreamId,live,channelId);

	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setExtraInfo ",
	                    e.toString());
	        }
	        return 0;

	    }

	    /**
	     * Generic numeric setter whose parameter meanings are decided on the native side; 0 on
	     * failure, as with the string variant below.
	     */
	    public int setExtraParameters(int playerID, int lParam, int lParam2,
	            long reserved1, long reserved2) {
	        try {
	            return mPlayer.setExtraParameters(playerID, lParam, lParam2,
	                    reserved1, reserved2);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setExtraParameters ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public int setExtraStringParam(int playerID, int lParam,
	            String strParam, String strParam2, String reserved1, String reserved2) {
	        try {
	            return mPlayer.setExtraStringParam(playerID, lParam, strParam,
	                  strParam2, reserved1, reserved2);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG,
	                    "setExtraStringParam ", e.toString());
	        }
	        return 0;

	    }

	    /**
	     * filename, packetBuffer and isFirst go through unchanged; 0 on failure, the same as
	     * switchDefDataSource and setStartAndEndPosition.
	     */
	    public int setDataSource(int playerID, String filename, String[] packetBuffer, boolean isFirst) {
	        try {
	            return mPlayer.setDataSource(playerID, filename, packetBuffer, isFirst);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setDataSource ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public int switchDefDataSource(int playerID,String filename, String[] packetBuffer) {
	        try {
	            return mPlayer.switchDefDataSource(playerID, filename, packetBuffer);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG,
	                    "switchDefDataSource ", e.toString());
	        }
	        return 0;

	    }

	    public int setStartAndEndPosition(int playerID, long start, long end) {
	        try {
	            return mPlayer.setStartAndEndPosition(playerID, start, end);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG,
	                    "setStartAndEndPosition ", e.toString());
	        }
	        return 0;

	    }

	    /**
	     * Playback control calls from here through seekTo return -1 from inside the catch, so a
	     * thrown error reads as failure rather than as 0.
	     */
	    public int prepareAsync(int playerID) {
	        try {
	            return mPlayer.prepareAsync(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "prepareAsync ",
	                    e.toString());
	            return -1;
	        }

	    }

	    public int start(int playerID) {
	        try {
	            return mPlayer.start(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "start ", e.toString());
	            return -1;
	        }

	    }

	    public int pause(int playerID) {
	        try {
	            return mPlayer.pause(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "pause ", e.toString());
	            return -1;
	        }


	    }

	    public int resume(int playerID) {
	        try {
	            return mPlayer.resume(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "resume ", e.toString());
	            return -1;
	        }


	    }

	    public int stop(int playerID) {
	        try {
	            return mPlayer.stop(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "stop ", e.toString());
	            return -1;
	        }


	    }

	    public int seekTo(int playerID, int segmentNO, int millsec) {
	        try {
	            return mPlayer.seekTo(playerID, segmentNO, millsec);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "seekTo ", e.toString());
	            return -1;
	        }


	    }

	    /**
	     * Returns -1 after the catch, which gives the same outcome as the control calls above.
	     */
	    public int seekToNextClip(int playerID) {
	        try {
	            return mPlayer.seekToNextClip(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "seekToNextClip ",
	                    e.toString());
	        }
	        return -1;

	    }

	    /**
	     * Queries from here through getLongParam fall back to 0. A failed call therefore looks
	     * like a zero sample rate, duration, position, buffer length, slice number or error
	     * number.
	     */
	    public int getAudioSampleRate(int playerID) {
	        try {
	            return mPlayer.getAudioSampleRate(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getAudioSampleRate ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public long getDuration(int playerID) {
	        try {
	            return mPlayer.getDuration(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getDuration ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public long getCurrentPosition(int playerID) {
	        try {
	            return mPlayer.getCurrentPosition(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getCurrentPosition ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public long getPlayerBufferLen(int playerID) {
	        try {
	            return mPlayer.getPlayerBufferLen(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG,
	                    "getPlayerBufferLen ", e.toString());
	        }
	        return 0;

	    }

	    public int getPlayingSliceNO(int playerID) {
	        try {
	            return mPlayer.getPlayingSliceNO(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getPlayingSliceNO ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public int getLastErrNO(int playerID) {
	        try {
	            return mPlayer.getLastErrNO(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getLastErrNO ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public int getIntParam(int playerID, int key) {
	        try {
	            return mPlayer.getIntParam(playerID, key);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getIntParam ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public long getLongParam(int playerID, int key) {
	        try {
	            return mPlayer.getLongParam(playerID, key);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getLongParam ",
	                    e.toString());
	        }
	        return 0;

	    }

	    /**
	     * Falls back to an empty string rather than null, so the result can be used without a null
	     * check. However, a failed call cannot be told apart from an empty native value.
	     */
	    public String getHlsTagInfo(int playerID, String tagName) {
	        try {
	            return mPlayer.getHlsTagInfo(playerID, tagName);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getHlsTagInfo ",
	                    e.toString());
	        }
	        return "";
	    }

	    /**
	     * setAudioVolumeGain and setPlaySpeedRatio pass the float with no range check here; each
	     * returns 0 on failure.
	     */
	    public int setAudioVolumeGain(int playerID, float volume) {
	        try {
	            return mPlayer.setAudioVolumeGain(playerID, volume);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setAudioVolumeGain ",
	                    e.toString());
	        }
	        return 0;

	    }

	    public int setPlaySpeedRatio(int playerID, float speed) {
	        try {
	            return mPlayer.setPlaySpeedRatio(playerID, speed);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setPlaySpeedRatio ",
	                    e.toString());
	        }
	        return 0;

	    }

	    /**
	     * Capture calls: applyCaptureImageID falls back to 0, while captureImage,
	     * stopCaptureImage, stopCaptureImageByID and InitImageCapture fall back to -1.
	     */
	    public int applyCaptureImageID(String tag, int width) {
	        try {
	            return mPlayer.applyCaptureImageID(tag, width);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "applyCaptureImageID ",
	                    e.toString());
	        }
	        return 0;

	    }

	    /**
	     * The argument order is width, filter, taskID, height, imgFmt, repeat, so height is not
	     * next to width. Keep this order when calling, because it is forwarded unchanged.
	     */
	    public int captureImage(int width, long filter, int taskID, int height,
	            String imgFmt, int repeat) {
	        try {
	            return mPlayer.captureImage(width, filter, taskID, height, imgFmt,
	                    repeat);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "captureImage ",
	                    e.toString());
	            return -1;
	        }


	    }

	    public int stopCaptureImage(int taskID) {
	        try {
	            return mPlayer.stopCaptureImage(taskID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "stopCaptureImage ",
	                    e.toString());
	        }
	        return -1;

	    }

	    /**
	     * Frame output hooks forward a flag and two long parameters. The V3 hook returns long,
	     * while V2 and the audio hook return int; all three return 0 on failure.
	     */
	    public int onVideoFrameOutputV2(int flag, long lParam1, long lParam2) {
	        try {
	            return mPlayer.onVideoFrameOutputV2(flag, lParam1, lParam2);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG,
	                    "onVideoFrameOutputV2 ", e.toString());
	        }
	        return 0;

	    }

	    public long onVideoFrameOutputV3(int flag, long lParam1, long lParam2) {
	        try {
	            return mPlayer.onVideoFrameOutputV3(flag, lParam1, lParam2);

	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG,
	                    "onVideoFrameOutputV3 ", e.toString());
	        }
	        return 0;

	    }

	    public int onAudioFrameOutput(int flag, long lParam1, long lParam2) {
	        try {
	            return mPlayer.onAudioFrameOutput(flag, lParam1, lParam2);

	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "onAudioFrameOutput ",
	                    e.toString());
	        }
	        return 0;

	    }
	    /**
	     * Forwards the Surface and the decoderParams array reference along with six int modes; -1
	     * on failure.
	     */
	    public int setDecoderMode(int flag, Surface surface, int[] decoderParams, int cutMode, int rotateMode, int backingMode, int wmBlendMode, int wmWidth, int wmHeight){
	    	try{
	    		 return mPlayer.setDecoderMode(flag, surface, decoderParams, cutMode, rotateMode, backingMode, wmBlendMode, wmWidth, wmHeight);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setDecoderMode ",
	                    e.toString());
	        }
	        return -1;
	        
	    }
	    /**
	     * Byte-array results here and in getStreamDumpInfo fall back to null, so callers must
	     * null-check them.
	     */
	    public byte[] getUserData(int playerID, int key) {
	        try {
	            return mPlayer.getUserData(playerID, key);

	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getUserData ",
	                    e.toString());
	        }
	        return null;

	    }




	    public byte[] getStreamDumpInfo(int playerID) {
	        try {
	            return mPlayer.getStreamDumpInfo(playerID);

	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getStreamDumpInfo ",
	                    e.toString());
	        }
	        return null;

	    }

	    /**
	     * Boolean results here and in the subtitle and audio track setters fall back to false, the
	     * same value a native refusal would give.
	     */
	    public boolean updateVideoView(int playerID, Surface surface) {
	        try {
	            return mPlayer.updateVideoView(playerID, surface);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "updateVideoView ",
	                    e.toString());
	        }
	        return false;

	    }

	    /**
	     * The two strings and subtitleStreamID reach the native side unchanged; false on failure.
	     */
	    public boolean setExternalSubtitlePath(int playerID, String videoOutputStandards, String videoOutputRatio,
	            int subtitleStreamID) {

	        try {
	            return mPlayer.setExternalSubtitlePath(playerID, videoOutputStandards, videoOutputRatio, subtitleStreamID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG,
	                    "setExternalSubtitlePath ", e.toString());
	        }
	        return false;
	    }

	    /**
	     * Array results fall back to null, not an empty array. This also applies to
	     * getAudioTrackList and getProgramList.
	     */
	    public String[] getSubtitleList(int playerID) {
	        try {
	            return mPlayer.getSubtitleList(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getSubtitleList ",
	                    e.toString());
	        }
	        return null;

	    }

	    public boolean setCurrentSubtitle(int playerID, int id) {
	        try {
	            return mPlayer.setCurrentSubtitle(playerID, id);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setCurrentSubtitle ",
	                    e.toString());
	        }
	        return false;

	    }

	    public String[] getAudioTrackList(int playerID) {
	        try {
	            return mPlayer.getAudioTrackList(playerID);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getAudioTrackList ",
	                    e.toString());
	        }
	        return null;

	    }

	    public boolean setCurrentAudioTrack(int playerID, int id) {
	        try {
	            return mPlayer.setCurrentAudioTrack(playerID, id);
	        } catch (Throwable e) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setCurrentAudioTrack ",
	                    e.toString());
	        }
	        return false;
	    }

	    /**
	     * Called by HeadsetPlugReceiver when the plug state changes. There is no return value, so
	     * a failure shows only in the log.
	     */
	    public void setHeadPhonePlug(boolean isIn){
	    	try {
	    		mPlayer.setHeadPhonePlug(isIn);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setHeadPhonePlug ",
	                    e.toString());
	    	}
	    }

	    /**
	     * Returns the native retriever handle that callers pass to extractFFmpegMetadata and
	     * closeFFmpegMetadataRetriever; 0 on failure.
	     */
	    public long openFFmpegMetadataRetriever(String path){
	    	try {
	    		return mPlayer.openFFmpegMetadataRetriever(path);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "openFFmpegMetadataRetriever ",
	                    e.toString());
	    	}
	    	return 0;
	    }

	    /**
	     * A failed extraction yields null here, unlike the version queries below, which yield an
	     * empty string.
	     */
	    public String extractFFmpegMetadata(long retriever, int type){
	    	try {
	    		return mPlayer.extractFFmpegMetadata(retriever, type);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "extractFFmpegMetadata ",
	                    e.toString());
	    	}
	    	return null;
	    }

	    public void closeFFmpegMetadataRetriever(long retriever){
	    	try {
	    		mPlayer.closeFFmpegMetadataRetriever(retriever);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "closeFFmpegMetadataRetriever ",
	                    e.toString());
	    	}
	    }

	    /**
	     * Calls a static PlayerNative method, so it does not go through mPlayer; an empty string
	     * on failure.
	     */
	    public String getPlayerCoreVersion(int flag){
	    	try {
	    		return PlayerNative.getPlayerCoreVersion(flag);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getPlayerCoreVersion ",
	                    e.toString());
	    	}
	    	return "";
	    }

	    /**
	     * Like getPlayerCoreVersion, this is a static call that falls back to an empty string.
	     */
	    public String getHWDecVersion(int flag){
	    	try {
	    		return PlayerNative.getHWDecVersion(flag);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getHWDecVersion ",
	                    e.toString());
	    	}
	    	return "";
	    }

	    public String[] getProgramList(int playerID){
	    	try {
	    		return mPlayer.getProgramList(playerID);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "getProgramList ",
	                    e.toString());
	    	}
	    	return null;
	    }

	    /**
	     * Selects a program by index from the list getProgramList reports; 0 on failure.
	     */
	    public int setCurrentProgramInfo(int playerID,int index){
	    	try {
	    		return mPlayer.setCurrentProgramInfo(playerID, index);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "setCurrentProgramInfo ",
	                    e.toString());
	    	}
	    	return 0;

	    }

	    /**
	     * Returns -1 on failure, matching stopCaptureImage.
	     */
	    public int stopCaptureImageByID(int playID){
	    	try {
	    		return mPlayer.stopCaptureImageByID(playID);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "stopCaptureImageByID ",
	                    e.toString());
	    	}
	    	return -1;
	    }

	    /**
	     * Hands the capture callback, image format and width to the native side; -1 on failure.
	     */
	    public int InitImageCapture(ImageCapture.CaptureCallback pObj ,String pImgFmt, int nImgWidth){
	    	try {
	    		return mPlayer.InitImageCapture(pObj, pImgFmt, nImgWidth);
	    	} catch (Throwable e ) {
	            Logger.logJoined(FILE_NAME, 0, 10, TAG, "InitImageCapture ",
	                    e.toString());
	    	}
	    	return -1;
	    }

	    /**
	     * Swaps the callback for one player ID. It returns nothing, so a failure appears only in
	     * the log.
	     */
	    public void updateCallBack(int playerID,IPlayerNativeCallBack callback) {
			try {
				mPlayer.updateCallBack(playerID,callback);
			} catch (Throwable e ) {
		            Logger.logJoined(FILE_NAME, 0, 10, TAG, "updateCallBack ",
		                    e.toString());
		    	}
		}
	    
	    /**
	     * Also void, so a failed release of a player ID is only logged.
	     */
	    public void unInitPlayer(int playerID) {
			try {
				mPlayer.unInitPlayer(playerID);
			} catch (Throwable e ) {
		            Logger.logJoined(FILE_NAME, 0, 10, TAG, "unInitPlayer ",
		                    e.toString());
		    	}
		}

		 /**
		  * Takes the callback first and the player ID second, the reverse of updateCallBack; -1 on
		  * failure.
		  */
		 public int InitPlayer(IPlayerNativeCallBack callback,int playerID) {
			 try {
					return mPlayer.InitPlayer(callback,playerID);
				} catch (Throwable e ) {
			            Logger.logJoined(FILE_NAME, 0, 10, TAG, "InitPlayer ",
			                    e.toString());
			    	}
				return -1;
		}

}
