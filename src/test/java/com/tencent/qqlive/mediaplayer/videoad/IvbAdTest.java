package com.tencent.qqlive.mediaplayer.videoad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.tencent.ads.service.AdConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An in-video ad as the player asks for it (VideoAdFactory.createIvbAd, loadAd) from an ad server
 * on 127.0.0.1: an ad for one video, "no ad" for another, and the report ping of a shown ad.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IvbAdTest {
	private HttpServer server;
	private final List<String> pings = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/livemsg", exchange -> {
			String query = exchange.getRequestURI().getQuery();
			String body = query.contains("vid=v0001")
					? "{\"code\":0,\"aid\":\"a1\",\"ads\":[{\"lcount\":1,\"vid\":\"ad01\",\"duration\":15,"
							+ "\"urls\":[\"" + base + "/ad01.mp4\"],\"report\":{\"url\":\"" + base + "/ping?l=1\",\"time\":0}}]}"
					: "{\"code\":200,\"msg\":\"no ad\"}";
			reply(exchange, body);
		});
		server.createContext("/ping", exchange -> {
			pings.add(exchange.getRequestURI().getQuery());
			reply(exchange, "");
		});
		server.start();
		AdConfig.getInstance().setServer(base);
		TVK_SDKMgr.initSdk(RuntimeEnvironment.getApplication(), "test-key", "");
	}

	private static void reply(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static class Callback implements IvbAd.IvbAdCallback {
		final AtomicInteger received = new AtomicInteger();
		final AtomicInteger failed = new AtomicInteger();
		volatile boolean noAd;

		@Override
		public void onAdReceived() {
			received.incrementAndGet();
		}

		@Override
		public void onAdFailed(int errorCode, boolean noAd) {
			this.noAd = noAd;
			failed.incrementAndGet();
		}

		@Override
		public void onLandingViewWillPresent() {
		}

		@Override
		public void onLandingViewClosed() {
		}

		@Override
		public void onPauseApplied() {
		}

		@Override
		public void onResumeApplied() {
		}

		@Override
		public long getPlayPosition() {
			return 0;
		}

		@Override
		public void onIvbDestroyed() {
		}
	}

	private Callback load(String vid) throws InterruptedException {
		FrameLayout view = new FrameLayout(RuntimeEnvironment.getApplication());
		IvbAd ad = VideoAdFactory.createIvbAd(RuntimeEnvironment.getApplication(), view, null);
		Callback callback = new Callback();
		ad.setCallback(callback);
		ad.loadAd(0, 1, 0, new TVK_PlayerVideoInfo(2, vid, ""), "hd", new TVK_UserInfo("", ""));
		for (int i = 0; i < 600 && callback.received.get() + callback.failed.get() == 0; i++) {
			Thread.sleep(50);
			ShadowLooper.shadowMainLooper().idle();
		}
		return callback;
	}

	@Test
	public void adOfTheVideoIsReceivedAndPinged() throws Exception {
		Callback callback = load("v0001");
		assertEquals(1, callback.received.get());
		for (int i = 0; i < 600 && pings.isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, pings.size());
		assertTrue(pings.get(0).contains("vid=v0001"));
	}

	@Test
	public void videoWithoutAdTellsNoAd() throws Exception {
		Callback callback = load("v0002");
		assertEquals(1, callback.failed.get());
		assertTrue(callback.noAd);
	}
}
