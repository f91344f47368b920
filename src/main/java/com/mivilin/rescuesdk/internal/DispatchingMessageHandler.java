/*
 * Forwards each chat message it handles to the event bus unchanged, so any @Subscribe method whose
 * parameter accepts the message's type receives it.
 */
package com.mivilin.rescuesdk.internal;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;

/**
 * Dispatches each message itself on the event bus.
 */
public class DispatchingMessageHandler<T extends ChatMessage> implements MessageHandler<T> {
	private final EventDispatcher eventDispatcher;

	public DispatchingMessageHandler(EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}

	@Override
	public void handleMessage(T message) {
		eventDispatcher.dispatch(message);
	}
}
