package com.raltara.ui;

import static com.raltara.ui.WifiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.utils.WifiFreeHelper;
import com.tencent.gsdk.utils.TMSDKWifiHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pelmelix.common.module.sdknetpool.sharknetwork.SharkServer;
import pelmelix.commonWifi.PELMELIXContext;

/**
 * The Wi-Fi SDK as the app reaches it: MainApplication's GSDKManager.Init starts it, a button
 * ActionRouter routes opens its screen, and the video player's WifiFreeHelper asks it for free
 * networks.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiEntryTest {

	private static final String BUTTON = "{\"type\":10005,\"uri\":\"com.raltara.ui.WifiSDKUIActivity\"}";

	@Test
	public void theAppsStartInitsTheSdkAndItsButtonOpensTheWifiScreen() {
		// MainApplication.onCreate ran for this test's application
		assertTrue(TMSDKWifiHelper.InitSucc);
		assertSame(app(), PELMELIXContext.getApplicaionContext());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActionRouter.dispatch(activity, new GameItem(), new ButtonInfo(BUTTON));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(WifiSDKUIActivity.class.getName(), next.getComponent().getClassName());

		// without an Activity the screen opens as a new task
		ActionRouter.dispatch(app(), new GameItem(), new ButtonInfo(BUTTON));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app()).getNextStartedActivity().getFlags());
	}

	@Test
	public void freeWifiCheckAnswersThePlayerAndOpensTheScreen() throws Exception {
		initSdk();
		grantLocation();
		setScan(scan("FreeCafe", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50));
		SharkServer.getInstance().addHotspot(
				new SharkServer.Hotspot("FreeCafe", "00:11:22:33:44:01", "cafe-pass-1", 4, 35.5f, 0.9f));
		final AtomicReference<Boolean> free = new AtomicReference<>();
		WifiFreeHelper.WifiFreeCallback callback = new WifiFreeHelper.WifiFreeCallback() {
			@Override
			public void onResult(boolean hasFreeWifi) {
				free.set(hasFreeWifi);
			}
		};

		WifiFreeHelper.getInstance().checkFreeWifi(callback);
		waitFor(() -> free.get() != null);
		assertTrue(free.get());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		WifiFreeHelper.getInstance().openWifiUI(activity);
		assertEquals(WifiSDKUIActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void freeWifiCheckWithNothingNearbyAnswersNo() throws Exception {
		initSdk();
		grantLocation();
		setScan();
		final AtomicReference<Boolean> free = new AtomicReference<>();

		WifiFreeHelper.getInstance().checkFreeWifi(free::set);
		waitFor(() -> free.get() != null);

		assertFalse(free.get());
	}
}
