package com.raltara.ui;

import static com.raltara.ui.WifiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pelmelix.common.module.sdknetpool.sharknetwork.SharkServer;
import com.raltara.ui.view.connectionview.WifiConnectionAdapter;

import pelmelix.wifi.impl.ConnectionPresenter;
import pelmelix.wifi.impl.HeaderItem;
import pelmelix.wifi.impl.WifiInfo;
import tmsdkobf.SharkRequest;

/**
 * The Wi-Fi page as the app opens it (WifiFreeHelper.openWifiUI / ActionRouter start
 * WifiSDKUIActivity after the SDK's init).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiSDKUIActivityTest {

	private WifiSDKUIActivity activity;

	@Before
	public void setUp() throws Exception {
		initSdk();
		ShadowDialog.reset();
	}

	private WifiSDKUIActivity open() {
		ActivityController<WifiSDKUIActivity> c = Robolectric.buildActivity(WifiSDKUIActivity.class).setup();
		activity = c.get();
		return activity;
	}

	private ListView list() {
		return (ListView) activity.findViewById(ResManager.id("mylistview"));
	}

	private String text(int parent, String id) {
		return ((TextView) activity.findViewById(parent).findViewById(ResManager.id(id))).getText().toString();
	}

	private int indexOf(String ssid) {
		for (int i = 0; i < list().getAdapter().getCount(); i++) {
			Object o = list().getAdapter().getItem(i);
			if (o instanceof WifiInfo && ((WifiInfo) o).SSID.equals(ssid)) {
				return i;
			}
		}
		return -1;
	}

	private boolean reported(String type, String text) {
		for (Object r : SharkServer.getInstance().getReports()) {
			if (r instanceof SharkRequest && ((SharkRequest) r).content.startsWith(type)
					&& ((SharkRequest) r).content.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private void click(int position) {
		list().performItemClick(null, position, position);
	}

	private void nearby() throws Exception {
		grantLocation();
		setScan(scan("FreeCafe", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50),
				scan("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -70),
				scan("", "00:11:22:33:44:03", "[ESS]", -40));
		SharkServer.getInstance().addHotspot(
				new SharkServer.Hotspot("FreeCafe", "00:11:22:33:44:01", "cafe-pass-1", 4, 35.5f, 0.9f));
	}

	@Test
	public void listsNetworksWithHeadersBannerAndConnectsAFreeOne() throws Exception {
		nearby();
		open();
		waitFor(() -> indexOf("HomeNet") >= 0);

		// headers, the server-known network first and the other under its own header
		assertEquals(4, list().getAdapter().getCount());
		assertEquals("免费WiFi", ((HeaderItem) list().getAdapter().getItem(0)).title);
		assertEquals(1, indexOf("FreeCafe"));
		assertEquals("其他WiFi", ((HeaderItem) list().getAdapter().getItem(2)).title);
		assertEquals(3, indexOf("HomeNet"));
		WifiInfo free = (WifiInfo) list().getAdapter().getItem(1);
		assertEquals(4, free.score);
		// banner and hints
		assertEquals("连接全国1亿免费WiFi", text(ResManager.id("banner"), "main_title"));
		assertEquals(View.GONE, activity.findViewById(ResManager.id("no_wifi")).getVisibility());

		// a free network connects with the server's password, no dialog
		click(indexOf("FreeCafe"));
		assertNull(ShadowDialog.getLatestDialog());
		View bar = activity.findViewById(ResManager.id("connection_bar"));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("FreeCafe", text(ResManager.id("connection_bar"), "ssid"));
		waitFor(() -> shadowOf(wifi()).getLastEnabledNetwork() != null);
		WifiConfiguration conf = shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first);
		assertEquals("\"cafe-pass-1\"", conf.preSharedKey);
		joined("FreeCafe");
		waitFor(() -> "连接成功".equals(text(ResManager.id("connection_bar"), "state")));
		assertEquals(View.VISIBLE, bar.findViewById(ResManager.id("speed")).getVisibility());
		// the connected network leaves the list
		assertEquals(-1, indexOf("FreeCafe"));
		// the check, scan and connection were reported to the SDK's server
		waitFor(() -> reported("type=connect", "ssid=FreeCafe;"));
	}

	@Test
	public void passwordDialogRefusesAShortPasswordThenConnects() throws Exception {
		nearby();
		open();
		waitFor(() -> indexOf("HomeNet") >= 0);

		click(indexOf("HomeNet"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText input = (EditText) dialog.findViewById(ResManager.id("input"));
		input.setText("short");
		dialog.findViewById(ResManager.id("ok")).performClick();
		assertEquals("密码长度不小于8", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		input.setText("home-secret");
		dialog.findViewById(ResManager.id("ok")).performClick();
		assertFalse(dialog.isShowing());
		waitFor(() -> shadowOf(wifi()).getLastEnabledNetwork() != null);
		WifiConfiguration conf = shadowOf(wifi()).getWifiConfiguration(shadowOf(wifi()).getLastEnabledNetwork().first);
		assertEquals("\"home-secret\"", conf.preSharedKey);

		// the router refuses the password
		app().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		waitFor(() -> "连接失败".equals(text(ResManager.id("connection_bar"), "state")));
	}

	@Test
	public void speedTestOffersTheFullWifiManager() throws Exception {
		nearby();
		open();
		waitFor(() -> indexOf("FreeCafe") >= 0);
		click(indexOf("FreeCafe"));
		joined("FreeCafe");
		waitFor(() -> "连接成功".equals(text(ResManager.id("connection_bar"), "state")));

		activity.findViewById(ResManager.id("connection_bar")).findViewById(ResManager.id("speed")).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络测速需要完整版Wi-Fi管理应用",
				((TextView) dialog.findViewById(ResManager.id("message"))).getText().toString());
		dialog.findViewById(ResManager.id("button")).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertTrue(next.getDataString().startsWith("http://sdk-download.example/"));
	}

	@Test
	public void withoutLocationPermissionItAsksForIt() throws Exception {
		setScan(scan("FreeCafe", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -50));
		open();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(ResManager.id("no_wifi")).getVisibility());
		assertEquals("无位置权限，请到系统设置中设置", text(ResManager.id("no_wifi"), "no_wifi_hint"));
		assertEquals(View.GONE, list().getVisibility());
	}

	@Test
	public void withWifiOffItSaysSo() throws Exception {
		grantLocation();
		wifi().setWifiEnabled(false);
		open();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(ResManager.id("no_wifi")).getVisibility());
		assertEquals("WIFI已关闭，请手动打开", text(ResManager.id("no_wifi"), "no_wifi_hint"));
	}
	@Test
	public void nothingNearbyOffersRefreshButNotTooOften() throws Exception {
		grantLocation();
		setScan();
		open();
		waitFor(() -> activity.findViewById(ResManager.id("no_wifi")).getVisibility() == View.VISIBLE);
		assertEquals("附近无可用wifi，请到处走走", text(ResManager.id("no_wifi"), "no_wifi_hint"));
		View refresh = activity.findViewById(ResManager.id("refresh"));
		assertEquals(View.VISIBLE, refresh.getVisibility());

		// the device now sees a network; refresh finds it
		setScan(scan("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -70));
		refresh.performClick();
		waitFor(() -> indexOf("HomeNet") >= 0);
		// a second tap at once is refused with a hint
		refresh.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("刷新频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPageOpenedAgainHearsTheControllerOnce() throws Exception {
		grantLocation();
		setScan();
		Robolectric.buildActivity(WifiSDKUIActivity.class).setup().pause().stop().destroy();
		open();
		View refresh = activity.findViewById(ResManager.id("refresh"));
		waitFor(() -> refresh.getVisibility() == View.VISIBLE);

		// Wi-Fi is switched off, then the user taps refresh: one hint, not one per page ever opened
		wifi().setWifiEnabled(false);
		ShadowToast.reset();
		refresh.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("获取WIFI列表或进行WIFI连接需要打开WIFI开关", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void connectResultForAnotherNetworkShowsThatNetwork() {
		open();
		final java.util.List<String> shown = new java.util.ArrayList<String>();
		ConnectionPresenter presenter = new ConnectionPresenter(new WifiConnectionAdapter(activity) {
			@Override
			public void showConnectingView(WifiInfo wifiInfo) {
				shown.add(wifiInfo.SSID);
			}
		});
		WifiInfo home = new WifiInfo();
		home.SSID = "HomeNet";
		WifiInfo cafe = new WifiInfo();
		cafe.SSID = "FreeCafe";
		presenter.onConnected(home);
		presenter.onConnectResult(0, cafe);
		assertEquals("FreeCafe", shown.get(shown.size() - 1));
	}
}
