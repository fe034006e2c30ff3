package com.cyvadex.supportjar.bean;

/**
 * Kind of plugin a launch loads; the launch name prefixes the plugin's dex and lib folders.
 */
public enum LaunchEnum {
	/** old plugin, driven through plugin.IX5Distribute (OldVersionPluginUtil) */
	LAUNCH_X51_MOBILE("x51mobile"),
	/** current plugin, driven through IX52Distribute */
	LAUNCH_X52_MOBILE("x52mobile");

	private final String launchName;

	LaunchEnum(String launchName) {
		this.launchName = launchName;
	}

	public String getLaunchName() {
		return launchName;
	}
}
