/*
 * Turns a recorder completion into a TXRecordResult on the main thread. Code 0 yields retCode 0
 * with both paths; any other code yields -1 with no paths, whatever the original value. The result
 * goes to the player's record listener if one is set.
 */
package com.tencent.rtmp.player;

import com.tencent.rtmp.ugc.TXRecordCommon;

final class RecordCompleteTask implements Runnable {
    final VideoRecordCallback owner;
    final int code;
    final String videoPath;
    final String coverPath;

    RecordCompleteTask(VideoRecordCallback owner, int code, String videoPath, String coverPath) {
        this.owner = owner;
        this.code = code;
        this.videoPath = videoPath;
        this.coverPath = coverPath;
    }

    @Override
    public final void run() {
        TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
        if (code == 0) {
            result.retCode = 0;
            result.descMsg = "record success";
            result.videoPath = videoPath;
            result.coverPath = coverPath;
        } else {
            result.retCode = -1;
            result.descMsg = "record video failed";
        }
        if (owner.player.mVideoRecordListener != null) {
            owner.player.mVideoRecordListener.onRecordComplete(result);
        }
    }
}
