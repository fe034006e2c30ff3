package com.tencent.qqlive.mediaplayer.vr.vrlib.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The thread the VR sensor events are delivered on.
 */
public class SensorHandler {
	private static Handler handler;

	public static synchronized Handler getHandler() {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("VRSensorThread");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		return handler;
	}
}
