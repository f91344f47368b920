package com.mivilin.rescuesdk.internal;

/**
 * A console command that the device ignores.
 */
public class IgnoredCommand extends LineMessage {
	private static final String PREFIX = "COMMAND:";

	IgnoredCommand(String text) {
		super(PREFIX, text);
	}

	public static class Parser extends LineMessage.Parser {
		public Parser() {
			super(PREFIX, IgnoredCommand::new);
		}
	}
}
