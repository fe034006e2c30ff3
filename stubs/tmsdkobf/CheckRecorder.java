// Stand-in for the Wi-Fi SDK's internal check statistics (tmsdkobf): counts finished checks.
package tmsdkobf;

public class CheckRecorder {
	public static final int ACTION_CHECK_FINISHED = 398501;

	public static void onCheckFinished() {
		ActionReporter.saveActionData(ACTION_CHECK_FINISHED);
	}
}
