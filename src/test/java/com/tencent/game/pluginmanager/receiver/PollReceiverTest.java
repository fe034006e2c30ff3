package com.tencent.game.pluginmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The shield's poll (AlarmMgr's alarm) asks the game for its state. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PollReceiverTest {

    @Test
    public void aPollAsksTheGameForItsState() {
        Application app = RuntimeEnvironment.getApplication();
        Intent poll = new Intent("com.tencent.gamehelper.smoba.poll_action");
        poll.putExtra("game_id", "20001_1");

        new PollReceiver().onReceive(app, poll);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent ask = sent.get(sent.size() - 1);
        assertEquals("com.tencent.tgp.wzry.gameplugin.msg", ask.getAction());
        assertEquals("com.tencent.tmgp.sgame", ask.getPackage());
        assertEquals("query_game_state", ask.getStringExtra("cmd"));
        assertEquals("20001_1", ask.getStringExtra("param"));
    }

    @Test
    public void anotherActionIsIgnored() {
        Application app = RuntimeEnvironment.getApplication();

        new PollReceiver().onReceive(app, new Intent("something.else"));

        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
