package com.mivilin.rescuesdk.internal;

/**
 * Asks the device for something, such as "screen" to start screen streaming.
 */
public class ControlMessage extends LineMessage {
	private static final String PREFIX = "CONTROL:";

	ControlMessage(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends LineMessage.Parser {
		public Parser() {
			super(PREFIX, ControlMessage::new);
		}
	}
}
