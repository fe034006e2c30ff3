package com.tencent.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.ui.chat.liveroom.TCScreenRecordActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    }

    @Test
    public void screenIsPushedToTheRoomsAddress() {
        broadcast("rtmp://127.0.0.1/live/room1001");

        assertTrue(TXRtmpApi.isPublishing());
        assertFalse(recorder.get().isFinishing());
    }

    @Test
    public void anAddressThatIsNotRtmpPushesNothing() {
        broadcast("http://127.0.0.1/live/room1001");

        assertFalse(TXRtmpApi.isPublishing());
    }
}
