package com.cyvadex.supportjar.plugin;

import android.content.Intent;
import android.os.IBinder;

/**
 * Base of a service inside the plugin. It is no Android service: X5PluginService is the one the
 * host binds, and ServiceStatus drives these callbacks for each plugin connection.
 */
public class X52ProxyService {

	public void onCreate() {
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public boolean onUnbind(Intent intent) {
		return false;
	}

	public void onDestroy() {
	}
}
