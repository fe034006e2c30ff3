/*
 * Uploads local files to COS storage through a caller-supplied COSClient, one at a time or as a
 * batch, and reports the outcome to an OnUploadListener. Every path ends in the low-level
 * upLoadFile, which builds a PutObjectRequest from an UploadFile and hands it to the client with
 * an IUploadTaskListener. The single-file and batch wrappers turn those per-request callbacks into
 * listener calls. They retry failed uploads while the retry count is positive and the file's
 * signature has not expired by server-adjusted time. The batch path drops duplicate paths before
 * uploading, shares one result list across callbacks and retries, and reports once that list
 * reaches the caller's total, sorted by each file's index.
 */
package com.tencent.gamehelper.manager;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.common.log.TLog;
import com.tencent.cos.COSClient;
import com.tencent.cos.model.COSRequest;
import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;
import com.tencent.cos.task.listener.IUploadTaskListener;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.model.UploadFile;
import com.tencent.gamehelper.utils.LogUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Lazily created singleton with no per-upload state; every call carries its own client, files and
 * listener.
 */
public class UploadFileManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile UploadFileManager instance = null;

    public static UploadFileManager getInstance() {
        // The unlocked check skips the monitor once the instance exists; the second check inside
        // the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (UploadFileManager.class) {
                if (instance == null) {
                    instance = new UploadFileManager();
                }
            }
        }
        return instance;
    }

    // 20M
    private static long MAX_SINGLE_SIZE = 20971520;

    /**
     * Returns true as soon as any file on disk is larger than MAX_SINGLE_SIZE (20971520 bytes, 20
     * × 1024 × 1024); a null or empty list gives false, and File.length() gives 0 for a path that
     * does not exist.
     */
    private boolean haveBigSizeImg(List<UploadFile> uploadFiles) {
        if (uploadFiles != null && uploadFiles.size() > 0) {
            for (UploadFile file : uploadFiles) {
                File diskFile = new File(file.filePath);
                if (diskFile.length() > MAX_SINGLE_SIZE) {
                    TLog.i("ABC", "图片超过了20M：srcPath=" + file.filePath);
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * 单个文件上传
     */
    public void upLoadFile(final COSClient cosClient, final UploadFile file, final IUploadTaskListener listener) {
        // A null file is logged and dropped with no callback, so the listener never hears about
        // it.
        if (file == null) {
            LogUtil.d("", "上传文件为空");
            return;
        }
        // An empty path shows a toast through the PushManager context and returns without any
        // listener callback.
        if (TextUtils.isEmpty(file.filePath)) {
            Toast.makeText(PushManager.getInstance().getContext(),"文件地址不能为空!",Toast.LENGTH_SHORT).show();
            return;
        }
        // Each UploadFile field maps straight onto the request: bucket, destination path in COS,
        // local source, insert-only flag and the signature.
        PutObjectRequest putObjectRequest = new PutObjectRequest();
        putObjectRequest.setBucket(file.bucket);
        putObjectRequest.setCosPath(file.destPath);
        putObjectRequest.setSrcPath(file.filePath);
        putObjectRequest.setInsertOnly(file.insertOnly);
        putObjectRequest.setSign(file.sign);
        putObjectRequest.setListener(listener);
        // The call only hands the request to the client; results arrive later through listener.
        cosClient.putObject(putObjectRequest);
    }

    /**
     * 图片上传回调接口
     */
    public interface OnUploadListener {
        /**
         * Receives files whose resourceUrl has been set from the COS resource path.
         */
        void uploadSuccess(List<UploadFile> resultList);

        /**
         * failedCode values used in this class: 1 null file list, 2 null result list, 3 cancelled,
         * 4 upload failure, 5 file over 20M.
         */
        void uploadFailed(List<UploadFile> resultList, int failedCode, String mesg);

        /**
         * Called when a failed file's expired time, in seconds, has passed; successFiles carries
         * uploads that already went through, and is empty on the single-file path.
         */
        void signOutOfDate(List<UploadFile> expiredFiles, List<UploadFile> successFiles);
    }

    /**
     * 单个图片上传
     */
    public void upLoadFile(final COSClient cosClient, final UploadFile file, final int failRetryTime, final OnUploadListener listener) {
        // Success stores resource_path on the file and reports a one-element list; failure checks
        // expiry first, then retries with one fewer try, and reports code 4 once tries run out.
        upLoadFile(cosClient, file, new IUploadTaskListener() {
            @Override
            public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                PutObjectResult putObjectResult = (PutObjectResult) cosResult;
                List<UploadFile> resultList = new ArrayList<>();
                // The caller's UploadFile object itself is updated, so anyone holding it also sees
                // resourceUrl.
                file.resourceUrl = putObjectResult.resource_path;
                resultList.add(file);
                listener.uploadSuccess(resultList);
            }

            @Override
            public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                // getLong("long_time_stamp") is added to the local clock as a server time offset,
                // in milliseconds.
                long serverTime = GlobalPreferences.getInstance().getLong("long_time_stamp");
                long now = System.currentTimeMillis() + serverTime;
                // expired is in seconds, so now is cut to seconds; e.g. now 5,000,500 ms gives
                // 5000, which is past an expired of 4999 and goes to signOutOfDate.
                if (now / 1000 > file.expired) {
                    List<UploadFile> expiredFiles = new ArrayList<>();
                    expiredFiles.add(file);
                    List<UploadFile> successFiles = new ArrayList<>();
                    listener.signOutOfDate(expiredFiles, successFiles);
                } else if (failRetryTime > 0) {
                    // Retries recurse through this method with a fresh listener, so failRetryTime
                    // 2 allows up to three attempts in total before uploadFailed.
                    upLoadFile(cosClient, file, failRetryTime - 1, listener);
                } else {
                    List<UploadFile> failedUploadFiles = new ArrayList<>();
                    failedUploadFiles.add(file);
                    listener.uploadFailed(failedUploadFiles, 4, "上传图片失败！");
                }
            }

            // Cancellation and progress are ignored on this path, so a cancelled single upload
            // gets no listener call.
            @Override
            public void onCancel(COSRequest cosRequest, COSResult cosResult) {

            }

            @Override
            public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {

            }
        });
    }

    /**
     * 批量图片上传
     */
    public void upLoadFileList(final COSClient cosClient, final List<UploadFile> files, final int failRetryTime, final int totalSize, final OnUploadListener listener) {
        // Starts a batch with an empty result list; totalSize must equal the number of entries in
        // files, duplicates included, because completion is detected by resultList reaching it.
        upLoadFileList(cosClient, files, new ArrayList<UploadFile>(), failRetryTime, totalSize, listener);
    }

    /**
     * 批量图片上传
     */
    public void upLoadFileList(final COSClient cosClient, final List<UploadFile> files, final List<UploadFile> resultList, final int failRetryTime, final int totalSize, final OnUploadListener listener) {
        // These checks run before any request is sent.
        if (files == null) {
            listener.uploadFailed(new ArrayList<UploadFile>(), 1, "上传图片为空！");
            LogUtil.d("", "上传文件为空！");
            return;
        }
        if (listener == null) {
            LogUtil.d("", "listener不能为空！");
            return;
        }
        // One empty path fails the whole batch with code 4 before anything is sent.
        for (UploadFile uploadFile : files) {
            if (TextUtils.isEmpty(uploadFile.filePath)) {
                listener.uploadFailed(files, 4, "上传图片失败！");
                return;
            }
        }
        // An oversized file also rejects the whole batch, with code 5.
        if (haveBigSizeImg(files)) {
            TLog.i("ABC", "图片大小超过了20M");
            listener.uploadFailed(files, 5, "图片大小超过了20M！");
            return;
        }
        if (resultList == null) {
            listener.uploadFailed(files, 2, "resultList不能为空！");
            LogUtil.d("", "resultList不能为空！");
            return;
        }
        // Files are deduplicated by filePath: the first occurrence is uploaded, and later ones
        // wait in repeatFileList and copy its result.
        final List<UploadFile> rightFiles = new ArrayList<>(); // 待上传图片列表，排过重
        final List<String> existList = new ArrayList<>(); // 已加入的图片地址列表
        final List<UploadFile> repeatFileList = new ArrayList<>(); // 重复图片列表，在上传结束后重复添加上传结果。
        for (int i = 0; i < files.size(); i++) {
            UploadFile uploadFile = files.get(i);
            if (!existList.contains(uploadFile.filePath)) {
                rightFiles.add(uploadFile);
                existList.add(uploadFile.filePath);
            } else {
                // 重复图片地址
                repeatFileList.add(uploadFile);
            }
        }
        // All unique files are sent at once; their callbacks may arrive in any order and all
        // append to the shared resultList.
        for (int i = 0; i < rightFiles.size(); i++) {
            final UploadFile file = rightFiles.get(i);
            upLoadFile(cosClient, file, new IUploadTaskListener() {
                @Override
                public void onSuccess(COSRequest cosRequest, COSResult cosResult) {
                    PutObjectResult putObjectResult = (PutObjectResult) cosResult;
                    file.resourceUrl = putObjectResult.resource_path;
                    // Each success adds itself and every duplicate of its path, so resultList
                    // counts original entries. Example: totalSize 3 with A, B, A; A succeeding
                    // adds 2 entries, B adds the third and the batch completes.
                    resultList.add(file);
                    for (int i = 0; i < repeatFileList.size(); i++) {
                        UploadFile tempFile = repeatFileList.get(i);
                        if (TextUtils.equals(file.filePath, tempFile.filePath)) {
                            tempFile.resourceUrl = putObjectResult.resource_path;
                            resultList.add(tempFile);
                        }
                    }
                    // Only the callback that brings the count to totalSize reports; earlier ones
                    // just record.
                    if (resultList.size() == totalSize) {
                        // 按源数据顺序排序回调
                        Collections.sort(resultList, new ComparatorUploadFile());
                        boolean failedHas = false;
                        for (UploadFile uploadFile : resultList) {
                            // A null resourceUrl marks a file that arrived through onFailed on
                            // this pass.
                            if (uploadFile.resourceUrl == null) {
                                failedHas = true;
                                break;
                            }
                        }
                        if (failedHas) {
                            List<UploadFile> failedFiles = new ArrayList<>();
                            List<UploadFile> successFiles = new ArrayList<>();
                            boolean isExpired = false;
                            long now = System.currentTimeMillis() + GlobalPreferences.getInstance().getLong("long_time_stamp");
                            for (UploadFile uploadFile : resultList) {
                                if (uploadFile.resourceUrl == null) {
                                    failedFiles.add(uploadFile);
                                    // Any failed file past its expired time sends the whole
                                    // remainder to signOutOfDate instead of retrying.
                                    if (now / 1000 > uploadFile.expired) {
                                        isExpired = true;
                                    }
                                } else {
                                    successFiles.add(uploadFile);
                                }
                            }
                            if (isExpired) {
                                listener.signOutOfDate(failedFiles, successFiles);
                            } else if (failRetryTime > 0) {
                                // Retries pass only the failed files and seed the result list with
                                // the successes, so counting against the same totalSize still
                                // works across rounds.
                                upLoadFileList(cosClient, failedFiles, successFiles, failRetryTime - 1, totalSize, listener);
                            } else {
                                listener.uploadFailed(resultList, 4, "上传图片失败！");
                            }
                        } else {
                            listener.uploadSuccess(resultList);
                        }
                    }
                }

                @Override
                public void onFailed(COSRequest cosRequest, COSResult cosResult) {
                    PutObjectResult putObjectResult = (PutObjectResult) cosResult;
                    // A failed file is still counted so the batch can complete; it is added
                    // without its resourceUrl being set.
                    resultList.add(file);
                    for (int i = 0; i < repeatFileList.size(); i++) {
                        UploadFile tempFile = repeatFileList.get(i);
                        if (TextUtils.equals(file.filePath, tempFile.filePath)) {
                            resultList.add(tempFile);
                        }
                    }
                    Log.i("ABC", "failed---resultsize=" + resultList.size() + "---totalSize=" + totalSize);
                    // Same completion rule as onSuccess: only the callback that fills the list to
                    // totalSize decides the outcome.
                    if (resultList.size() == totalSize) {
                        long serverTime = GlobalPreferences.getInstance().getLong("long_time_stamp");
                        long now = System.currentTimeMillis() + serverTime;
                        Log.i("ABC", "file.expired=" + file.expired);
                        Log.i("ABC", "file.expired * 1000=" + file.expired * 1000);
                        Log.i("ABC", "now=" + now);
                        Log.i("ABC", "now / 1000=" + now / 1000);

                        //判断签名是否过期
                        boolean mIsExpired = false;
                        List<UploadFile> failedFiles = new ArrayList<>();
                        List<UploadFile> successFiles = new ArrayList<>();
                        // failedFiles collects every file that has no URL yet.
                        // Which of them are really expired is decided in the next loop.
                        for (UploadFile uploadFile : resultList) {
                            if (uploadFile.resourceUrl == null) { // 上传失败
                                failedFiles.add(uploadFile);
                            } else { // 上传成功
                                successFiles.add(uploadFile);
                            }
                        }
                        // Only failed files are checked for expiry; successes are kept either way.
                        for (UploadFile uploadFile : failedFiles) {
                            if (now / 1000 > uploadFile.expired) {
                                mIsExpired = true;
                                break;
                            }
                        }

                        if (mIsExpired) {
                            TLog.i("ABC", "签名过期了");
                            listener.signOutOfDate(failedFiles, successFiles);
                        } else {
                            Log.i("ABC", "error2=" + putObjectResult.msg);
                            if (failRetryTime > 0) {
                                TLog.i("ABC", "失败重试，重试次数为" + failRetryTime);
                                // The size guard skips a retry round when nothing failed.
                                if (failedFiles.size() > 0) {
                                    upLoadFileList(cosClient, failedFiles, successFiles, failRetryTime - 1, totalSize, listener);
                                }
                            } else {
                                // 按源数据顺序排序回调
                                Collections.sort(resultList, new ComparatorUploadFile());
                                // The final failure reports the full sorted list, successes
                                // included, so callers tell them apart by resourceUrl.
                                listener.uploadFailed(resultList, 4, "上传图片失败！");
                            }
                        }
                    }
                }

                @Override
                public void onProgress(COSRequest cosRequest, long currentSize, long totalSize) {

                }

                @Override
                public void onCancel(COSRequest cosRequest, COSResult cosResult) {
                    // Cancelling any one request reports the original files with code 3, without
                    // waiting for the others.
                    listener.uploadFailed(files, 3, "上传图片取消！");
                }
            });
        }
    }

    // Collections-List 排序

    public static class ComparatorUploadFile implements Serializable, Comparator<UploadFile> {
        /**
         * Orders by the caller-assigned index, ascending, to restore input order after callbacks
         * arrive out of order; equal indexes compare as 0, and Collections.sort is stable, so such
         * entries keep their arrival order.
         */
        @Override
        public int compare(UploadFile uploadFile, UploadFile uploadFile2) {
            if (uploadFile.index < uploadFile2.index) {
                return -1;
            } else if (uploadFile.index > uploadFile2.index) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
