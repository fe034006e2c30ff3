// Stand-in for the Wi-Fi SDK's Base64 helper: the same flags as android.util.Base64.
package pelmelix.common.utils;

public class Base64 {
	public static String encodeToString(byte[] input, int flags) {
		return android.util.Base64.encodeToString(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
