package pelmelix.wifi.impl;

import static com.raltara.ui.WifiTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.raltara.ui.PELMELIXWifiManager;
import com.raltara.ui.WifiStateCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pelmelix.common.module.sdknetpool.sharknetwork.SharkServer;

/**
 * The free Wi-Fi check as the app starts it (WifiFreeHelper.checkFreeWifi: register a listener,
 * startUpdateTask, read the count), and the rules behind the result codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiControllerTest {

	private final List<Integer> listResults = new ArrayList<Integer>();
	private final List<Integer> connectResults = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		initSdk();
		PELMELIXWifiManager.getInstance().registerListener(new PELMELIXWifiManager.PELMELIXWifiResultListener() {
			@Override
			public void onWifiListCheckFinish(int code) {
				listResults.add(code);
			}

			@Override
			public void onConnectionFinish(int code) {
				connectResults.add(code);
			}
		});
	}

	private int check() throws Exception {
		listResults.clear();
		PELMELIXWifiManager.getInstance().startUpdateTask();
		waitFor(() -> !listResults.isEmpty());
		return listResults.get(0);
	}

	@Test
	public void countsFreeNetworksWithinThresholds() throws Exception {
		grantLocation();
		setScan(scan("FreeCafe", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50),
				scan("FreeLib", "00:11:22:33:44:05", "[WPA2-PSK-CCMP][ESS]", -55),
				scan("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -70));
		SharkServer.getInstance().addHotspot(new SharkServer.Hotspot("FreeCafe", "00:11:22:33:44:01", "p1", 4, 30f, 0.9f));
		SharkServer.getInstance().addHotspot(new SharkServer.Hotspot("FreeLib", "00:11:22:33:44:05", "p2", 2, 300f, 0.5f));
		assertEquals(2, check());

		HashMap<Integer, Double[]> limits = new HashMap<Integer, Double[]>();
		limits.put(PELMELIXWifiManager.FILTER_LATENCY, new Double[] { 0d, 100d });
		PELMELIXWifiManager.getInstance().setThresholds(limits, false);
		assertEquals(1, check());

		limits.put(PELMELIXWifiManager.FILTER_SUCCESS_RATE, new Double[] { 0.95d, 1d });
		PELMELIXWifiManager.getInstance().setThresholds(limits, false);
		assertEquals(WifiStateCode.UPDATE_HAS_FREE_NO_IN_THRESHOLD, check());
	}

	@Test
	public void noFreeNetworkAndNoPermission() throws Exception {
		setScan(scan("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -70));
		assertEquals(WifiStateCode.UPDATE_NO_PERMISSION, check());
		grantLocation();
		assertEquals(WifiStateCode.UPDATE_SUCCESS_NO_FREE, check());
		assertEquals(0, WifiDataHelper.getWifiList(0).size());
		assertEquals("HomeNet", WifiDataHelper.getWifiList(1).get(0).SSID);
	}

	@Test
	public void securedNetworkWithoutAnyPasswordFailsAsConfigError() throws Exception {
		grantLocation();
		setScan(scan("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -70));
		check();
		WifiController.getInstance().connect(WifiDataHelper.getWifiList(1).get(0), null);
		waitFor(() -> !connectResults.isEmpty());
		assertEquals(WifiStateCode.CONFIG_ERROR, connectResults.get(0).intValue());
	}

	@Test
	public void bannerTextRules() {
		String three = "a;b;c|d;e;f|g;h;i";
		assertArrayEquals(new String[] { "a", "b", "c" }, WifiStateUtil.parseBanner(0, three));
		assertArrayEquals(new String[] { "g", "h", "i" }, WifiStateUtil.parseBanner(2, three));
		assertNull(WifiStateUtil.parseBanner(0, "a;b;c|d;e;f"));
		assertNull(WifiStateUtil.parseBanner(0, "a;b|d;e;f|g;h;i"));
		// a configured banner wins over the built-in text
		ConfigStore.getInstance().getConfig().edit().putString("ui_banner", "x;y;z|x;y;z|x;y;z").commit();
		assertArrayEquals(new String[] { "x", "y", "z" }, WifiStateUtil.parseBanner(1, three));
	}
}
