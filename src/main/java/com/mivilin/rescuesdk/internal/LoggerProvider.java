/*
 * Hands out an SLF4J logger named after the given class; the class itself is never instantiated.
 */
package com.mivilin.rescuesdk.internal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerProvider {
	private LoggerProvider() {
	}

	public static Logger getLogger(Class<?> type) {
		return LoggerFactory.getLogger(type);
	}
}
