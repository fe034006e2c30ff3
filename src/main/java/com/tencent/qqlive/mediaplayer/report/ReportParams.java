package com.tencent.qqlive.mediaplayer.report;

import java.util.Properties;

/**
 * Key-value parameters of a quality report, kept as the Properties the statistics service takes;
 * values are stored as given (numbers as numbers, json as json).
 */
public class ReportParams {
	private final Properties properties = new Properties();

	public ReportParams() {
	}

	/** Starts from a copy of the given parameters. */
	public ReportParams(Properties source) {
		if (source != null) {
			properties.putAll(source);
		}
	}

	public ReportParams put(String key, Object value) {
		if (key != null && value != null) {
			properties.put(key, value);
		}
		return this;
	}

	public Properties getProperties() {
		return properties;
	}

	/** A copy of the parameters. */
	public Properties toProperties() {
		Properties copy = new Properties();
		copy.putAll(properties);
		return copy;
	}

	public Properties build() {
		return toProperties();
	}
}
