package com.mivilin.rescuesdk.api.session;

import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;
import com.mivilin.rescuesdk.internal.ChatConnection;

import java.util.HashMap;
import java.util.Map;

/**
 * A remote-support session with a technician. SessionFactory creates it with its extensions.
 */
public class Session {
	private final EventDispatcher eventBus = new EventDispatcher();
	final Map<Class<?>, Object> extensions = new HashMap<>();
	private final String apiKey;
	ChatConnection connection;

	Session(String apiKey) {
		this.apiKey = apiKey;
	}

	public EventDispatcher getEventBus() {
		return eventBus;
	}

	/**
	 * Returns null for an extension that was not asked for at creation.
	 */
	public <T> T getExtension(Class<T> type) {
		return type.cast(extensions.get(type));
	}

	/**
	 * Connects to the technician console, which accepts the session by its pin. The outcome comes
	 * as ConnectedEvent or ConnectionErrorEvent on the event bus.
	 */
	public void connect(SessionConfig config) {
		connection.open(apiKey, config);
	}

	public void disconnect() {
		connection.close();
	}
}
