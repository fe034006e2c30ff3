package com.tencent.moduleupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * The module update's download of a module the update CGI named (from 127.0.0.1): kept and
 * recorded when its md5 matches, dropped when not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateRevTest {
	private static final byte[] MODULE = "module bytes".getBytes();
	private HttpServer server;
	private String base;
	private LoadConfig loadConfig;
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/so", exchange -> {
			exchange.sendResponseHeaders(200, MODULE.length);
			OutputStream out = exchange.getResponseBody();
			out.write(MODULE);
			out.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "modules");
		dir.mkdirs();
		loadConfig = new LoadConfig();
		loadConfig.SetContext(RuntimeEnvironment.getApplication());
		loadConfig.getLocalInfo().setFileStoragePathString(dir.getAbsolutePath() + "/");
		LocalInfoRecord record = new LocalInfoRecord();
		Map<String, LocalFileInfo> files = new HashMap<String, LocalFileInfo>();
		files.put("libcodec.so", new LocalFileInfo());
		record.setFileInfosMap(files);
		loadConfig.getLocalInfoRecordMap().put("codec", record);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private UpdateMode update(String md5) {
		UpdateMode update = new UpdateMode();
		update.setUpdateUrl(base + "/so");
		update.setModuleNameString("codec");
		update.setModuleVersionString("2.1");
		update.setModuleMD5String(md5);
		return update;
	}

	@Test
	public void moduleWithRightMd5IsKeptAndRecorded() throws Exception {
		UpdateRev rev = new UpdateRev(loadConfig, new ListInfo());
		assertEquals(0, rev.download(update(md5(MODULE))));
		assertTrue(new File(dir, "codec_2.1/codec").exists());
		assertEquals("2.1", loadConfig.getLocalInfoRecordMap().get("codec").getModuleVersionString());
		assertEquals("codec_2.1", loadConfig.getLocalInfoRecordMap().get("codec").getRelativePathString());
	}

	@Test
	public void moduleWithWrongMd5IsDropped() throws Exception {
		UpdateRev rev = new UpdateRev(loadConfig, new ListInfo());
		assertEquals(273, rev.download(update("00000000000000000000000000000000")));
		assertFalse(new File(dir, "codec_2.1/codec").exists());
	}
}
