package com.mivilin.rescuesdk.internal;

/**
 * A message of the chat channel with the technician console.
 */
public interface ChatMessage {
	/**
	 * The message's wire text, which the router cuts from the front of what it parses.
	 */
	String getText();
}
