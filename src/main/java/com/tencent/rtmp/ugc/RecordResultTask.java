/*
 * Builds the record completion result from the engine's error code and paths and hands it to the
 * recorder's listener after RecordCallbackAdapter posts the task.
 */
package com.tencent.rtmp.ugc;

final class RecordResultTask implements Runnable {
    final RecordCallbackAdapter adapter;
    final int errCode;
    final String videoPath;
    final String coverPath;

    RecordResultTask(RecordCallbackAdapter adapter, int errCode, String videoPath, String coverPath) {
        this.adapter = adapter;
        this.errCode = errCode;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    @Override
    public final void run() {
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        // Any nonzero engine code collapses to -1 with a fixed message (for example, err 5 gives
        // retCode -1), and the paths are kept only on success.
        if (this.errCode == 0) {
            result.retCode = 0;
            result.descMsg = "record success";
            result.videoPath = this.videoPath;
            result.coverPath = this.coverPath;
        } else {
            result.retCode = -1;
            result.descMsg = "record video failed";
        }
        if (this.adapter.recorder.mVideoRecordListener != null)
            this.adapter.recorder.mVideoRecordListener.onRecordComplete(result);
    }
}
