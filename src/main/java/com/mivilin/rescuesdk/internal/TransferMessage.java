/*
 * Message made of the fixed line "TRANSFER" with no fields. Its parser matches that exact text and
 * returns a new, empty instance, ignoring the matched string.
 */
package com.mivilin.rescuesdk.internal;

public class TransferMessage implements ChatMessage {
	private static final String PREFIX = "TRANSFER\n";

	@Override
	public String getText() {
		return PREFIX;
	}

	public static class TransferHeader extends FixedTextParser {
		public TransferHeader() {
			super(PREFIX);
		}

		@Override
		protected ChatMessage createMessage(String s) {
			return create(s);
		}

		protected TransferMessage create(String s) {
			return new TransferMessage();
		}
	}
}
