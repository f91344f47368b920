/*
 * ErrorEventHandler answers this event with a closed-by-technician dialog.
 */
package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

public class SessionClosedByTechEvent extends SessionEvent {
	public SessionClosedByTechEvent(Session session) {
		super(session);
	}
}
