package com.mivilin.rescuesdk.internal;

/**
 * A console message that the device ignores.
 */
public class IgnoredMessage extends LineMessage {
	private static final String PREFIX = "IGNORE:";

	IgnoredMessage(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends LineMessage.Parser {
		public Parser() {
			super(PREFIX, IgnoredMessage::new);
		}
	}
}
