/*
 * Passes mouse permission messages through the dispatching base to the injected event bus, where
 * the router test sees the message object itself.
 */
package com.mivilin.rescuesdk.internal;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;

public class MousePermissionMessageHandler extends DispatchingMessageHandler<MousePermissionMessage> {
	@Inject
	MousePermissionMessageHandler(EventDispatcher eventDispatcher) {
		super(eventDispatcher);
	}
}
