package com.mivilin.rescuesdk.internal;

/**
 * The console's notification message arrived; the session shows it as an Android notification.
 */
public class NotificationEvent {
}
