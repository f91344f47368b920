/*
 * Recognizes the exact line "CONSOLECLOSED" including its newline; nothing is read from it, so the
 * parser returns a new empty message echoing that line.
 */
package com.mivilin.rescuesdk.internal;

/**
 * The technician's console was closed.
 */
public class TechConsoleClosedMessage implements ChatMessage {
	private static final String PREFIX = "CONSOLECLOSED\n";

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
			return new TechConsoleClosedMessage();
		}
	}
}
