package com.tencent.gamehelper;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;

/**
 * The Application named in the manifest: creates the application-like MainApplication and
 * forwards the lifecycle to it.
 */
public class GameHelperApplication extends Application {
	private MainApplication applicationLike;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		applicationLike = new MainApplication(this, 0, false, SystemClock.elapsedRealtime(),
				System.currentTimeMillis(), new Intent());
		applicationLike.onBaseContextAttached(base);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		applicationLike.onCreate();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		applicationLike.onTerminate();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		applicationLike.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		applicationLike.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applicationLike.onConfigurationChanged(newConfig);
	}
}
