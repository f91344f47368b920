/*
 * ErrorEventHandler answers this event with a console-closed dialog.
 */
package com.mivilin.rescuesdk.api.session.event;

import com.mivilin.rescuesdk.api.session.Session;

public class TechConsoleClosedEvent extends SessionEvent {
	public TechConsoleClosedEvent(Session session) {
		super(session);
	}
}
