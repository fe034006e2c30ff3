/*
 * Loads the download proxy implementation by reflection, calling FactoryProxyManager's
 * getPlayManager and caching the result in a static field.
 */
package com.tencent.qqlive.mediaplayer.proxy.api;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ProxyFactory {
	private static DownloadProxy download_proxy = null;
	
	/**
	 * Returns the cached proxy; if a lookup failed, the field stays null and the next call tries
	 * the reflective lookup again.
	 */
	public static DownloadProxy getProxy(){		
		if(download_proxy != null){
			return download_proxy;
		}
		try{
			Class<?> proxyClass = Class.forName("com.tencent.qqvideo.proxy.uniform.api.FactoryProxyManager");
			Method method = proxyClass.getMethod("getPlayManager");
			// The Class object is passed as the receiver, which invoke ignores for a static
			// method.
			Object object = method.invoke(proxyClass);
			download_proxy = (DownloadProxy)object;
		}catch(IllegalAccessException e){
			Logger.d("VideoProxyFactory", 0, 10, "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());
		}catch(IllegalArgumentException e){
			Logger.d("VideoProxyFactory", 0, 10, "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());
		}catch(InvocationTargetException e){
			Logger.d("VideoProxyFactory", 0, 10, "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());
		}catch(NoSuchMethodException e){
			Logger.d("VideoProxyFactory", 0, 10, "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());
		}catch(ClassNotFoundException e){
			Logger.d("VideoProxyFactory", 0, 10, "MediaPlayerMgr", "createVideoProxy failed: "+e.toString());
		}
		return download_proxy;
	}
}
