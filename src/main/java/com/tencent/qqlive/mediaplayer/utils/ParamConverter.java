package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

/**
 * Parsing and conversion helpers of the player: numbers from strings with a default, cookie
 * values, definition order, cache keys and version strings.
 */
public class ParamConverter {
	private static final List<String> DEFINITION_ORDER = Arrays.asList("audio", "mp4", "msd", "sd", "hd", "shd",
			"fhd", "uhd");

	public static int parseInt(String value, int def) {
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static int optInt(String value, int def) {
		return parseInt(value, def);
	}

	public static int toInt(String value, int def) {
		return parseInt(value, def);
	}

	public static int parse(String value, int def) {
		return parseInt(value, def);
	}

	public static long parseLong(String value, long def) {
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static double parseDouble(String value, double def) {
		if (TextUtils.isEmpty(value)) {
			return def;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * URL-decodes a name given by the video info CGI; on a bad escape the raw text is kept.
	 */
	public static String decode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return value;
		}
	}

	/**
	 * Value of a key in a "k1=v1; k2=v2" cookie, or "" when absent.
	 */
	public static String getValueFromCookie(String cookie, String key) {
		if (TextUtils.isEmpty(cookie) || TextUtils.isEmpty(key)) {
			return "";
		}
		for (String part : cookie.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0 && part.substring(0, eq).trim().equals(key)) {
				return part.substring(eq + 1).trim();
			}
		}
		return "";
	}

	public static Context getViewContext(View view) {
		if (view == null) {
			return null;
		}
		Context context = view.getContext();
		while (context instanceof ContextWrapper && !(context instanceof android.app.Activity)) {
			Context base = ((ContextWrapper) context).getBaseContext();
			if (base == null || base == context) {
				break;
			}
			context = base;
		}
		return context;
	}

	/**
	 * MD5 of the text in hex; used for cache keys.
	 */
	public static String hash(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(text.hashCode());
		}
	}

	/**
	 * True when definition one is of higher quality than definition two (audio < mp4 < msd < sd
	 * < hd < shd < fhd < uhd).
	 */
	public static boolean isHigherDefinition(String one, String two) {
		if (one == null || two == null) {
			return false;
		}
		return DEFINITION_ORDER.indexOf(one.toLowerCase()) > DEFINITION_ORDER.indexOf(two.toLowerCase());
	}

	/**
	 * "4.1.2.345" -> "4.1.2": the first three parts of a version string.
	 */
	public static String toVersionName(String version) {
		if (TextUtils.isEmpty(version)) {
			return "";
		}
		String[] parts = version.split("\\.");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length && i < 3; i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(parts[i]);
		}
		return sb.toString();
	}

	/**
	 * "4.1.2.345" -> 345: the build number, last part of a version string.
	 */
	public static int toVersionCode(String version) {
		if (TextUtils.isEmpty(version)) {
			return 0;
		}
		String[] parts = version.split("\\.");
		return parseInt(parts[parts.length - 1], 0);
	}
}
