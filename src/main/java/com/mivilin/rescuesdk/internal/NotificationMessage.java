/*
 * Stands for the console's bare "NOTIFY" line; it has no payload, so each parse yields a fresh
 * message whose text is the prefix.
 */
package com.mivilin.rescuesdk.internal;

/**
 * The technician asks for the user's attention.
 */
public class NotificationMessage implements ChatMessage {
	private static final String PREFIX = "NOTIFY\n";

	@Override
	public String getText() {
		return PREFIX;
	}

	public static class Parser extends FixedTextParser {
		public Parser() {
			super(PREFIX);
		}

		@Override
		protected ChatMessage createMessage(String s) {
			return new NotificationMessage();
		}
	}
}
