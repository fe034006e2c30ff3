package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.login.WtloginManager;

import oicq.wlogin_sdk.request.WtloginHelper;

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

    /** Runs the launcher until it opens the given screen (10 s at most; requests run meanwhile). */
    private Intent startAndWaitFor(Class<?> screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void startWithoutAccountOpensLogin() throws Exception {
        assertNotNull("LoginActivity was not opened", startAndWaitFor(LoginActivity.class));
    }

    @Test
    public void startWithSignedInQqAccountOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
        GlobalPreferences.getInstance().putString2("account_name", "10001");
        GlobalPreferences.getInstance().putString2("token", "stand-in-token");
        GlobalPreferences.getInstance().putString2("user_id", "10001");
        GlobalPreferences.getInstance().putInt2("g_last_login_account_type", 1);

        assertNotNull("MainActivity was not opened", startAndWaitFor(MainActivity.class));
    }
}
