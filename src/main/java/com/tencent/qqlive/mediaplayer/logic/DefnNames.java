package com.tencent.qqlive.mediaplayer.logic;

/**
 * Names shown for the definitions when the video info CGI gives none.
 */
public class DefnNames {
	public static String getDefnName(String defn) {
		if (defn == null) {
			return "";
		}
		switch (defn.toLowerCase()) {
			case "msd":
				return "流畅";
			case "sd":
			case "mp4":
				return "标清";
			case "hd":
				return "高清";
			case "shd":
				return "超清";
			case "fhd":
				return "蓝光";
			case "audio":
				return "音频";
			default:
				return defn;
		}
	}
}
