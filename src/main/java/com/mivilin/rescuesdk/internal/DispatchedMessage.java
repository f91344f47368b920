package com.mivilin.rescuesdk.internal;

/**
 * Text that is dispatched on the session's event bus as it is.
 */
public class DispatchedMessage extends LineMessage {
	private static final String PREFIX = "DISPATCH:";

	DispatchedMessage(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends FixedTextParser {
		public Parser() {
			super(PREFIX);
		}

		@Override
		protected ChatMessage createMessage(String s) {
			return new DispatchedMessage(s);
		}
	}
}
