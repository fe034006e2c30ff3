package com.tencent.rtmp.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A short video recorded with TXUGCRecord, as the moment video screen does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UgcRecordTest {

    private static class Result implements TXRecordCommon.ITXVideoRecordListener {
        TXRecordCommon.TXRecordResult result;

        @Override
        public void onRecordEvent(int event, Bundle param) {
        }

        @Override
        public void onRecordProgress(long milliSecond) {
        }

        @Override
        public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
            this.result = result;
        }
    }

    @Test
    public void recordingGivesAVideoAndACover() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXUGCRecord recorder = TXUGCRecord.getInstance(activity.getApplicationContext());
        Result listener = new Result();
        recorder.setVideoRecordListener(listener);
        TXRecordCommon.TXUGCSimpleConfig config = new TXRecordCommon.TXUGCSimpleConfig();
        config.videoQuality = TXRecordCommon.VIDEO_QUALITY_MEDIUM;
        config.isFront = true;

        assertEquals(0, recorder.startCameraSimplePreview(config, new TXCloudVideoView(activity)));
        assertEquals(0, recorder.startRecord());
        assertEquals(-1, recorder.startRecord());
        assertEquals(0, recorder.stopRecord());
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(listener.result);
        assertEquals(0, listener.result.retCode);
        assertTrue(new File(listener.result.videoPath).isFile());
        assertTrue(new File(listener.result.coverPath).isFile());
        recorder.stopCameraPreview();
    }

    @Test
    public void recordingNeedsAPreviewAndStopNeedsARecording() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXUGCRecord recorder = TXUGCRecord.getInstance(activity.getApplicationContext());
        recorder.stopCameraPreview();

        assertEquals(-2, recorder.startRecord());
        assertEquals(-1, recorder.stopRecord());
    }
}
