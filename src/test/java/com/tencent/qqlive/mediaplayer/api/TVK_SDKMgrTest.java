package com.tencent.qqlive.mediaplayer.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;


import com.sun.net.httpserver.HttpServer;
import com.tencent.omg.stat.StatServiceImpl;
import com.tencent.qqlive.mediaplayer.config.CgiServerConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig.PlayerConfig;
import com.tencent.qqlive.mediaplayer.player.SystemMediaPlayerManager;
import com.tencent.qqlive.mediaplayer.view.IVideoViewBase;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Opens a video by id as the app's TvkVideoManager does: TVK_SDKMgr.initSdk (MainApplication),
 * then the proxy factory's view and player, then openMediaPlayer; the video info CGI is a local
 * server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TVK_SDKMgrTest {
	private static final String VINFO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
			+ "<fl><fi><name>sd</name><id>1</id><sl>0</sl></fi><fi><name>hd</name><id>2</id><sl>1</sl></fi></fl>"
			+ "<vl><vi><vid>v0001</vid><fn>v0001.mp4</fn><td>30</td><vw>1280</vw><vh>720</vh>"
			+ "<ul><ui><url>http://127.0.0.1/video/</url></ui></ul></vi></vl></root>";

	private HttpServer server;
	private String savedVinfo;
	private String savedVinfoBk;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/getvinfo", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			byte[] body;
			int status;
			if (query != null && query.contains("vid=v0001")) {
				body = VINFO.getBytes("UTF-8");
				status = 200;
			} else {
				body = "no such video".getBytes("UTF-8");
				status = 404;
			}
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		savedVinfo = CgiServerConfig.vinfoServer;
		savedVinfoBk = CgiServerConfig.vinfoBkServer;
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/getvinfo";
		CgiServerConfig.vinfoServer = base;
		CgiServerConfig.vinfoBkServer = base;
		TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "test-key", "");
	}

	@After
	public void tearDown() {
		CgiServerConfig.vinfoServer = savedVinfo;
		CgiServerConfig.vinfoBkServer = savedVinfoBk;
		server.stop(0);
	}

	private TVK_IMediaPlayer createPlayer() {
		Application app = RuntimeEnvironment.getApplication();
		TVK_IProxyFactory factory = TVK_SDKMgr.getProxyFactory();
		IVideoViewBase view = factory.createVideoView(app);
		TVK_IMediaPlayer player = factory.createMediaPlayer(app, view);
		assertNotNull(player);
		return player;
	}

	private static void waitFor(AtomicInteger counter) throws InterruptedException {
		for (int i = 0; i < 600 && counter.get() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.shadowMainLooper().idle();
		}
	}

	@Test
	public void openByVidPlaysAndReportsQuality() throws Exception {
		boolean surfaceOnOpen = PlayerConfig.system_player_set_surface_on_open;
		PlayerConfig.system_player_set_surface_on_open = false;
		try {
			TVK_IMediaPlayer player = createPlayer();
			AtomicInteger preparing = new AtomicInteger();
			AtomicInteger prepared = new AtomicInteger();
			AtomicReference<TVK_NetVideoInfo> info = new AtomicReference<>();
			player.setOnVideoPreparingListener(p -> preparing.incrementAndGet());
			player.setOnNetVideoInfoListener((p, netVideoInfo) -> {
				info.set(netVideoInfo);
				// The system player (Robolectric's) is told what the play url holds.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(((VideoInfo) netVideoInfo).getPlayUrl()),
						new ShadowMediaPlayer.MediaInfo(30000, 0));
			});
			player.setOnVideoPreparedListener(p -> prepared.incrementAndGet());
			// the stand-in keeps the newest 1000 events of the whole run: counted from empty
			synchronized (StatServiceImpl.events) {
				StatServiceImpl.events.clear();
			}
			int reportsBefore = StatServiceImpl.events.size();

			player.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo("", ""),
					new TVK_PlayerVideoInfo(2, "v0001", ""), "hd", 0, 0);
			waitFor(prepared);

			assertEquals(1, preparing.get());
			assertEquals("hd", info.get().getCurDefinition().getmDefn());
			assertEquals(2, info.get().getDefinitionList().size());
			assertTrue(((VideoInfo) info.get()).getPlayUrl().startsWith("http://127.0.0.1/video/v0001.mp4?"));
			assertEquals(1, prepared.get());
			player.start();
			assertTrue(player.isPlaying());
			player.pause();
			assertTrue(player.isPauseing());
			player.release();
			// The quality report of the player start (open to prepared) is tracked on the report
			// thread.
			for (int i = 0; i < 600 && StatServiceImpl.events.size() == reportsBefore; i++) {
				Thread.sleep(50);
			}
			assertTrue(StatServiceImpl.events.size() > reportsBefore);
			assertEquals("boss_cmd_player_quality_feitian", StatServiceImpl.events.get(reportsBefore)[0]);
		} finally {
			PlayerConfig.system_player_set_surface_on_open = surfaceOnOpen;
		}
	}

	@Test
	public void urlThePlayerCannotOpenGivesPlayerError() throws Exception {
		String url = "http://127.0.0.1/video/broken.mp4";
		ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreadable"));
		boolean surfaceOnOpen = PlayerConfig.system_player_set_surface_on_open;
		PlayerConfig.system_player_set_surface_on_open = false;
		try {
			TVK_IMediaPlayer player = createPlayer();
			AtomicInteger errors = new AtomicInteger();
			AtomicInteger model = new AtomicInteger();
			AtomicInteger code = new AtomicInteger();
			player.setOnErrorListener((p, m, what, extra, detail, obj) -> {
				model.set(m);
				code.set(what);
				errors.incrementAndGet();
				return false;
			});
			player.openMediaPlayerByUrl(RuntimeEnvironment.getApplication(), url, 0, 0);
			waitFor(errors);

			assertEquals(1, errors.get());
			assertEquals(122, model.get());
			assertEquals(1012, code.get());
			assertTrue(!player.isPlaying());
			player.release();
		} finally {
			PlayerConfig.system_player_set_surface_on_open = surfaceOnOpen;
		}
	}

	@Test
	public void unknownVidGivesCgiError() throws Exception {
		TVK_IMediaPlayer player = createPlayer();
		AtomicInteger errors = new AtomicInteger();
		AtomicInteger model = new AtomicInteger();
		AtomicInteger code = new AtomicInteger();
		player.setOnErrorListener((p, m, what, extra, detail, obj) -> {
			model.set(m);
			code.set(what);
			errors.incrementAndGet();
			return false;
		});

		player.openMediaPlayer(RuntimeEnvironment.getApplication(), new TVK_UserInfo("", ""),
				new TVK_PlayerVideoInfo(2, "nope", ""), "hd", 0, 0);
		waitFor(errors);

		assertEquals(1, errors.get());
		assertEquals(101, model.get());
		assertEquals(1404, code.get());
		player.release();
	}

	@Test
	public void openWithoutVidIsRefused() {
		TVK_IMediaPlayer player = createPlayer();
		AtomicInteger errors = new AtomicInteger();
		player.setOnErrorListener((p, m, what, extra, detail, obj) -> {
			errors.incrementAndGet();
			return false;
		});
		player.openMediaPlayer(RuntimeEnvironment.getApplication(), null,
				new TVK_PlayerVideoInfo(2, "", ""), "hd", 0, 0);
		assertEquals(1, errors.get());
		assertTrue(!player.isPlaying());
		player.release();
	}

	/** The system player reports the network the system is on: 1 on Wi-Fi, 4 on LTE, 0 with none. */
	@Test
	public void systemPlayerReportsTheSystemsNetwork() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		SystemMediaPlayerManager player = new SystemMediaPlayerManager(app, null, null);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, player.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertEquals(4, player.getNetworkType());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, player.getNetworkType());
	}
}
