// Stand-in for the Wi-Fi SDK's internal text helper (tmsdkobf).
package tmsdkobf;

public class TextUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
