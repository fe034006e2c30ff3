// Stand-in for the X5 game plug-in's first screen: a plain text view naming the plug-in.
package com.h3d.qqx5.community.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.cyvadex.supportjar.proxy.X52PluginActivity;

public class X5GameActivity extends X52PluginActivity {

	@Override
	public void IOnCreate(Bundle savedInstanceState) {
		super.IOnCreate(savedInstanceState);
		X5GameDistribute.currentActivity = this;
		TextView text = new TextView(that);
		text.setText("X5 game plug-in");
		setContentView(text);
	}
}
