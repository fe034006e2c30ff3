package com.cyvadex.supportjar.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cyvadex.supportjar.X52LogicHelper;
import com.cyvadex.supportjar.plugin.X52ProxyService;

/**
 * One plugin service bound through the shared X5PluginService, with the connection the plugin
 * passed to bindService.
 */
public class ServiceStatus {

	private X52ProxyService service;
	private ServiceConnection conn;
	private ComponentName name;
	private Intent bindIntent;

	public void initService(X52ProxyService service, ServiceConnection conn) {
		this.service = service;
		this.conn = conn;
		this.name = new ComponentName(String.valueOf(X52LogicHelper.ins().getHostPackageName()),
				service.getClass().getName());
	}

	public void onCreate() {
		if (service != null) {
			service.onCreate();
		}
	}

	public void onServiceConnected(Intent intent) {
		if (service != null) {
			bindIntent = intent;
			IBinder binder = service.onBind(intent);
			conn.onServiceConnected(name, binder);
		}
	}

	public void unbind() {
		if (service != null) {
			service.onUnbind(bindIntent);
		}
	}

	public void onServiceDisconnected() {
		if (service != null) {
			conn.onServiceDisconnected(name);
			service.onDestroy();
		}
	}
}
