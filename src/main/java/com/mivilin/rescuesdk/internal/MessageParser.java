package com.mivilin.rescuesdk.internal;

public interface MessageParser<T> {
	/**
	 * Parses the message at the start of the text, or returns null when the text does not start
	 * with this parser's message.
	 */
	T parse(String text);
}
