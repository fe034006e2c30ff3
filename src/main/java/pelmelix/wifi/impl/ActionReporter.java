package pelmelix.wifi.impl;

/**
 * 界面操作统计，交给SDK的统计上报
 */
public class ActionReporter {
	public static void saveActionData(int actionCode) {
		tmsdkobf.ActionReporter.saveActionData(actionCode);
	}
}
