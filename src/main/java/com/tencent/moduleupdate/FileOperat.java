/*
 * Static helpers that delete single files and whole directory trees and prune outdated module
 * folders. They return 0 on success or when the target is absent, 271 for a file that could not be
 * deleted, and 272 for a bad path or a directory that could not be removed.
 */
package com.tencent.moduleupdate;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileOperat {
	private static final String FILENAME = "FileOperat.java";// 类名，用于打印

	/**
	 * Depth-first: children are deleted before the directory itself, because File.delete refuses a
	 * non-empty directory. A path that is missing or not a directory counts as success.
	 */
	public static int deleteDirectory(String fileFolder) {

		File dir = null;
		File[] files = null;
		int ret = 0;

		if (TextUtils.isEmpty(fileFolder) || fileFolder.trim().length() == 0)
			return 272; // 地址错误

		if (!fileFolder.endsWith(File.separator))
			fileFolder += File.separator;

		dir = new File(fileFolder);
		if (dir.exists() && dir.isDirectory()) {
			files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile())
						ret = deleteFile(files[i].getAbsolutePath());
					else
						ret = deleteDirectory(files[i].getAbsolutePath());
				}
			}
			// Only the result of the last child processed decides whether the directory removal is
			// attempted.
			if (ret != 0) {
				return ret; // 子文件删除失败
			}
			if (!dir.delete()) {
				return 272; // 失败
			}
		}
		return 0; // 成功或目录不存在
	}

	public static int deleteFile(String fileName) {
		File file = new File(fileName);

		// A missing path or a directory returns 0 without deleting anything.
		if (!(file.isFile() && file.exists()))
			return 0; // 不存在

		try {
			// A refused delete is reported as a failure.
			if (!file.delete())
				return 271; // 失败
		} catch (Exception e) {
			return 271; // 失败
		}
		return 0; // 成功
	}

	/**
	 * delFilesByPath 删除同一类型过期无用文件
	 * 
	 * 
	 * @param dirPath
	 *            目标文件夹
	 * @param moduleName
	 *            在线模块的名称
	 * @param moduleVersion
	 *            在线模块的新版本号
	 * @param fileSaveTime
	 *            文件保留时长（毫秒），超过则删除
	 * @return
	 */
	public static int delFilesByPath(String dirPath, String moduleName,
			String moduleVersion, long fileSaveTime) {

		long nowTime;
		long modifyTime;
		File[] file;
		File moduleFile;
		int ret = 0;

		moduleFile = new File(dirPath);
		file = moduleFile.listFiles();
		if (file == null) {
			return ret;
		}

		for (int i = 0; i < file.length; i++) {
			// 只处理在线模块文件名在设备中文件名开头的文件
			if (!file[i].getName().startsWith(moduleName + "_")) {
				continue;
			}

			// 当前模块的全名：模块名称 + "_" + 模块版本
			String tempName = moduleName + "_" + moduleVersion; 
			if (!file[i].getName().equals(tempName)) {
				nowTime = System.currentTimeMillis();
				modifyTime = file[i].lastModified();
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy年-MM月dd日-HH时mm分ss秒");
				String str_nowTime = sdf.format(new Date(nowTime));
				String str_modifyTime = sdf.format(new Date(modifyTime));
				ModuleUpdateLog.printTag(FILENAME, 0,
						Log.INFO, "ModuleUpdate",
						"旧版本模块名：" + file[i].getName() + "当前时间：" + str_nowTime
								+ "，上次修改时间：" + str_modifyTime + ", 已存在时间:"
								+ ((nowTime - modifyTime) / 1000) + "秒");
				// Age is in milliseconds, e.g. a fileSaveTime of 86400000 removes entries last
				// modified more than a day ago. dirPath is concatenated directly and must end with
				// a separator.
				if ((nowTime - modifyTime) > fileSaveTime) {
					ModuleUpdateLog.printTag(FILENAME, 0,
							Log.INFO, "ModuleUpdate",
							"delFilesByPath():将被删除的文件名:" + file[i].getName());
					ret = deleteDirectory(dirPath + file[i].getName());
					if (ret == 0) {
						ModuleUpdateLog.printTag(FILENAME,
								0,
								Log.INFO, "ModuleUpdate",
								"delFilesByPath():模块文件夹 " + file[i].getName()
										+ " 删除成功");
					} else {
						ModuleUpdateLog.printTag(FILENAME,
								0,
								Log.INFO, "ModuleUpdate",
								"delFilesByPath():模块文件夹 " + file[i].getName()
										+ " 删除失败");
					}
				}
			}
		}
		// Returns the result of the last deletion attempted, or 0 if none was attempted.
		return ret;
	}
}
