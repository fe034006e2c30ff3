/*
 * Extracts native .so libraries for one CPU ABI from an APK (zip) into a flat directory. It also
 * supplies the private directories used for extracted libraries and optimized dex. extractLibs
 * reads the archive twice. The first pass picks the ABI folder: it prefers the device's
 * Build.CPU_ABI and otherwise falls back to the first armeabi or armeabi-v7a folder seen. The
 * second pass copies only the .so entries under that folder. Both passes filter entries through
 * allowedCopySo, and an IOException becomes a -1 return code, with getExceptionInfo capturing the
 * root-cause stack trace.
 */
package com.zenvelia.supportjar.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class APPluginUtils {
    public static final String CPU_X86 = "x86";
    public static final String CPU_MIPS = "mips";
    public static final String CPU_ARMEABI = "armeabi";

    /**
     * Returns 0 on success and -1 if opening, reading or writing the archive failed. If no entry
     * lies under a usable ABI folder, dirToExtract stays null, no path component equals it, and
     * nothing is written, yet 0 is still returned.
     */
    public static int extractLibs(String sourceFilePath, String extractPath) {
        int error_code = 0;
        String dirToExtract = null;  //要解压的那个ABI文件夹的名称  被选出来解压的那个abi

        String exceptionInfo = null;

        File soLibFile;
        // The trailing separator is needed because every path below is built by plain string
        // concatenation.
        if (!extractPath.endsWith(File.separator)) {
            extractPath += File.separator;
        }
        //选择适当的文件夹
        ZipFile zf = null;
        try {
            zf = new ZipFile(sourceFilePath);   //源文件
            Enumeration<?> zipEntryEnumeration = zf.entries();
            while (zipEntryEnumeration.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEntryEnumeration.nextElement();
                String sRelativePath = entry.getName();
                //只看会拷贝的库
                if (!allowedCopySo(sRelativePath)) {
                    continue;
                }
                soLibFile = new File(extractPath + sRelativePath);
                // Entry "lib/x86/libgame.so" gives abiName "x86". A parent always exists because
                // extractPath ends with a separator.
                String abiName = soLibFile.getParentFile().getName(); //ABI 文件夹的名字

                // An exact match with the device ABI ends the scan, replacing any armeabi fallback
                // recorded earlier.
                if (abiName.equals(Build.CPU_ABI)) {
                    // ARM/mips/x86
                    dirToExtract = Build.CPU_ABI;
                    break;
                } else if ((dirToExtract == null && (abiName
                        .equals(CPU_ARMEABI) || abiName.equals("armeabi-v7a")))
                        ||
                        (Build.CPU_ABI.equals(CPU_X86) && dirToExtract == null && (abiName
                                .equals(CPU_ARMEABI) || abiName.equals("armeabi-v7a"))) ||
                        (Build.CPU_ABI.equals(CPU_MIPS) && dirToExtract == null && (abiName
                                .equals(CPU_ARMEABI) || abiName.equals("armeabi-v7a")))) {
                    // 遇到 armeabi 或 armeabi-v7a 文件夹时先记下，后面仍找设备的 ABI
                    dirToExtract = abiName;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            exceptionInfo = getExceptionInfo(e);
            error_code = -1;
        } finally {
            if (zf != null) {
                try {
                    zf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        X5Log.i("APPluginUtils", "extractLibs end to dirToExtract:" + dirToExtract);
        //选择适当的文件夹 COMPLETE 结束
        if (exceptionInfo == null) {
            try {
                zf = new ZipFile(sourceFilePath);
                final int BUFF_SIZE = 4096;
                // One buffer is reused for every copied entry.
                byte[] buffer = new byte[BUFF_SIZE];//缓冲数组
                Enumeration<?> zipEntryEnumeration = zf.entries();  //遍历zip文件
                while (zipEntryEnumeration.hasMoreElements()) {
                    ZipEntry entry = (ZipEntry) zipEntryEnumeration.nextElement();
                    String pathSource = entry.getName();
                    if (allowedCopySo(pathSource)) {
                        String soLibFilePath = extractPath + pathSource;
                        soLibFile = new File(soLibFilePath);
                        X5Log.i("APPluginUtils", "find soLibFilePath:" + pathSource);
                        boolean matchRule = false;
                        // Keeping only the file name flattens the folder structure: with
                        // extractPath "/x/lib/" and entry "lib/armeabi-v7a/libgame.so", destFile
                        // becomes "/x/lib/libgame.so".
                        int indexEnd = soLibFile.toString().lastIndexOf(File.separator);
                        if (indexEnd != -1) {
                            pathSource = soLibFile.toString().substring(indexEnd + 1);
                            X5Log.i("APPluginUtils", "cut soLib:" + pathSource);
                        }
                        File destFile = new File(extractPath + pathSource);
                        for (File temp = soLibFile; temp != null; temp = temp.getParentFile()) { //获取放置so的文件夹名称
                            X5Log.i("APPluginUtils", "soLibFile:" + temp);
                            // The walk checks the file itself and every ancestor, so the entry
                            // matches if any path component equals the chosen ABI name.
                            if (temp.getName().equals(dirToExtract)) {
                                matchRule = true;
                                break;
                            }
                        }
                        if (matchRule) { //只拷贝选中的 ABI 文件夹下的 so.
                            destFile.getParentFile().mkdirs();
                            X5Log.i("APPluginUtils", "localZipEntry:" + entry + "      localFile:"
                                    + destFile + "   localFile.parent:" + destFile.getParent());
                            X5Log.i("APPluginUtils", "");
                            X5Log.i("APPluginUtils", "");
                            InputStream is = null;
                            FileOutputStream fos = null;
                            try {
                                is = zf.getInputStream(entry);
                                // FileOutputStream truncates an existing file, so re-extracting
                                // overwrites libraries of the same name.
                                fos = new FileOutputStream(destFile); //新建出这个文件
                                int readLen = 0;
                                while ((readLen = is.read(buffer)) > 0) {
                                    fos.write(buffer, 0, readLen);
                                }
                            } catch (IOException e) {
                                X5Log.i("APPluginUtils", "IOException:" + e);
                                e.printStackTrace();
                                exceptionInfo = getExceptionInfo(e);
                                error_code = -1;
                            } finally {
                                if (is != null) {
                                    try {
                                        is.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // The first failed copy stops the pass; files copied before it stay on disk.
                    if (exceptionInfo != null) {
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                exceptionInfo = getExceptionInfo(e);
                error_code = -1;
            } finally {
                if (zf != null) {
                    try {
                        zf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return error_code;
    }

    /**
     * Unwraps to the innermost cause and returns that cause's printed stack trace as a string; the
     * outer exception's own trace is not included.
     */
    public static String getExceptionInfo(Throwable throwable) {
        while (throwable.getCause() != null) {
            throwable = throwable.getCause();
        }
        StringWriter strWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(strWriter, true);
        throwable.printStackTrace(printWriter);
        StringBuffer buffer = strWriter.getBuffer();
        return buffer.toString();
    }

    /**
     * getDir creates the private directory if it is missing. DexPluginPackage uses this canonical
     * path both as the extraction target and as the class loader's native library path.
     */
    static public String getLibPath(Context context) throws IOException {
        return context.getDir("x5Gamelib", Context.MODE_PRIVATE).getCanonicalPath(); //对于app的pkgname而言
    }

    /**
     * This directory receives the optimized dex output of the class loader built in
     * DexPluginPackage.
     */
    static public String getOptimizedDexPath(Context context) throws IOException {
        return context.getDir("x5GameSoDex", Context.MODE_PRIVATE).getCanonicalPath();
    }

    //只拷贝目标apk的so.
    private static boolean allowedCopySo(String fileName) {
        // Accepts names that end in ".so", contain "lib" and do not contain "assets". For example,
        // "lib/x86/libgame.so" passes and "assets/lib/x.so" is rejected.
        return fileName.endsWith(".so") && !fileName.contains("assets") && (fileName.contains("libs") || fileName.contains("lib"));
    }

    public static String getMD5FromPath(String filePath) {
        return null;
    }
}
