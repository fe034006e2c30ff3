package com.tencent.qqlive.mediaplayer.player;

/**
 * Posted to run the manager's stop routine on another thread or handler.
 */
class PlayerStopRunnable implements Runnable {
	final SystemMediaPlayerManager player;

	PlayerStopRunnable(SystemMediaPlayerManager systemmediaplayermanager) {
		player = systemmediaplayermanager;
	}

	@Override
	public void run() {
		 SystemMediaPlayerManager.access$4700(player);
	}
}
