package com.cyvadex.supportjar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvadex.supportjar.helperCallBack.IX52GetTencentTickCallBack;
import com.cyvadex.supportjar.proxy.PX52GameActivity;
import com.cyvadex.supportjar.proxy.X5PluginService;
import com.cyvadex.supportjar.utils.X52Support_Global;
import com.zenvelia.supportjar.LogicHelper;
import com.zenvelia.supportjar.plugin.APPluginStatic;
import com.zenvelia.supportjar.proxy.PX5GameActivity;
import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.jump.ActionRouter;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.game.AddGameActivity;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.ui.xuanwu.XuanWuAPKActivity;
import com.tencent.gamehelper.ui.xuanwu.XuanWuDownloadAPKManager;
import com.tencent.gamehelper.ui.xuanwu.XuanWuFragment;

import java.io.File;
import java.lang.reflect.Field;

import backend.PluginArchive;
import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The X5 and X52 games as the app opens them: a 10014 button opens the XuanWu screen of the
 * current game; once its plug-in is downloaded, the enter button launches it into PX5GameActivity
 * (game 10020) or PX52GameActivity (game 10021).
 */
@RunWith(RobolectricTestRunner.class)
public class XuanWuLaunchTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final GameItem game = new GameItem();
	private final Role role = new Role();

	@Before
	public void setUp() throws Exception {
		NetResult.signIn();
		StorageManager.getInstance().initManual("10001");
		Backend.start(app);
		X52LaunchHelper.ins().setInLaunch(false);
		// what MainApplication's start does in the builds for games 10020 and 10021 (this build's
		// game is 10010)
		Field host = LogicHelper.class.getDeclaredField("mcontext");
		host.setAccessible(true);
		host.set(LogicHelper.ins(), null);
		LogicHelper.initX5APP(app);
		X52LogicHelper.ins().setHostContext(null);
		X52LogicHelper.initX5APP(app);
		X5PluginService service = Robolectric.buildService(X5PluginService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, X5PluginService.class),
				service.onBind(new Intent(app, X5PluginService.class)));
	}

	@After
	public void tearDown() {
		X52LaunchHelper.ins().clearAll();
		APPluginStatic.removeAll();
		// the signed-in user's database outlives the test
		GameStorage.getInstance().del(game);
		RoleStorage.getInstance().del(role);
		AccountMgr.getInstance().setPlatformAccountInfo(null);
		Backend.stop();
	}

	/** The XuanWu screen of gameId, offering the download of its plug-in. */
	private XuanWuAPKActivity offer(int gameId) {
		game.f_gameId = gameId;
		game.f_role = true;
		GameStorage.getInstance().add(game, false);
		AccountMgr.getInstance().setCurrentGame(gameId, false);
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		ActionRouter.dispatch(home, null, new ButtonInfo("{\"type\":10014}"));
		XuanWuAPKActivity screen = Robolectric.buildActivity(XuanWuAPKActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// as on a change of the current game; the check is asked again, as its first answer may come
		// before the screen listens
		((XuanWuFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onContentRefresh();
		XuanWuDownloadAPKManager.getInstance(gameId).checkUpdate();
		// the screen offers the download (ActionRouterTest's), which brings in the plug-in
		NetResult.waitFor(() -> screen.findViewById(R.id.downloadorupdate).isShown());
		return screen;
	}

	/** The XuanWu screen of gameId with the plug-in (first activity, distribute config) downloaded. */
	private XuanWuAPKActivity open(int gameId, String pkg, String first, String distribute) throws Exception {
		XuanWuAPKActivity screen = offer(gameId);
		File apk = new File(XuanWuDownloadAPKManager.getInstance(gameId).getApkPath());
		apk.getParentFile().mkdirs();
		PluginArchive.build(apk.getParentFile(), pkg, first, distribute).renameTo(apk);
		XuanWuDownloadAPKManager.getInstance(gameId).onFinished();
		NetResult.waitFor(() -> screen.findViewById(R.id.enter).isShown());
		return screen;
	}

	private void bindRole(int gameId) {
		role.f_roleId = 30001L;
		role.f_gameId = gameId;
		role.f_isMainRole = true;
		RoleStorage.getInstance().add(role, false);
	}

	private Intent enter(XuanWuAPKActivity screen) {
		screen.findViewById(R.id.enter).performClick();
		NetResult.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void x52EnterAsksForARoleThenLaunchesThePluginScreenInTheProxy() throws Exception {
		XuanWuAPKActivity screen = open(10021, "com.example.x52game", "support.X52GameActivity",
				"implName=support.X5GameDistribute\nproductName=x52game\n");

		// no role bound yet: the prompt opens instead of the game
		Intent started = enter(screen);
		assertEquals(RoleBindAlertActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(10021, started.getIntExtra("gameId", -1));

		bindRole(10021);
		started = enter(screen);
		assertEquals(PX52GameActivity.class.getName(), started.getComponent().getClassName());
		PX52GameActivity proxy = Robolectric.buildActivity(PX52GameActivity.class, started).setup().get();
		TextView plugin = (TextView) proxy.getPluginActivity().IGetContentView();
		assertEquals("X52 game plug-in: service bound", plugin.getText().toString());
	}

	/** The X52 plug-in asks the host for its player's sign-in ticket (type 64), as the X5 plug-in does. */
	@Test
	public void x52PluginGetsTheSignInTicketOfItsPlayer() throws Exception {
		new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
				new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
		XuanWuAPKActivity screen = open(10021, "com.example.x52game", "support.X52GameActivity",
				"implName=support.X5GameDistribute\nproductName=x52game\n");
		bindRole(10021);
		assertEquals(PX52GameActivity.class.getName(), enter(screen).getComponent().getClassName());

		IX52GetTencentTickCallBack tickets = X52LogicHelper.ins().getExtra(X52Support_Global.S_TENCENT_TICK_CALLBACK_ID);
		assertEquals(64, tickets.getUserSigInfoTicket("10001")._type);
	}

	/**
	 * From the start, 星光舞会 followed in the drawer's game manager and picked in its game list: its 游戏组件 tab (its
	 * menu's type 10014) offers the plug-in the server has for the game (/game/getpkg); once downloaded, the tab shows
	 * the plug-in's own version (the game's own package, not 10020's).
	 */
	@Test
	public void pluginTabDownloadsThePluginAndShowsItsVersion() throws Exception {
		ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
		MainActivity main = mainScreen.get();
		ListView list = main.findViewById(R.id.lv_slider_game);
		NetResult.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		main.findViewById(R.id.ll_game_manager).performClick();
		Intent manager = NetResult.nextStarted(AddGameActivity.class);
		// the followed game leaves the account's store at the end (tearDown)
		game.f_gameId = 10030;
		ActivityController<AddGameActivity> games = Robolectric.buildActivity(AddGameActivity.class, manager).setup();
		GridView grid = games.get().findViewById(R.id.select_game_gridview);
		NetResult.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		int at = ((GameItem) grid.getItemAtPosition(2)).f_gameId == 10030 ? 2 : 1;
		grid.getAdapter().getView(at, null, grid).findViewById(R.id.tgt_id_addgame_content).performClick();
		NetResult.waitFor(() -> list.getAdapter().getCount() == 3);
		int game = 0;
		while (((GameItem) list.getAdapter().getItem(game)).f_gameId != 10030) game++;
		list.getAdapter().getView(game, null, list).performClick();
		NetResult.waitFor(() -> "游戏组件".equals(((TextView) main.getTabGroup().getChildAt(0)).getText().toString()));
		NetResult.waitFor(() -> main.findViewById(R.id.downloadorupdate) != null && main.findViewById(R.id.downloadorupdate).isShown());
		assertTrue(NetResult.request(Backend.server(), "/game/getpkg").contains("gameId=10030"));
		// a mounted card with free room, as the downloader checks before it writes
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(DirManager.rootDir, 1000, 1000, 1000);
		main.findViewById(R.id.downloadorupdate).performClick();
		// the finished download shows the version of the plug-in now on the card
		TextView version = main.findViewById(R.id.version);
		NetResult.waitFor(version::isShown);
		assertEquals("版本V1.3", version.getText().toString());
		assertTrue(NetResult.request(Backend.server(), "/files/stardance.apk").length() > 0);
		games.pause().stop().destroy();
		mainScreen.pause().stop().destroy();
	}

	/** The X5 plug-in the server offers is downloaded (its md5 checked) and opens in the proxy. */
	@Test
	public void x5PluginDownloadedFromTheServerLaunchesItsScreenInTheProxy() throws Exception {
		XuanWuAPKActivity screen = offer(10020);
		// both checks answered (each answer makes the download anew) before the user taps download
		NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/game/getpkg")).count() >= 2);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		// a mounted card with free room, as the downloader checks before it writes
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(DirManager.rootDir, 1000, 1000, 1000);
		screen.findViewById(R.id.downloadorupdate).performClick();
		NetResult.waitFor(() -> screen.findViewById(R.id.enter).isShown());
		assertTrue(NetResult.request(Backend.server(), "/files/gamehelper.apk").length() > 0);
		// checked again with the version now downloaded (2), the server offers no update: the package stays as it is
		XuanWuDownloadAPKManager.getInstance(10020).checkUpdate();
		NetResult.waitFor(() -> Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/game/getpkg") && r.contains("versionCode=2"))
				&& "DOWNLOADFINISH".equals(String.valueOf(XuanWuDownloadAPKManager.getInstance(10020).getState())));
		assertTrue(screen.findViewById(R.id.enter).isShown());
		bindRole(10020);

		Intent started = enter(screen);
		assertEquals(PX5GameActivity.class.getName(), started.getComponent().getClassName());
		PX5GameActivity proxy = Robolectric.buildActivity(PX5GameActivity.class, started).setup().get();
		TextView plugin = (TextView) proxy.getPluginActivity().IGetContentView();
		assertEquals("X5 game plug-in", plugin.getText().toString());
	}
}
