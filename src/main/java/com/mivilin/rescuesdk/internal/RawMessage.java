package com.mivilin.rescuesdk.internal;

/**
 * The header of a length-prefixed message, with the text that followed it in the same read.
 */
public abstract class RawMessage<T> implements ChatMessage {
	private final int expectedLength;
	private final String headerText;
	private final String remainder;

	protected RawMessage(int expectedLength, String headerText, String remainder) {
		this.expectedLength = expectedLength;
		this.headerText = headerText;
		this.remainder = remainder;
	}

	/**
	 * Parses the header and the whole body into the message.
	 */
	public abstract MessageParser<T> getParser();

	public int getLength() {
		return expectedLength;
	}

	/**
	 * The text after the header: the body, or the start of it, and what followed.
	 */
	public String getContent() {
		return remainder;
	}

	public String getHeader() {
		return headerText;
	}

	/**
	 * All of the parsed text: the assembler takes the content over, and hands back what is past the
	 * body.
	 */
	@Override
	public String getText() {
		return headerText + remainder;
	}
}
