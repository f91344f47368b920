/*
 * Posted when a session that the console had accepted ends.
 */
package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

public class DisconnectedEvent extends SessionEvent {
	public DisconnectedEvent(Session session) {
		super(session);
	}
}
