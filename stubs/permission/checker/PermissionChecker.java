// Stand-in for the permission checker library (permission.checker): whether every one of the
// given runtime permissions is granted to the app, asked of the system.
package permission.checker;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null)
            return false;
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                    != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
}
