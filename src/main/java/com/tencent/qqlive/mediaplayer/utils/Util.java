package com.tencent.qqlive.mediaplayer.utils;

/**
 * Numbers from text that may be missing, with a default.
 */
public class Util {
	public static int nullToInt(String value, int def) {
		return ParamConverter.parseInt(value, def);
	}

	public static double nullToDouble(String value, double def) {
		return ParamConverter.parseDouble(value, def);
	}
}
