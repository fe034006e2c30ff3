/*
 * Forwards a received broadcast's integer "state" extra to the shared PlayerNativeWrapper. A value
 * of 0 reports the headphone as unplugged and 1 as plugged; any other value, or a missing extra,
 * is ignored.
 */
package com.tencent.qqlive.mediaplayer.playernative;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.qqlive.mediaplayer.utils.Logger;

class HeadsetPlugReceiver extends BroadcastReceiver {

	private final static String TAG = "HeadsetPlugReceiver";
	private final static String FILE_NAME = "PlayerWrapper.java";

	private boolean mIsHeadSetConnected = false;
	/**
	 * Static, so constructing another receiver replaces the wrapper that every receiver instance
	 * forwards to.
	 */
	private static PlayerNativeWrapper gInstance = null;

	HeadsetPlugReceiver(PlayerNativeWrapper inst) {
		gInstance = inst;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state")){
			if (intent.getIntExtra("state", 0) == 0){
				Logger.logJoined(FILE_NAME, 0, 40, TAG, "headset not connected");
				gInstance.setHeadPhonePlug(false);
			}
			else if (intent.getIntExtra("state", 0) == 1){
				Logger.logJoined(FILE_NAME, 0, 40, TAG, "headset connected");
				gInstance.setHeadPhonePlug(true);
			}
		}
	}
}
