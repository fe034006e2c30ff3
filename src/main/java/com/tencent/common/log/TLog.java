package com.tencent.common.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: prints to logcat from the set level up and, once enableFileAppender has been
 * called, appends every line to a daily file in the given folder. f() always goes to the file.
 */
public class TLog {
    private static Level level = Level.ALL;
    private static boolean debug = false;
    private static boolean fileEnabled = false;
    private static String fileDir;
    private static String fileName = "app";
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static final SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public static void setLevel(Level l) {
        if (l != null) {
            level = l;
        }
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void enableFileAppender(boolean enable, String dir, String name) {
        fileEnabled = enable;
        fileDir = dir;
        if (name != null && name.length() > 0) {
            fileName = name.replace(':', '_');
        }
    }

    public static void v(String tag, String msg) {
        log(Level.VERBOSE, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Level.DEBUG, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable t) {
        log(Level.DEBUG, tag, msg, t);
    }

    public static void i(String tag, String msg) {
        log(Level.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Level.WARN, tag, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Level.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable t) {
        log(Level.ERROR, tag, msg, t);
    }

    /**
     * Written to the log file whatever the level.
     */
    public static void f(String tag, String msg) {
        log(Level.FILE, tag, msg, null);
    }

    /**
     * A line of a module's sub-part: logged under tag as "sub: msg".
     */
    public static void i(String tag, String sub, String msg) {
        log(Level.INFO, tag, sub + ": " + msg, null);
    }

    public static void printStackTrace(Throwable t) {
        if (t != null) {
            log(Level.ERROR, "TLog", t.getClass().getName(), t);
        }
    }

    private static void log(Level l, String tag, String msg, Throwable t) {
        if (l.getValue() < level.getValue() || level == Level.OFF) {
            return;
        }
        String text = msg == null ? "" : msg;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        switch (l) {
            case VERBOSE:
                Log.v(tag, text);
                break;
            case DEBUG:
                Log.d(tag, text);
                break;
            case WARN:
                Log.w(tag, text);
                break;
            case ERROR:
                Log.e(tag, text);
                break;
            default:
                Log.i(tag, text);
                break;
        }
        if (fileEnabled || debug) {
            writeFile(l, tag, text);
        }
    }

    private static synchronized void writeFile(Level l, String tag, String text) {
        if (!fileEnabled || fileDir == null) {
            return;
        }
        File dir = new File(fileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        Date now = new Date();
        File file = new File(dir, fileName + "_" + DAY_FORMAT.format(now) + ".log");
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(TIME_FORMAT.format(now) + " " + l.name().charAt(0) + "/" + tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.w("TLog", "log file write failed: " + e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
