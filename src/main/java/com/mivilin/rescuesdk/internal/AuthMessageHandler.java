package com.mivilin.rescuesdk.internal;

import com.google.inject.Inject;
import com.google.inject.Provider;

/**
 * Answers the console's AUTH with the API key and pin.
 */
public class AuthMessageHandler implements MessageHandler<AuthMessage> {
	private final Provider<ChatConnectionImpl> connection;

	@Inject
	AuthMessageHandler(Provider<ChatConnectionImpl> connection) {
		this.connection = connection;
	}

	@Override
	public void handleMessage(AuthMessage message) {
		connection.get().login();
	}
}
