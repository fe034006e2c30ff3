/*
 * Runs as a buffering timeout check. If the manager is still buffering and not paused, it logs and
 * sends message 6 with code 1014 to the manager's event handler. arg1 carries the last seek
 * position, cut to int, and arg2 the STARTED ordinal.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.os.Message;

import com.tencent.qqlive.mediaplayer.utils.Logger;

class BufferTimeoutRunnable implements Runnable {
	final SystemMediaPlayerManager player;

	BufferTimeoutRunnable(SystemMediaPlayerManager player) {
		this.player = player;
	}

	@Override
	public void run() {
		if (player.state != IPlayerBase.PlayerState.PAUSED
				&& player.buffering) {
			Logger.printLog("SystemMediaPlayer.java", 0, 10, "MediaPlayerMgr",
					"startCheckBufferTimerByInfo, buffer last too long");
			if (player.eventHandler != null) {
				Message message = Message.obtain(player.eventHandler);
				message.what = 6;
				message.obj = Integer.valueOf(1014);
				message.arg1 = (int) player.lastSeekPosition;
				message.arg2 = IPlayerBase.PlayerState.STARTED.ordinal();
				message.sendToTarget();
			}
		}
	}
}
