/*
 * Provides a process-wide in-memory Bitmap cache keyed by string. On API 14 and above it uses an
 * android LruCache whose budget is one eighth of the max heap, measured in bytes. Below API 14 it
 * uses a SimpleLruCache built with 2, whose sizeOf also reports bytes. put and get pick the
 * backing cache by the same API check.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.LruCache;

@TargetApi(12)
public class BitmapCache {
	private static BitmapCache instance = null;
	
	private static LruCache<String, Bitmap> memoryCache = null;
	
	private static SimpleLruCache<String, Bitmap> legacyCache = null;
	
	
	public static BitmapCache getInstance() {
		if (instance == null){
			instance = new BitmapCache();			
		}
		return instance;
	}
	
	private BitmapCache(){
		// Example: a max heap of 256 MB gives a cacheSize of 32 MB, i.e. 33554432 bytes, which is
		// the budget because sizeOf returns byte counts.
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;
	
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){//VERSION_CODES.ICE_CREAM_SANDWICH  API14
        	memoryCache = new LruCache<String, Bitmap>(cacheSize){
    			@Override
				protected int sizeOf(String key, Bitmap bitmap){
    				return byteSize(key, bitmap);
    		    }
    			
				protected int byteSize(String key, Bitmap bitmap){
					return bitmap.getByteCount();
		        }			    
        	};
        } else {        
	        legacyCache = new SimpleLruCache<String, Bitmap>(2) {	
					@Override
					protected int sizeOf(String key, Bitmap value) {
						// Byte size is taken as row bytes times height.
						return value.getRowBytes() * value.getHeight();
					}
			};
        }
	}
	
	public void put(String key, Bitmap bitmap){       
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){ //VERSION_CODES.ICE_CREAM_SANDWICH  // API14
        	// Stores only when the key is absent, so a second put with the same key keeps the
        	// first bitmap.
        	if (memoryCache != null && get(key) == null) {
        		memoryCache.put(key, bitmap);
        	}
        } else {        
        	if (legacyCache != null && get(key) == null) {
        		legacyCache.put(key, bitmap);
        	}
        }
	}
	
	public Bitmap get(String key){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){// VERSION_CODES.ICE_CREAM_SANDWICH API14
			if(memoryCache != null){
				return memoryCache.get(key);
			}
		}
		// Reached below API 14, or when memoryCache is null.
		return legacyCache.get(key);
	}
}
