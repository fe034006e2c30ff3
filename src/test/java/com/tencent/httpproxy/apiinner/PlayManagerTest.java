package com.tencent.httpproxy.apiinner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.config.CgiServerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The play manager the player gets from FactoryManager (the download proxy's facade): play url of
 * a video from the video info CGI on 127.0.0.1, the CGI cache for a second ask, and the error code
 * kept for a failed ask.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayManagerTest {
	private static final String VINFO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>"
			+ "<fl><fi><name>sd</name><id>1</id><sl>1</sl></fi></fl>"
			+ "<vl><vi><vid>v0003</vid><fn>v0003.mp4</fn><td>30</td>"
			+ "<ul><ui><url>http://127.0.0.1/video/</url></ui></ul></vi></vl></root>";

	private HttpServer server;
	private final AtomicInteger cgiCalls = new AtomicInteger();
	private String savedVinfo;
	private String savedVinfoBk;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/getvinfo", exchange -> {
			cgiCalls.incrementAndGet();
			boolean known = exchange.getRequestURI().getQuery().contains("vid=v0003");
			byte[] body = (known ? VINFO : "gone").getBytes("UTF-8");
			exchange.sendResponseHeaders(known ? 200 : 404, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		savedVinfo = CgiServerConfig.vinfoServer;
		savedVinfoBk = CgiServerConfig.vinfoBkServer;
		CgiServerConfig.vinfoServer = "http://127.0.0.1:" + server.getAddress().getPort() + "/getvinfo";
		CgiServerConfig.vinfoBkServer = CgiServerConfig.vinfoServer;
		TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "test-key", "");
	}

	@After
	public void tearDown() {
		CgiServerConfig.vinfoServer = savedVinfo;
		CgiServerConfig.vinfoBkServer = savedVinfoBk;
		server.stop(0);
	}

	private static class Result implements PlayListener {
		final AtomicInteger done = new AtomicInteger();
		final AtomicReference<String> response = new AtomicReference<>();
		volatile int errorCode;

		@Override
		public void onGetUrlSuccess(int playId, String response) {
			this.response.set(response);
			done.incrementAndGet();
		}

		@Override
		public void onGetUrlFailed(int playId, int errorCode, String response) {
			this.errorCode = errorCode;
			done.incrementAndGet();
		}
	}

	private int ask(IPlayManager manager, String vid, Result result) throws Throwable {
		int playId = manager.startOnlineOrOfflinePlay(RuntimeEnvironment.getApplication(), 0, "", vid, "sd", false,
				true, 0, result, null, null);
		for (int i = 0; i < 600 && result.done.get() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.shadowMainLooper().idle();
		}
		return playId;
	}

	@Test
	public void playUrlComesFromTheCgiThenFromItsCache() throws Throwable {
		IPlayManager manager = FactoryManager.getPlayManager();
		Result first = new Result();
		int playId = ask(manager, "v0003", first);
		assertEquals(1, first.done.get());
		assertTrue(first.response.get().contains("<vid>v0003</vid>"));
		assertEquals("http://127.0.0.1/video/v0003.mp4", manager.getCurrentPlayURL());

		Result second = new Result();
		ask(FactoryManager.getPlayManager(), "v0003", second);
		assertEquals(1, second.done.get());
		assertEquals(first.response.get(), second.response.get());
		assertEquals(1, cgiCalls.get());
		assertTrue(playId >= 20000);
	}

	@Test
	public void failedAskKeepsItsErrorCode() throws Throwable {
		IPlayManager manager = FactoryManager.getPlayManager();
		Result result = new Result();
		int playId = ask(manager, "v0404", result);
		assertEquals(1, result.done.get());
		assertEquals(1404, result.errorCode);
		assertEquals(1404, manager.getErrorCode(playId));
	}
}
