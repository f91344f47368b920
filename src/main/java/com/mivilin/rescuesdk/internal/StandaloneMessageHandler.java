/*
 * Writes each standalone message's payload to the log at info level and dispatches no event.
 */
package com.mivilin.rescuesdk.internal;

import org.slf4j.Logger;

public class StandaloneMessageHandler implements MessageHandler<StandaloneMessage> {
	private final Logger logger = LoggerProvider.getLogger(getClass());

	@Override
	public void handleMessage(StandaloneMessage message) {
		logger.info("Standalone message: {}", message.getPayload());
	}
}
