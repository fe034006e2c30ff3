package com.tencent.moduleupdate;

import com.tencent.qqlive.mediaplayer.utils.Logger;

/**
 * Log of the module update, same line format as the player's log.
 */
public class ModuleUpdateLog {
	public static void printTag(String fileName, int module, int level, String tag, String msg) {
		// level is an android.util.Log priority here (Log.INFO = 4, Log.ERROR = 6)
		Logger.log(fileName, module, level >= 6 ? 10 : level == 5 ? 20 : 40, tag, msg);
	}
}
