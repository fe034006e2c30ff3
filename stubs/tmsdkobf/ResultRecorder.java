// Stand-in for the Wi-Fi SDK's internal result statistics (tmsdkobf): counts results by kind.
package tmsdkobf;

public class ResultRecorder {
	public static final int ACTION_RESULT_BASE = 398600;

	public static void record(int kind) {
		ActionReporter.saveActionData(ACTION_RESULT_BASE + kind);
	}
}
