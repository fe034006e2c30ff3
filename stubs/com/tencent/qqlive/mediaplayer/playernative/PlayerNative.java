// Stand-in for the player's native core (libPlayerCore / TVK PlayerNative JNI), which is not
// shipped. GetPlayerInstance answers null, as the real one does when its library cannot load, so
// the player falls back to the system media player; the instance calls answer "failed".
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.Context;
import android.view.Surface;

import com.tencent.qqlive.mediaplayer.capture.ImageCapture;

public class PlayerNative {
	/** Set when the native library failed to register its methods. */
	public static boolean isRegisterError = true;

	/** The native core, or null when its library is not there (always, here). */
	public static PlayerNative GetPlayerInstance(Context context) {
		return null;
	}

	public static boolean isCanTryHwDec() {
		return false;
	}

	public static String getPlayerVersion() {
		return "";
	}

	public static String getPlayerHWDecVersion() {
		return "";
	}

	public static String getPlayerCoreVersion(int flag) {
		return "";
	}

	public static String getHWDecVersion(int flag) {
		return "";
	}

	public int applyPlayerID(int playerType) {
		return -1;
	}

	public int setExtraInfo(String userinfo, String platform, String osversion, String mediaplayerversion, String qua, int produceId,String vodSvrIp, String disPatch,String fuc,int vodUdpNum, int vodStreamId,int live,int channelId) {
		return -1;
	}

	public int setExtraParameters(int playerID, int lParam, int lParam2, long reserved1, long reserved2) {
		return -1;
	}

	public int setExtraStringParam(int playerID, int lParam, String strParam, String strParam2, String reserved1, String reserved2) {
		return -1;
	}

	public int setDataSource(int playerID, String filename, String[] packetBuffer, boolean isFirst) {
		return -1;
	}

	public int switchDefDataSource(int playerID,String filename, String[] packetBuffer) {
		return -1;
	}

	public int setStartAndEndPosition(int playerID, long start, long end) {
		return -1;
	}

	public int prepareAsync(int playerID) {
		return -1;
	}

	public int start(int playerID) {
		return -1;
	}

	public int pause(int playerID) {
		return -1;
	}

	public int resume(int playerID) {
		return -1;
	}

	public int stop(int playerID) {
		return -1;
	}

	public int seekTo(int playerID, int segmentNO, int millsec) {
		return -1;
	}

	public int seekToNextClip(int playerID) {
		return -1;
	}

	public int getAudioSampleRate(int playerID) {
		return -1;
	}

	public long getDuration(int playerID) {
		return -1L;
	}

	public long getCurrentPosition(int playerID) {
		return -1L;
	}

	public long getPlayerBufferLen(int playerID) {
		return -1L;
	}

	public int getPlayingSliceNO(int playerID) {
		return -1;
	}

	public int getLastErrNO(int playerID) {
		return -1;
	}

	public int getIntParam(int playerID, int key) {
		return -1;
	}

	public long getLongParam(int playerID, int key) {
		return -1L;
	}

	public String getHlsTagInfo(int playerID, String tagName) {
		return null;
	}

	public int setAudioVolumeGain(int playerID, float volume) {
		return -1;
	}

	public int setPlaySpeedRatio(int playerID, float speed) {
		return -1;
	}

	public int applyCaptureImageID(String tag, int width) {
		return -1;
	}

	public int captureImage(int width, long filter, int taskID, int height, String imgFmt, int repeat) {
		return -1;
	}

	public int stopCaptureImage(int taskID) {
		return -1;
	}

	public int onVideoFrameOutputV2(int flag, long lParam1, long lParam2) {
		return -1;
	}

	public long onVideoFrameOutputV3(int flag, long lParam1, long lParam2) {
		return -1L;
	}

	public int onAudioFrameOutput(int flag, long lParam1, long lParam2) {
		return -1;
	}

	public int setDecoderMode(int flag, Surface surface, int[] decoderParams, int cutMode, int rotateMode, int backingMode, int wmBlendMode, int wmWidth, int wmHeight) {
		return -1;
	}

	public byte[] getUserData(int playerID, int key) {
		return null;
	}

	public byte[] getStreamDumpInfo(int playerID) {
		return null;
	}

	public boolean updateVideoView(int playerID, Surface surface) {
		return false;
	}

	public boolean setExternalSubtitlePath(int playerID, String videoOutputStandards, String videoOutputRatio, int subtitleStreamID) {
		return false;
	}

	public String[] getSubtitleList(int playerID) {
		return null;
	}

	public boolean setCurrentSubtitle(int playerID, int id) {
		return false;
	}

	public String[] getAudioTrackList(int playerID) {
		return null;
	}

	public boolean setCurrentAudioTrack(int playerID, int id) {
		return false;
	}

	public void setHeadPhonePlug(boolean isIn) {
	}

	public long openFFmpegMetadataRetriever(String path) {
		return -1L;
	}

	public String extractFFmpegMetadata(long retriever, int type) {
		return null;
	}

	public void closeFFmpegMetadataRetriever(long retriever) {
	}

	public String[] getProgramList(int playerID) {
		return null;
	}

	public int setCurrentProgramInfo(int playerID,int index) {
		return -1;
	}

	public int stopCaptureImageByID(int playID) {
		return -1;
	}

	public int InitImageCapture(ImageCapture.CaptureCallback pObj ,String pImgFmt, int nImgWidth) {
		return -1;
	}

	public void updateCallBack(int playerID,IPlayerNativeCallBack callback) {
	}

	public void unInitPlayer(int playerID) {
	}

	public int InitPlayer(IPlayerNativeCallBack callback,int playerID) {
		return -1;
	}
}
