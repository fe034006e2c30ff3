package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.login.LoginActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher with no account signed in goes on to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void startWithoutAccountOpensLogin() {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            next = shadowOf(activity).getNextStartedActivity();
            if (next != null && !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = null;
            }
        }
        assertNotNull("LoginActivity was not opened", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
