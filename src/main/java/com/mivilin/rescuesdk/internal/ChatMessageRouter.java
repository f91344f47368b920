/*
 * Splits a byte stream of chat traffic into messages and passes each to the handler registered for
 * its exact class. route() puts the leftover bytes of a split character in front of the new read.
 * It gives them to an active assembler if one is collecting a length-prefixed body, and decodes
 * whatever is left as text. Text accumulates in pendingText and, once new input brings a newline,
 * is offered repeatedly to the parsers in list order. Headers of length-prefixed messages get an
 * AssemblingHandler, which installs an assembler whose finished message goes back through the same
 * handler map. pendingText, pendingBytes and assembler carry state between calls, and no method is
 * synchronized.
 */
package com.mivilin.rescuesdk.internal;

import com.annimon.stream.Stream;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class ChatMessageRouter {
	private Logger logger = LoggerProvider.getLogger(getClass());
	private List<MessageParser<? extends ChatMessage>> parsers = new ArrayList<>();
	/**
	 * Lookups use the message's exact runtime class, so a subclass of a registered type finds no
	 * handler.
	 */
	private LinkedHashMap<Class<? extends ChatMessage>, MessageHandler<? extends ChatMessage>> handlers = new LinkedHashMap<>();

	private String pendingText = "";
	private byte[] pendingBytes = new byte[0];
	private ChatMessageAssembler<? extends ChatMessage> assembler;


	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public void setParsers(List<MessageParser<? extends ChatMessage>> parsers) {
		this.parsers = parsers;
	}

	public void setHandlers(Map<Class<? extends ChatMessage>, MessageHandler<? extends ChatMessage>> handlers) {
		this.handlers = new LinkedHashMap<>();
		this.handlers.putAll(handlers);
		// Nested handlers are added after the copy, so they replace any entry given for the same
		// class.
		registerNestedHandlers(handlers);
	}

	@SuppressWarnings("unchecked")
	private void registerNestedHandlers(Map<Class<? extends ChatMessage>, MessageHandler<? extends ChatMessage>> handlers) {
		Map<Class<? extends ChatMessage>, MessageHandler<? extends ChatMessage>> nestedHandlers = new HashMap<>();
		// For each key that is a LengthPrefixedMessage type, its directly declared member classes
		// that are RawMessage types get an AssemblingHandler. For a SessionParamsMessage key, that
		// is SessionParamsHeader.
		Stream.of(handlers).map(Map.Entry::getKey).filter(LengthPrefixedMessage.class::isAssignableFrom).map(Class::getDeclaredClasses).flatMap(Stream::of)
				.filter(RawMessage.class::isAssignableFrom).forEach(c -> nestedHandlers.put((Class<? extends ChatMessage>) c, new AssemblingHandler<>()));
		this.handlers.putAll(nestedHandlers);
	}

	/**
	 * While an assembler is active, bytes go to it first. Only what it leaves over is parsed as
	 * text. The bytes of a character that the last read split come first.
	 */
	public void route(byte[] incoming) {
		// For example, one pending byte and a 5-byte read give a 6-byte array with the pending
		// byte first.
		byte[] joined = Arrays.copyOf(pendingBytes, pendingBytes.length + incoming.length);
		System.arraycopy(incoming, 0, joined, pendingBytes.length, incoming.length);
		byte[] input = dispatchToAssembler(joined);
		appendText(input);
	}

	private byte[] dispatchToAssembler(byte[] input) {
		byte[] toAppendAsText;
		if (assembler != null) {
			toAppendAsText = resolveInput(input);
		} else {
			toAppendAsText = input;
		}
		return toAppendAsText;
	}

	/**
	 * The assembler is never left complete: the router takes its remainder as soon as it completes.
	 */
	private byte[] resolveInput(byte[] input) {
		assembler.append(input);
		// Until the body is complete the assembler has taken every byte, so nothing is left to
		// parse as text.
		if (assembler.isComplete()) {
			return takeRemainder();
		}
		return new byte[0];
	}

	private void appendText(byte[] input) {
		String inputAsString = decodeWholeCharacters(input);
		// The check looks only at the new input, so text that is already pending is not parsed
		// again until a read brings a newline.
		boolean searchForDelimiter = containsNewline(inputAsString);
		pendingText = pendingText + inputAsString;
		if (searchForDelimiter) {
			boolean searchForDelimiterNext;
			do {
				// Each pass strips one parsed header and keeps the text after it. The loop ends
				// when the text is used up or no newline is left.
				pendingText = consumeMessages(pendingText);
				// A body that came with its header leaves what followed it with the assembler.
				if (assembler != null && assembler.isComplete()) {
					pendingText += new String(takeRemainder());
				}
				searchForDelimiterNext = containsNewline(pendingText);
			} while (pendingText.length() > 0 && searchForDelimiterNext);
		}
	}

	/**
	 * Decodes the whole characters; the bytes of a character that the read split wait in
	 * pendingBytes for the next read.
	 */
	private String decodeWholeCharacters(byte[] input) {
		ByteBuffer bytes = ByteBuffer.wrap(input);
		// Passing false for end of input leaves an incomplete trailing byte sequence unread.
		// bytes.position() then marks where it starts, for example the first byte of a two-byte
		// UTF-8 character at the end of a read.
		CharBuffer chars = CharBuffer.allocate(input.length);
		Charset.defaultCharset().newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE).decode(bytes, chars, false);
		pendingBytes = Arrays.copyOfRange(input, bytes.position(), input.length);
		chars.flip();
		return chars.toString();
	}

	private boolean containsNewline(String inputAsString) {
		return inputAsString.indexOf('\n') != -1;
	}

	private String consumeMessages(String text) {
		String pending = "";
		boolean handled = false;

		Iterator<MessageParser<? extends ChatMessage>> it = parsers.iterator();
		while (it.hasNext()) {
			ChatMessage msg = it.next().parse(text);
			if (msg == null) {
				continue;
			}

			// pending is updated for every parser that matches, even one whose class has no
			// handler. If no later parser matches, the text after that header is still consumed.
			String headerText = msg.getText();
			if (text.length() >= headerText.length()) {
				pending = text.substring(headerText.length());
			}

			// A false result means no handler for this class, so the next parser in the list is
			// tried.
			if (dispatch(msg)) {
				handled = true;
				break;
			}
		}

		if (!handled) {
			// When no parser matches, pending stays empty and the offered text is discarded.
			logger.warn("Unhandled chat message: {}", pendingText);
		}
		return pending;
	}

	private byte[] takeRemainder() {
		byte[] toAppendAfterConsuming = assembler.getRemainder();
		// Clearing the assembler sends the following bytes down the text path again.
		clearAssembler();
		return toAppendAfterConsuming;
	}

	private void clearAssembler() {
		assembler = null;
	}

	private boolean dispatch(ChatMessage msg) {
		@SuppressWarnings("unchecked")
		Class<ChatMessage> msgClass = (Class<ChatMessage>) msg.getClass();

		@SuppressWarnings("unchecked")
		MessageHandler<ChatMessage> handler = (MessageHandler<ChatMessage>) handlers.get(msgClass);
		if (handler != null) {
			handler.handleMessage(msg);
			return true;
		}
		return false;
	}

	class AssemblingHandler<U extends ChatMessage> implements MessageHandler {
		private AssemblingHandler() {}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(ChatMessage message) {
			this.start((RawMessage<U>) message);
		}

		public void start(RawMessage<U> raw) {
			// The assembled message goes through the same class-to-handler map as messages parsed
			// from text.
			ChatMessageAssembler.MessageListener<U> listener = message -> ChatMessageRouter.this.dispatch(message);
			ChatMessageAssembler<U> assembler = new ChatMessageAssembler<>(listener);
			// The assembler is installed before start(), because a body that arrived with its
			// header completes inside start(). appendText then finds the assembler complete and
			// takes its remainder.
			setAssembler(assembler);
			assembler.start(raw);
		}

		private void setAssembler(ChatMessageAssembler<? extends ChatMessage> assembler) {
			ChatMessageRouter.this.assembler = assembler;
		}
	}
}
