package com.tencent.common.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Settings are kept per uin and read back, defaults standing in for what was never set. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingManagerTest {

    @Test
    public void savedSettingsReadBackPerUin() {
        SettingManager settings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(settings.putValue("123", "float_window", true));
        assertFalse(settings.putValue("123", "float_window", false)); // an update, not a new row
        settings.putValue("last_sync", 1700000000000L);

        settings.reload();
        assertFalse(settings.getBoolean("123", "float_window", true));
        assertTrue(settings.getBoolean("456", "float_window", true));
        assertEquals(1700000000000L, settings.getLong("last_sync", 0));
        assertEquals(7L, settings.getLong("never_set", 7));
    }
}
