/*
 * Carries a body of text behind a "MOUSEPERM:<length>\n" header. The nested Header holds that
 * header while the body is incomplete. Header's parser reparses the assembled text, and the
 * content after the header becomes the payload. getText writes header and body back in the same
 * layout.
 */
package com.mivilin.rescuesdk.internal;

import java.util.Locale;

/**
 * The technician's permission to control the mouse, given in the body.
 */
public class MousePermissionMessage implements LengthPrefixedMessage {
	private static final String PREFIX = "MOUSEPERM:";
	private final String payload;

	public MousePermissionMessage(String payload) {
		this.payload = payload;
	}

	@Override
	public String getText() {
		// Locale.US keeps the length in ASCII digits, so a payload "ab" gives "MOUSEPERM:2\nab".
		return String.format(Locale.US, "%s%d\n%s", PREFIX, payload.length(), payload);
	}

	public static class Header extends RawMessage<MousePermissionMessage> {
		protected Header(int expectedLength, String headerText, String remainder) {
			super(expectedLength, headerText, remainder);
		}

		@Override
		public MessageParser<MousePermissionMessage> getParser() {
			return new RawMessageConverter<MousePermissionMessage>() {
				@Override
				protected MousePermissionMessage convert(RawMessage<MousePermissionMessage> raw) {
					return new MousePermissionMessage(raw.getContent());
				}

				@Override
				protected MessageParser<RawMessage<MousePermissionMessage>> getHeaderParser() {
					return new Parser();
				}
			};
		}

		public static class Parser extends LengthHeaderParser<MousePermissionMessage> {
			public Parser() {
				super(PREFIX);
			}

			@Override
			protected RawMessage<MousePermissionMessage> createRawMessage(int expectedLength, String headerText, String remainder) {
				return new Header(expectedLength, headerText, remainder);
			}
		}
	}
}
