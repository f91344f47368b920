package com.mivilin.rescuesdk.internal;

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
}
