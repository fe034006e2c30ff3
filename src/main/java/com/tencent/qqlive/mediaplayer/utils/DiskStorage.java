/*
 * Takes a one-time snapshot of the total and free space, in megabytes, of the system root, the
 * app's external files directory and its cache directory. All figures are computed in the
 * constructor of a lazily created singleton, and the getters just return them, so later changes in
 * disk use are not reflected. On API 18 and above the long-based StatFs methods are used. Below
 * API 18, or when useBlockSizeLong is false, refreshStats() uses the older int-based ones. Each
 * figure stays 0 when its path is absent or the lookup throws.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

/**
 * 获取磁盘容量
 */
public class DiskStorage {
	private static DiskStorage instance = null;
	
	private String cacheDirPath;
	private String rootPath;
	private String externalFilesPath;
	
	private long rootTotalMb;
	private long rootFreeMb; 
	private long externalTotalMb;
	private long externalFreeMb;
	private long cacheTotalMb;
	private long cacheFreeMb;
	
	@SuppressWarnings("deprecation")
	private StatFs statFs;
	
	/**
	 * Static and shared; when false, the constructor takes the int-based path whatever the API
	 * level.
	 */
	private static boolean useBlockSizeLong = true;
	
	/**
	 * Double-checked creation: only the first caller, under the class lock, builds the instance.
	 */
	public static DiskStorage getInstance(Context context){
		if(instance == null){
			synchronized (DiskStorage.class) {
				if(instance == null){
					instance = new DiskStorage(context);
				}
			}
		}
		return instance;
	}
	
	private DiskStorage(Context context) {
		this.rootPath = Environment.getRootDirectory().getAbsolutePath();
		// cacheDirPath stays null when StorageDirs returns no cache directory.
		if(StorageDirs.getCacheDirectory(context) != null){
			this.cacheDirPath = StorageDirs.getCacheDirectory(context)
					.getAbsolutePath();
		}
		if(StorageDirs.getExternalFilesDir(context) != null){
			this.externalFilesPath = StorageDirs.getExternalFilesDir(context)
					.getAbsolutePath();
		}
		
		try {
			// API 18 以下使用旧的 StatFs 接口
			if (!useBlockSizeLong || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// Below API 18 (JELLY_BEAN_MR2) only the int-based path runs.
				refreshStats();
				return;
			}
		} catch(Throwable tr) {
			Logger.log("DiskStorage.java", 0, 20, "DiskStorage", "DiskStorage()," + tr.toString());
			
			// Falls back to the int-based path and disables the long-based one for later use; a
			// second failure is ignored.
			try {useBlockSizeLong = false;refreshStats();} catch(Throwable tr2) {}
			return;
		}
		
		// Any throw here is swallowed, which keeps the figures already computed and leaves the
		// rest at 0.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				statFs = new StatFs(rootPath);
			    long blockSize = statFs.getBlockSizeLong();			   
			    // Example: 2,000,000 blocks of 4096 bytes is 8,192,000,000 bytes; divided by
			    // 1,048,576 that is 7812 MB, because integer division truncates the .5.
			    rootTotalMb = (statFs.getBlockCountLong() * blockSize) / (1024 * 1024);
			    rootFreeMb = (statFs.getAvailableBlocksLong() * blockSize) / (1024 * 1024);
			    
			    // if externalFilesPath == null,set display externalTotalMb and externalFreeMb 0
			    if (!TextUtils.isEmpty(externalFilesPath)) {
			    	statFs = new StatFs(externalFilesPath);
					blockSize = statFs.getBlockSizeLong();
					externalTotalMb = (statFs.getBlockCountLong() * blockSize) / (1024 * 1024);
					externalFreeMb = (statFs.getAvailableBlocksLong() * blockSize) / (1024 * 1024);
				}
			    
				statFs = new StatFs(cacheDirPath);
				blockSize = statFs.getBlockSizeLong();
				cacheTotalMb = (statFs.getBlockCountLong() * blockSize) / (1024 * 1024);
				cacheFreeMb = (statFs.getAvailableBlocksLong() * blockSize) / (1024 * 1024);
			}
		} catch(Throwable tr) {}
	}

	/**
	 * 总大小，单位:MB
	 */
	public long getRootTotalMb() {
		return rootTotalMb;
	}

	/**
	 * 磁盘可用容量,单位:MB
	 */
	public long getRootFreeMb() {
		return rootFreeMb;
	}
	
	
	/**
	 * 外存总大小，单位:MB
	 */
	public long getExternalTotalMb() {
		return externalTotalMb;
	}
	
	/**
	 * 外存可用容量,单位:MB
	 */
	public long getExternalFreeMb() {
		return externalFreeMb;
	}
	
	/**
	 * 缓存目录总大小，单位:MB
	 */
	public long getCacheTotalMb() {
		return cacheTotalMb;
	}
	
	/**
	 * 缓存目录可用容量,单位:MB
	 */
	public long getCacheFreeMb() {
		return cacheFreeMb;
	}
	
	@SuppressWarnings("deprecation")
	private void refreshStats() {
		try {
			statFs = new StatFs(rootPath);
			// blockSize is held as a long, so the int block counts are widened before multiplying,
			// and volumes over 2 GB do not overflow the product.
			long blockSize = statFs.getBlockSize();
			rootTotalMb = (statFs.getBlockCount() * blockSize) / (1024 * 1024);
			rootFreeMb = (statFs.getAvailableBlocks() * blockSize) / (1024 * 1024);
			
			// if externalFilesPath == null,set display externalTotalMb and externalFreeMb 0
			if (!TextUtils.isEmpty(externalFilesPath)) {
				statFs = new StatFs(externalFilesPath);
				blockSize = statFs.getBlockSize();
				externalTotalMb = (statFs.getBlockCount() * blockSize) / (1024 * 1024);
				externalFreeMb = (statFs.getAvailableBlocks() * blockSize) / (1024 * 1024);
			}
			
			statFs = new StatFs(cacheDirPath);
			blockSize = statFs.getBlockSize();
			cacheTotalMb = (statFs.getBlockCount() * blockSize) / (1024 * 1024);
			cacheFreeMb = (statFs.getAvailableBlocks() * blockSize) / (1024 * 1024);
		} catch(Throwable tr) {}
	}
}
