package com.tencent.gamehelper;

import com.tencent.common.collection.DirManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the crash reports on disk, one file each in the log folder's "crash" folder, the newest
 * five of them, so a feedback can send them along.
 */
public class CrashLogger {
    private static final int MAX_FILES = 5;
    private static final String PREFIX = "crash_";

    private static File crashDir() {
        File dir = new File(DirManager.getLogDir(), "crash");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File[] crashFiles() {
        File[] files = crashDir().listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return b.getName().compareTo(a.getName());
            }
        });
        return files;
    }

    public static synchronized void saveCrashLog(String log) {
        if (log == null) {
            return;
        }
        String name = PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".txt";
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(crashDir(), name));
            out.write(log.getBytes("UTF-8"));
        } catch (IOException ignored) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        File[] files = crashFiles();
        for (int i = MAX_FILES; i < files.length; i++) {
            files[i].delete();
        }
    }

    /**
     * The kept reports, newest first, joined by blank lines; "" when there is none.
     */
    public static synchronized String readRecentCrashLogs() {
        StringBuilder sb = new StringBuilder();
        for (File file : crashFiles()) {
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                int n;
                while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                    off += n;
                }
                if (sb.length() > 0) {
                    sb.append("\n\n");
                }
                sb.append(new String(data, 0, off, "UTF-8"));
            } catch (IOException ignored) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return sb.toString();
    }
}
