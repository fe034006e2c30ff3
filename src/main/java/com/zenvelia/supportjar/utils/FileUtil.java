/*
 * Copies a versioned APK bundled in the host's assets to a fixed folder on external storage on one
 * background thread, and zips dump files into a rotating set of archives. copyAssertJarToFile
 * starts the CopyAssetRun worker. The worker compares the version parsed from the asset name with
 * the one stored in a text file beside the copy, copies only when the asset's version is higher,
 * and reports progress and a status constant through the listener. The static copyThread and
 * copyRunnable fields are the shared state, and restartCopy clears the thread so the worker can
 * relaunch itself once it stops. zipFolder picks an archive slot and hands each source path to the
 * recursive zipFiles.
 */
package com.zenvelia.supportjar.utils;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.zenvelia.supportjar.LogicHelper;
import com.zenvelia.supportjar.listener.OnCopyUnitListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

	/**
	 * @des:删除本地文件,不存在时则创建
	 * @return
	 */
	private static File deleteLocalFile(File localFile) {
		if (localFile.exists()) {
			localFile.delete();
		} else {
			try {
				localFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return localFile;
	}

	private static final String TAG = "FileUtil";

	private static final String X5GAME_APK_NAME = "x5game.apk";

	private static final String X5GAME_APK_VERSION_CONFIG = "x5game.txt";

	/**
	 * Shared by copyAssertJarToFile, restartCopy, isInCopy and setCopyCallBack; while it is
	 * non-null, copyAssertJarToFile starts no second worker.
	 */
	private static Thread copyThread;
	/**
	 * Created once and reused across restarts, so a listener set on it stays in place after a
	 * restart.
	 */
	private static CopyAssetRun copyRunnable;

	/**
	 * COPY_FINISH, COPY_INTERCEPT, VERSION_EXIST and LOCAL_VERSION_SO_BIG are the results passed
	 * to onCopyFinish; START_COPY, COPY_FINISH and VERSION_EXIST are also compared against
	 * X5Support_Global.COPY_ASSERT_TAG.
	 */
	public static final int COPY_FINISH = 1;

	public static final int COPY_INTERCEPT = -1;

	/**
	 * Used when no version can be parsed; as -1 it is below any parsed version, so an unreadable
	 * local version lets any numbered asset be copied.
	 */
	public static int ERROR_APK_VERSION = -1;

	/**
	 * Returned by localAPKVersion when the global tag is VERSION_EXIST, so the comparison in run
	 * treats the local copy as at least as new as any asset.
	 */
	public static int MAX_APK_VERSION = 999999;

	private static final String X5GAME_LOCAL_PATH = Environment.getExternalStorageDirectory() + File.separator
			+ "tencentGameHelper";

	public static final int LOCAL_VERSION_SO_BIG = 3;

	public static final int START_COPY = 0;

	public static final int VERSION_EXIST = 2;

	/**
	 * Splits the version from the rest of the asset name, e.g. an asset named 105_x5game.apk
	 * yields version 105.
	 */
	private static final String CUT_TAG = "_";

	/** 最多保留的dump zip个数 */
	public static final int MAX_DUMP_ZIP_SIZE = 5;

	/**
	 * @des:将assets中的x5game.apk拷贝到本地目录,并通过回调返回拷贝进度和结果
	 */
	private static class CopyAssetRun implements Runnable {

		/**
		 * Loop flag for run; stopCopy clears it to end the copy after the current chunk, and
		 * isInCopy reads it.
		 */
		private boolean copy = true;
		/**
		 * Set by stopCopy(true) so that the worker launches a fresh copy after it reports the
		 * interruption.
		 */
		private boolean mReStart = false;
		private OnCopyUnitListener mOnCopyUnitListener;
		private Context mContext;

		public void setProgressCallBack(OnCopyUnitListener onCopyUnitListener) {
			mOnCopyUnitListener = onCopyUnitListener;
		}

		public CopyAssetRun(Context context) {
			mContext = context;
			copy = true;
		}

		public void stopCopy() {
			stopCopy(false);
		}

		public void stopCopy(boolean reStart) {
			copy = false;
			mReStart = reStart;
		}

		/**
		 * Must be called before the runnable is started again, because every finished or stopped
		 * run leaves copy false.
		 */
		public void startCopy() {
			copy = true;
		}

		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			X5Log.d(TAG, "on pre copy:" + startTime);
			FileOutputStream outputStream = null;
			InputStream inputStreamX5Game = null;
			if (mOnCopyUnitListener != null) {
				mOnCopyUnitListener.onPreCopy();
			}
			String desPath = X5GAME_LOCAL_PATH;
			X5Log.d(TAG, "desPath:" + desPath);
			File desFile = new File(desPath);
			// mkdir creates only the last folder level, so the external storage root must already
			// exist.
			if (!desFile.exists()) {
				desFile.mkdir();
			}
			try {
				String assertsName = X5GAME_APK_NAME;
				{
					// Takes the first asset whose name contains the APK name; if none does, the
					// plain APK name is opened and its version parses as ERROR_APK_VERSION.
					String[] ss = mContext.getAssets().list("");
					for (int i = 0; i < ss.length; i++) {
						if (ss[i].contains(X5GAME_APK_NAME)) {
							assertsName = ss[i];
							break;
						}
					}
				}
				{
					X5Log.d(TAG, "assetsName:" + assertsName);
					inputStreamX5Game = mContext.getAssets().open(assertsName);

					// Keeps the text before the first underscore; when it is not all digits, the
					// asset version stays -1.
					String asset_apk_version_str = assertsName.split(CUT_TAG)[0];
					int asset_apk_version_num = ERROR_APK_VERSION;
					if (TextUtils.isDigitsOnly(asset_apk_version_str)) {
						asset_apk_version_num = Integer.valueOf(asset_apk_version_str);
					}

					int local_apk_version_num = localAPKVersion();
					// Equal versions report VERSION_EXIST, a higher asset version copies, and a
					// lower one reports LOCAL_VERSION_SO_BIG. E.g. asset 105 against a config
					// holding 104, or against a missing config (-1), takes the copy branch.
					if (asset_apk_version_num == local_apk_version_num) {
						X5Log.d(TAG, "版本是一致的,版本:" + asset_apk_version_num + " 不拷贝了!");
						{
							stopCopy();
							if (mOnCopyUnitListener != null) {
								mOnCopyUnitListener.onCopyFinish(VERSION_EXIST);
							}
						}
					} else if (asset_apk_version_num >= local_apk_version_num) {
						File x5GameLocalFile = deleteLocalFile(getX5GameLocalFile());
						File x5GameVersionConfig = deleteLocalFile(getX5GameLocalConfig());
						Log.d(TAG, "需要将asset拷贝到sdcard!");
						long totalLength = 0;
						// The total passed to upgrade is taken from available() once, before any
						// byte is read.
						totalLength = inputStreamX5Game.available();
						outputStream = new FileOutputStream(x5GameLocalFile);
						byte[] buffer = new byte[X5Support_Global.COPY_ASSERT_CACHE_BYTE_LENGTH];
						int length = 0;
						int readLength = 0;
						// Each pass writes one buffer, flushes and sleeps for
						// COPY_ASSERT_SLEEP_SPEED, which throttles the copy; a stopCopy call from
						// another thread ends the loop at the next check.
						while (copy) {
							length = inputStreamX5Game.read(buffer);
							// At end of stream the version string is written to the config file,
							// and only now; an interrupted copy leaves the config absent or empty,
							// so localAPKVersion then reads -1.
							if (length == 0 || length == -1) {
								System.out.println("CopyAssertJarToFile: finish:" + assertsName);
								FileOutputStream out_x5game_version = new FileOutputStream(x5GameVersionConfig);
								{
									byte[] buf = asset_apk_version_str.getBytes();
									out_x5game_version.write(buf, 0, asset_apk_version_str.length());
									out_x5game_version.close();
									X5Log.d(TAG, "拷贝完成!" + "当前版本:" + asset_apk_version_num + " !消耗时间:" + (System.currentTimeMillis() - startTime));
									{
										stopCopy();
										if (mOnCopyUnitListener != null) {
											// 拷贝完成了
											mOnCopyUnitListener.onCopyFinish(COPY_FINISH);
										}
									}
								}
								// Returning here skips the interruption callback below, while the
								// finally block still closes both streams.
								return;
							}
							if (mOnCopyUnitListener != null) {
								// readLength is reported before the current chunk is added, so the
								// last call shows the bytes written before the final chunk.
								mOnCopyUnitListener.upgrade((int) totalLength, readLength);
							}
							outputStream.write(buffer, 0, length);
							readLength += length;
							outputStream.flush();
							X5Log.d(TAG, "flush:" + totalLength);
							SystemClock.sleep(X5Support_Global.COPY_ASSERT_SLEEP_SPEED);
						}
						// Reached only when copy was cleared in the middle of copying.
						if (mOnCopyUnitListener != null) {
							// 拷贝被中断了
							mOnCopyUnitListener.onCopyFinish(COPY_INTERCEPT);
						}
						// The relaunch runs on this worker thread; copyAssertJarToFile starts a
						// new thread only because restartCopy already cleared copyThread, and it
						// reuses this same runnable.
						if (mReStart) {
							copyAssertJarToFile();
							mReStart = false;
						}
					} else {
						X5Log.d(TAG, "版本不一致,但是本地的高,版本:" + asset_apk_version_num + "本地版本:" + local_apk_version_num
								+ ", 不拷贝了!");
						{
							stopCopy();
							if (mOnCopyUnitListener != null) {
								mOnCopyUnitListener.onCopyFinish(LOCAL_VERSION_SO_BIG);
							}
						}
					}
				}
			} catch (IOException ex) {
				// Any I/O failure, including a missing asset, ends the run with COPY_INTERCEPT; no
				// restart is attempted on this path.
				ex.printStackTrace();
				copy = false;
				if (mOnCopyUnitListener != null) {
					mOnCopyUnitListener.onCopyFinish(COPY_INTERCEPT);
				}
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (inputStreamX5Game != null) {
					try {
						inputStreamX5Game.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Does nothing when the global tag is VERSION_EXIST or a worker thread is already recorded.
	 * Otherwise it creates the runnable on first use with the host context, resets its flag and
	 * starts a new thread. copyThread is not cleared when a run ends, so later calls start nothing
	 * until restartCopy.
	 */
	public static void copyAssertJarToFile() {
		try {
			if (X5Support_Global.COPY_ASSERT_TAG == VERSION_EXIST) {
				return;
			}

			if (copyThread == null) {
				if (copyRunnable == null) {
					copyRunnable = new CopyAssetRun(LogicHelper.ins().getHostContext());
				}
				copyRunnable.startCopy();
				copyThread = new Thread(copyRunnable);
				copyThread.start();
			}
		} finally {
		}
	}

	public static boolean isInCopy() {
		// False before the first start, then true from startCopy until the run ends, because every
		// exit path of run clears copy.
		return copyRunnable != null ? copyRunnable.copy : false;
	}

	/**
	 * Has no effect before copyAssertJarToFile has created the runnable.
	 */
	public static void setCopyCallBack(OnCopyUnitListener onCopyUnitListener) {
		if (copyRunnable != null) {
			copyRunnable.setProgressCallBack(onCopyUnitListener);
		}
	}

	/**
	 * With no thread recorded this does nothing; otherwise the worker stops after its current
	 * chunk and starts itself again.
	 */
	public static void restartCopy() {
		if (copyThread != null) {
			copyRunnable.stopCopy(true);
			copyThread = null; // 必须吧自身销毁,重启后copyThread == null;
		}
	}

	/**
	 * @des:当前的apk版本号
	 * @return
	 */
	public static int localAPKVersion() {
		// The global tag overrides the file: COPY_FINISH forces -1 so any numbered asset is copied
		// again, and VERSION_EXIST forces the maximum so no copy happens; any other tag falls
		// through to reading the config file.
		if (X5Support_Global.COPY_ASSERT_TAG != START_COPY) {
			if (X5Support_Global.COPY_ASSERT_TAG == COPY_FINISH) {
				return ERROR_APK_VERSION;
			} else if (X5Support_Global.COPY_ASSERT_TAG == VERSION_EXIST) {
				return MAX_APK_VERSION;
			}
		}
		int localVersion = ERROR_APK_VERSION;
		File x5GameLocalConfig = getX5GameLocalConfig();
		if (x5GameLocalConfig.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(x5GameLocalConfig));
				// Only the first line is parsed; an empty file gives a null line and a
				// NumberFormatException, which yields -1 like every other failure here.
				String line = reader.readLine();
				localVersion = Integer.valueOf(line);
			} catch (FileNotFoundException e) {
				X5Log.e(TAG, "FileNotFoundException:" + e);
				e.printStackTrace();
				localVersion = ERROR_APK_VERSION;
			} catch (NumberFormatException e) {
				X5Log.e(TAG, "NumberFormatException:" + e);
				e.printStackTrace();
				localVersion = ERROR_APK_VERSION;
			} catch (IOException e) {
				X5Log.e(TAG, "IOException:" + e);
				e.printStackTrace();
				localVersion = ERROR_APK_VERSION;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						X5Log.e(TAG, "IOException closeException:" + e);
						e.printStackTrace();
					}
				}
			}
		}
		return localVersion;
	}

	public static File getX5GameLocalFile() {
		return new File(X5GAME_LOCAL_PATH + File.separator + X5GAME_APK_NAME);
	}

	/**
	 * @des:apk版本
	 * @return
	 */
	public static File getX5GameLocalConfig() {
		return new File(X5GAME_LOCAL_PATH + File.separator + X5GAME_APK_VERSION_CONFIG);
	}

	/** dump压缩文件存放目标文件夹 */
	public static final String TARGET_ZIP_PATH = Environment.getExternalStorageDirectory() + File.separator
			+ "qqx5_community" + File.separator + "dump";

	/**
	 * @des:压缩文件到指定路径fileName<br>
	 *      e.g.: zipFolder(TARGET_ZIP_PATH + File.separator + "dump",
	 *      crashAndTombstone);
	 * @param fileNamePrefix
	 *            新生成压缩文件的前缀
	 * @param srcFiles
	 *            待压缩的文件
	 */
	public static void zipFolder(String fileNamePrefix, String... srcFiles) {
		try {
			// 先获取可用路径,如果全是存在的就获取最早修改的
			List<File> filePath = new ArrayList<File>();
			// Starting above the current time makes any existing slot's timestamp lower, so when
			// all slots exist the least recently modified one is chosen. E.g. with dump0.zip and
			// dump1.zip present and dump2.zip missing, the scan stops at dump2.zip.
			long pastTime = System.currentTimeMillis() + 10086;
			File zipFile = null;
			for (int i = 0; i < MAX_DUMP_ZIP_SIZE; i++) {
				File newDumpFile = new File(fileNamePrefix + i + ".zip");
				filePath.add(newDumpFile);
				if (!newDumpFile.exists()) {
					zipFile = newDumpFile;
					break;
				} else {
					long lastModified = newDumpFile.lastModified();
					if (lastModified < pastTime) {
						pastTime = lastModified;
						zipFile = newDumpFile;
					}
				}
			}

			// The chosen archive is rewritten from empty; any exception here or while zipping is
			// printed and swallowed.
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));// 输出流
			try {
				for (int i = 0; i < srcFiles.length; i++) {
					File srcFile = new File(srcFiles[i]);
					// Entries are named relative to each source's parent folder, so a source
					// folder keeps its own name as the top level inside the archive.
					zipFiles(srcFile.getParent() + File.separator, srcFile.getName(), out);
				}
				out.finish();
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @des:压缩目录 - 压缩指定目录下的所有文件, 包括其子目录
	 * @param folderPath
	 *            将要压缩的目录folderPath指定的绝对路径
	 * @param fileName
	 *            将要压缩的文件和文件件
	 * @param zipOutputSteam
	 *            压缩后的文件输出流
	 * @throws Exception
	 */
	private static void zipFiles(String folderPath, String fileName, ZipOutputStream zipOutputSteam) throws Exception {
		if (zipOutputSteam == null)
			return;
		// The recursion keeps folderPath fixed and grows fileName, e.g. folder /a/ with name
		// dump/x.log, so each entry name is the path below folderPath.
		File file = new File(folderPath + fileName);
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(fileName);
			FileInputStream inputStream = new FileInputStream(file);
			try {
				zipOutputSteam.putNextEntry(zipEntry);
				int len;
				byte[] buffer = new byte[100000];
				while ((len = inputStream.read(buffer)) != -1) {
					zipOutputSteam.write(buffer, 0, len);
				}
			} finally {
				inputStream.close();
			}
			zipOutputSteam.closeEntry();
			// 除crash-开头的文件外,压缩后删除原文件
			if (!file.getName().startsWith("crash-") && file.exists()) {
				// The prefix test looks only at the file's own name, not at the folders above it.
				file.delete();
			}
		} else {
			String fileList[] = file.list();
			// 不存在或不可读的目录跳过
			if (fileList == null)
				return;
			// 如果是空目录
			if (fileList.length <= 0) {
				// The trailing separator marks a directory entry, which keeps an empty folder in
				// the archive.
				ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
				zipOutputSteam.putNextEntry(zipEntry);
				zipOutputSteam.closeEntry();
			}
			// 如果文件列表不为空有子目录
			for (int i = 0; i < fileList.length; i++) {
				zipFiles(folderPath, fileName + File.separator + fileList[i], zipOutputSteam);
			}
		}
	}
}
