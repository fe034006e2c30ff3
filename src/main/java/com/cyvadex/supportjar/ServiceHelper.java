/*
 * Singleton that routes plugin service binds through one shared connection to X5PluginService. The
 * first bindService call binds that host service from the current activity. Every call, first or
 * later, registers the caller's connection under the requested class name. unbindAllService tears
 * everything down so that the next bind starts fresh.
 */
package com.cyvadex.supportjar;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.cyvadex.supportjar.proxy.X5PluginService;
import com.cyvadex.supportjar.proxy.X5PluginServiceConnection;

public class ServiceHelper {
	private static ServiceHelper shelper = new ServiceHelper();

	public static ServiceHelper ins() {
		return shelper;
	}

	private X5PluginServiceConnection x5ServiceConnection;

	private Context boundContext;

	private ServiceHelper() {

	}

	public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
		String targetSName = intent.getComponent().getClassName();
		boolean serviceStatus = false;
		// Only the first bind reaches the system, so later calls return false even though their
		// connection is still registered.
		if (x5ServiceConnection == null) {
			x5ServiceConnection = new X5PluginServiceConnection();
			boundContext = X52LaunchHelper.ins().getCurrentActivity();
			intent.setClass(boundContext,
					X5PluginService.class);
			serviceStatus = boundContext
					.bindService(intent, x5ServiceConnection, flags);
		}
		x5ServiceConnection.bindTargetService(targetSName, conn);
		return serviceStatus;
	}

	public void unbindAllService() {
		if (x5ServiceConnection != null) {
			x5ServiceConnection.unbindAllService();
			boundContext
					.unbindService(x5ServiceConnection);
			x5ServiceConnection = null;
			boundContext = null;
		}

	}

	public void unbindService(ServiceConnection conn) {
		x5ServiceConnection.unbindTargetService(conn);
	}
}
