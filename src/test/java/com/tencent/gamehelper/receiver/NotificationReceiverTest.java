package com.tencent.gamehelper.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.tencent.gamehelper.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A chat notification's click opens the chat intent it carries, only inside this app. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private Intent click(Intent target) {
        return new Intent().putExtra("ACTION_KEY", "ACTION_OPENCHAT")
                .putExtra("VALUE_KEY", target.toUri(Intent.URI_INTENT_SCHEME));
    }

    @Test
    public void opensTheCarriedScreenOfThisApp() {
        Application app = RuntimeEnvironment.getApplication();
        new NotificationReceiver().onReceive(app, click(new Intent(app, MainActivity.class).putExtra("KEY_CHAT_SCENES", "UU_CHAT_SCENES")));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("UU_CHAT_SCENES", started.getStringExtra("KEY_CHAT_SCENES"));
    }

    @Test
    public void refusesAnotherAppsScreen() {
        Application app = RuntimeEnvironment.getApplication();
        new NotificationReceiver().onReceive(app, click(new Intent().setComponent(new ComponentName("com.other", "com.other.Evil"))));

        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
