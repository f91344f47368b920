package com.mivilin.rescuesdk.internal;

public final class TimeUtil {
	private TimeUtil() {
	}

	/**
	 * Java's milliseconds since the epoch as Unix time, whole seconds since the epoch.
	 */
	public static long convertTime(long millis) {
		return millis / 1000;
	}
}
