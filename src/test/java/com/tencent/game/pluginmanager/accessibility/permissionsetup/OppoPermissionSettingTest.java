package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tencent.game.pluginmanager.accessibility.ResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Permission set-up guides. Not run yet: com.tencent.game is in the app's knot.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OppoPermissionSettingTest {
    private final Object[] result = new Object[2];
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(boolean ok, int code) {
            result[0] = ok;
            result[1] = code;
        }
    };

    @Test
    public void withoutTheSafeCenterThePhoneGuideFailsAtOnce() {
        OppoPermissionSetting.openOppoPhonePermission(RuntimeEnvironment.getApplication(), callback);

        assertEquals(false, result[0]);
        assertEquals(-1, result[1]);
    }

    @Test
    public void aSettingsScreenThatNeverShowsItsTextEndsTheGuideOnTimeout() {
        OppoPermissionSetting.openOppoAutoRunPermission(RuntimeEnvironment.getApplication(), callback);
        assertEquals(null, result[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        assertEquals(false, result[0]);
        assertEquals(0, result[1]);
    }
}
