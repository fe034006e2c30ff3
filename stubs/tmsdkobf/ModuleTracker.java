// Stand-in for the Wi-Fi SDK's internal module tracker (tmsdkobf): remembers created modules.
package tmsdkobf;

import java.util.HashSet;
import java.util.Set;

public class ModuleTracker {
	private static final Set<Integer> created = new HashSet<Integer>();

	public static synchronized void onModuleCreated(int module) {
		created.add(module);
	}
}
