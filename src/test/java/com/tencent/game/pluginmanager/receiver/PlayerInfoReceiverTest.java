package com.tencent.game.pluginmanager.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tencent.gamehelper.service.HelperService;
import com.tencent.honor_img.AuxiliaryStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game tells the helper whose match opened: the player info is fetched only while a switch asks for it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayerInfoReceiverTest {

    private static Intent opened(String openId) {
        Intent intent = new Intent();
        intent.putExtra("open_id", openId);
        return intent;
    }

    @Test
    public void withThePlayerInfoSwitchOnTheHelperServiceFetchesIt() {
        Application app = RuntimeEnvironment.getApplication();
        AuxiliaryStatus.setFlag(app, "game_player_info", true);

        new PlayerInfoReceiver().onReceive(app, opened("open-1"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HelperService.class.getName(), started.getComponent().getClassName());
        assertEquals("open-1", started.getStringExtra("openId"));
        assertEquals(20001, started.getIntExtra("gameId", 0));
    }

    @Test
    public void withBothSwitchesOffOrNoOpenIdNothingStarts() {
        Application app = RuntimeEnvironment.getApplication();
        new PlayerInfoReceiver().onReceive(app, opened("open-1"));
        assertNull(shadowOf(app).getNextStartedService());

        AuxiliaryStatus.setFlag(app, "against_skill", true);
        new PlayerInfoReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
