package com.tencent.qqlive.mediaplayer.config;


import org.json.JSONObject;

/**
 * The video CGI servers (video info, key, time check), with their backups, as the player config
 * from the server last set them.
 */
public class CgiServerConfig {
	public static String vinfoServer = "http://vv.video.example/getvinfo";
	public static String vinfoBkServer = "http://bkvv.video.example/getvinfo";
	public static String vkeyServer = "http://vv.video.example/getvkey";
	public static String vkeyBkServer = "http://bkvv.video.example/getvkey";
	public static String checkTimeServer = "http://vv.video.example/checktime";
	public static String checkTimeBkServer = "http://bkvv.video.example/checktime";
	public static String vbkeyServerNew = "http://vv.video.example/getvbkey";
	public static String vbkeyBkServerNew = "http://bkvv.video.example/getvbkey";
	public static String vkeyUrl = vkeyServer;
	public static String vkeyBakUrl = vkeyBkServer;

	/**
	 * Takes the servers named in a player config json ("vinfo_server", "vkey_server"...); names
	 * that are absent keep their value.
	 */
	public static void onConfigUpdated(String config) {
		try {
			JSONObject json = new JSONObject(config);
			vinfoServer = json.optString("vinfo_server", vinfoServer);
			vinfoBkServer = json.optString("vinfo_bk_server", vinfoBkServer);
			vkeyServer = json.optString("vkey_server", vkeyServer);
			vkeyBkServer = json.optString("vkey_bk_server", vkeyBkServer);
			checkTimeServer = json.optString("checktime_server", checkTimeServer);
			checkTimeBkServer = json.optString("checktime_bk_server", checkTimeBkServer);
			vbkeyServerNew = json.optString("vbkey_server", vbkeyServerNew);
			vbkeyBkServerNew = json.optString("vbkey_bk_server", vbkeyBkServerNew);
			vkeyUrl = vkeyServer;
			vkeyBakUrl = vkeyBkServer;
		} catch (Exception e) {
			// not json: the servers stay as they are
		}
	}
}
