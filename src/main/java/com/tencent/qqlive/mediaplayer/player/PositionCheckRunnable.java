package com.tencent.qqlive.mediaplayer.player;

/**
 * Scheduled every 400 ms while playing to run the manager's buffering check by position.
 */
class PositionCheckRunnable implements Runnable {
	final SystemMediaPlayerManager player;

	PositionCheckRunnable(SystemMediaPlayerManager player) {
		this.player = player;
	}

	@Override
	public void run() {
		 player.checkBuffering();
	}
}
