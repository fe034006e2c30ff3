package com.tencent.rtmp.ugc.record;

/**
 * What a recording reports back: progress in milliseconds, and its end (err 0 on success) with
 * the video and cover paths.
 */
public interface RecordEngine {
    interface RecordCallback {
        void onRecordProgress(long progress);

        void onRecordComplete(int err, String videoPath, String coverPath);
    }
}
