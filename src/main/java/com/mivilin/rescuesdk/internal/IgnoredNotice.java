package com.mivilin.rescuesdk.internal;

/**
 * A console notice that the device ignores.
 */
public class IgnoredNotice extends LineMessage {
	private static final String PREFIX = "NOTICE:";

	IgnoredNotice(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends LineMessage.Parser {
		public Parser() {
			super(PREFIX, IgnoredNotice::new);
		}
	}
}
