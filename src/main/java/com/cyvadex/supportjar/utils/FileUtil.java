/*
 * File helpers for support data on external storage: a fixed location for a local game APK and a
 * rotating archive of dump folders. zipFolder picks one of a small set of numbered zip files to
 * write, then hands each folder to zipFiles. zipFiles recurses through the folder, stores each
 * file under a path relative to the folder's parent, and deletes non-crash files once they are
 * stored.
 */
package com.cyvadex.supportjar.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtil {

    private final static String TAG = "FileUtil";
    private static final String X5GAME_APK_NAME = "x52game.apk";
    private static final String X5GAME_LOCAL_PATH = Environment.getExternalStorageDirectory() + File.separator + "tencentGameHelper";

    private static final String CUT_TAG = "_";

    public static int ERROR_APK_VERSION = -1;

    public static int localAPKVersion() {
        // Always 99999, independent of any file on disk.
        return 99999;
    }

    // ----------------------------------------压缩日志相关-----------------

    //  mnt/sdcard/qqx52_community/dump
    public static final String TARGET_ZIP_PATH = Environment.getExternalStorageDirectory() + File.separator + "qqx52_community" + File.separator + "dump";

    /**
     * zipFolder keeps at most this many archives, suffixed 0 to 2.
     */
    public static final int MAX_DUMP_ZIP_SIZE = 3;

    /**
     * 获取本地x5_game的apk文件
     */
    public static File getX5GameLocalFile() {
        return new File(X5GAME_LOCAL_PATH + File.separator + X5GAME_APK_NAME);
    }


    /**
     * 压缩文件夹
     *
     * @param zipFilePathName 压缩文件保存路径+zip扩展名
     * @param folderPaths     要打包的文件所在路径
     */
    public static void zipFolder(String zipFilePathName, String... folderPaths) {
        try {
            ArrayList fileList = new ArrayList();
            //查找生成的zip文件
            long min = System.currentTimeMillis() + 10086;
            File newZipFile = null;
            // Prefers the first missing slot; if all three exist, the least recently modified one
            // is overwritten. For example, with dump0.zip and dump1.zip present and dump2.zip
            // absent, dump2.zip is written; with all three present and dump1.zip oldest, dump1.zip
            // is replaced.
            for (int i = 0; i < MAX_DUMP_ZIP_SIZE; i++) {
                File currZip = new File(zipFilePathName + i + ".zip");
                fileList.add(currZip);
                if (!currZip.exists()) {
                    newZipFile = currZip;
                    break;
                }

                long currTime = currZip.lastModified();
                if (currTime < min) {
                    min = currTime;
                    newZipFile = currZip;
                }
            }
            ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(newZipFile));
            try {
                for (int i = 0; i < folderPaths.length; i++) {
                    File f = new File(folderPaths[i]);
                    // Passing the parent as the base keeps the folder's own name at the top of
                    // each entry path, so /sdcard/x/dump yields entries under dump/.
                    zipFiles(f.getParent() + File.separator, f.getName(), outZip);
                }
                outZip.finish();
            } finally {
                outZip.close();
            }
        } catch (Exception e) {
            // Failures are printed and not passed on to the caller.
            e.printStackTrace();
        }
    }

    private static void zipFiles(String folderPath, String filePath,
                                 ZipOutputStream zipOutputSteam) throws Exception {
        if (zipOutputSteam == null)
            return;
        File file = new File(folderPath + filePath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(filePath);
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
            //非crash日志写入成功后删除之
            if (!file.getName().startsWith("crash-") && file.exists()) {
                file.delete();
            }
        } else {
            // list returns null for a missing or unreadable path, and such a path is skipped
            // without an entry.
            String fileList[] = file.list();
            if (fileList != null) {
                //如果是空文件夹那么创建它
                if (fileList.length <= 0) {
                    ZipEntry zipEntry = new ZipEntry(filePath + File.separator);
                    zipOutputSteam.putNextEntry(zipEntry);
                    zipOutputSteam.closeEntry();
                }
                //如果是文件夹，递归向下进行
                for (int i = 0; i < fileList.length; i++) {
                    zipFiles(folderPath, filePath + File.separator + fileList[i],
                            zipOutputSteam);
                }
            }
        }

    }

}
