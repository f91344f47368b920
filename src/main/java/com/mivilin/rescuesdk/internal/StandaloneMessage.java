/*
 * A one-line "STANDALONE:" message whose payload is the rest of the line.
 */
package com.mivilin.rescuesdk.internal;

/**
 * Text for the log only.
 */
public class StandaloneMessage extends LineMessage {
	private static final String PREFIX = "STANDALONE:";

	StandaloneMessage(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends LineMessage.Parser {
		public Parser() {
			// The package-private constructor serves as the parser's factory and receives the full
			// matched text.
			super(PREFIX, StandaloneMessage::new);
		}
	}
}
