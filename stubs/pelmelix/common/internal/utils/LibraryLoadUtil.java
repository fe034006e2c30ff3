// Stand-in for the Wi-Fi SDK's native library loader: the SDK's native libraries are not shipped
// here, so loading is a logged no-op; callers fall back on the Java stand-ins.
package pelmelix.common.internal.utils;

import android.content.Context;
import android.util.Log;

public class LibraryLoadUtil {
	public static boolean loadLibrary(Context context, String name) {
		Log.i("LibraryLoadUtil", "native library " + name + " is not loaded (stand-in)");
		return false;
	}
}
