/*
 * Moves recorder callbacks onto the player's notify handler by posting a task for each progress or
 * completion. The record listener is therefore read when the task runs, not when the recorder
 * calls back.
 */
package com.tencent.rtmp.player;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.ugc.record.RecordEngine;

final class VideoRecordCallback implements RecordEngine.RecordCallback {
    final BasePlayer player;

    VideoRecordCallback(BasePlayer player) {
        this.player = player;
    }

    @Override
    public final void onRecordProgress(long recordProgressMs) {
        player.mNotifyHandler.post(new RecordProgressTask(this, recordProgressMs));
    }

    @Override
    public final void onRecordComplete(int err, String outputPath, String coverPath) {
        TXLog.d("TXMediaPlayer", "record video result: err = " + err);
        player.mNotifyHandler.post(new RecordCompleteTask(this, err, outputPath, coverPath));
    }
}
