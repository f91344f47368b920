/*
 * Posted when a connection ends before the console accepts the session.
 */
package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

public class ConnectionErrorEvent extends SessionEvent {
	public ConnectionErrorEvent(Session session) {
		super(session);
	}
}
