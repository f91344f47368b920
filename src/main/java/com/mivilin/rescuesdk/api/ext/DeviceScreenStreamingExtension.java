package com.mivilin.rescuesdk.api.ext;

import com.google.inject.Inject;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingStartedEvent;

/**
 * Stand-in for screen capture (a device): starting posts DisplayStreamingStartedEvent, and no
 * frames are captured.
 */
public class DeviceScreenStreamingExtension {
	private final EventDispatcher eventDispatcher;

	@Inject
	DeviceScreenStreamingExtension(EventDispatcher eventDispatcher) {
		this.eventDispatcher = eventDispatcher;
	}

	public void start() {
		eventDispatcher.dispatch(new DisplayStreamingStartedEvent());
	}
}
