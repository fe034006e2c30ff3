package com.tencent.httpproxy.api;

import android.content.Context;

import java.util.Map;

/**
 * PROXY Launcher
 * 
 */
public class ProxyLauncher {
	/**
	 * launch ignores these fields and all of its arguments, so null arguments are accepted.
	 */
	private static boolean		enabled	= false;
	private	static String banner	= "";

	/**
	 * Does no work and always reports code 1.
	 * 
	 * @param ctx   app context
	 * @param configDir config file dir
	 * @param callback			 proxy callback
	 * @param extraParams           capacity control 
	 * @return	code           always 1
	 */
	public static int launch(final Context ctx, final String configDir ,final ProxyCallback callback ,final Map<String,Object> extraParams ) {
		return 1;
	}

	
}
