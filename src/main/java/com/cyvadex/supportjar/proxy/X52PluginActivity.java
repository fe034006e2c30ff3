package com.cyvadex.supportjar.proxy;

import com.zenvelia.supportjar.proxy.X5PluginActivity;

/**
 * Base of an activity inside an X52 plugin; PX52GameActivity runs it the way PX5GameActivity
 * runs an X5 plugin activity, so it is the X5 base under the X52 name.
 */
public class X52PluginActivity extends X5PluginActivity {
}
