/*
 * Guice module that wires chat handling. It binds the handler types for control, auth,
 * mouse-permission and session-params messages to their implementations and adds
 * DefaultChatExtension to a qualified ChatExtension set. It also provides a parser list and a
 * class-to-handler map of the types that ChatMessageRouter's setters accept.
 */
package com.mivilin.rescuesdk.internal;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.TypeLiteral;
import com.google.inject.multibindings.Multibinder;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.api.session.Session;
import com.mivilin.rescuesdk.api.session.event.SessionClosedByTechEvent;
import com.mivilin.rescuesdk.api.session.event.SessionHoldEvent;
import com.mivilin.rescuesdk.api.session.event.SessionTransferEvent;
import com.mivilin.rescuesdk.api.session.event.TechConsoleClosedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceModule extends AbstractModule {
    @Override
    protected void configure() {
        // A TypeLiteral is needed because the generic handler type cannot be written as a class
        // literal, so the wildcard type itself is the binding key.
        bind(new TypeLiteral<MessageHandler<? extends ControlMessage>>() {}).to(ControlMessageHandler.class);
        bind(new TypeLiteral<MessageHandler<? extends AuthMessage>>() {}).to(AuthMessageHandler.class);
        bind(new TypeLiteral<MessageHandler<? extends MousePermissionMessage>>() {}).to(MousePermissionMessageHandler.class);
        bind(new TypeLiteral<MessageHandler<? extends SessionParamsMessage>>() {}).to(SessionParamsMessageHandler.class);
        Multibinder.newSetBinder(binder(), ChatExtension.class, ChatQualifier.class)
                .addBinding().to(DefaultChatExtension.class);
        bind(ChatMessageRouter.class);
        // Requests for ChatConnection are served by ChatConnectionImpl.
        bind(ChatConnection.class).to(ChatConnectionImpl.class);
    }

    @Provides
    public List<MessageParser<? extends ChatMessage>> provideParsers() {
        List<MessageParser<? extends ChatMessage>> parsers = new ArrayList<>();
        parsers.add(new TransferMessage.TransferHeader());
        parsers.add(new SessionClosedByTechMessage.Parser());
        parsers.add(new IgnoredMessage.Parser());
        parsers.add(new ControlMessage.Parser());
        parsers.add(new StandaloneMessage.Parser());
        parsers.add(new SessionHoldMessage.Parser());
        parsers.add(new TechConsoleClosedMessage.Parser());
        parsers.add(new NotificationMessage.Parser());
        parsers.add(new IgnoredNotice.Parser());
        parsers.add(new DispatchedMessage.Parser());
        parsers.add(new AuthMessage.Header.Parser());
        parsers.add(new MousePermissionMessage.Header.Parser());
        // This parser yields SessionParamsHeader, which has no entry here. The router adds an
        // AssemblingHandler for it because SessionParamsMessage is a length-prefixed key in the
        // map.
        parsers.add(new SessionParamsMessage.SessionParamsHeader.SessionParamsParser());
        parsers.add(new IgnoredCommand.Parser());
        return parsers;
    }

    @Provides
    public Map<Class<? extends ChatMessage>, MessageHandler<? extends ChatMessage>> provideHandlerMap(Session session,
            EventDispatcher eventDispatcher, MessageHandler<? extends ControlMessage> controlHandler,
            MessageHandler<? extends AuthMessage> authHandler, MessageHandler<? extends MousePermissionMessage> mousePermissionHandler,
            MessageHandler<? extends SessionParamsMessage> sessionParamsHandler) {
        // A plain HashMap is enough: the router copies it into its own LinkedHashMap and looks up
        // each message's exact class.
        Map<Class<? extends ChatMessage>, MessageHandler<? extends ChatMessage>> handlers = new HashMap<>();
        // Each event object is created once, when the map is built, and handed to its
        // EventPostingHandler.
        handlers.put(TransferMessage.class, new EventPostingHandler(new SessionTransferEvent(session), eventDispatcher));
        handlers.put(SessionClosedByTechMessage.class, new EventPostingHandler(new SessionClosedByTechEvent(session), eventDispatcher));
        handlers.put(ControlMessage.class, controlHandler);
        handlers.put(StandaloneMessage.class, new StandaloneMessageHandler());
        handlers.put(SessionHoldMessage.class, new EventPostingHandler(new SessionHoldEvent(session), eventDispatcher));
        handlers.put(TechConsoleClosedMessage.class, new EventPostingHandler(new TechConsoleClosedEvent(session), eventDispatcher));
        // NotificationEvent is built without the session, unlike the other posted events.
        handlers.put(NotificationMessage.class, new EventPostingHandler(new NotificationEvent(), eventDispatcher));
        handlers.put(DispatchedMessage.class, new DispatchingMessageHandler(eventDispatcher));
        handlers.put(AuthMessage.class, authHandler);
        handlers.put(MousePermissionMessage.class, mousePermissionHandler);
        handlers.put(SessionParamsMessage.class, sessionParamsHandler);
        return handlers;
    }
}
