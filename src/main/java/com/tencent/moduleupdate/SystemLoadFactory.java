package com.tencent.moduleupdate;

/**
 * Holds the one module loader of the process.
 */
public class SystemLoadFactory {
	private static TSystemLoad systemLoad;

	public static synchronized TSystemLoad getSystemLoad() {
		if (systemLoad == null) {
			systemLoad = new TSystemLoad();
		}
		return systemLoad;
	}
}
