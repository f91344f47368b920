/*
 * A ChatExtension with no members and no behavior of its own.
 */
package com.mivilin.rescuesdk.internal;

public class DefaultChatExtension implements ChatExtension {
}
