package pelmelix.wifi.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * 扫描周围wifi需要位置权限
 */
public class PermissionHelper {
	public static boolean hasPermission() {
		Context context = PELMELIXContext.getApplicaionContext();
		return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
				|| granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static boolean granted(Context context, String permission) {
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}
}
