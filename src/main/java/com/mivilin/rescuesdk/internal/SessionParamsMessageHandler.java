/*
 * Calls accept on the chat connection for every SESSPARAMS message, without reading any of its
 * parameters.
 */
package com.mivilin.rescuesdk.internal;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * The console's SESSPARAMS accepts the session: it becomes connected.
 */
public class SessionParamsMessageHandler implements MessageHandler<SessionParamsMessage> {
	/**
	 * Looked up through the provider each time a message arrives, not at construction.
	 */
	private final Provider<ChatConnectionImpl> connection;

	@Inject
	SessionParamsMessageHandler(Provider<ChatConnectionImpl> connection) {
		this.connection = connection;
	}

	@Override
	public void handleMessage(SessionParamsMessage message) {
		connection.get().accept();
	}
}
