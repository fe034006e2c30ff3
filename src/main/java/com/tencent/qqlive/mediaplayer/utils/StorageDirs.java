/*
 * Builds File handles for app storage locations: the external files directory, the internal cache
 * directory, and cache files or subdirectories placed on external storage when it is mounted, else
 * in the internal cache. Only paths are built; nothing is created on disk.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageDirs {
	public static File getExternalFilesDir(Context context){
		// /storage/sdcard0/Android/data/+包名+/files
		String path = "/storage/sdcard0/";
		try {
			// The path is built by hand from the external storage root and the package name; if
			// this throws, the fixed fallback path is used, so the result is never null.
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
					"Android" + File.separator + "data" + File.separator + 
					context.getPackageName() + File.separator + "files";
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return new File(path);
	}
	
	public static File getCacheDirectory(Context context){
		// /data/data/+包名+/cache
		File file = null;
		try {
			// Null when getCacheDir throws.
			file = context.getCacheDir();	
		} catch (Throwable e) {}
		
		return file;
	}
	
	/**
	 * The result is base/bak/name; e.g. with storage mounted, bak "images" and name "a.jpg" give
	 * .../Android/data/<package>/files/images/a.jpg. When not mounted it is null if the internal
	 * cache directory is unavailable.
	 */
	public static File getCacheFile(Context context, String bak, String name){
		File file = null;
		if(FileUtils.isExternalStorageMounted()){
			File dir_b = null;
			File files_dir = getExternalFilesDir(context);
			
			if(files_dir != null){
				StringBuilder builder = new StringBuilder();
				builder.append(files_dir.getAbsolutePath())
						.append(File.separator).append(bak);
				
				dir_b = new File(builder.toString());
			}
			
			if(dir_b != null){
				file = new File(dir_b, name);
			}
		} else {
			File dir_b = null;
			File cache_dir = getCacheDirectory(context);
			
			if(cache_dir != null){
				StringBuilder builder = new StringBuilder();
				builder.append(cache_dir.getAbsolutePath())
						.append(File.separator).append(bak);
				
				dir_b = new File(builder.toString());
			}
			
			if(dir_b != null){
				file = new File(dir_b, name);
			}
		}
		
		return file;
	}
	
	/**
	 * Uses the context's own external cache directory rather than the hand-built files path; null
	 * if that directory is null.
	 */
	public static File getCacheSubDir(Context context, String subDirName) {
		File subDir = null;
		if (FileUtils.isExternalStorageMounted()) {
			File dir = context.getExternalCacheDir();
			if (dir != null) {
				String subDirPath = dir.getAbsolutePath() + File.separator + subDirName;
				subDir = new File(subDirPath);
			}
		} else {
			File dir = context.getCacheDir();
			if (dir != null) {
				String subDirPath = dir.getAbsolutePath() + File.separator + subDirName;
				subDir = new File(subDirPath);
			}
		}
		return subDir;
	}
}
