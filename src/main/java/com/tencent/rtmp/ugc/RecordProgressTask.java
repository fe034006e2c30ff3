/*
 * Delivers one record progress value, posted by RecordCallbackAdapter, to the recorder's listener
 * when the handler runs it, and drops it if no listener is set at that time.
 */
package com.tencent.rtmp.ugc;

final class RecordProgressTask implements Runnable {
    final RecordCallbackAdapter adapter;
    final long progress;

    RecordProgressTask(RecordCallbackAdapter adapter, long progress) {
        this.adapter = adapter;
        this.progress = progress;
    }

    @Override
    public final void run() {
        if (this.adapter.recorder.mVideoRecordListener != null)
            this.adapter.recorder.mVideoRecordListener.onRecordProgress(this.progress);
    }
}
