package com.tencent.qqlive.mediaplayer.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps on the device the ad and player configs last fetched from the config servers, and the
 * user's player settings.
 */
public class AdConfigStore {
	private static final String PREFS = "qqlive_mediaplayer_config";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static String getAdConfig(Context context) {
		return prefs(context).getString("ad_config", "");
	}

	public static void saveAdConfig(Context context, String config) {
		prefs(context).edit().putString("ad_config", config).apply();
	}

	public static String getPlayerConfig(Context context) {
		return prefs(context).getString("player_config", "");
	}

	public static void savePlayerConfig(Context context, String config) {
		prefs(context).edit().putString("player_config", config).apply();
	}

	/** A setting the user chose, "" when none. */
	public static String getUserConfig(Context context, String key) {
		return prefs(context).getString("user_" + key, "");
	}

	/** A value of the player config, "" when none. */
	public static String getConfig(Context context, String key) {
		if (context == null) {
			return "";
		}
		return prefs(context).getString("config_" + key, "");
	}
}
