package com.mivilin.rescuesdk.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads parameters of the form "key=value&key=value".
 */
public class ParameterParser {
	private final Map<String, String> values = new HashMap<>();

	public ParameterParser(String text) {
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
	}

	/**
	 * Returns null when the key is missing.
	 */
	public String get(String key) {
		return values.get(key);
	}
}
