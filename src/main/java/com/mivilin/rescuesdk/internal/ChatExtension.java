package com.mivilin.rescuesdk.internal;

/**
 * An extension of the chat channel, bound with @ChatQualifier.
 */
public interface ChatExtension {
}
