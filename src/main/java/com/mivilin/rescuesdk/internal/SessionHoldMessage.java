/*
 * Matches the exact line "HOLD" with its newline; the parser ignores the matched text and builds
 * an empty message whose text is that line.
 */
package com.mivilin.rescuesdk.internal;

/**
 * The technician put the session on hold.
 */
public class SessionHoldMessage implements ChatMessage {
	private static final String PREFIX = "HOLD\n";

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
			return new SessionHoldMessage();
		}
	}
}
