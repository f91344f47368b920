/*
 * A session event that carries nothing beyond the session it belongs to.
 */
package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

public class SessionTransferEvent extends SessionEvent {
	public SessionTransferEvent(Session session) {
		super(session);
	}
}
