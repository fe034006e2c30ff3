/*
 * Appends log lines to files on external storage so they survive if the process is killed. The
 * singleton owns two LogStream objects, one per log folder. pointLog lazily opens a timestamped
 * file for a stream, writes and flushes each line, and rotates to a new file after logFileTime.
 * Each new file starts a ClearLogThread that trims old files in that folder, and the single
 * createFileError flag, shared by both streams, stops all writing after the first open or write
 * failure.
 */
package com.cyvadex.supportjar.utils;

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

/**
 * 打点log类：防止日志丢失，打点存储到外部文件末尾
 */
public class LogPointUtil {

    public static LogPointUtil lp = new LogPointUtil();

    /**
     * ClearLogThread trims a folder only when it holds more than this many files, and then keeps
     * the newest SAVE_LOG_FILE_LENGTH of them.
     */
    private static int MAX_LOG_FILE_LENGTH = 60;

    private static int SAVE_LOG_FILE_LENGTH = 30;

    public static int DEBUG_LOG_LEVEL = 2;

    public static int INFO_LOG_LEVEL = 0;

    public static int WARING_LOG_LEVEL = 1;

    public static int ERROR_LOG_LEVEL = 3;

    /**
     * Indexed directly by the level constants, so a level must be 0 to 3: 0 Info, 1 Waring, 2
     * Debug, 3 Error.
     */
    public static String[] LOG_LEVEL = new String[]{"Info", "Waring", "Debug", "Error"};

    private String TAG = "LogPointUtil";


    /**
     * 单位毫秒ms
     */
    private long logFileTime = 30 * 60 * 1000;

    @SuppressLint("SimpleDateFormat")
    private DateFormat fileNameFormatter = new SimpleDateFormat("yy-MM-dd_HH-mm-ss");
    
    @SuppressLint("SimpleDateFormat")
    private DateFormat formatter = new SimpleDateFormat("(MM-dd_HH:mm:ss.SSS)"); 

    /**
     * Declared before the two LogStream fields because their constructors read it and instance
     * fields are initialized in textual order. It is built from X52Support_Global.ProductName when
     * the singleton is created.
     */
    public String m_file_directory = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + X52Support_Global.ProductName + File.separator;

    public LogStream x5GameLogStream = new LogStream("logs");

    public LogStream supportLogStream = new LogStream("support_logs");

    public class LogStream {
        public long startOpenStreamTime = 0;

        public String m_log_directory;
        public String tempLogFileName;
        public FileOutputStream fileOutputStream;

        public LogStream(String logSubFileName) {
            m_log_directory = m_file_directory + logSubFileName + File.separator;
        }

        public void create() {
            if (fileOutputStream == null) {
                long currTime = System.currentTimeMillis();
                // The name starts with log- and a yy-MM-dd_HH-mm-ss timestamp, so sorting names
                // alphabetically also orders files by creation time within one century, which
                // ClearLogThread relies on.
                String tempLogfileName = "log-" + fileNameFormatter.format(new Date()) + "-" + currTime + ".log";
                File dir = new File(m_log_directory);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                tempLogFileName = m_log_directory + tempLogfileName;
                try {
                    fileOutputStream = new FileOutputStream(tempLogFileName);
                } catch (FileNotFoundException e) {
                    // An open failure disables logging for both streams, not just this one.
                    createFileError = true;
                    e.printStackTrace();
                    return;
                }
                startOpenStreamTime = currTime;
                Log.i(TAG, "outputstream create:" + this);
                // Trimming runs on its own thread each time a file is opened, so the write path
                // does not wait for the directory listing and deletes.
                new ClearLogThread(m_log_directory).start();
            }
        }

        @Override
        public String toString() {
            return "LogStream [startOpenStreamTime=" + startOpenStreamTime + ", m_log_directory=" + m_log_directory
                    + ", tempLogFileName=" + tempLogFileName + "]";
        }


    }

    private LogPointUtil() {
    }

    public static LogPointUtil ins() {
        return lp;
    }

    public void pointX5Log(int logLevel, String tag, String msg) {
        pointLog(x5GameLogStream, logLevel, tag, msg);
    }

    public void pointSupportLog(int logLevel, String tag, String msg) {
        pointLog(supportLogStream, logLevel, tag, msg);
    }

    /**
     * 出现异常后，不打印
     */
    private boolean createFileError = false;

    /**
     * 日志打点，防止不崩溃进程组件声明周期的消失 直接杀死进程而没有公共入口供异常捕获的程序结束带来的日志无记录问题
     */
    private void pointLog(LogStream logStream, int logLevel, String logTag, String msg) {
        if (!createFileError) {
            try {
                // Rotation: once a stream has been open longer than logFileTime (30 minutes,
                // 1,800,000 ms), a closing note is written and the stream is dropped. The single
                // recursive call then opens a new file through create and writes the message
                // there.
                if (logStream.fileOutputStream != null && System.currentTimeMillis() - logStream.startOpenStreamTime > logFileTime) {
                    logStream.fileOutputStream.write(("out of time, close stream:" + logStream.startOpenStreamTime).getBytes());
                    if (logStream.fileOutputStream != null) {
                        logStream.fileOutputStream.close();
                    }
                    logStream.fileOutputStream = null;
                    pointLog(logStream, logLevel, logTag, msg);
                    return;
                }
                // create does nothing while a stream is open, so it opens a file only on the first
                // write or after a rotation.
                logStream.create();
                if (logStream.fileOutputStream != null) {
                    String formatStr = formatter.format(new Date());
                    // Each entry takes two lines: the timestamp in parentheses, then a tab, the
                    // level in brackets, the tag in brackets and the message; the flush pushes it
                    // to disk at once.
                    logStream.fileOutputStream.write((formatStr + "\n"
                            + "\t[" + LOG_LEVEL[logLevel] + "] [" + logTag + "]" + msg + "\n").getBytes());
                    logStream.fileOutputStream.flush();
                }
            } catch (IOException e) {
                // Nothing shown resets this flag, so a single write failure ends file logging for
                // the singleton.
                createFileError = true;
                try {
                    if (logStream.fileOutputStream != null) {
                        logStream.fileOutputStream.close();
                        logStream.fileOutputStream = null;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }

                e.printStackTrace();
            }

        }

    }

    /**
     * 如果文件数量大于60个，只保留最后30个文件，删除其余文件
     * 清除日志线程类
     */
    private class ClearLogThread extends Thread {
        private String logPath = "";

        public ClearLogThread(String logPath) {
            this.logPath = logPath;
        }

        @Override
        public void run() {
            File dir = new File(logPath);
            if (dir != null && dir.exists()) {
                String[] files = dir.list();
                if (files != null && files.length > MAX_LOG_FILE_LENGTH) {
                    Arrays.sort(files);
                    // Keeps the last 30 names after sorting: 61 files give saveStartIndex 31, so
                    // indices 0 to 30 are deleted and 30 files remain.
                    int saveStartIndex = files.length - SAVE_LOG_FILE_LENGTH;
                    for (int i = 0; i < saveStartIndex; i++) {
                        File deleteFile = new File(dir + File.separator + files[i]);
                        System.err.println();
                        if (deleteFile != null && deleteFile.exists()) {
                            if (X52Support_Global.OPEN_LOG) {
                                System.err.println("deleteFileName:" + deleteFile);
                            }
                            deleteFile.delete();
                        }
                    }
                }
            }
        }
    }
}
