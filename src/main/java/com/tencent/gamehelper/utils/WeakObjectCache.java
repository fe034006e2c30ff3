/*
 * Process-wide map from string keys to weakly held objects, created lazily with double-checked
 * locking on a volatile field.
 */
package com.tencent.gamehelper.utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WeakObjectCache {

	//单例
	private static volatile WeakObjectCache instance = null;
	private Map<String, WeakReference<Object>> cache = new HashMap<String, WeakReference<Object>>();
	
	public static WeakObjectCache getInstance(){
		if(instance==null){
			synchronized (WeakObjectCache.class) {
				if(instance==null){
					instance=new WeakObjectCache();
				}
			}
		}
		return instance;
	}
	
	public void put(String key,Object object){
		WeakReference<Object> weakReference=new WeakReference<Object>(object);
		// Replaces any earlier entry for the key. Entries are never removed, even after their
		// object is collected.
		cache.put(key, weakReference);
	}
	
	public Object get(String key){
		WeakReference<Object> weakReference=cache.get(key);
		// Returns null both for an unknown key and for an object already garbage collected.
		return weakReference==null?null:weakReference.get();
	}
}
