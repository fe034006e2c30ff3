// Stand-in for the X5 game plug-in package's entry class (the plug-in the X5 support loads from
// its archive): opens X5GameActivity, a plain plug-in screen, through the host's proxy activity.
package com.h3d.qqx5.community.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvadex.supportjar.X52LaunchHelper;
import com.cyvadex.supportjar.bean.LaunchEnum;
import com.tencent.android.tpush.XGPushTextMessage;
import com.zenvelia.supportjar.plugin.IX5Distribute;
import com.zenvelia.supportjar.proxy.PX5GameActivity;
import com.zenvelia.supportjar.proxy.X5PluginActivity;

public class X5GameDistribute implements IX5Distribute {

	static X5PluginActivity currentActivity;
	public static String lastMessage;
	private Context hostContext;

	@Override
	public int init(Context activity) {
		hostContext = activity;
		return 0;
	}

	/** Under the X52 support's old-version launch the X52 proxy runs it, else the X5 proxy. */
	@Override
	public void openX5GameActivity(Activity from, Intent intent) {
		if (X52LaunchHelper.ins().getLaunchType() == LaunchEnum.LAUNCH_X51_MOBILE) {
			intent.setClassName(from, X5GameActivity.class.getName());
			X52LaunchHelper.ins().startActivity(intent);
		} else {
			intent.setClass(from, PX5GameActivity.class);
			intent.putExtra(PX5GameActivity.TARGET_INS_ACTIVITY_KEY, X5GameActivity.class.getName());
			from.startActivity(intent);
		}
	}

	@Override
	public X5PluginActivity getActivity() {
		return currentActivity;
	}

	@Override
	public void onX5XGTextMessage(Context context, XGPushTextMessage message) {
		lastMessage = message.getContent();
	}
}
