/*
 * Forwards record engine progress and completion to the recorder by posting tasks to its handler,
 * logging the completion error code first.
 */
package com.tencent.rtmp.ugc;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ugc.record.RecordEngine;

final class RecordCallbackAdapter implements RecordEngine.RecordCallback {
    final TXUGCRecord recorder;

    RecordCallbackAdapter(TXUGCRecord record)
    {
        this.recorder = record;
    }

    @Override
    public final void onRecordProgress(long progress)
    {
        // The recorder's handler is used without a check, so it must exist before the engine calls
        // back.
        this.recorder.mHandler.post(new RecordProgressTask(this, progress));
    }

    @Override
    public final void onRecordComplete(int err, String videoPath, String coverPath)
    {
        TXLog.d("TXUGCRecord", "record video result: err = " + err);
        this.recorder.mHandler.post(new RecordResultTask(this, err, videoPath, coverPath));
    }
}
