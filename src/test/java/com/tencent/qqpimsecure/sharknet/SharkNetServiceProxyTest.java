package com.tencent.qqpimsecure.sharknet;

import static com.raltara.ui.WifiTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import Protocol.MBase.CSDataReport;
import Protocol.MBase.CSSharkConf;
import Protocol.MBase.EDataReportKey;
import Protocol.MBase.KeepAlivePolicy;
import Protocol.MBase.ReportMAZU;
import Protocol.MBase.ReportValue;
import Protocol.MBase.SCSharkConf;
import Protocol.MCommon.ECmd;
import meri.service.ISharkCallBack;
import meri.service.SharkCommonConst;
import pelmelix.common.module.sdknetpool.sharknetwork.SharkServer;

/** The shark network service: JCE requests encoded, answered by the SDK's server, and reports. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharkNetServiceProxyTest {

	private SharkNetServiceProxy shark;

	static class Result implements ISharkCallBack {
		final AtomicReference<Object[]> done = new AtomicReference<Object[]>();

		@Override
		public void onFinish(int errorCode, int keepAliveConnection, int state, int requestId, JceStruct response) {
			done.set(new Object[] { errorCode, response });
		}

		int error() throws Exception {
			waitFor(() -> done.get() != null);
			return (Integer) done.get()[0];
		}

		JceStruct response() {
			return (JceStruct) done.get()[1];
		}
	}

	@Before
	public void setUp() throws Exception {
		initSdk();
		shark = new SharkNetServiceProxy(1L);
	}

	@Test
	public void sharkConfIsEncodedAndAnswered() throws Exception {
		CSSharkConf req = new CSSharkConf();
		Result r = new Result();
		shark.sendShark(ECmd.Cmd_CSSharkConf, req, new SCSharkConf(),
				SharkCommonConst.SEND_JCE_PRIORITY_NORMAL | SharkCommonConst.CALLBACK_RUN_ON_UI, r);
		assertEquals(0, r.error());
		SCSharkConf conf = (SCSharkConf) r.response();
		assertEquals(20170101, conf.hash);
		assertEquals(300, conf.interval);
		assertEquals(443, ((Integer) conf.ports.get(0)).intValue());
		assertEquals(270, ((KeepAlivePolicy) conf.policy.get(0)).keepAlive);
		// the host's headers (PELMELIXWifiManager.init) went with the request
		assertEquals("YOUR_LICENSE_CODE", SharkServer.getInstance().getLastHeaders().get("lc"));
		assertEquals(shark.getGuid(), SharkServer.getInstance().getLastHeaders().get("guid"));

		// with the current hash the server sends only the hash
		req.hash = conf.hash;
		Result again = new Result();
		shark.sendShark(ECmd.Cmd_CSSharkConf, req, new SCSharkConf(), 0, again);
		assertEquals(0, again.error());
		assertNull(((SCSharkConf) again.response()).ports);
	}

	@Test
	public void dataReportReachesTheServerIntact() throws Exception {
		CSDataReport report = new CSDataReport();
		ReportValue v = new ReportValue();
		v.data1 = 120;
		v.data2 = 5000000000L;
		v.data3 = "v1";
		report.data = new HashMap();
		report.data.put(EDataReportKey.EDRK_V1ElapsedAVG, v);
		ReportMAZU m = new ReportMAZU();
		m.nettype = 4;
		m.value = 1;
		report.mazu = new ArrayList();
		report.mazu.add(m);
		report.proVer = 2;
		Result r = new Result();
		shark.sendShark(ECmd.Cmd_CSDataReport, report, null, 0, r);
		assertEquals(0, r.error());

		List<Object> got = SharkServer.getInstance().getReports();
		assertEquals(1, got.size());
		CSDataReport back = (CSDataReport) got.get(0);
		assertEquals(2, back.proVer);
		ReportValue bv = (ReportValue) back.data.get(EDataReportKey.EDRK_V1ElapsedAVG);
		assertEquals(120, bv.data1);
		assertEquals(5000000000L, bv.data2);
		assertEquals("v1", bv.data3);
		assertEquals(4, ((ReportMAZU) back.mazu.get(0)).nettype);
	}

	@Test
	public void unknownCommandAndWrongBodyAreRefused() throws Exception {
		Result unknown = new Result();
		shark.sendShark(9999, new CSSharkConf(), new SCSharkConf(), 0, unknown);
		assertEquals(SharkServer.ERR_UNKNOWN_CMD, unknown.error());
		assertNull(unknown.response());

		// an IP-list request needs its two strings; a conf body lacks them
		Result wrong = new Result();
		shark.sendShark(ECmd.Cmd_CSIPList, new CSSharkConf(), null, 0, wrong);
		assertEquals(SharkServer.ERR_BAD_REQUEST, wrong.error());
	}

	@Test
	public void pushesReachTheRegisteredListener() throws Exception {
		final AtomicReference<JceStruct> got = new AtomicReference<JceStruct>();
		shark.registerSharkPush(ECmd.Cmd_SCSharkConf, new SCSharkConf(), 0, (serviceId, seqid, request) -> {
			got.set(request);
			return null;
		});
		SCSharkConf push = new SCSharkConf();
		push.hash = 7;
		push.userKeepAlive = 60;
		SharkServer.getInstance().push(ECmd.Cmd_SCSharkConf, push);
		assertEquals(60, ((SCSharkConf) got.get()).userKeepAlive);

		assertNotNull(shark.unregisterSharkPush(ECmd.Cmd_SCSharkConf, 0));
		got.set(null);
		SharkServer.getInstance().push(ECmd.Cmd_SCSharkConf, push);
		assertNull(got.get());
	}
}
