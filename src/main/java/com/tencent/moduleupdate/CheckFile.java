/*
 * Tracks which update modules are present on local storage and queues requests for the ones that
 * need fetching. InitUpdateModule puts the storage path and server settings into the LocalInfo of
 * a shared LoadConfig and reads a per-process description file into it. It starts the
 * UpdateAssembly and UpdateRev threads only when that load returns 0 or 280. CheckModuleIsUpdate
 * compares a request against the loaded description, writes a fresh record into the LoadConfig
 * record map, adds the module to the shared ListInfo and wakes the assembly thread. The Get
 * methods answer version and path queries from the same description, and CloseUpdateModule writes
 * it back to the same per-process file.
 */
package com.tencent.moduleupdate;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqlive.mediaplayer.utils.ParamConverter;
import com.tencent.qqlive.mediaplayer.utils.DeviceInfo;
import com.tencent.qqlive.mediaplayer.logic.DecoderSelector;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CheckFile {
	private static final String FILENAME = "CheckFile.java";// 类名，用于打印

	private Context mContext;

	/**
	 * Held by CheckModuleIsUpdate across the whole check, remove and enqueue sequence; the Get
	 * methods read the description map without taking it.
	 */
	private Lock lock = new ReentrantLock();// 保证对本地信息表和更新列表的修改互斥

	/**
	 * Set only once the worker threads have been started; a failed config load leaves it false, so
	 * InitUpdateModule can be called again.
	 */
	private boolean isInit = false; // 判断是否已经初始化

	/**
	 * True only after the description file was read and passed CheckConfigFile. While it is false,
	 * CheckModuleIsUpdate skips the local comparison and queues every request.
	 */
	private boolean ismLoadConfig = false;

	/**
	 * Set true under UpdateAssembly.lock whenever a module is queued, and reset to false at once
	 * if the assembly thread was found waiting and was notified directly. It stays true only when
	 * the thread was not waiting at that moment.
	 */
	private boolean isAddCGI = false;// 解锁条件

	private LoadConfig mLoadConfig = new LoadConfig();// 本地数据封装的实例

	private ListInfo mlistInfo = new ListInfo();// 已经组装后的更新列表

	/**
	 * Built with the same LoadConfig and ListInfo instances as this class, so it sees the records
	 * and queue entries that CheckFile adds.
	 */
	private UpdateRev mUpdateRev = new UpdateRev(mLoadConfig, mlistInfo);//构造 UpdateRev 实例，用于更新下载控制网络文件的下载队列

	private UpdateAssembly mUpdateAssembly;// 用于组装更新列表实例

	public CheckFile() {
		super();
		ReportInfoFactory.getReportInfo().setLoadConfig(mLoadConfig); // 设置上报信息
		// Created in the constructor rather than at the field because it needs this instance, and
		// it shares the same UpdateRev, LoadConfig and ListInfo.
		mUpdateAssembly = new UpdateAssembly(mUpdateRev, mLoadConfig,
				mlistInfo,this);
	}

	/**
	 * modulesUpdate 模块更新初始化函数，返回错误码。
	 * 
	 * @param fileStoragePath
	 *            String 文件存储路径
	 * @param serverURL
	 *            String 请求文件下载CGI
	 * @param serverPort
	 *            int 服务器端口号
	 * @param serverHost
	 *            String 服务器host
	 * @param srvPath
	 *            String 请求路径
	 * @return int 错误码
	 */

	public int InitUpdateModule(String fileStoragePath, String serverURL,
			int serverPort, String serverHost, String srvPath, Context context) {
		int ret = 0;

		// 判断是否已经初始化
		if (isInit) {
			// A repeat call after a successful start returns 0 without touching any state or
			// restarting threads.
			ModuleUpdateLog.printTag(
					FILENAME,
					0,
					Log.INFO,
					"ModuleUpdate",
					"\u6a21\u5757\u5347\u7ea7\u5df2\u7ecf\u521d\u59cb\u5316\uff0c\u4e0d\u80fd\u591a\u6b21\u521d\u59cb\u5316");
			return ret; // 0
		}

		mContext = context;
		// The context must be stored before SetLocalInfo and LoadLocalConfigFile run, because both
		// read mContext (device version and process name).
		mLoadConfig.SetContext(mContext);

		// 加载下载信息
		mLoadConfig.getLocalInfo().setFileStoragePathString(fileStoragePath); // 文件下载路径
		mLoadConfig.getLocalInfo().setSrvPathString(srvPath); // 服务器上请求路径
		mLoadConfig.getLocalInfo().setRequestURLString(serverURL); // 服务器URL地址
		mLoadConfig.getLocalInfo().setRequestHostString(serverHost); // 服务器host
		// The port is kept as its decimal text, e.g. 8080 becomes "8080".
		mLoadConfig.getLocalInfo().setRequestPortsString(
				Integer.toString(serverPort)); // 服务器端口号
		SetLocalInfo(); // 初始化一些预置的数据（版本号信息）

		// 读取本地文档失败或无本地文档
		ret = LoadLocalConfigFile(mLoadConfig.getLocalInfo()
				.getFileStoragePathString());// 加载本地下载信息，获取 mLoadConfig
												// 对象，并判断更新信息是否正确
		if (ret != 0 && ret != 280) {

			// A missing description file (280) is treated like success, so a first run still
			// starts the workers. Any other error is logged and returned without starting threads
			// or setting isInit.
			ModuleUpdateLog
					.printTag(
							FILENAME,
							0,
							Log.INFO,
							"ModuleUpdate",
							"load local config file failed. filepath:"
									+ mLoadConfig.getLocalInfo()
											.getFileStoragePathString()
									+ " erro:" + ret);
		} else {
			try {
				// The assembly thread is started before the receive thread; an
				// InterruptedException from either start turns ret into 12288.
				mUpdateAssembly.ThreadProc();
				mUpdateRev.ThreadProc();
			} catch (InterruptedException e) {
				e.printStackTrace();
				ret = 12288;
				ModuleUpdateLog.printTag(FILENAME, 0,
						Log.INFO, "ModuleUpdate",
						"thread start failed, erro:" + 12288);
			} finally {
				// 一切都初始化完成，不论是否出现异常都返回错误码
				isInit = true;
				// Because this return is in finally, the caller gets ret (0, 280 or 12288) and
				// isInit becomes true whether or not a start threw.
				return ret;
			}
		}
		return ret;
	}

	/**
	 * reloadLocalConfig:重新加载本地配置文件
	 * 
	 * @return
	 */
	public int reloadLocalConfig() {
		int ret;

		ret = LoadLocalConfigFile(mLoadConfig.getLocalInfo()
				.getFileStoragePathString());
		// Unlike InitUpdateModule, this maps a missing file (280) to 0 and starts no threads, so
		// callers only see real read or validation errors.
		if (ret != 0 && ret != 280) {
			ModuleUpdateLog
					.printTag(
							FILENAME,
							0,
							Log.INFO,
							"ModuleUpdate",
							"load local config file failed. filepath:"
									+ mLoadConfig.getLocalInfo()
											.getFileStoragePathString()
									+ " erro:" + ret);
		} else {
			ret = 0;
		}

		return ret;
	}

	/**
	 * LoadLocalConfigFile：加载本地配置文件
	 * 
	 * @param path
	 * @return
	 */
	private int LoadLocalConfigFile(String path) {
		int ret = 0;
		File t_file; // 下载时用的
		String configFileName;

		/*
		 * 按进程区分配置文件名
		 */
		String proccessName = GlobalInfo.getCurProcessName(mContext);// 获取进程名
		// The file name is per process, e.g. process "player" reads "player_fileDesc.dat", and an
		// empty name falls back to "fileDesc.dat". CheckModule and CloseUpdateModule build the
		// name the same way, so all three must stay in step.
		if (TextUtils.isEmpty(proccessName))
			configFileName = "fileDesc.dat"; // 默认的本地文件描述信息文件名
		else
			configFileName = proccessName + "_fileDesc.dat"; // 默认的本地文件描述信息文件名
		ModuleUpdateLog.printTag(FILENAME, 0,
				Log.INFO, "ModuleUpdate",
				"LocalConfigFile configFileName\uff1a" + configFileName);

		// 本地文件描述信息
		String str_t = path + configFileName;
		t_file = new File(str_t);
		if (t_file.isFile() && t_file.exists()) {
			ret = mLoadConfig.ReadConfigFile(str_t); // 读本地文件描述信息文件
			// A failed read is retried once before the file is treated as bad.
			if (ret != 0) // 再读一次
				ret = mLoadConfig.ReadConfigFile(str_t);
			// 验证信息正确性
			if (ret == 0) {
				ret = mLoadConfig.CheckConfigFile(); // 判断更新信息是否正确
				if (ret == 0) {
					ismLoadConfig = true;
				} else {
					// On validation failure, LocalConfigClear empties both the in-memory config
					// and the file, and the file is then deleted; a refused delete is only logged.
					// If clearing throws, 271 is returned and ismLoadConfig keeps its previous
					// value.
					try {
						LocalConfigClear(t_file);
						if (!t_file.delete()) {
							ModuleUpdateLog.printTag(FILENAME,
									0,
									Log.INFO, "ModuleUpdate",
									"配置文件删除失败");
						}
					} catch (Exception e) {
						ret = 271;
						return ret;
					}
					ModuleUpdateLog
							.printTag(
									FILENAME,
									0,
									Log.INFO,
									"ModuleUpdate",
									"\u914d\u7f6e\u6587\u4ef6\u4fe1\u606f\u4e0d\u914d\u7f6e,ret: "
											+ ret + " path:" + path);
					// The nonzero code from CheckConfigFile is returned to the caller.
					ismLoadConfig = false;
				}
			} else {
				// Two failed reads get the same clear-and-delete treatment, and the read error
				// code is returned.
				try {
					LocalConfigClear(t_file);
					if (!t_file.delete()) {
						ModuleUpdateLog.printTag(FILENAME,
								0, Log.INFO,
								"ModuleUpdate", "配置文件删除失败");
					}
				} catch (Exception e) {
					ret = 271;
					return ret;
				}
				ismLoadConfig = false;
			}
		} else {
			ModuleUpdateLog.printTag(FILENAME, 0,
					Log.INFO, "ModuleUpdate",
					"config file not exist, path:" + path);
			// ismLoadConfig is not changed here, so on a reload it keeps whatever value an earlier
			// load left.
			ret = 280;// 文件不存在
			return ret;
		}

		return ret;
	}

	/**
	 * CheckModuleIsUpdate 模块更新，返回错误码。
	 * 
	 * @param moduleName
	 *            模块名
	 * @param module_version
	 *            String模块版本号
	 * @param fileInfo
	 *            模块对应的文件名数组
	 * @return int 错误码
	 */
	public int CheckModuleIsUpdate(String moduleName, String module_version,
			String[] fileInfo) {

		int ret = 0;
		long begintime = 0, updateing_time = 0;

		// Every exit while the lock is held releases it, including the rethrow of a
		// RuntimeException from CheckModule.
		lock.lock();
		/// 检查文件存在
		if (ismLoadConfig) {
			try {
				ret = CheckModule(moduleName, module_version, fileInfo);
			} catch (RuntimeException e) {
				lock.unlock();
				throw e;
			}
			// 281 means a listed file is missing from the record or the version-folder rename
			// failed. The stale record is dropped from the description map, and the module is then
			// re-added and queued below.
			if (281 == ret) {
				mLoadConfig.getLocalConfigDesc().getModuleDescMap()
						.remove(moduleName);
			}
			// Codes 0, 281 and 283 (module not in the local table) all continue to queueing.
			// Others such as 287, 267 or a failed description write return without queueing, so a
			// matching module with result 0 is still queued.
			if (ret != 0 && ret != 283
					&& 281 != ret) {
				lock.unlock();
				return ret;
			}
		}
		// 模块更新信息加入本地信息表
		AddFileDescInfo(moduleName, module_version, fileInfo); // 不论本地文件是否存在，都新建一个

		// 加入更新列表，等待更新线程提取更新
		AddUpdateInfo(moduleName, module_version);
		// The wake-up below runs after this lock is released, so the two locks are never held
		// together.
		lock.unlock();

		// These timestamps feed only the elapsed-time log line.
		begintime = System.currentTimeMillis();
		ModuleUpdateLog.printTag(FILENAME, 0,
				Log.INFO, "ModuleUpdate", "开始时间："
						+ begintime);

		// 唤醒UpdateAssembly线程
		try {
			// Under UpdateAssembly.lock the flag is raised. If that thread reports isWait, the
			// flags are cleared and it is notified on mLockAssemblyThread, and the synchronized
			// block provides the monitor that notify requires. Exceptions are swallowed, and the
			// finally block always releases the lock.
			mUpdateAssembly.lock.lock();
			isAddCGI = true;// 解锁
			if (mUpdateAssembly.isWait) {

				ModuleUpdateLog.printTag(FILENAME, 0,
						Log.INFO, "ModuleUpdate",
						"cgi线程为await状态，唤醒线程");
				isAddCGI = false;

				synchronized (mUpdateAssembly.mLockAssemblyThread) {
					mUpdateAssembly.isWait = false;
					mUpdateAssembly.mLockAssemblyThread.notify();
				}

			}
		} catch (Exception e) {
		} finally {
			mUpdateAssembly.lock.unlock();
		}

		updateing_time = System.currentTimeMillis();
		ModuleUpdateLog
				.printTag(FILENAME, 0,
						Log.INFO, "ModuleUpdate",
						"耗时时间：" + (updateing_time - begintime));

		// Returns the CheckModule result (0, 281 or 283), or 0 when no description was loaded.
		return ret;
	}

	/**
	 * AddFileDescInfo 本地信息表添加模块信息。
	 * 
	 * @param moduleName
	 *            String 模块名
	 * @param module_version
	 *            String 模块版本号
	 * @param fileInfo
	 *            模块对应的文件名数组
	 * @return ret int 错误码
	 */
	private int AddFileDescInfo(String moduleName, String module_version,
			String[] fileInfo) {
		// Any existing record for moduleName is replaced by a fresh one with size 0, not finished,
		// file type 1 and each file at module_version. fileInfo must not be null. Duplicate names
		// collapse to one map entry while FileNumber counts the array, e.g. {"a.so","a.so"} gives
		// FileNumber 2 and a map of size 1.
		int ret = 0;

		// 插入
		LocalInfoRecord localInfoRecord = new LocalInfoRecord();
		localInfoRecord.setModuleNameString(moduleName); // 模块名
		localInfoRecord.setModuleVersionString(module_version); // 模块版本
		localInfoRecord.setModuleSize(0); // 模块总量
		localInfoRecord.setIsUpdateOver(false); // 模块更新完毕
		localInfoRecord
				.setFileType(1); // 模块里不存在子模块
		localInfoRecord.setFileNumber(fileInfo.length); // 模块文件数
		if (localInfoRecord.getFileType() == 1) {
			Map<String, LocalFileInfo> fileinfos = new HashMap<String, LocalFileInfo>();
			for (int i = 0; i < fileInfo.length; i++) {
				LocalFileInfo t_file_info = new LocalFileInfo(); // 模块子结构
				t_file_info.setFileNamesString(fileInfo[i]); // 模块文件名
				t_file_info.setFileVersionString(module_version);
				fileinfos.put(fileInfo[i], t_file_info);
			}
			localInfoRecord.setFileInfosMap(fileinfos);
		}
		mLoadConfig.getLocalInfoRecordMap().put(moduleName, localInfoRecord);

		return ret;
	}

	/**
	 * AddUpdateInfo 更新列表添加模块信息。
	 * 
	 * @param moduleName
	 *            模块名
	 * @param module_version
	 *            模块版本号
	 */
	private void AddUpdateInfo(String moduleName, String module_version) {

		ModuleInfo mInfo = new ModuleInfo();
		mInfo.setModuleNameString(moduleName);
		mInfo.setModuleVersionString(module_version);
		mlistInfo.addModuleInfos(mInfo);
	}

	/**
	 * CheckModule 模块文件是否存在。
	 * 
	 * @param moduleName
	 *            模块名
	 * @param module_version
	 *            模块版本号
	 * @param fileInfo
	 *            模块对应的文件名数组
	 * @return ret int 错误码
	 */
	private int CheckModule(String moduleName, String module_version,
			String[] fileInfo) {
		// 281 is the default, returned when a listed file has no entry, the old folder is not a
		// directory or the rename fails.
		int ret = 281;
		LocalConfigDesc localConfigDesc = null;

		if (mLoadConfig.getLocalConfigDesc() == null) {
			ret = 287;
			return ret;
		} else {
			localConfigDesc = mLoadConfig.getLocalConfigDesc();
		}

		Map<String, LocalInfoRecord> descMap = localConfigDesc
				.getModuleDescMap();
		if (descMap.size() <= 0) {
			ret = 267;
			return ret;
		}
		LocalInfoRecord localInfoRecord = descMap.get(moduleName);

		if (null == localInfoRecord) {
			ret = 283; // 本地无该模块
			return ret;
		}

		Map<String, LocalFileInfo> fileInfos = localInfoRecord
				.getFileInfosMap();
		// 遍历模块文件名是否存在且匹配
		if(fileInfo != null && fileInfo.length > 0){
			for (String fileName : fileInfo) {
				LocalFileInfo file_info = fileInfos.get(fileName);
				// 查看是否含有该模块文件，没有模块文件
				if (null == file_info) {
					return ret ;
				}
			}
			// On a version mismatch, every occurrence of the old version in the relative path is
			// replaced, e.g. "mod_1.0/" with request "1.1" becomes "mod_1.1/", and the folder on
			// disk is renamed to match.
			if (!module_version.equals(localInfoRecord.getModuleVersionString())) {
				String strReplace = localInfoRecord.getModuleVersionString();
				String newRelativePath = localInfoRecord.getRelativePathString()
						.replace(strReplace, module_version);
				String oldVersion = localInfoRecord.getModuleVersionString();
				String oldPath = mLoadConfig.getLocalInfo()
						.getFileStoragePathString()
						+ localInfoRecord.getRelativePathString();
				String newPath = mLoadConfig.getLocalInfo()
						.getFileStoragePathString()
						+ newRelativePath;
				File fold = new File(oldPath);
				if (fold.isDirectory()) {
					// 将模块目录重命名为新版本号
					if (!fold.renameTo(new File(newPath))) {
						return ret;
					}
					// The record and its files take the new version only after the rename
					// succeeds, so the description never points at a folder that was not moved.
					localInfoRecord.setRelativePathString(newRelativePath);
					localInfoRecord.setModuleVersionString(module_version);
					for (String fileName : fileInfo) {
						LocalFileInfo file_info = fileInfos.get(fileName);
						if (null != file_info) {
							file_info.setFileVersionString(module_version);
						}
					}
					ModuleUpdateLog
							.printTag(
									FILENAME,
									0,
									Log.INFO,
									"ModuleUpdate",
									"\u6a21\u5757\u540d\uff1a"
											+ localInfoRecord
													.getModuleNameString()
											+ "\uff1b \u9519\u8bef\u7248\u672c\u53f7\uff1a"
											+ oldVersion
											+ "\uff1b \u65b0\u7248\u672c\u53f7\uff1a"
											+ localInfoRecord
													.getModuleVersionString());
					String configFileName;
					/*
					 * 按进程区分配置文件名
					 */
					String proccessName = GlobalInfo
							.getCurProcessName(mContext);// 获取进程名
					if (TextUtils.isEmpty(proccessName))
						configFileName = "fileDesc.dat"; // 默认的本地文件描述信息文件名
					else
						configFileName = proccessName + "_fileDesc.dat"; // 默认的本地文件描述信息文件名
					ModuleUpdateLog.printTag(FILENAME, 0,
							Log.INFO, "ModuleUpdate",
							"CheckModule configFileName\uff1a" + configFileName);
					// The updated description is written at once, with one retry, so the file on
					// disk matches the renamed folder. The write result becomes the return value.
					ret = mLoadConfig.WriteConfigFile(mLoadConfig
							.getLocalInfo().getFileStoragePathString()
							+ configFileName);
					// 写入失败时再写一次
					if (ret != 0) {
						ret = mLoadConfig.WriteConfigFile(mLoadConfig
								.getLocalInfo().getFileStoragePathString()
								+ configFileName);
					}
					// Reports the version change with code 285, including the old and new versions
					// and the module name.
					ReportInfoFactory.getReportInfo().Report(
							285,
							2, 1,
							0, oldVersion,
							localInfoRecord.getModuleVersionString(),
							localInfoRecord.getModuleNameString(),
							0);
				}

				return ret;
			} else {
				// All listed files are known and the version matches, so the result is 0.
				ret = 0;
			}

			return ret;
		}
		return ret;
		
	}

	/**
	 * GetLocalModuleVersion 业务获取本地模块版本号。
	 * 
	 * @param moduleName
	 *            模块名
	 * @return ret String 模块版本号，异常返回空字符串
	 */
	public String GetLocalModuleVersion(String moduleName) {
		int ret = 0;
		String module_version = "";
		Map<String, LocalInfoRecord> descMap = null;

		if (TextUtils.isEmpty(moduleName)) {
			return module_version;
		}

		// The description is re-validated on every call; any failure yields the empty string.
		ret = mLoadConfig.CheckConfigFile(); // 判断更新信息是否正确
		if (ret != 0) {
			return module_version;
		}

		descMap = mLoadConfig.getLocalConfigDesc().getModuleDescMap();
		if (descMap == null || descMap.size() <= 0) {
			return module_version;
		}

		LocalInfoRecord localInfoRecord = descMap.get(moduleName);
		if (null == localInfoRecord) {
			return module_version;
		}

		// A version is returned only for a module whose update is marked finished.
		if (localInfoRecord.getIsUpdateOver()) {
			// 模块更新成功，且本地存在
			module_version = localInfoRecord.getModuleVersionString();
		}

		return module_version;
	}

	/**
	 * GetLocalModulePath 获取本地模块存储的全路径别名。
	 * 
	 * @param moduleName
	 *            模块名
	 * @param fileName
	 *            模块下的文件名列表
	 * @return ret String 目录地址，异常返回空字符串
	 */
	public String GetLocalModulePath(String moduleName, List<String> fileName) {
		int ret = 0;
		String ret_modulePath = "";
		if (TextUtils.isEmpty(moduleName) || fileName == null
				|| fileName.size() <= 0) {
			return ret_modulePath;
		}

		ret = mLoadConfig.CheckConfigFile(); // 判断更新信息是否正确
		if (ret != 0) {
			return ret_modulePath;
		}

		LocalConfigDesc localConfigDesc = null;
		localConfigDesc = mLoadConfig.getLocalConfigDesc();
		Map<String, LocalInfoRecord> moduleDescMaps = localConfigDesc
				.getModuleDescMap();
		if (moduleDescMaps == null || moduleDescMaps.size() <= 0) {
			return ret_modulePath;
		}

		LocalInfoRecord localInfoRecord = moduleDescMaps.get(moduleName);
		if (localInfoRecord == null) {
			return ret_modulePath;
		}

		// The directory path is returned only if it exists and every listed name is a regular file
		// inside it. A separator is added when missing, e.g. "/s/mod_1" plus "a.so" is checked as
		// "/s/mod_1/a.so".
		if (localInfoRecord.getIsUpdateOver()) {
			// 模块更新成功，且本地存在
			String tempModulePath = mLoadConfig.getLocalInfo()
					.getFileStoragePathString()
					+ localInfoRecord.getRelativePathString();
			File dir = new File(tempModulePath);
			if (dir.isDirectory() && dir.exists()) {
				for (int j = 0; j < fileName.size(); j++) {
					File file;

					if (!tempModulePath.endsWith(File.separator)) {
						file = new File(tempModulePath + File.separator
								+ fileName.get(j));
					} else {
						file = new File(tempModulePath + fileName.get(j));
					}

					if (!file.exists()) {
						return ret_modulePath;
					}

					if (!file.isFile()) {
						return ret_modulePath;
					}
				}
			} else {
				// 目录不存在
				return ret_modulePath;
			}

			// The returned path is the directory as built, without a separator appended.
			ret_modulePath = tempModulePath;
		}

		return ret_modulePath;
	}

	/**
	 * GetLocalFilePath 获取本地模块对应存储的文件全路径别名。
	 * 
	 * @param moduleName
	 *            模块名
	 * @param fileName
	 *            模块下的文件名
	 * @return ret String 文件地址，异常返回空字符串
	 */
	public String GetLocalFilePath(String moduleName, String fileName) {
		int iRet = 0;
		String ret_modulePath = "";
		LocalInfoRecord localInfoRecord = null;
		if (TextUtils.isEmpty(moduleName) || TextUtils.isEmpty(fileName)) {
			return ret_modulePath;
		}

		iRet = mLoadConfig.CheckConfigFile(); // 判断更新信息是否正确
		if (iRet != 0) {
			return ret_modulePath;
		}

		LocalConfigDesc localConfigDesc = null;
		localConfigDesc = mLoadConfig.getLocalConfigDesc();
		Map<String, LocalInfoRecord> moduleDescMaps = localConfigDesc
				.getModuleDescMap();

		localInfoRecord = moduleDescMaps.get(moduleName);

		if (localInfoRecord == null) {
			return ret_modulePath;
		}

		// Records whose update is not finished yield the empty string even if their files exist.
		if (!localInfoRecord.getIsUpdateOver()) {
			return ret_modulePath;
		}

		// 模块更新成功，且本地存在
		String tempModulePath = mLoadConfig.getLocalInfo()
				.getFileStoragePathString()
				+ localInfoRecord.getRelativePathString();
		File d_dir = new File(tempModulePath);
		if (!(d_dir.isDirectory() && d_dir.exists())) {
			return ret_modulePath;
		}

		// The separator is added only when the directory path lacks one, so "/s/mod_1/" plus
		// "a.so" does not become "/s/mod_1//a.so".
		if (!tempModulePath.endsWith(File.separator)) {
			tempModulePath = tempModulePath + File.separator + fileName;
		} else {
			tempModulePath = tempModulePath + fileName;
		}
		File file = new File(tempModulePath);
		if (!file.exists()) {
			return ret_modulePath;
		}

		if (!file.isFile()) {
			return ret_modulePath;
		}

		ret_modulePath = tempModulePath;
		return ret_modulePath;
	}

	/**
	 * DeleteModuleInfo 删除下载信息表中模块信息。
	 * 
	 * @param moduleName
	 *            模块名
	 */
	public void DeleteModuleInfo(String moduleName) {
		mLoadConfig.DeleteModuleInfo(moduleName);
	}

	/**
	 * SetUseNetWork 设置网络使用权限标识，当前不做处理。
	 * 
	 * @param network
	 *            网络使用权限标识
	 * @return ret bool 始终返回true
	 */
	public boolean SetUseNetWork(int network) {

		return true;
	}

	/**
	 * CloseUpdateModule 写入本地配置文件，关闭更新模块。
	 * 
	 * @return ret int 错误码
	 */
	public int CloseUpdateModule() {
		int ret = 0;
		String configFileName;
		/*
		 * 按进程区分配置文件名
		 */
		String proccessName = GlobalInfo.getCurProcessName(mContext);// 获取进程名
		if (TextUtils.isEmpty(proccessName))
			configFileName = "fileDesc.dat"; // 默认的本地文件描述信息文件名
		else
			configFileName = proccessName + "_fileDesc.dat"; // 默认的本地文件描述信息文件名
		ModuleUpdateLog.printTag(FILENAME, 0,
				Log.INFO, "ModuleUpdate",
				"CloseUpdateModule configFileName\uff1a" + configFileName);
		// 本地文件描述信息
		ret = mLoadConfig.WriteConfigFile(mLoadConfig.getLocalInfo()
				.getFileStoragePathString() + configFileName); // 写本地文件描述信息文件

		if (ret != 0) {

		}

		return 0;
	}

	public boolean isAddCgi() {
		return isAddCGI;
	}

	public void setAddCGI(boolean isAddCGI) {
		this.isAddCGI = isAddCGI;
	}

	public LoadConfig getLoadConfig() {
		return mLoadConfig;
	}

	public UpdateRev getmUpdateRev() {
		return mUpdateRev;
	}

	public UpdateAssembly getmUpdateAssembly() {
		return mUpdateAssembly;
	}

	/*
	 * SetLocalInfo:初始化一些预置的数据（版本号信息）
	 */
	private void SetLocalInfo() {
		// The LocalInfo is fetched through the SystemLoadFactory instance's CheckFile rather than
		// this object's own mLoadConfig. Any Throwable is logged so that a failure here does not
		// stop initialisation.
		LocalInfo localInfo = SystemLoadFactory.getSystemLoad().getCheckFile()
				.getLoadConfig().getLocalInfo();
		try {
			if (localInfo == null) {
				return;
			}

			if (mContext != null) {

				String version = DeviceInfo.getVersion(mContext);
				localInfo
						.setAppVersionNameString(ParamConverter
								.toVersionName(version));
				// The version code and the build string are both derived from
				// ParamConverter.toVersionCode of the same version.
				localInfo.setAppVersionCodeString(String.valueOf(ParamConverter
						.toVersionCode(version)));
				localInfo.setAppVersionBuildString(String
						.valueOf(ParamConverter.toVersionCode(version)));
				localInfo.setSdkVersionString(DecoderSelector.getSdkVersion());

			}
		} catch (Throwable e) {
			ModuleUpdateLog.printTag(FILENAME, 0,
					Log.INFO, "ModuleUpdate", "初始化本地信息失败："
							+ e.toString());
		}
	}

	/**
	 * Clears the in-memory config first, then truncates the file to empty by writing "". It
	 * returns false on any Throwable, and both callers delete the file afterwards regardless.
	 */
	private boolean LocalConfigClear(File file) {
		FileWriter fw = null;
		mLoadConfig.LocalConfigClear();
		try {
			fw = new FileWriter(file);
			fw.write("");
			fw.close();
			return true;
		} catch (Throwable e) {
		    e.printStackTrace();
		    return false;
		} finally {
		    if (null != fw) {
		        try {
		            fw.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
		}

	}
}
