package com.zenvelia.supportjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.widget.TextView;

import backend.PluginArchive;
import com.cyvadex.supportjar.X52LaunchHelper;
import com.zenvelia.supportjar.exception.X5PlugsException;
import com.zenvelia.supportjar.plugin.APPluginStatic;
import com.zenvelia.supportjar.proxy.PX5GameActivity;

import com.tencent.gamehelper.manager.AccountMgr;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;

/** Checking, loading and launching an X5 plug-in package (the copy BaseActivity and XuanWu use). */
@RunWith(RobolectricTestRunner.class)
public class LaunchHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Activity host;
	private File apk;

	@Before
	public void setUp() throws Exception {
		// each test has a new application: forget the one an earlier test initialised with
		Field hostContext = LogicHelper.class.getDeclaredField("mcontext");
		hostContext.setAccessible(true);
		hostContext.set(LogicHelper.ins(), null);
		X52LaunchHelper.ins().setInLaunch(false);
		// the app's start has run: proxy screens open without restoring the login first
		WelcomeActivity.isShowing = true;
		// nobody signed in: no login an earlier test left is reported when the app goes to the back
		AccountMgr.getInstance().setPlatformAccountInfo(null);

		LogicHelper.initX5APP(RuntimeEnvironment.getApplication());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		apk = PluginArchive.build(tmp.getRoot(), "com.h3d.qqx5.community", "com.h3d.qqx5.community.ui.X5GameActivity", null);
	}

	@After
	public void tearDown() {
		APPluginStatic.removeAll();
		LogicHelper.ins().clear();
	}

	@Test
	public void launchRunsThePluginScreenInTheProxy() {
		assertSame(host, LaunchHelper.ins().getCurrentActivity());
		ArrayMap<String, Object> data = new ArrayMap<>();
		data.put("_uid", "10001");

		LaunchHelper.ins().launchX5Game(apk.getPath(), data);

		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(PX5GameActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("10001", LogicHelper.ins().getBundle().get("_uid"));
		PX5GameActivity proxy = Robolectric.buildActivity(PX5GameActivity.class, started).setup().get();
		TextView screen = (TextView) proxy.getPluginActivity().IGetContentView();
		assertEquals("X5 game plug-in", screen.getText().toString());
	}

	@Test
	public void proxyWithoutTargetRunsThePackagesFirstActivity() {
		LaunchHelper.ins().launchX5Game(apk.getPath(), new ArrayMap<String, Object>());
		shadowOf(host).getNextStartedActivity();

		PX5GameActivity proxy = Robolectric.buildActivity(PX5GameActivity.class, new Intent()).setup().get();

		assertEquals("com.h3d.qqx5.community.ui.X5GameActivity", proxy.getPluginActivity().getClass().getName());
	}

	@Test
	public void missingPackageFailsAndStartsNothing() {
		try {
			LaunchHelper.ins().launchX5Game(new File(tmp.getRoot(), "gone.apk").getPath(), new ArrayMap<String, Object>());
			fail();
		} catch (X5PlugsException expected) {
		}
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void fileThatIsNoPackageFailsAndStartsNothing() throws Exception {
		File notApk = tmp.newFile("half.apk");
		java.nio.file.Files.write(notApk.toPath(), new byte[] {1, 2, 3});
		try {
			LaunchHelper.ins().launchX5Game(notApk.getPath(), new ArrayMap<String, Object>());
			fail();
		} catch (X5PlugsException expected) {
		}
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void proxyWithoutLoadedPluginFinishes() {
		LogicHelper.ins().clear();

		PX5GameActivity proxy = Robolectric.buildActivity(PX5GameActivity.class, new Intent()).setup().get();

		assertTrue(proxy.isFinishing());
		assertNull(proxy.getPluginActivity());
	}

	@Test
	public void onlyTheCurrentActivitysDestroyClearsIt() {
		ActivityController<Activity> below = Robolectric.buildActivity(Activity.class).setup();
		ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).setup();
		assertSame(top.get(), LaunchHelper.ins().getCurrentActivity());

		below.pause().stop().destroy();
		assertSame(top.get(), LaunchHelper.ins().getCurrentActivity());

		top.pause().stop().destroy();
		assertNull(LaunchHelper.ins().getCurrentActivity());
	}
}
