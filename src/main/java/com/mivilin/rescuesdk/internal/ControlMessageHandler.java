/*
 * Handles CONTROL messages. getExtension returns null unless the session was created with the
 * screen-streaming extension. Only the exact payload "screen" with that extension present calls
 * start, which dispatches DisplayStreamingStartedEvent; any other case does nothing.
 */
package com.mivilin.rescuesdk.internal;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension;
import com.mivilin.rescuesdk.api.session.Session;

/**
 * "screen" starts the session's screen streaming, when the session has that extension.
 */
public class ControlMessageHandler implements MessageHandler<ControlMessage> {
	private final Session session;

	@Inject
	ControlMessageHandler(Session session) {
		this.session = session;
	}

	@Override
	public void handleMessage(ControlMessage message) {
		DeviceScreenStreamingExtension streaming = session.getExtension(DeviceScreenStreamingExtension.class);
		if ("screen".equals(message.getPayload()) && streaming != null) {
			streaming.start();
		}
	}
}
