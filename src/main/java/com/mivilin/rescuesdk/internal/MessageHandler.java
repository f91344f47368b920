/*
 * Takes one parsed chat message of type T; the router's handler map chooses a handler by message
 * class.
 */
package com.mivilin.rescuesdk.internal;

public interface MessageHandler<T extends ChatMessage> {
	void handleMessage(T message);
}
