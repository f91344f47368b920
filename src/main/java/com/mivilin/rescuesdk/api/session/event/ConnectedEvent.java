package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.config.SessionConfig;

/**
 * The technician console accepted the session connected with this config.
 */
public class ConnectedEvent extends SessionEvent {
	private final SessionConfig config;

	public ConnectedEvent(SessionConfig config, Session session) {
		super(session);
		this.config = config;
	}

	public SessionConfig getConfig() {
		return config;
	}
}
