package com.tencent.rtmp.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** Video edit: a recorded clip cut and written with TXVideoEditer, and two clips joined with TXVideoJoiner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoEditTest {

    private static File clip(Activity activity, String name, int size) throws IOException {
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 544, 960);
        byte[] samples = new byte[size];
        Arrays.fill(samples, (byte) 7);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.getAbsolutePath()), format, samples);
        return file;
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cutClipIsWrittenToANewFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File source = clip(activity, "record.mp4", 3000);
        File target = new File(activity.getCacheDir(), "edited.mp4");
        final TXVideoEditConstants.TXGenerateResult[] result = new TXVideoEditConstants.TXGenerateResult[1];
        TXVideoEditer.TXVideoGenerateListener listener = new TXVideoEditer.TXVideoGenerateListener() {
            @Override
            public void onGenerateProgress(float progress) {
            }

            @Override
            public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult generateResult) {
                result[0] = generateResult;
            }
        };
        TXVideoEditer editer = new TXVideoEditer(activity);
        editer.setVideoGenerateListener(listener);

        assertEquals(0, editer.setVideoPath(source.getAbsolutePath()));
        editer.setCutFromTime(0, 2000);
        assertEquals(0, editer.generateVideo(TXVideoEditConstants.VIDEO_COMPRESSED_540P, target.getAbsolutePath()));
        idleUntil(() -> result[0] != null);

        assertNotNull(result[0]);
        assertEquals(0, result[0].retCode);
        assertTrue(target.length() >= 3000);
    }

    @Test
    public void twoClipsAreJoinedIntoOneFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File first = clip(activity, "first.mp4", 2000);
        File second = clip(activity, "second.mp4", 1000);
        File target = new File(activity.getCacheDir(), "joined.mp4");
        final TXVideoEditConstants.TXJoinerResult[] result = new TXVideoEditConstants.TXJoinerResult[1];
        TXVideoJoiner.TXVideoJoinerListener listener = new TXVideoJoiner.TXVideoJoinerListener() {
            @Override
            public void onJoinProgress(float progress) {
            }

            @Override
            public void onJoinComplete(TXVideoEditConstants.TXJoinerResult joinResult) {
                result[0] = joinResult;
            }
        };
        TXVideoJoiner joiner = new TXVideoJoiner(activity);
        joiner.setVideoJoinerListener(listener);

        assertEquals(0, joiner.setVideoPathList(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())));
        assertEquals(0, joiner.joinVideo(TXVideoEditConstants.VIDEO_COMPRESSED_540P, target.getAbsolutePath()));
        idleUntil(() -> result[0] != null);

        assertNotNull(result[0]);
        assertEquals(0, result[0].retCode);
        assertTrue(target.length() >= 3000);
    }

    @Test
    public void missingClipsAndPathsAreRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File clip = clip(activity, "one.mp4", 100);
        TXVideoEditer editer = new TXVideoEditer(activity);
        TXVideoJoiner joiner = new TXVideoJoiner(activity);

        assertEquals(-1, editer.generateVideo(0, new File(activity.getCacheDir(), "x.mp4").getAbsolutePath()));
        assertEquals(-1, editer.setVideoPath(new File(activity.getCacheDir(), "none.mp4").getAbsolutePath()));
        assertEquals(0, editer.setVideoPath(clip.getAbsolutePath()));
        assertEquals(-2, editer.generateVideo(0, ""));
        assertEquals(-1, joiner.setVideoPathList(Arrays.asList(clip.getAbsolutePath())));
        assertEquals(-2, joiner.setVideoPathList(Arrays.asList(clip.getAbsolutePath(), "/no/such.mp4")));
        assertEquals(-1, joiner.joinVideo(0, new File(activity.getCacheDir(), "y.mp4").getAbsolutePath()));
    }

    @Test
    public void clipWithoutPictureSizeIsPreviewed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "sound.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100]);
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
        param.videoView = new FrameLayout(activity);
        TXVideoPreviewPlayer player = new TXVideoPreviewPlayer(activity);

        assertEquals(0, player.startVideoPreview(param, file.getAbsolutePath()));
        player.start();
        player.surfaceCreated(((SurfaceView) param.videoView.getChildAt(0)).getHolder());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, player.stopVideoPreview());
    }

    @Test
    public void audioFrameFillingTheInputBufferIsEncoded() {
        AudioEncoder encoder = new AudioEncoder();
        assertEquals(0, encoder.start());

        // Robolectric's codec has 512-byte input buffers.
        encoder.encodeFrame(new AudioFrame(ByteBuffer.allocate(512), 512, 0, 0, 0));
    }
}
