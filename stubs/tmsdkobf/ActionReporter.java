// Stand-in for the Wi-Fi SDK's internal statistics reporter (tmsdkobf): counts each action id
// and keeps the last string value given for it, in memory.
package tmsdkobf;

import java.util.HashMap;
import java.util.Map;

public class ActionReporter {
	private static final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
	private static final Map<Integer, String> values = new HashMap<Integer, String>();

	public static synchronized void saveActionData(int actionId) {
		Integer n = counts.get(actionId);
		counts.put(actionId, n == null ? 1 : n + 1);
	}

	public static void saveAction(int actionId) {
		saveActionData(actionId);
	}

	public static synchronized void saveActionString(int actionId, String value) {
		saveActionData(actionId);
		values.put(actionId, value);
	}

	public static synchronized int getCount(int actionId) {
		Integer n = counts.get(actionId);
		return n == null ? 0 : n;
	}
}
