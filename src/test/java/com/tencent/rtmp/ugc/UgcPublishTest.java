package com.tencent.rtmp.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Publishing a recorded moment video through TXUGCPublish, as the moment submit screen does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UgcPublishTest {

    private static class Result implements TXRecordCommon.ITXVideoPublishListener {
        volatile TXRecordCommon.TXPublishResult result;
        long uploaded;

        @Override
        public void onPublishProgress(long uploadBytes, long totalBytes) {
            uploaded = uploadBytes;
        }

        @Override
        public void onPublishComplete(TXRecordCommon.TXPublishResult result) {
            this.result = result;
        }
    }

    private static File file(Activity activity, String name, int size) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    private static void waitFor(Result listener) throws InterruptedException {
        for (int i = 0; i < 1500 && listener.result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void recordedVideoIsUploadedWithItsCover() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXUGCPublish publish = new TXUGCPublish(activity);
        Result listener = new Result();
        publish.setListener(listener);
        TXRecordCommon.TXPublishParam param = new TXRecordCommon.TXPublishParam();
        param.signature = "sign-from-server";
        param.videoPath = file(activity, "clip.mp4", 4000).getAbsolutePath();
        param.coverPath = file(activity, "clip.jpg", 1000).getAbsolutePath();

        assertEquals(0, publish.publishVideo(param));
        waitFor(listener);

        assertNotNull(listener.result);
        assertEquals(0, listener.result.retCode);
        assertEquals(32, listener.result.videoId.length());
        // kept in the app's files under the upload's id, so renaming the recording does not lose it
        assertTrue(new File(java.net.URI.create(listener.result.videoURL)).isFile());
        assertTrue(listener.result.videoURL.endsWith(listener.result.videoId + ".mp4"));
        assertEquals(5000, listener.uploaded);
    }

    @Test
    public void aSecondPublishIsRefusedWhileTheFirstReportsProgress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXUGCPublish publish = new TXUGCPublish(activity);
        TXRecordCommon.TXPublishParam param = new TXRecordCommon.TXPublishParam();
        param.signature = "sign-from-server";
        param.videoPath = file(activity, "clip.mp4", 4000).getAbsolutePath();
        // the first publish is under way (as publishVideo marks it) and its uploader reports progress
        publish.mPublishing = true;
        new PublishUploadListener(publish).onProgress(2000, 4000);

        assertEquals(-1, publish.publishVideo(param));
    }

    @Test
    public void missingSignatureOrFileIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXUGCPublish publish = new TXUGCPublish(activity);
        TXRecordCommon.TXPublishParam param = new TXRecordCommon.TXPublishParam();
        param.videoPath = file(activity, "clip.mp4", 10).getAbsolutePath();

        assertEquals(-2, publish.publishVideo(param));
        param.signature = "sign";
        param.videoPath = new File(activity.getCacheDir(), "none.mp4").getAbsolutePath();
        assertEquals(-3, publish.publishVideo(param));
    }
}
