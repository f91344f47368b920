/*
 * Models the console's AUTH message, written as a header line "AUTH:<length>\n" followed by that
 * many characters of body. Header.Parser reads the header line and makes a Header raw message. The
 * Header's converter then builds an AuthMessage from the raw message's content.
 */
package com.mivilin.rescuesdk.internal;

import java.util.Locale;

/**
 * The console asks the device to authenticate; the body is the console's greeting.
 */
public class AuthMessage implements LengthPrefixedMessage {
	private static final String PREFIX = "AUTH:";
	private final String payload;

	public AuthMessage(String payload) {
		this.payload = payload;
	}

	@Override
	public String getText() {
		// Example: the body "hi" gives "AUTH:2\nhi". The length counts UTF-16 chars, not bytes.
		return String.format(Locale.US, "%s%d\n%s", PREFIX, payload.length(), payload);
	}

	public static class Header extends RawMessage<AuthMessage> {
		protected Header(int expectedLength, String headerText, String remainder) {
			super(expectedLength, headerText, remainder);
		}

		@Override
		public MessageParser<AuthMessage> getParser() {
			return new RawMessageConverter<AuthMessage>() {
				@Override
				protected AuthMessage convert(RawMessage<AuthMessage> raw) {
					return new AuthMessage(raw.getContent());
				}

				@Override
				protected MessageParser<RawMessage<AuthMessage>> getHeaderParser() {
					return new Parser();
				}
			};
		}

		public static class Parser extends LengthHeaderParser<AuthMessage> {
			public Parser() {
				super(PREFIX);
			}

			@Override
			protected RawMessage<AuthMessage> createRawMessage(int expectedLength, String headerText, String remainder) {
				return new Header(expectedLength, headerText, remainder);
			}
		}
	}
}
