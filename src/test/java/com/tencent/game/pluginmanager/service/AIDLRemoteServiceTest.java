package com.tencent.game.pluginmanager.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.game.pluginmanager.MultiProcessPref;
import com.tencent.game.pluginmanager.PluginStatus;
import com.tencent.game.pluginmanager.ReceiverManager;
import com.tencent.game.pluginmanager.ShieldManager;
import com.tencent.game.pluginmanager.honor.UploadManager;
import com.tencent.game.pluginmanager.notification.NotificationMonitorService;
import com.tencent.game.pluginmanager.receiver.IPCReceiver;
import com.tencent.game.pluginmanager.screenshot.CaptureRequestActivity;
import com.tencent.gamehelper.MainApplication;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.account.RoleBindFromStartTest;
import com.tencent.honor_img.AuxiliaryItem;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.notification.RejectRecodActivity;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.service.ipc.IRemoteService;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The game binds the helper's AIDLRemoteService and tells it when a match runs: with the phone
 * shield on, the shield manager takes ringing calls during it, and with the notification shield
 * other apps' notifications; after it, the honour screenshots are announced.
 */
@RunWith(RobolectricTestRunner.class)
public class AIDLRemoteServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private IRemoteService game;
	private ActivityController<MainActivity> mainScreen;

	@Before
	public void setUp() throws Exception {
		// the shield's singletons hold the Application of the test that made them
		for (Class<?> c : new Class<?>[]{ShieldManager.class, ReceiverManager.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// a signed-in user: rejected calls are kept in that user's database
		NetResult.signIn();
		StorageManager.getInstance().initManual("10001");
		// what MainApplication keeps when it starts the game process
		MainApplication.getMainApplication().gGameContext = new PluginStatus();
		MultiProcessPref.putValue("shield_phone", true);
		game = (IRemoteService) Robolectric.buildService(AIDLRemoteService.class).create().get().onBind(new Intent());
	}

	@After
	public void tearDown() {
		if (mainScreen != null) mainScreen.pause().stop().destroy();
		// the account's database stays open for the tests after this one
		com.tencent.gamehelper.storage.RejectedMsgStorage.getInstance().delAll();
		Backend.stop();
	}

	private void ring() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		shadowOf(Looper.getMainLooper()).idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void inAMatchARingingCallIsTakenAndWithoutTheRightToEndItTheUserIsAsked() throws Exception {
		game.startAlarm("20001_1", "open-1", true);
		shadowOf(Looper.getMainLooper()).idle();

		ring();

		assertEquals("王者荣耀助手电话屏蔽",
				shadowOf(shadowOf(notifications()).getNotification(1009)).getContentTitle().toString());
	}

	@Test
	public void theShieldSwitchedOffInAMatchLeavesCallsAlone() throws Exception {
		game.startAlarm("20001_1", "open-1", true);
		shadowOf(Looper.getMainLooper()).idle();

		// the settings screen tells the game process
		MultiProcessPref.putValue("shield_phone", false);
		new IPCReceiver().onReceive(app, new Intent("com.tencent.gamehelper.smoba.config_changed").putExtra("cmd", "shield_phone"));
		ring();

		assertNull(shadowOf(notifications()).getNotification(1009));
	}

	@Test
	public void theCaptureRequestSentBeforeTheGameStartsAsksForCaptureConsent() throws Exception {
		IPCReceiver.sendCaptureRequest(app);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(CaptureRequestActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void afterTheMatchCallsAreLeftAloneAndItsHonourShotsAnnounced() throws Exception {
		File shot = new File(UploadManager.getInstance().getPicDir("20001_1"), "PentaKill_1.jpg");
		shot.createNewFile();
		game.startAlarm("20001_1", "open-1", true);
		game.startAlarm("20001_1", "open-1", false);
		shadowOf(Looper.getMainLooper()).idle();

		ring();
		assertNull(shadowOf(notifications()).getNotification(1009));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		NetResult.waitFor(() -> shadowOf(notifications()).getNotification(1001) != null);
		shot.delete();
		assertEquals("荣誉截图", shadowOf(shadowOf(notifications()).getNotification(1001)).getContentTitle().toString());
	}

	@Test
	public void inAMatchOtherAppsNotificationsAreGatheredIntoOne() throws Exception {
		MultiProcessPref.putValue("shield_notification", true);
		game.startAlarm("20001_1", "open-1", true);
		NotificationMonitorService monitor = Robolectric.buildService(NotificationMonitorService.class).create().get();
		monitor.onListenerConnected();
		shadowOf(monitor).addActiveNotification("com.example.chat", 7, new Notification.Builder(app).setContentTitle("hi").build());

		monitor.onNotificationPosted(monitor.getActiveNotifications()[0]);

		assertEquals(0, monitor.getActiveNotifications().length);
		assertNotNull(shadowOf(notifications()).getNotification(10002));
	}

	/**
	 * From the start: 辅助's 屏蔽短信 switched on, a match begins, an SMS from 10086 comes in; the app's own receiver
	 * takes it, and 屏蔽短信's records list it.
	 */
	@Test
	public void anSmsTakenInAMatchIsListedUnderTheSmsShield() throws Exception {
		Backend.start(app);
		MainActivity main = (mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup()).get();
		RoleBindFromStartTest.idle();
		NetResult.tapTab(main, 4);
		RoleBindFromStartTest.idle();
		GridView grid = main.findViewById(R.id.function_grid);
		int sms = 0;
		while (((AuxiliaryItem) grid.getAdapter().getItem(sms)).type != 4) sms++;
		grid.getAdapter().getView(sms, null, grid).findViewById(R.id.func_switch).performClick();
		game.startAlarm("20001_1", "open-1", true);
		shadowOf(Looper.getMainLooper()).idle();

		// a GSM delivery from 10086 (UCS-2 text)
		byte[] text = "验证码1234".getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
		java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
		pdu.write(new byte[]{0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x08, 0x62, 0x21, 0x41, 0x21, 0x00, 0x00, 0x00, (byte) text.length});
		pdu.write(text);
		app.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu.toByteArray()}), null);
		shadowOf(Looper.getMainLooper()).idle();

		grid.getAdapter().getView(sms, null, grid).findViewById(R.id.func_layout).performClick();
		RejectRecodActivity records = RoleBindFromStartTest.open(RejectRecodActivity.class);
		ListView rows = records.findViewById(R.id.pull_2_refresh);
		NetResult.waitFor(() -> rows.getAdapter().getCount() == 1);
		android.view.View row = rows.getAdapter().getView(0, null, rows);
		assertTrue(((android.widget.TextView) row.findViewById(R.id.tv_name)).getText().toString().contains("10086"));
		assertEquals("验证码1234", ((android.widget.TextView) row.findViewById(R.id.tv_memo)).getText().toString());
	}
}
