// Stand-in for the Wi-Fi SDK's internal channel reporter (tmsdkobf): records the report as an
// action.
package tmsdkobf;

public class ChannelReporter {
	public static final int ACTION_CHANNEL_INFO = 398500;

	public static void reportChannelInfo() {
		ActionReporter.saveActionString(ACTION_CHANNEL_INFO, ChannelInfo.getInstance().getChannelId());
	}
}
