package com.mivilin.rescuesdk.internal;

/**
 * Parses the header line "PREFIX<length>\n" of a length-prefixed message.
 */
public abstract class LengthHeaderParser<T> implements MessageParser<RawMessage<T>> {
	protected final String prefix;

	protected LengthHeaderParser(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public RawMessage<T> parse(String text) {
		int end = text.indexOf('\n');
		if (!text.startsWith(prefix) || end < 0) {
			return null;
		}
		return createRawMessage(parseLength(text.substring(0, end)), text.substring(0, end + 1), text.substring(end + 1));
	}

	protected abstract RawMessage<T> createRawMessage(int expectedLength, String headerText, String remainder);

	/**
	 * The decimal length after the prefix of the header line s.
	 */
	protected int parseLength(String s) {
		return Integer.parseInt(s.substring(prefix.length()));
	}
}
