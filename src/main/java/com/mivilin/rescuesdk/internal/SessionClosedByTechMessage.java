/*
 * Matches the exact line "CLOSEDBYTECH" with its newline; the message carries nothing, so parsing
 * makes a new instance and getText returns the prefix.
 */
package com.mivilin.rescuesdk.internal;

/**
 * The technician closed the session.
 */
public class SessionClosedByTechMessage implements ChatMessage {
	private static final String PREFIX = "CLOSEDBYTECH\n";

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
			return new SessionClosedByTechMessage();
		}
	}
}
