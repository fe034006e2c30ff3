package com.tencent.qqlive.mediaplayer.logic;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.api.TVK_NetVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import org.json.JSONObject;

import java.util.List;

/**
 * Reads player strategies (a player config json) and finds a definition in a definition list.
 */
public class StrategyParser {
	public static void parseStrategies(String strategies) throws Exception {
		if (TextUtils.isEmpty(strategies)) {
			return;
		}
		MediaPlayerConfig.applyPlayerConfig(new JSONObject(strategies));
	}

	/** Index of the definition in the list by its key, -1 when absent. */
	public static int indexOfDefinition(TVK_NetVideoInfo.DefnInfo definition, List<TVK_NetVideoInfo.DefnInfo> list) {
		if (definition == null || list == null) {
			return -1;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null && TextUtils.equals(list.get(i).getmDefn(), definition.getmDefn())) {
				return i;
			}
		}
		return -1;
	}
}
