package com.mivilin.rescuesdk.api.streaming.display.event;

/**
 * The technician started viewing the device's screen.
 */
public class DisplayStreamingStartedEvent {
}
