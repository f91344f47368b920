/*
 * Collects the body of a length-prefixed chat message across reads until the announced byte count
 * is reached, then parses header plus body and hands the result to a listener. start() takes the
 * parser and length from a RawMessage and feeds its already-received content through append();
 * later reads arrive through further append() calls. Bytes past the announced length are kept as
 * the remainder for the caller to collect. start() must run before append(), since append reads
 * currentMessage and expectedLength.
 */
package com.mivilin.rescuesdk.internal;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.slf4j.Logger;

public class ChatMessageAssembler<V extends ChatMessage> implements MessageHandler {
    private final Logger logger = LoggerProvider.getLogger(getClass());

    public interface MessageListener<U> {
        void onFullMessageArrived(U message);
    }

    private final MessageListener<V> listener;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    MessageParser<V> parser;

    protected int expectedLength;

    private byte[] remainder = new byte[0];

    private RawMessage<V> currentMessage;

    @Override
    public void handleMessage(ChatMessage message) {
        this.start((RawMessage<V>) message);
    }

    ChatMessageAssembler(MessageListener<V> listener) {
        this.listener = listener;
    }

    /**
     * Counts bytes, not chars: the body is decoded only once it is whole.
     */
    public int remainingBytes() {
        // For example, a length of 10 with 4 bytes buffered gives 6.
        return expectedLength - buffer.size();
    }

    public byte[] getRemainder() {
        return remainder;
    }

    public void start(RawMessage<V> raw) {
        currentMessage = raw;
        parser = currentMessage.getParser();
        expectedLength = currentMessage.getLength();
        this.append(currentMessage.getContent().getBytes());
    }

    public void append(byte[] buffer) {
        int chunkSize = buffer.length;
        int remaining = remainingBytes();
        // A chunk shorter than what is missing is stored whole. Otherwise only the missing bytes
        // are taken and the rest becomes the remainder: with 6 missing and a 9-byte chunk, 6 are
        // written, 3 are kept, and the message is emitted.
        if (chunkSize < remaining) {
            this.buffer.write(buffer, 0, chunkSize);
        } else {
            this.buffer.write(buffer, 0, remaining);
            remainder = Arrays.copyOfRange(buffer, remaining, chunkSize);
            // The header text is put back in front so the parser sees the complete message; the
            // buffered bytes are decoded with the platform default charset.
            this.emitMessage(currentMessage.getHeader() + this.buffer.toString());
        }
    }

    protected void emitMessage(String msg) {
        V message = parser.parse(msg);

        // A null result means the parser rejected the text; the message is logged and dropped, and
        // the listener is not called.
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
