package com.mivilin.rescuesdk.internal;

/**
 * A console notice that the device ignores.
 */
public class IgnoredNotice extends LineMessage {
	private static final String PREFIX = "NOTICE:";

	IgnoredNotice(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends FixedTextParser {
		public Parser() {
			super(PREFIX);
		}

		@Override
		protected ChatMessage createMessage(String s) {
			return new IgnoredNotice(s);
		}
	}
}
