/*
 * Length-prefixed session-parameters message: a "SESSPARAMS:<n>" header line followed by an n-byte
 * payload. SessionParamsParser recognises the header and yields a SessionParamsHeader. Once the
 * router has assembled the body, that header's SessionParamsFactory turns the content into a
 * SessionParamsMessage, which reads the InitialChatState parameter.
 */
package com.mivilin.rescuesdk.internal;

import com.annimon.stream.Optional;

import java.util.Locale;

public class SessionParamsMessage implements LengthPrefixedMessage {
	private static final String PREFIX = "SESSPARAMS:";
	private final String payload;
	private boolean initialChatEnabled;

	public SessionParamsMessage(String payload) {
		this.payload = payload;
		String value = new ParameterParser(this.payload).get("InitialChatState");
		// A missing value defaults to "1", and only an exact "0" disables chat; "2" or "yes" leave
		// it enabled.
		initialChatEnabled = !"0".equals(Optional.ofNullable(value).orElse("1"));
	}

	public boolean isInitialChatEnabled() {
		return initialChatEnabled;
	}

	@Override
	public String getText() {
		// Rebuilds the header and payload, using String.length as the count: a payload "a=1" gives
		// "SESSPARAMS:3\na=1".
		return String.format(Locale.US, "%s%d\n%s", PREFIX, payload.length(), payload);
	}

	public static class SessionParamsFactory extends RawMessageConverter {
		@Override
		protected ChatMessage convert(RawMessage raw) {
			// RawMessage arrives as a raw type and is passed on unchecked to the typed create().
			return create(raw);
		}

		protected SessionParamsMessage create(RawMessage<SessionParamsMessage> raw) {
			return new SessionParamsMessage(raw.getContent());
		}

		@Override
		protected MessageParser<RawMessage<SessionParamsMessage>> getHeaderParser() {
			return new SessionParamsHeader.SessionParamsParser();
		}
	}

	public static class SessionParamsHeader extends RawMessage<SessionParamsMessage> {
		protected SessionParamsHeader(int expectedLength, String headerText, String remainder) {
			super(expectedLength, headerText, remainder);
		}

		@Override
		public MessageParser<SessionParamsMessage> getParser() {
			return new SessionParamsFactory();
		}

		public static class SessionParamsParser extends LengthHeaderParser<SessionParamsMessage> {
			public SessionParamsParser() {
				super(PREFIX);
			}

			@Override
			protected RawMessage<SessionParamsMessage> createRawMessage(int expectedLength, String headerText, String remainder) {
				return new SessionParamsHeader(expectedLength, headerText, remainder);
			}

			@Override
			protected int parseLength(String s) {
				// The text after the prefix must be a plain integer: "SESSPARAMS:42" gives 42, and
				// anything else throws NumberFormatException.
				String lengthString = s.substring(prefix.length());
				return Integer.parseInt(lengthString);
			}
		}
	}
}
