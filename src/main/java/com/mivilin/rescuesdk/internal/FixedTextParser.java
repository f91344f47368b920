package com.mivilin.rescuesdk.internal;

/**
 * Parses the message whose wire text starts with the given text.
 */
public abstract class FixedTextParser implements MessageParser<ChatMessage> {
	private final String text;

	protected FixedTextParser(String text) {
		this.text = text;
	}

	@Override
	public ChatMessage parse(String s) {
		return s.startsWith(text) ? createMessage(s) : null;
	}

	protected abstract ChatMessage createMessage(String s);
}
