/*
 * Appends timestamped lines to two rotating log files under a product folder on external storage,
 * through the shared instance lp. Each LogStream opens a new file lazily on its first write, and
 * again once its file is older than 30 minutes, and every new file starts a ClearLogThread that
 * prunes its folder. A single createFileError flag, shared by both streams, turns all logging off
 * after the first failure to open or write.
 */
package com.zenvelia.supportjar.utils;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class LogPointUtil {

	/**
	 * Created during class initialisation; ins() returns this same instance.
	 */
	public static LogPointUtil lp = new LogPointUtil();

	private static int MAX_LOG_FILE_LENGTH = 60;
	private static int SAVE_LOG_FILE_LENGTH = 30;

	public class LogStream {
		public long startOpenStreamTime = 0;
		public String m_log_directory;
		@SuppressLint("SdCardPath")
		public FileOutputStream fileOutputStream;
		public String tempLogFileName;

		public LogStream(String directory_name) {
			// The path ends with a separator because create appends the file name directly.
			m_log_directory = m_file_directory + directory_name + File.separator;
		}

		@Override
		public String toString() {
			return "LogStream [startOpenStreamTime=" + startOpenStreamTime
					+ ", m_log_directory=" + m_log_directory
					+ ", tempLogFileName=" + tempLogFileName + "]";
		}

		public void create() {
			if (fileOutputStream == null) {
				long startOpenStreamTime = System.currentTimeMillis();
				// The yy-MM-dd_HH-mm-ss stamp makes name order match time order, which
				// ClearLogThread relies on; the millisecond suffix keeps apart files opened in the
				// same second.
				String fileName = "log-" + fileNameFormatter.format(new Date()) + "-" + startOpenStreamTime + ".log";
				File logDir = new File(m_log_directory);
				if (!logDir.exists()) {
					logDir.mkdirs();
				}
				tempLogFileName = m_log_directory + fileName;
				try {
					fileOutputStream = new FileOutputStream(tempLogFileName);
				} catch (FileNotFoundException e) {
					// The flag belongs to the outer instance, so this failure disables both
					// streams, not only this one.
					createFileError = true;
					e.printStackTrace();
					return;
				}
				this.startOpenStreamTime = startOpenStreamTime;
				Log.i(TAG, "outputstream create:" + this);
				// Pruning runs each time a new file is opened, not on every write.
				new ClearLogThread(m_log_directory).start();
			}
		}
	}

	/**
	 * Levels index LOG_LEVEL, so 0 is Info, 1 Waring, 2 Debug and 3 Error; any other value throws
	 * ArrayIndexOutOfBoundsException in pointLog, which does not catch it.
	 */
	public static int DEBUG_LOG_LEVEL = 2;
	public static int INFO_LOG_LEVEL = 0;
	public static int WARING_LOG_LEVEL = 1;
	public static int ERROR_LOG_LEVEL = 3;

	public static String[] LOG_LEVEL = { "Info", "Waring", "Debug", "Error" };

	private LogPointUtil() {
	}

	private String TAG = "LogPointUtil";

	/**
	 * 30 minutes in milliseconds; a stream older than this is closed at the next write.
	 */
	private long logFileTime = 30 * 60 * 1000;

	@SuppressLint("SimpleDateFormat")
	private DateFormat fileNameFormatter = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");

	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("(MM-dd_HH:mm:ss.SSS)");

	public String m_file_directory = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ X5Support_Global.ProductName + File.separator;

	/**
	 * Declared after m_file_directory, so the LogStream constructor reads a directory that is
	 * already set.
	 */
	public LogStream x5GameLogStream = new LogStream("logs");

	public LogStream supportLogStream = new LogStream("support_logs");

	private boolean createFileError = false;

	public void pointX5Log(int logLevel, String topic, String msg) {
		pointLog(x5GameLogStream, logLevel, topic, msg);
	}

	public void pointSupportLog(int logLevel, String topic, String msg) {
		pointLog(supportLogStream, logLevel, topic, msg);
	}

	private void pointLog(LogStream logStream, int logLevel, String topic, String msg) {
		if (createFileError)
			return;
		try {
			// An expired stream is closed and the call recurses to write into a fresh file.
			if (logStream.fileOutputStream != null && System.currentTimeMillis() - logStream.startOpenStreamTime > logFileTime) {
				logStream.fileOutputStream.write(("out of time, close stream:" + logStream.startOpenStreamTime).getBytes());
				if (logStream.fileOutputStream != null) {
					logStream.fileOutputStream.close();
				}
				logStream.fileOutputStream = null;
				pointLog(logStream, logLevel, topic, msg);
				return;
			}
			logStream.create();
			if (logStream.fileOutputStream != null) {
				// Each entry is the time in parentheses, then a tab-indented line with the level
				// and topic in brackets, followed by the message.
				logStream.fileOutputStream.write((formatter.format(new Date()) + ""
						+ "\n\t[" + LOG_LEVEL[logLevel] + "]"
						+ " [" + topic + "]" + msg + "\n").getBytes());
				logStream.fileOutputStream.flush();
			}
		} catch (IOException e) {
			// Any write or close failure disables all further logging for both streams.
			createFileError = true;
			try {
				if (logStream.fileOutputStream != null) {
					logStream.fileOutputStream.close();
					logStream.fileOutputStream = null;
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch (NullPointerException e2) {
				e2.printStackTrace();
			}
			e.printStackTrace();
		}
	}

	private class ClearLogThread extends Thread {

		private String logPath = "";

		public ClearLogThread(String logPath) {
			this.logPath = logPath;
		}

		@Override
		public void run() {
			File targetFile = new File(logPath);
			if (targetFile != null && targetFile.exists()) {
				String[] fileNames = targetFile.list();
				// Pruning starts above 60 files and trims down to 30, deleting the oldest names
				// first.
				if (fileNames != null && fileNames.length > MAX_LOG_FILE_LENGTH) {
					// E.g. 61 files give 61 - 30 = 31 deletions, leaving 30.
					Arrays.sort(fileNames);
					int deleteFilelength = fileNames.length - SAVE_LOG_FILE_LENGTH;
					for (int i = 0; i < deleteFilelength; i++) {
						String deleteFileName = fileNames[i];
						File deleteFile = new File(targetFile + File.separator + deleteFileName);
						System.err.println();
						if (deleteFile.exists()) {
							if (X5Support_Global.OPEN_LOG)
								System.err.println("deleteFileName:" + deleteFile);
							deleteFile.delete();
						}
					}
				}
			}
		}
	}

	public static LogPointUtil ins() {
		return lp;
	}
}
