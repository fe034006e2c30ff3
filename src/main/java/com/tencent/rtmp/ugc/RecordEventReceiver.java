/*
 * Turns recorder error broadcasts into a failed record result: it stops the camera recording,
 * clears the recording flag and calls the listener directly inside onReceive instead of through
 * the handler.
 */
package com.tencent.rtmp.ugc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class RecordEventReceiver extends BroadcastReceiver {
    final TXUGCRecord recorder;

    RecordEventReceiver(TXUGCRecord record)
    {
        this.recorder = record;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equalsIgnoreCase("TXUGCRECORDEVENT")) {
            // A missing eventId defaults to 0, which matches no handled code.
            int eventId = intent.getIntExtra("eventId", 0);
            // On these error events an active recording is stopped and reported as failed
            if ((eventId == -1301) || (eventId == -1302) || (eventId == -1311))
                if ((this.recorder.mVideoRecordListener != null) && (this.recorder.mRecording)) {
                    if (this.recorder.mCameraRecord != null)
                        this.recorder.mCameraRecord.stopRecord(false);
                    this.recorder.mRecording = false;
                    TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
                    // The description comes from EVT_DESCRIPTION in the eventParam bundle, with a
                    // fixed fallback when the bundle or the key is absent.
                    Bundle eventParam = intent.getBundleExtra("eventParam");
                    if (eventParam != null)
                        result.descMsg = eventParam.getString("EVT_DESCRIPTION", "record video failed");
                    else
                        result.descMsg = "record video failed";
                    result.retCode = -1;
                    this.recorder.mVideoRecordListener.onRecordComplete(result);
                }
        }
    }
}
