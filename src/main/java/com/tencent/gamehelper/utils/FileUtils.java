package com.tencent.gamehelper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.global.PushManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers: the app's cache folder, text and bitmap files, copies and deletes.
 */
public class FileUtils {

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Size in bytes, 0 when there is no such file.
     */
    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Returns the file, creating it (and its folder) when create is true and it is missing; null
     * when it cannot be created.
     */
    public static File ensureFile(String path, boolean create) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists() && create) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            try {
                if (!file.createNewFile()) {
                    return null;
                }
            } catch (IOException e) {
                return null;
            }
        }
        return file;
    }

    public static boolean copyFile(String srcPath, String destPath) {
        if (srcPath == null || destPath == null || !new File(srcPath).isFile()) {
            return false;
        }
        File dest = new File(destPath);
        if (dest.getParentFile() != null && !dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(dest);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * The app's cache folder (external when mounted, else internal), or null without a context.
     */
    public static String getCacheDirPath() {
        Context context = PushManager.getInstance().getContext();
        if (context == null) {
            return null;
        }
        File dir = null;
        if (isSdCardMounted()) {
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Path in the cache folder for a name; a name that is a URL or path is turned into its MD5 so
     * it makes one plain file name.
     */
    public static String getCacheFilePath(String name) {
        String dir = getCacheDirPath();
        if (dir == null || name == null) {
            return null;
        }
        return dir + File.separator + toFileName(name);
    }

    /**
     * The cache path of the name when that file exists (inCache) or the name itself when it is an
     * existing path; null otherwise.
     */
    public static String getExistingCachePath(String name, boolean inCache) {
        String path = inCache ? getCacheFilePath(name) : name;
        return fileExists(path) ? path : null;
    }

    /**
     * Writes text to the named file, in the cache folder when inCache is true, else at the path.
     */
    public static boolean writeText(String name, String text, boolean inCache) {
        String path = inCache ? getCacheFilePath(name) : name;
        if (path == null || text == null) {
            return false;
        }
        File file = ensureFile(path, true);
        if (file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * The file's contents as UTF-8 text, or null when it cannot be read.
     */
    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static Bitmap loadBitmap(String path) {
        if (!fileExists(path)) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = ensureFile(path, true);
        if (file == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * A new empty JPEG file for the camera, named by the time, in the app's camera folder.
     */
    public static File createImageFile(Context context) throws IOException {
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        String dir = isSdCardMounted() ? DirManager.getCameraDir() : context.getCacheDir().getAbsolutePath();
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    private static String toFileName(String name) {
        if (name.indexOf('/') < 0 && name.indexOf(':') < 0 && name.indexOf('?') < 0) {
            return name;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(name.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return String.valueOf(name.hashCode());
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The whole file at path, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
