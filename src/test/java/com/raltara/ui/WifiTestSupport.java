package com.raltara.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import pelmelix.common.module.sdknetpool.sharknetwork.SharkServer;

/**
 * The device for the Wi-Fi tests: Robolectric's Wi-Fi, the SDK initialised as the app does, and
 * the SDK's singletons cleared between tests (each test gets a new Application).
 */
public class WifiTestSupport {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static WifiManager wifi() {
		return (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
	}

	/** clears the SDK's singletons, then initialises it on this test's Application */
	public static void initSdk() throws Exception {
		clear("pelmelix.wifi.impl.WifiController", "instance");
		clear("pelmelix.bg.module.wificonnect.WifiConnectService", "instance");
		clear("pelmelix.bg.module.wificonnect.ConnectTask", "instance");
		clear("pelmelix.bg.module.wificonnect.WifiReporter", "instance");
		clear("com.raltara.ui.PELMELIXWifiManager", "instance");
		clear("com.tencent.gamehelper.utils.WifiFreeHelper", "instance");
		Field f = Class.forName("com.raltara.ui.view.AdapterFactory").getDeclaredField("adapters");
		f.setAccessible(true);
		f.set(null, new com.raltara.ui.view.IAdapter[7]);
		SharkServer.getInstance().clear();
		PELMELIXWifiManager.init(app());
	}

	private static void clear(String cls, String field) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	public static void grantLocation() {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
	}

	public static ScanResult scan(String ssid, String bssid, String caps, int level) {
		return ShadowScanResult.newInstance(ssid, bssid, caps, level, 2412);
	}

	public static void setScan(ScanResult... results) {
		wifi().setWifiEnabled(true);
		shadowOf(wifi()).setScanResults(Arrays.asList(results));
	}

	/** the device joins the network: what the system reports once connected */
	public static void joined(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(wifi()).setConnectionInfo(info);
	}

	/** runs the main looper until the condition holds (work also runs on the SDK's threads) */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("condition not met in time");
	}
}
