// Stand-in for the Wi-Fi SDK's context (pelmelix.commonWifi): init keeps the host's application
// context, its header hook (SpeedTimerTask, applied to every request sent to the SDK's server) and
// its installed-packages provider; the switches are kept as given.
package pelmelix.commonWifi;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PELMELIXContext extends pelmelix.common.PELMELIXContext {

	public interface InstalledPackagesProvider {
		List<PackageInfo> getInstalledPackages(int flag);
	}

	private static SpeedTimerTask sHeaderTask;
	private static InstalledPackagesProvider sPackagesProvider;
	private static boolean sLogEnable = false;
	private static boolean sAutoConnection = false;

	public static boolean init(Context context, SpeedTimerTask headerTask, InstalledPackagesProvider provider) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sHeaderTask = headerTask;
		sPackagesProvider = provider;
		return true;
	}

	public static void setPELMELIXLogEnable(boolean enable) {
		sLogEnable = enable;
	}

	public static boolean isLogEnable() {
		return sLogEnable;
	}

	public static void setAutoConnectionSwitch(boolean on) {
		sAutoConnection = on;
	}

	public static boolean getAutoConnectionSwitch() {
		return sAutoConnection;
	}

	public static Map<String, String> addHeaders(Map<String, String> headers) {
		SpeedTimerTask task = sHeaderTask;
		return task == null ? headers : task.addHeaders(headers);
	}

	public static List<PackageInfo> getInstalledPackages(int flag) {
		InstalledPackagesProvider p = sPackagesProvider;
		return p == null ? null : p.getInstalledPackages(flag);
	}
}
