/*
 * Ignores the message's content and dispatches the same stored event object each time, so
 * subscribers receive one shared instance on every arrival of the message.
 */
package com.mivilin.rescuesdk.internal;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;

/**
 * Dispatches its one event each time its message arrives.
 */
public class EventPostingHandler implements MessageHandler<ChatMessage> {
	private final Object event;
	private final EventDispatcher eventDispatcher;

	public EventPostingHandler(Object event, EventDispatcher eventDispatcher) {
		this.event = event;
		this.eventDispatcher = eventDispatcher;
	}

	@Override
	public void handleMessage(ChatMessage message) {
		eventDispatcher.dispatch(event);
	}
}
