/*
 * Finds and loads a module's native libraries and files through a CheckFile instance, falling back
 * to the app's own lib directory when the module copy is missing. SetUpdateable must enable
 * updating before InitTSystemLoad does anything; InitTSystemLoad initialises CheckFile and stores
 * the context that GetLocalFilePath needs for its fallback. LoadLibrary tries the module copy with
 * System.load first, clears the module when that fails, and then tries System.loadLibrary. Invalid
 * input and failed steps are sent through ReportInfoFactory; the value 259 is reported at each
 * invalid-parameter check.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.utils.StorageDirs;

import java.io.File;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * so动态加载类
 */

public class TSystemLoad {

	/**
	 * Held only around InitTSystemLoad's context assignment and CheckFile initialisation; the
	 * other methods call CheckFile without it.
	 */
	private Lock lock = new ReentrantLock();
	private static final String FILENAME = "TSystemLoad.java";
	private CheckFile mCheckFile;
	private String moduleName = "";
	/**
	 * These are read but never assigned in this class, so every report from here carries their
	 * initial empty values unless an argument is passed in their place.
	 */
	private String proxyVerionBefore = "";
	private String proxyVersionAfter = "";
	private boolean m_ModuleUpdate = false;
	/**
	 * Set only by InitTSystemLoad. Until then GetLocalFilePath cannot use its lib-directory
	 * fallback and returns "".
	 */
	private Context mContext = null;

	public TSystemLoad() {
		mCheckFile = new CheckFile();
	}

	public CheckFile getCheckFile() {
		return mCheckFile;
	}

	/**
	 * Either flag enables updating; with both false, InitTSystemLoad returns false before
	 * validating or reporting anything.
	 */
	public void SetUpdateable(boolean forceUpdate, boolean autoUpdate) {

		m_ModuleUpdate = forceUpdate || autoUpdate;
	}

	/**
	 * 加载前的初始化
	 *
	 * @param moduleNameString
	 *            so或文件所在模块名
	 * @param moduleVerionString
	 *            so或文件所在模块版本号
	 * @param appId
	 *            应用id
	 * @param appKey
	 *            应用key
	 * @param moduleDir
	 *            默认的so或文件的本地存放位置
	 * @return 初始化成功返回true
	 */

	public boolean InitTSystemLoad(final String moduleNameString, final String moduleVerionString, final int appId,
			final String appKey, final String moduleDir, final Context context) {
		if (!m_ModuleUpdate)
			return false;

		if (TextUtils.isEmpty(moduleNameString) || TextUtils.isEmpty(moduleVerionString) || appId <= 0
				|| TextUtils.isEmpty(moduleDir) || context == null) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "InitTSystemLoad():some params invalid");
			ReportInfoFactory.getReportInfo().Report(259, 2, 1, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return false;
		}

		// The context is stored before CheckFile initialisation, even if initialisation then
		// returns an error code.
		lock.lock();
		mContext = context;
		int res = mCheckFile.InitUpdateModule(moduleNameString, moduleVerionString, appId, appKey, moduleDir, context);// 初始化
		lock.unlock();
		// Besides 0, the result 280 also counts as success; any other value is reported with step
		// 1 and returns false.
		if (res != 0 && res != 280) {
			ReportInfoFactory.getReportInfo().Report(res, 2, 1, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return false;
		}

		ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "module init success");

