/*
 * A session event that carries nothing beyond its session.
 */
package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

public class SessionHoldEvent extends SessionEvent {
	public SessionHoldEvent(Session session) {
		super(session);
	}
}
