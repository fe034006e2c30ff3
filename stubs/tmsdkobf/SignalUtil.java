// Stand-in for the Wi-Fi SDK's internal signal helper (tmsdkobf): a signal in dBm (negative)
// becomes a level 0 (weak) to 2 (strong); a level already in that range is kept.
package tmsdkobf;

public class SignalUtil {
	public static int convertLevel(int level) {
		if (level < 0) {
			if (level >= -60) {
				return 2;
			}
			return level >= -80 ? 1 : 0;
		}
		return Math.min(level, 2);
	}
}
