/*
 * Zips log files and uploads the archive, taking one of two paths. If the zip folder already holds
 * a .zip file, that file is uploaded and deleted once the upload succeeds. Otherwise the log
 * folder's entries are zipped to zipFilePath and deleted, and the new archive is uploaded the same
 * way. An upload is tried only when forceUpload is true or the device is on wifi. A skipped or
 * failed upload leaves the zip on disk.
 */
package com.tencent.gamehelper.utils;

import android.content.Context;

import com.tencent.common.log.TLog;
import com.tencent.gamehelper.webview.ZipUtils;

import java.io.File;

/**
 * 日志上报类
 */
public class LogReporter {

    /**
     * 上报日志
     * @param context Android上下文
     * @param logDirPath 日志文件夹路径
     * @param zipDirPath 压缩文件夹路径
     * @param zipFilePath 日志压缩文件的路径
     * @param uploadUrl 上传服务器地址
     * @param forceUpload 是否强制上传，true:在wifi、sim网络条件下上传；false:只在wifi下上传
     */
    public static void reportLogs(Context context, String logDirPath, String zipDirPath,
                                 final String zipFilePath, final String uploadUrl,
                                 final boolean forceUpload) {
        //是否有压缩过的日志文件
        boolean hasZipLogs = false;
        String zipLogFilePath = null;
        //查看是否有压缩过的日志文件
        File zipDir = new File(zipDirPath);
        // listFiles gives null for a missing or unreadable folder, which counts as having no zips.
        File[] zipFileList = zipDir.listFiles();
        if(zipFileList != null) {
            for(File file : zipFileList) {
                // With several .zip files, the loop keeps the last one in listing order, so one
                // call uploads only one archive.
                if(file.isFile() && file.getName().endsWith(".zip")) {
                    hasZipLogs = true;
                    zipLogFilePath = file.getAbsolutePath();
                }
            }
        }

        if(hasZipLogs) { //上传并删除已压缩的日志文件夹
            boolean uploadFlag = false;
            if(forceUpload) { //强制上传
                uploadFlag = FileUploader.uploadFile(zipLogFilePath, uploadUrl);
            } else {
                if(NetworkUtils.isWifi(context)) { //判断是否为wifi
                    uploadFlag = FileUploader.uploadFile(zipLogFilePath, uploadUrl);
                }
            }
            if(uploadFlag) {
                File zipFile = new File(zipLogFilePath);
                zipFile.delete();
            }
        } else {
            try {
                //压缩并删除特定文件夹下日志文件
                File subDir = new File(logDirPath);
                File[] subFileList = subDir.listFiles();
                // A missing or empty log folder skips zipping and uploading entirely.
                if(subFileList != null && subFileList.length > 0) {
                    ZipUtils.zipFile(logDirPath, zipFilePath);
                    // Log files are deleted right after zipping and before the upload, so if the
                    // upload fails their contents remain only in the zip.
                    for(File file : subFileList) {
                        file.delete();
                    }
                    //上传并删除已压缩的日志文件
                    boolean uploadFlag = false;
                    if(forceUpload) { //强制上传
                        uploadFlag = FileUploader.uploadFile(zipFilePath, uploadUrl);
                    } else {
                        if(NetworkUtils.isWifi(context)) { //判断是否为wifi
                            uploadFlag = FileUploader.uploadFile(zipFilePath, uploadUrl);
                        }
                    }
                    // Only a successful upload removes the zip; otherwise it stays.
                    if(uploadFlag) {
                        File zipFile = new File(zipFilePath);
                        zipFile.delete();
                    }
                }
            } catch(Exception e) {
                TLog.i("LogReport", "report log has exception:" + e.getMessage());
                e.printStackTrace();

                // A partly written zip at zipFilePath is removed; log files not yet deleted remain
                // in the log folder.
                File zipFile = new File(zipFilePath);
                if(zipFile.exists()) {
                    zipFile.delete();
                }
            }
        }
    }
}
