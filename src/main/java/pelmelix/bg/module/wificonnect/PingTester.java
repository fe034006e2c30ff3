/*
 * Measures round-trip delay to a fixed host and reports it through PingCallback. pingHost waits
 * one second, resolves the name, and passes the address, or the bare name when no address came
 * back, to pingDelay, which runs the system ping and averages the reply times. The callback
 * reports success only when resolution did not throw UnknownHostException and the average is
 * non-negative; every failure path passes -1 as the delay.
 */
package pelmelix.bg.module.wificonnect;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import tmsdkobf.LogUtil;

class PingTester {
	static void pingHost(PingCallback callback) {
		if (callback == null) {
			LogUtil.error("WifiConnectManager-ping", "callback is null");
			return;
		}
		try {
			Thread.sleep(1000L);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			callback.onPingResult(false, -1);
			return;
		}
		boolean isParsed = false;
		String hostName = "ping-target.example";
		String ipAddress = null;
		try {
			InetAddress ia = InetAddress.getByName(hostName);
			if (ia != null)
				ipAddress = ia.getHostAddress();
			isParsed = true;
		} catch (UnknownHostException e) {
			LogUtil.warn("WifiConnectManager-ping", "error in parse host name:" + e.getMessage());
		} catch (Exception e) {
			// Other resolution errors still count as parsed, so the ping goes ahead with the raw
			// host name.
			isParsed = true;
			LogUtil.warn("WifiConnectManager-ping", "other ex in parse:" + e.getMessage());
		}

		int delayTime = -1;
		if (isParsed) {
			if (ipAddress == null)
				ipAddress = hostName;
			delayTime = pingDelay(ipAddress);
			LogUtil.debug("WifiConnectManager-ping", "ping delayTime : " + delayTime);
		}
		callback.onPingResult(isParsed && (delayTime >= 0), delayTime);
	}

	// averages the "time=... ms" values of three ping replies, -1 if they are not all read
	private static int pingDelay(String host) {
		int delay = -1;
		Process process = null;
		try {
			// -c 3 sends three requests and -w 15 limits the whole run to 15 seconds; the output
			// is read only after waitFor returns.
			String command = "ping -c 3 -w 15 " + host;
			process = Runtime.getRuntime().exec(command);
			process.waitFor();
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			int len = 0;
			int totalDelay = 0;
			while ((line = reader.readLine()) != null) {
				int delayIndex = line.indexOf("time=");
				if (delayIndex != -1) {
					int unitIndex = line.indexOf("ms", delayIndex);
					if (unitIndex != -1) {
						// Takes the text from after "time=" up to the character before "ms", e.g.
						// "23.4" from "time=23.4 ms".
						String delayText = line.substring(delayIndex + 5, unitIndex - 1);
						// The running total is truncated to int after each addition: 23.4, 25.9
						// and 30.2 give 23, 48, 78, so delay is 78 / 3 = 26.
						totalDelay = (int) (totalDelay + Float.valueOf(delayText).floatValue());
						len++;
						if (len == 3) {
							delay = totalDelay / 3;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtil.warn("WifiConnectManager-ping", "ping fail : " + e.getMessage());
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return delay;
	}

	static abstract interface PingCallback {
		public abstract void onPingResult(boolean success, int delay);
	}
}
