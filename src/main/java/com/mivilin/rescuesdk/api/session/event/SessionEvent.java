package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

/**
 * An event of one session, posted on that session's event bus.
 */
public abstract class SessionEvent {
	private final Session session;

	protected SessionEvent(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}
}
