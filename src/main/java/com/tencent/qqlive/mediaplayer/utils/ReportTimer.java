package com.tencent.qqlive.mediaplayer.utils;

import android.os.SystemClock;

/**
 * Measures the time since it was made or last reset, in ms, leaving out the time it was paused.
 */
public class ReportTimer {
	private long startMs = SystemClock.elapsedRealtime();
	private long pausedAtMs = -1;

	public void reset() {
		startMs = SystemClock.elapsedRealtime();
		if (pausedAtMs >= 0) {
			pausedAtMs = startMs;
		}
	}

	public void pause() {
		if (pausedAtMs < 0) {
			pausedAtMs = SystemClock.elapsedRealtime();
		}
	}

	public void resume() {
		if (pausedAtMs >= 0) {
			startMs += SystemClock.elapsedRealtime() - pausedAtMs;
			pausedAtMs = -1;
		}
	}

	public long getElapsedMs() {
		long now = pausedAtMs >= 0 ? pausedAtMs : SystemClock.elapsedRealtime();
		return now - startMs;
	}
}
