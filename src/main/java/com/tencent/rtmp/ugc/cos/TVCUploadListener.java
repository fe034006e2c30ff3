package com.tencent.rtmp.ugc.cos;

/**
 * Result of one short-video upload: success with the file id and urls, failure, or progress.
 */
public interface TVCUploadListener {
    void onSucess(String fileId, String url, String coverUrl);

    void onFailed(int ret, String msg);

    void onProgress(long uploadSize, long totalSize);
}
