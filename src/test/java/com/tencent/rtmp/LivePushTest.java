package com.tencent.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.rtmp.video.BeautyCameraView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Live push through TXLivePusher (as the live room screen calls it) to an RTMP address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LivePushTest {

    private static class Events implements ITXLivePushListener {
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onPushEvent(int event, Bundle param) {
            codes.add(event);
        }

        @Override
        public void onNetStatus(Bundle status) {
        }
    }

    private TXLivePusher newPusher(Events events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXLivePusher pusher = new TXLivePusher(activity);
        TXLivePushConfig config = new TXLivePushConfig();
        config.setVideoResolution(0);
        config.setVideoBitrate(700);
        config.setHardwareAcceleration(0);
        pusher.setConfig(config);
        pusher.setPushListener(events);
        shadowOf(Looper.getMainLooper()).idle();
        // the camera opens (no GL on the JVM, so it is told as the camera view tells it)
        TXRtmpApi.setVideoCaptureState(true);
        return pusher;
    }

    @After
    public void tearDown() {
        TXRtmpApi.setVideoCaptureState(false);
    }

    @Test
    public void pushToRtmpAddressConnectsBeginsAndStops() {
        Events events = new Events();
        TXLivePusher pusher = newPusher(events);

        assertTrue(pusher.startPusher("rtmp://127.0.0.1/live/room1001"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, events.codes.size());
        assertEquals(TXLiveConstants.PUSH_EVT_CONNECT_SUCC, (int) events.codes.get(0));
        assertEquals(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, (int) events.codes.get(1));
        assertTrue(pusher.isPushing());

        pusher.stopPusher();
        assertFalse(pusher.isPushing());
    }

    @Test
    public void cameraPreviewShowsInTheVideoViewWhilePushing() {
        Events events = new Events();
        TXLivePusher pusher = newPusher(events);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXCloudVideoView view = new TXCloudVideoView(activity);

        pusher.startCameraPreview(view);
        assertTrue(pusher.startPusher("rtmp://127.0.0.1/live/room1001"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof BeautyCameraView);
        assertEquals(View.VISIBLE, view.getChildAt(0).getVisibility());
        assertEquals(TXLiveConstants.PUSH_EVT_PUSH_BEGIN, (int) events.codes.get(events.codes.size() - 1));

        pusher.stopCameraPreview(true);
        pusher.stopPusher();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, view.getChildAt(0).getVisibility());
    }

    @Test
    public void cameraPreviewStartsBeforeAnyConfig() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXLivePusher pusher = new TXLivePusher(activity);
        TXCloudVideoView view = new TXCloudVideoView(activity);

        pusher.startCameraPreview(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, view.getChildCount());
        pusher.stopCameraPreview(true);
    }

    @Test
    public void addressThatIsNotRtmpIsRefused() {
        Events events = new Events();
        TXLivePusher pusher = newPusher(events);

        assertFalse(pusher.startPusher("http://127.0.0.1/live/room1001"));
        assertFalse(pusher.startPusher(""));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.codes.isEmpty());
        assertFalse(pusher.isPushing());
    }

    @Test
    public void beautyLevelOutsideZeroToNineIsRefused() {
        TXLivePusher pusher = newPusher(new Events());

        assertTrue(pusher.setBeautyFilter(9, 3));
        assertFalse(pusher.setBeautyFilter(10, 3));
        assertFalse(pusher.setBeautyFilter(5, -1));
    }

    @Test
    public void pauseAndResumeKeepThePushGoing() {
        Events events = new Events();
        TXLivePusher pusher = newPusher(events);
        assertTrue(pusher.startPusher("rtmp://127.0.0.1/live/room1001"));

        pusher.pausePusher();
        assertTrue(pusher.isPushing());
        pusher.resumePusher();
        assertTrue(pusher.isPushing());

        pusher.stopPusher();
    }
}
