package com.mivilin.rescuesdk.internal;

/**
 * Parses an assembled length-prefixed message: the header parser splits it, convert makes the
 * message of the body.
 */
public abstract class RawMessageConverter<T> implements MessageParser<T> {
	@Override
	public T parse(String text) {
		RawMessage<T> raw = getHeaderParser().parse(text);
		return raw == null ? null : convert(raw);
	}

	protected abstract T convert(RawMessage<T> raw);

	protected abstract MessageParser<RawMessage<T>> getHeaderParser();
}
