// Stand-in for the Wi-Fi SDK's server, run in the process: it decodes each JCE request by its
// command, answers the config and address-list requests, keeps the reports it receives, and keeps
// a table of shared Wi-Fi hotspots (what the server knows of a BSSID: password, score, delay,
// success rate) that the native check (f.k.l.x) asks. Unknown commands and undecodable requests
// are refused with an error code.
package pelmelix.common.module.sdknetpool.sharknetwork;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Protocol.MBase.CSDataReport;
import Protocol.MBase.CSIPList;
import Protocol.MBase.CSSharkConf;
import Protocol.MBase.KeepAlivePolicy;
import Protocol.MBase.SCIPList;
import Protocol.MBase.SCSharkConf;
import Protocol.MCommon.ECmd;
import tmsdkobf.SharkRequest;

public class SharkServer {
	public static final int CMD_WIFI_REPORT = 3122;
	public static final int ERR_BAD_REQUEST = -4;
	public static final int ERR_UNKNOWN_CMD = -5;

	/** one hotspot the server knows */
	public static class Hotspot {
		public String ssid;
		public String bssid;
		public String password;
		public int score;
		public float delay;
		public float successRate;
		public int customerType;

		public Hotspot(String ssid, String bssid, String password, int score, float delay, float successRate) {
			this.ssid = ssid;
			this.bssid = bssid;
			this.password = password;
			this.score = score;
			this.delay = delay;
			this.successRate = successRate;
		}
	}

	private static final SharkServer instance = new SharkServer();

	private final int confHash = 20170101;
	private final Map<String, Hotspot> hotspots = new HashMap<String, Hotspot>();
	private final List<Object> reports = new ArrayList<Object>();
	private final List<SharkQueueProxy> queues = new ArrayList<SharkQueueProxy>();
	private Map<String, String> lastHeaders = new HashMap<String, String>();

	public static SharkServer getInstance() {
		return instance;
	}

	synchronized void attach(SharkQueueProxy queue) {
		queues.add(queue);
	}

	public synchronized void addHotspot(Hotspot h) {
		hotspots.put(h.bssid, h);
	}

	public synchronized Hotspot findHotspot(String bssid) {
		return hotspots.get(bssid);
	}

	public synchronized void clear() {
		hotspots.clear();
		reports.clear();
	}

	public synchronized List<Object> getReports() {
		return Collections.unmodifiableList(new ArrayList<Object>(reports));
	}

	public synchronized Map<String, String> getLastHeaders() {
		return lastHeaders;
	}

	/** sends a push to every queue that registered for the command */
	public void push(int cmdId, JceStruct body) {
		List<SharkQueueProxy> copy;
		synchronized (this) {
			copy = new ArrayList<SharkQueueProxy>(queues);
		}
		byte[] bytes = body == null ? null : body.toByteArray();
		for (SharkQueueProxy q : copy) {
			q.onPush(cmdId, bytes);
		}
	}

	private static <T extends JceStruct> T decode(T struct, byte[] body) {
		struct.readFrom(new JceInputStream(body));
		return struct;
	}

	synchronized byte[] handle(int cmdId, byte[] body, Map<String, String> headers, int[] retCode) {
		lastHeaders = headers;
		retCode[0] = 0;
		try {
			switch (cmdId) {
			case ECmd.Cmd_CSSharkConf: {
				CSSharkConf req = decode(new CSSharkConf(), body);
				SCSharkConf resp = new SCSharkConf();
				resp.hash = confHash;
				if (req.hash != confHash) {
					resp.interval = 300;
					resp.ports = new ArrayList();
					resp.ports.add(Integer.valueOf(443));
					KeepAlivePolicy p = new KeepAlivePolicy();
					p.start = (int) (System.currentTimeMillis() / 1000);
					p.keepAlive = 270;
					p.connPan = 443;
					resp.policy = new ArrayList();
					resp.policy.add(p);
					resp.userKeepAlive = 270;
				}
				return resp.toByteArray();
			}
			case ECmd.Cmd_CSIPList: {
				CSIPList req = decode(new CSIPList(), body);
				SCIPList resp = new SCIPList();
				resp.hash = (req.keyLc + req.clientIp).hashCode();
				resp.validperiod = 86400;
				resp.cmvips = new ArrayList();
				resp.cmvips.add("localhost:443");
				resp.univips = new ArrayList(resp.cmvips);
				resp.ctvips = new ArrayList(resp.cmvips);
				return resp.toByteArray();
			}
			case ECmd.Cmd_CSDataReport:
				reports.add(decode(new CSDataReport(), body));
				return new byte[0];
			case CMD_WIFI_REPORT:
				reports.add(decode(new SharkRequest(), body));
				return new byte[0];
			default:
				retCode[0] = ERR_UNKNOWN_CMD;
				return null;
			}
		} catch (RuntimeException e) {
			retCode[0] = ERR_BAD_REQUEST;
			return null;
		}
	}
}
