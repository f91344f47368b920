package com.mivilin.rescuesdk.internal;

import java.util.function.Function;

/**
 * A message of one line, "PREFIX<payload>\n".
 */
public abstract class LineMessage implements ChatMessage {
	private final String prefix;
	private final String payload;

	/**
	 * Takes the first line of text, which starts with the prefix.
	 */
	protected LineMessage(String prefix, String text) {
		this.prefix = prefix;
		payload = text.substring(prefix.length(), text.indexOf('\n'));
	}

	public String getPayload() {
		return payload;
	}

	@Override
	public String getText() {
		return prefix + payload + "\n";
	}

	/**
	 * Parses the line that starts with the prefix into the message that the factory makes of it.
	 */
	public static class Parser extends FixedTextParser {
		private final Function<String, ChatMessage> factory;

		protected Parser(String prefix, Function<String, ChatMessage> factory) {
			super(prefix);
			this.factory = factory;
		}

		@Override
		protected ChatMessage createMessage(String s) {
			return factory.apply(s);
		}
	}
}
