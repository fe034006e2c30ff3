// Stand-in for the X52 game plug-in package's entry class (support.X5GameDistribute, the class the
// X52 support loads from the plug-in archive): its first screen is X52GameActivity.
package support;

import android.content.Context;

import com.cyvadex.supportjar.IX52Distribute;
import com.cyvadex.supportjar.X52LaunchHelper;
import com.cyvadex.supportjar.proxy.X52PluginActivity;
import com.tencent.android.tpush.XGPushTextMessage;

public class X5GameDistribute implements IX52Distribute {

	public static String lastMessage;
	private Context hostContext;
	private Context innerContext;

	@Override
	public int init(Context hostContext, Context innerContext) {
		this.hostContext = hostContext;
		this.innerContext = innerContext;
		return 0;
	}

	@Override
	public void loadInnerLibrary(String libraryUrl) {
		System.load(libraryUrl);
	}

	@Override
	public void onNotifycation(String message) {
		lastMessage = message;
	}

	@Override
	public void onX5XGTextMessage(Context context, XGPushTextMessage message) {
		lastMessage = message.getContent();
	}

	@Override
	public Class<? extends X52PluginActivity> getFirstActivityClass() {
		return X52GameActivity.class;
	}

	/** The plug-in closed: the launch is over, a new one may start. */
	@Override
	public void onApkClose() {
		X52LaunchHelper.ins().setInLaunch(false);
	}
}
