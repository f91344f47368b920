package com.mivilin.rescuesdk.internal;

/**
 * Text that is dispatched on the session's event bus as it is.
 */
public class DispatchedMessage extends LineMessage {
	private static final String PREFIX = "DISPATCH:";

	DispatchedMessage(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends LineMessage.Parser {
		public Parser() {
			super(PREFIX, DispatchedMessage::new);
		}
	}
}
