/*
 * Timer task that releases the manager's release helper at most once. The released flag is tested
 * and set while holding the helper's monitor, and nothing happens when there is no helper.
 */
package com.tencent.qqlive.mediaplayer.player;

import java.util.TimerTask;

import com.tencent.qqlive.mediaplayer.utils.Logger;

class StopCheckTimerTask extends TimerTask {
	final SystemMediaPlayerManager player;

	StopCheckTimerTask(SystemMediaPlayerManager player) {
		super();
		this.player = player;
	}

	@Override
	public void run() {
		if (player.releaseHelper != null) {
			synchronized (player.releaseHelper) {
				if (!player.released) {
					Logger.printLog("SystemMediaPlayer.java", 0, 40,
							"MediaPlayerMgr", "startCheckStopTimer.release");
					player.released = true;
					player.releaseHelper.release();
				}
			}
		}
		
	}
}
