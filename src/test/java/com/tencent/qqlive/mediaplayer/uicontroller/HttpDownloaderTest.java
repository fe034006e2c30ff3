package com.tencent.qqlive.mediaplayer.uicontroller;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpDownloaderTest {
	private HttpServer server;
	private Context savedContext;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			// length 0: a chunked reply with no content length
			exchange.sendResponseHeaders(200, 0);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[2048]);
			out.close();
		});
		server.start();
		// no player context: the file goes to the external Download folder
		savedContext = TencentVideo.getApplicationContext();
		TencentVideo.setApplicationContext(null);
	}

	@After
	public void tearDown() {
		server.stop(0);
		TencentVideo.setApplicationContext(savedContext);
	}

	@Test
	public void downloadsChunkedReplyToDownloadFolder() {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
		int ret = new HttpDownloader().download(RuntimeEnvironment.getApplication(), url, new Handler(Looper.getMainLooper()));
		assertEquals(0, ret);
	}
}
