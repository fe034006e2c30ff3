package com.tencent.gamehelper.ui.auxiliary;

import static org.junit.Assert.assertTrue;

import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Whether the notification shield works, as the 辅助 tab asks before rebinding its listener. */
@RunWith(RobolectricTestRunner.class)
public class NotificationShieldCheckerTest {

	@After
	public void tearDown() {
		MultiProcessPref.putValue("shield_notification", false);
	}

	@Test
	public void aShieldWhoseListenerJustConnectedIsAvailable() {
		MultiProcessPref.putValue("shield_notification", true);
		Robolectric.buildService(NotificationMonitorService.class).create().get().onListenerConnected();

		assertTrue(NotificationShieldChecker.isShieldAvailable());
	}
}
