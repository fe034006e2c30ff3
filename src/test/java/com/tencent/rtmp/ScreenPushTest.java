package com.tencent.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.chat.liveroom.TCScreenRecordActivity;
import com.tencent.rtmp.video.ScreenCaptureRequestActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The live room's screen broadcast: the room hands its push address and clarity to
 * TCScreenRecordActivity, which pushes the screen capture through TXLivePusher.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenPushTest {

    private ActivityController<TCScreenRecordActivity> recorder;

    private TCScreenRecordActivity broadcast(String pushUrl) {
        NetResult.signIn();
        // as LiveRoomChatFragment.startLiveWithClarity starts it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TCScreenRecordActivity.class)
                .putExtra("CLARITYTYPE", 1200).putExtra("PUSHURL", pushUrl)
                .putExtra("GROUPID", 1001L).putExtra("GAMEID", 20001);
        recorder = Robolectric.buildActivity(TCScreenRecordActivity.class, intent).setup();
        return recorder.get();
    }

    @After
    public void tearDown() {
        recorder.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the screen-capture request: granted (with the projection's token) or refused. */
    public static void answerCaptureRequest(boolean grant) {
        Activity request = Robolectric.buildActivity(ScreenCaptureRequestActivity.class).setup().get();
        Bundle token = new Bundle();
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivity(),
                grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().putExtras(token));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenIsPushedToTheRoomsAddressOnceCaptureIsGranted() {
        broadcast("rtmp://127.0.0.1/live/room1001");
        assertFalse(TXRtmpApi.isPublishing());

        answerCaptureRequest(true);
        assertTrue(TXRtmpApi.isPublishing());
        assertFalse(recorder.get().isFinishing());
    }

    @Test
    public void refusedCaptureIsToldAndPushesNothing() {
        broadcast("rtmp://127.0.0.1/live/room1001");
        answerCaptureRequest(false);

        assertFalse(TXRtmpApi.isPublishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A network error while the page is in the background is told once the page is back. */
    @Test
    public void networkErrorInTheBackgroundIsToldOnReturn() {
        broadcast("rtmp://127.0.0.1/live/room1001");
        answerCaptureRequest(true);
        recorder.pause().saveInstanceState(new Bundle()).stop();
        TXRtmpApi.onPushEvent(null, true, -1307, null);
        shadowOf(Looper.getMainLooper()).idle();
        recorder.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常，请检查网络", ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(com.tencent.gamehelper.codol.R.id.function_tip)).getText().toString());
    }

    @Test
    public void anAddressThatIsNotRtmpPushesNothing() {
        broadcast("http://127.0.0.1/live/room1001");

        assertFalse(TXRtmpApi.isPublishing());
    }
}
