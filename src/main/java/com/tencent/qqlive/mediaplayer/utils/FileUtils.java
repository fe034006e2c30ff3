/*
 * Provides file-system helpers: creating a file together with any missing parent directories, and
 * checking whether external storage is mounted.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	/**
	 * 创建文件（会先创建其父目录）
	 * @param file 文件
	 * @return true：创建文件成功或文件已经存在，false：失败
	 */
	public static boolean createFileIfAbsent(File file) {
		boolean result = false;
		if (file != null) {
			if(file.exists()) {
				result = true;
			} else {
				// A file with no parent (a bare relative name) gets a null parent, which
				// createDirectory rejects, so the result is false. createNewFile returns false if
				// the file appeared in the meantime, and an IOException also leaves false.
				if(createDirectory(file.getParentFile())) {
					try {
						result = file.createNewFile();
					} catch (IOException e) {
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * 创建目录（会先创建其父目录）
	 * @param dir 目录
	 * @return true：创建目录成功或目录已经存在，false：失败
	 */
	private static boolean createDirectory(File dir) {
		boolean result = false;
		if (dir != null) {
			if(!dir.exists()) {
				// mkdirs creates every missing ancestor as well.
				result = dir.mkdirs();
			} else if(!dir.isDirectory() && dir.canWrite()) {
				// 同名的文件占用了目录路径，先删除再创建目录
				dir.delete();
				result = dir.mkdirs();
			} else {
				// For an existing path the result is true only if it is a directory; a read-only
				// plain file at that path gives false.
				result = dir.isDirectory();
			}
		}
		return result;
	}

	public static boolean isExternalStorageMounted() {
		boolean result = false;
		try {
			// Any exception while reading the state gives false.
			String mountStatus = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(mountStatus)) {
				result = true;
			}
		} catch (Exception e) {
		}

		return result;
	}
}