		return true;
	}

	/**
	 * 获取本地module版本号
	 * 
	 * @param moduleNameString
	 * @return
	 */
	public String GetLocalModuleVersion(String moduleNameString) {
		return (mCheckFile == null) ? "" : mCheckFile.GetLocalModuleVersion(moduleNameString);
	}

	/**
	 * 获取本地so或文件array路径
	 * 
	 * @param moduleNameString
	 *            so或文件所在模块名
	 * @param sofileString
	 * @return
	 */
	public String GetLocalModulePath(Context context, String moduleNameString, List<String> sofileString) {
		if (context == null)
			return "";

		// A null context returns "" above without a report; the empty-argument checks here report
		// 259.
		if (TextUtils.isEmpty(moduleNameString) || sofileString == null || sofileString.size() <= 0) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "GetLocalModulePath()some params invalid :" + moduleNameString);
			ReportInfoFactory.getReportInfo()
					.Report(259, 2, 1, 0, proxyVerionBefore, proxyVersionAfter, moduleNameString, 0);
			return "";
		}

		// The module directory known to CheckFile is preferred; the lib directory is used only
		// when it gives an empty path.
		String localpath = mCheckFile.GetLocalModulePath(moduleNameString, sofileString);
		if (TextUtils.isEmpty(localpath)) {
			File filePath = StorageDirs.getCacheDirectory(context);

			// The lib path is a sibling of the cache directory: a cache path ending in /cache
			// becomes the same parent plus /lib.
			localpath = filePath.getPath().substring(0, filePath.getPath().lastIndexOf(File.separator))
					+ File.separator + "lib";

			// Every listed file must exist as a regular file in that directory; the first missing
			// one makes the whole lookup return "".
			for (int i = 0; i < sofileString.size(); i++) {
				if (!localpath.endsWith(File.separator))
					localpath += File.separator;
				String pathString = localpath + sofileString.get(i);
				File file = new File(pathString);
				if (!file.exists() || !file.isFile()) {
					ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "module file not found :" + moduleNameString);
					return "";
				}
			}

			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "module file in lib :" + moduleNameString);
			// Returns the directory, not a file path; callers join it with the file names
			// themselves.
			return localpath;
		}
		ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "module file in moduleDir :" + moduleNameString);
		return localpath;
	}

	/**
	 * 获取本地文件路径
	 *
	 * @param moduleNameString
	 *            so或文件所在模块名
	 * @param fileNameString
	 *            文件名
	 * @return
	 */
	public String GetLocalFilePath(String moduleNameString, String fileNameString) {
		if (TextUtils.isEmpty(moduleNameString) || TextUtils.isEmpty(fileNameString)) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "some params invalid. moduleName =" + moduleNameString
					+ ", fileName =" + fileNameString);
			ReportInfoFactory.getReportInfo().Report(259, 2, 1, 0, fileNameString, proxyVersionAfter, moduleNameString,
					0);
			return "";
		}

		String localFilePath = mCheckFile.GetLocalFilePath(moduleNameString, fileNameString);
		if (TextUtils.isEmpty(localFilePath)) {
			// The fallback needs the context saved by InitTSystemLoad; without it the result is
			// "".
			if (mContext == null)
				return "";

			File filePath = StorageDirs.getCacheDirectory(mContext);
			if (filePath != null && filePath.getPath() != null) {
				localFilePath = filePath.getPath().substring(0, filePath.getPath().lastIndexOf(File.separator))
						+ File.separator + "lib" + File.separator + fileNameString;
			} else {
				return "";
			}

			File file = new File(localFilePath);
			if (!file.exists() || !file.isFile()) {
				ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "file name not exists. moduleName =" + moduleNameString
						+ ", fileName =" + fileNameString);
				return "";
			}

		} else {
			File file = new File(localFilePath);
			if (!file.exists() || !file.isFile()) {
				ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "file name not exists. moduleName =" + moduleNameString
						+ ", fileName =" + fileNameString);
				return "";
			}
		}

		return localFilePath;
	}

	/**
	 * 通过System.loadLibrary加载lib目录下的原始so文件
	 * 
	 * @param fileNameString
	 * @return
	 */
	public boolean NativeLoadLibrary(String fileNameString) {
		// Strips everything up to the first "lib" and from the last ".so" to get the name
		// System.loadLibrary expects: "libtest.so" gives "test". A name such as "lib.so" gives an
		// empty string and returns false.
		int index = fileNameString.indexOf("lib");
		int end = fileNameString.lastIndexOf(".so");
		if (index == -1 || end == -1)
		{
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "所需load文件名异常：" + ", fileName =" + fileNameString);
			return false;
		}

		String fileName = fileNameString.substring(index + 3, end);
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		try {
			System.loadLibrary(fileName);
		} catch (Throwable e) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[LoadLibrary] 加载lib目录下的原始文件失败. fileName =" + fileNameString
					+ e.toString());
			return false;
		}

		ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[LoadLibrary] lib目录下的原始文件加载成功. fileName =" + fileNameString);
		return true;
	}

	/**
	 * 动态加载so或文件，模块目录中加载失败时改从lib目录加载
	 * 
	 * @param moduleNameString
	 *            so或文件所在模块名
	 * @param fileNameString
	 *            文件名,如libtest.so
	 * @return 加载成功返回true
	 */
	public boolean LoadLibrary(String moduleNameString, String fileNameString) {
		// Module copy first: a missing file is reported as 297, and a load error clears the
		// module's saved info and deletes its directory before reporting 295. Both cases then fall
		// through to the app's own library.
		String localFilePath = mCheckFile.GetLocalFilePath(moduleNameString, fileNameString);
		if (!TextUtils.isEmpty(localFilePath)) {
			String localSoDir = localFilePath.substring(0, localFilePath.lastIndexOf(File.separator));
			File file = new File(localFilePath);
			if (!file.exists() || !file.isFile()) {
				ReportInfoFactory.getReportInfo().Report(297, 2, 3, 0, proxyVerionBefore, proxyVersionAfter,
						moduleNameString, 0);
			} else {
				try {
					System.load(localFilePath);
					ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "[LoadLibrary] 加载成功. moduleName =" + moduleNameString
							+ ", fileName =" + fileNameString + "文件路径：" + localFilePath);
					return true;
				} catch (Throwable e) {
					// Removing the record and the directory means later lookups stop returning
					// this copy, so the next call goes straight to the lib fallback.
					mCheckFile.DeleteModuleInfo(moduleNameString);
					FileOperat.deleteDirectory(localSoDir);
					ReportInfoFactory.getReportInfo().Report(295, 2, 3, 0, proxyVerionBefore, proxyVersionAfter,
							moduleNameString, 0);
				}
			}
		}

		// Reached only when the module copy was absent or failed; a failure here is reported as
		// 292.
		boolean res = NativeLoadLibrary(fileNameString);
		if(!res){
			ReportInfoFactory.getReportInfo().Report(292, 2, 3, 0, proxyVerionBefore, proxyVersionAfter,
				moduleNameString, 0);
		}
		
		return res;
	}


	/**
	 * 检查模块文件是否需更新
	 * 
	 * @param moduleNameString
	 *            模块名
	 * @param fileVersionString
	 *            模块版本号
	 * @param downLoadUrlStrings
	 *            模块文件下载地址array
	 * @return
	 */
	public boolean CheckModuleIsUpdate(String moduleNameString, String fileVersionString, String[] downLoadUrlStrings) {
		if (TextUtils.isEmpty(moduleNameString) || TextUtils.isEmpty(fileVersionString)
				|| downLoadUrlStrings.length < 1) {
			ReportInfoFactory.getReportInfo()
					.Report(259, 2, 4, 0, proxyVerionBefore, proxyVersionAfter, moduleName, 0);
			return false;
		}

		int res = mCheckFile.CheckModuleIsUpdate(moduleNameString, fileVersionString, downLoadUrlStrings);
		// 0, 283 and 281 are all accepted as a successful check; any other code is reported with
		// step 4 and returns false.
		if (res == 0 || res == 283 || 281 == res) {
			ModuleUpdateLog.printTag(FILENAME, 0, Log.INFO, "ModuleUpdate", "check Module: moduleNameString =" + moduleNameString + ", fileVersionString ="
					+ fileVersionString);
		} else {
			ReportInfoFactory.getReportInfo().Report(res, 2, 4, 0, fileVersionString, proxyVersionAfter, moduleNameString, 0);
			return false;
		}

		return true;
	}

	
	/**
	 * 设置下载使用的网络策略
	 * 
	 * @param strategy
	 *            网络策略，小于0无效
	 */
	public boolean SetUseNetWork(int strategy) {
		// Zero is accepted and passed on; only negative values are rejected.
		if (strategy < 0)
			return false;

		mCheckFile.SetUseNetWork(strategy);
		return true;
	}

	/**
	 * 关闭模块更新
	 */
	public void CloseUpdateModule() {
		mCheckFile.CloseUpdateModule();
	}

	
	/**
	 * 重新加载本地配置
	 */
	public void reLoadConfig() {
		mCheckFile.reloadLocalConfig();
	}
}
