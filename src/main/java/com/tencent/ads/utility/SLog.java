/*
 * Wraps android.util.Log with a shared tag prefix and one debug switch; when the switch is off,
 * every logging method is silent. The static initializer reads a marker file once. If its first
 * line, trimmed and lower-cased, hashes to the stored digest, logging is forced on for the life of
 * the process. setDebug can enable logging later but cannot turn off what the file enabled.
 */
package com.tencent.ads.utility;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SLog {
    
    private static final String TAG = "TENCENT_AD_";
    
    private static final boolean debugFromFile;
    private static boolean debugEnabled;

    static {
        BufferedReader bufferedReader = null;
        boolean isOpen = false;
        try {
            // Missing storage, an unreadable file, or an empty file (readLine returns null and
            // trim throws) are all swallowed, leaving logging off.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "tad");
            File file = new File(dir,"log.log");
            if (file.exists() && file.isFile()) {
                bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String md5 = AdUtils.md5(bufferedReader.readLine().trim().toLowerCase());
                // This line and the Log.d below run unconditionally, whatever the switch ends up
                // as.
                Log.d(TAG, "md5" + md5 );
                if ("1CF4A52D4518F6E94E307C9EAEA6EF9C".equalsIgnoreCase(md5)) {
                    isOpen = true;
                }
            }
        } catch (Throwable e) {
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Throwable e) {
                }
            }
        }
        Log.d(TAG, "isOpen:" + isOpen);
        debugFromFile = isOpen;
        // The switch starts equal to the file result, before any setDebug call.
        debugEnabled = debugFromFile;
    }

    public static void d(String msg) {
        if (debugEnabled) {
            Log.d(TAG, String.valueOf(msg));
        }
    }
    
    /**
     * The tag is appended to the prefix, e.g. "Net" logs as "TENCENT_AD_Net". String.valueOf turns
     * a null message into "null".
     */
    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(TAG + tag, String.valueOf(msg));
        }
    }
    
    public static void e(String msg) {
        if (debugEnabled) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
    
    public static void e(String tag, String msg) {
        if (debugEnabled) {
            Log.e(TAG + tag, String.valueOf(msg));
        }
    }
    
    public static void e(String tag, String msg, Throwable t) {
        if (debugEnabled) {
            Log.e(TAG + tag, String.valueOf(msg), t);
        }
    }
    
    public static void e(String msg, Throwable t) {
        if (debugEnabled) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }
    
    public static void i(String msg) {
        if (debugEnabled) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
    
    public static void i(String tag, String msg) {
        if (debugEnabled) {
            Log.i(TAG + tag, String.valueOf(msg));
        }
    }
    
    public static boolean isDebug() {
        return debugEnabled;
    }

    public static void setDebug(boolean debug) {
        // The OR keeps file-enabled logging on: setDebug(false) disables logging only when the
        // file check failed.
        SLog.debugEnabled = debugFromFile | debug;
    }
    
    public static void v(String msg) {
        if (debugEnabled) {
            Log.v(TAG, String.valueOf(msg));
        }
    }
    
    public static void v(String tag, String msg) {
        if (debugEnabled) {
            Log.v(TAG + tag, String.valueOf(msg));
        }
    }
    
    public static void w(String msg) {
        if (debugEnabled) {
            Log.w(TAG, String.valueOf(msg));
        }
    }
    
    public static void w(String tag, String msg) {
        if (debugEnabled) {
            Log.w(TAG + tag, String.valueOf(msg));
        }
    }
    
}
