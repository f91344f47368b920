/*
 * Builds sessions in two steps. Callers first register extension classes with useExtension. create
 * then wires a new Session, its ChatConnection and one instance of each registered class through a
 * Guice injector, and passes the session to the callback synchronously. The injector binds the
 * context, the session and the session's event bus as fixed instances, so every injected part
 * shares that one bus.
 */
package com.mivilin.rescuesdk.api.session;

import android.content.Context;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher;
import com.mivilin.rescuesdk.internal.ChatConnection;
import com.mivilin.rescuesdk.internal.ServiceModule;

import java.util.ArrayList;
import java.util.List;

public class SessionFactory {
	private final List<Class<?>> extensionTypes = new ArrayList<>();

	public interface SessionCreationCallback {
		void onSessionCreated(Session session);
	}

	public static SessionFactory newInstance() {
		return new SessionFactory();
	}

	public void useExtension(Class<?> type) {
		extensionTypes.add(type);
	}

	/**
	 * Builds the session's parts with ServiceModule, one instance of each extension asked for, and
	 * hands the session to the callback before returning.
	 */
	public void create(Context context, String apiKey, SessionCreationCallback callback) {
		Session session = new Session(apiKey);
		Injector injector = Guice.createInjector(new ServiceModule(), binder -> {
			binder.bind(Context.class).toInstance(context);
			binder.bind(Session.class).toInstance(session);
			binder.bind(EventDispatcher.class).toInstance(session.getEventBus());
		});
		session.connection = injector.getInstance(ChatConnection.class);
		for (Class<?> type : extensionTypes) {
			// A class registered twice is built twice; the map keeps the later instance.
			session.extensions.put(type, injector.getInstance(type));
		}
		callback.onSessionCreated(session);
	}
}
