package com.mivilin.rescuesdk.internal;

/**
 * A console message that the device ignores.
 */
public class IgnoredMessage extends LineMessage {
	private static final String PREFIX = "IGNORE:";

	IgnoredMessage(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends FixedTextParser {
		public Parser() {
			super(PREFIX);
		}

		@Override
		protected ChatMessage createMessage(String s) {
			return new IgnoredMessage(s);
		}
	}
}
