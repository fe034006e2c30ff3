/*
 * When run, checks whether the manager's prepared stream has stalled and, if so, posts message 6
 * with code 1002 to its event handler.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.os.Message;

import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * Detects a stream that prepared but never advanced: it reports 1002 only if getDuration() equals
 * startPosition and getCurrentPosition() is positive.
 */
class NoDataCheckRunnable implements Runnable {
	final SystemMediaPlayerManager player;

	NoDataCheckRunnable(SystemMediaPlayerManager player) {
		this.player = player;
	}

	@Override
	public void run() {
		// Any one of these cancels the report: no media player, a position already marked as
		// advanced, or the paused state.
		if (player.mediaPlayer == null
				|| player.getDuration() != player.startPosition
				|| player.positionAdvanced
				|| player.getCurrentPosition() <= 0L
				|| player.state == IPlayerBase.PlayerState.PAUSED)
			return;
		Logger
				.printLog("SystemMediaPlayer.java",
						0,
						10,
						"MediaPlayerMgr",
						"mCheckStatus, post PLAYER_SYSPLAYER_PREPARED_BUT_NODATA");
		if (player.eventHandler != null) {
			Message message = Message
					.obtain(player.eventHandler);
			message.what = 6;
			message.obj = Integer.valueOf(1002);
			// arg1 carries startPosition and arg2 the STARTED ordinal, the same message layout
			// that BufferTimeoutRunnable sends.
			message.arg1 = player.startPosition;
			message.arg2 = IPlayerBase.PlayerState.STARTED
					.ordinal();
			message.sendToTarget();
		} 
	}

}
