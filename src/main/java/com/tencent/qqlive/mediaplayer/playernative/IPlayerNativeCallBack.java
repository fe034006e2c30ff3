package com.tencent.qqlive.mediaplayer.playernative;

/**
 * What the native player core calls back: events, decoded (or to-decode) audio, video and
 * subtitle data, hardware decoder requests, and decrypted file reads.
 */
public interface IPlayerNativeCallBack {
	void onEvent(int id, byte[] data, long param1, long param2);

	void releaseDecoder(int decoderId);

	int createHEVCDecoder(int width, int height, byte[] vps, byte[] sps, byte[] pps);

	int createAVCDecoder(int width, int height, byte[] sps, byte[] pps);

	long tryDecodeByExternalID(int externalId, byte[] data, int size, long pts, int flags, long timeOut);

	void onVideoData(byte[] pData, byte[] extra, byte[] extra2, int width, int height, int size, int format, int flag,
			long timestamp);

	void onExtraVideoData(byte[] csd1, byte[] csd2, byte[] csd3, int cbCsd1, int cbCsd2, int cbCsd3, int dwFlag);

	void onVideoData(byte[] data, int width, int height, int length, int flag, long timestamp);

	void onAudioData(byte[] data, int format, int channels, long pos);

	void setParam(int iType, int iCodec, long dValue, byte[] strValue, int iValueLen);

	int onVideoStreamDataV2(byte[] datas, int iDataSize, int iStreamType, long dDuration, long dStartPos, int iFlag,
			long dCallbackKey);

	int onAudioStreamData(byte[] datas, int iStartPos, int iEndPos, long dStartTime, int iFlag, long dCallbackKey);

	void onSubtitleData(byte[] data, int size, int type, byte[] param, int pts);

	void onUserData(int iOpaque, byte[] data, int iDataSize);

	void updateDecoder(int decoderId);

	long decryptIOOpen(String url);

	long decryptIORead(String url, byte[] data, int size, long offset);

	long decryptIOClose(String url);
}
