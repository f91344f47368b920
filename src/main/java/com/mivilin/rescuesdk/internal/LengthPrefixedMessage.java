package com.mivilin.rescuesdk.internal;

/**
 * A message whose body follows its header line and is as long as the header says. Its nested
 * RawMessage class holds the header until the body has arrived.
 */
public interface LengthPrefixedMessage extends ChatMessage {
}
