package com.cyvadex.supportjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.cyvadex.supportjar.bean.LaunchEnum;
import com.cyvadex.supportjar.plugin.X52ProxyBundle;
import com.cyvadex.supportjar.proxy.PX52GameActivity;
import com.cyvadex.supportjar.proxy.X5PluginService;
import com.cyvadex.supportjar.utils.FileUtil;
import com.cyvadex.supportjar.utils.X52Support_Global;
import com.zenvelia.supportjar.exception.X5PlugsException;

import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.PluginArchive;

/** Checking, loading and launching an X52 plug-in package, with its proxy activity and service. */
@RunWith(RobolectricTestRunner.class)
public class X52LaunchHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private Activity host;
	private File apk;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		X52LaunchHelper.ins().setInLaunch(false);
		// the app's start has run: proxy screens open without restoring the login first
		WelcomeActivity.isShowing = true;
		X52LogicHelper.ins().setHostContext(null);
		X52LogicHelper.initX5APP(app);
		host = Robolectric.buildActivity(Activity.class).setup().get();
		apk = PluginArchive.build(tmp.getRoot(), "com.example.x52game", "support.X52GameActivity",
				"implName=support.X5GameDistribute\nproductName=x52game\nopenLog=true\n");
		// the platform's side of binding the host's X5PluginService
		X5PluginService service = Robolectric.buildService(X5PluginService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, X5PluginService.class),
				service.onBind(new Intent(app, X5PluginService.class)));
	}

	@After
	public void tearDown() {
		X52LaunchHelper.ins().clearAll();
	}

	@Test
	public void launchRunsThePluginScreenInTheProxyWithItsService() {
		assertSame(host, X52LaunchHelper.ins().getCurrentActivity());
		X52ProxyBundle data = new X52ProxyBundle();
		data.put("_uid", "10001");

		X52LaunchHelper.ins().launchX5Game(apk.getPath(), data);

		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(PX52GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("support.X52GameActivity", started.getStringExtra(X52Support_Global.TARGET_INS_ACTIVITY_BUNDLE_KEY));
		assertEquals("10001", X52LogicHelper.ins().getExtra("_uid"));
		assertEquals("x52game", X52Support_Global.ProductName);

		PX52GameActivity proxy = Robolectric.buildActivity(PX52GameActivity.class, started).setup().get();
		TextView screen = (TextView) proxy.getPluginActivity().IGetContentView();
		assertEquals("X52 game plug-in: service bound", screen.getText().toString());
	}

	@Test
	public void oldPluginLaunchGoesThroughTheX5Distribute() {
		X52LaunchHelper.ins().launchX5Game(apk.getPath(), new X52ProxyBundle(), LaunchEnum.LAUNCH_X51_MOBILE);

		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(PX52GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("com.h3d.qqx5.community.ui.X5GameActivity",
				started.getStringExtra(X52Support_Global.TARGET_INS_ACTIVITY_BUNDLE_KEY));
		assertEquals(LaunchEnum.LAUNCH_X51_MOBILE, X52LaunchHelper.ins().getLaunchType());
	}

	@Test
	public void aSecondLaunchWhileOneRunsStartsNothing() {
		X52LaunchHelper.ins().launchX5Game(apk.getPath(), new X52ProxyBundle());
		shadowOf(host).getNextStartedActivity();

		X52LaunchHelper.ins().launchX5Game(apk.getPath(), new X52ProxyBundle());

		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void aLaunchWithoutItsPackageStartsNothingAndLeavesTheNextFree() {
		X52LaunchHelper.ins().launchX5Game(new File(tmp.getRoot(), "gone.apk").getPath(), new X52ProxyBundle());
		assertNull(shadowOf(host).getNextStartedActivity());

		X52LaunchHelper.ins().launchX5Game(apk.getPath(), new X52ProxyBundle());

		assertEquals(PX52GameActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loadX5ReportsThePackageVersionOrAnError() {
		assertEquals(7, X52LogicHelper.ins().loadX5(apk.getPath(), LaunchEnum.LAUNCH_X52_MOBILE));
		assertEquals(FileUtil.ERROR_APK_VERSION,
				X52LogicHelper.ins().loadX5(new File(tmp.getRoot(), "gone.apk").getPath(), LaunchEnum.LAUNCH_X52_MOBILE));
	}

	@Test
	public void launchBeforeInitX5AppFails() {
		X52LogicHelper.ins().setHostContext(null);
		try {
			X52LaunchHelper.ins().launchX5Game(apk.getPath(), new X52ProxyBundle());
			fail();
		} catch (X5PlugsException expected) {
			assertTrue(expected.getMessage().startsWith("X5-->>"));
		}
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void clearAllFinishesEveryRunningPluginScreen() {
		X52LaunchHelper.ins().launchX5Game(apk.getPath(), new X52ProxyBundle());
		Intent started = shadowOf(host).getNextStartedActivity();
		PX52GameActivity first = Robolectric.buildActivity(PX52GameActivity.class, started).setup().get();
		PX52GameActivity second = Robolectric.buildActivity(PX52GameActivity.class, started).setup().get();

		X52LaunchHelper.ins().clearAll();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}
}
