/*
 * Stand-in for the small permissions.util helper (not served): asks the context whether every
 * given runtime permission is granted.
 */
package permissions.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionChecker {
    private PermissionChecker() {
    }

    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context == null) return false;
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
