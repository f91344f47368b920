package com.mivilin.rescuesdk.internal;

import org.slf4j.Logger;

/**
 * Collects a length-prefixed body across chunks until expectedLength bytes have arrived, then
 * parses the header plus body as one message.
 */
public class ChatMessageAssembler<V extends ChatMessage> implements MessageHandler {
    private final Logger logger = LoggerProvider.getLogger(getClass());

    public interface MessageListener<U> {
        void onFullMessageArrived(U message);
    }

    private final MessageListener<V> listener;

    private String buffer = "";
    MessageParser<V> parser;

    protected int expectedLength;

    private String remainder = "";

    private RawMessage<V> currentMessage;

    @Override
    public void handleMessage(ChatMessage message) {
        this.start((RawMessage<V>) message);
    }

    ChatMessageAssembler(MessageListener<V> listener) {
        this.listener = listener;
    }

    /**
     * Counts bytes of the default-charset encoding, not chars.
     */
    public int remainingBytes() {
        return expectedLength - buffer.getBytes().length;
    }

    public byte[] getRemainder() {
        return remainder.getBytes();
    }

    public void start(RawMessage<V> raw) {
        currentMessage = raw;
        parser = currentMessage.getParser();
        expectedLength = currentMessage.getLength();
        this.append(currentMessage.getContent().getBytes());
    }

    /**
     * Bytes past the expected length become the remainder, which the router parses as new text.
     * Example: 10 remaining and a 25-byte chunk give 10 appended and 15 kept as remainder.
     */
    public void append(byte[] buffer) {
        String chunk = new String(buffer);
        int chunkSize = chunk.getBytes().length;
        int remaining = remainingBytes();
        if (chunkSize < remaining) {
            this.buffer += chunk;
        } else {
            this.buffer += new String(chunk.getBytes(), 0, remaining);
            remainder = new String(chunk.getBytes(), remaining, chunk.getBytes().length - remaining);
            this.emitMessage(currentMessage.getHeader() + this.buffer);
        }
    }

    protected void emitMessage(String msg) {
        V message = parser.parse(msg);

        if (message != null) {
            listener.onFullMessageArrived(message);
        } else {
            logger.warn("Unable to parse chat message: {}", msg);
        }
    }

    public boolean isComplete() {
        return remainingBytes() == 0;
    }
}
