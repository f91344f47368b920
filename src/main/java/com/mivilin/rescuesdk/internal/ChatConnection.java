package com.mivilin.rescuesdk.internal;

import com.mivilin.rescuesdk.api.session.config.SessionConfig;

/**
 * The session's link to the technician console.
 */
public interface ChatConnection {
	/**
	 * Connects in the background; the console's AUTH is answered with the API key and the config's
	 * pin.
	 */
	void open(String apiKey, SessionConfig config);

	/**
	 * Sends text to the console after open(); text that can't be written is logged and lost.
	 */
	void send(String text);

	void close();
}
