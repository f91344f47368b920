package com.mivilin.rescuesdk.api.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The session's event bus. Dispatch is synchronous: it returns once every subscriber has run.
 */
public class EventDispatcher {
	private final List<Object> subscribers = new CopyOnWriteArrayList<>();

	public void add(Object subscriber) {
		subscribers.add(subscriber);
	}

	public void remove(Object subscriber) {
		subscribers.remove(subscriber);
	}

	/**
	 * Calls each @Subscribe method of each added object whose one parameter accepts the event.
	 */
	public void dispatch(Object event) {
		for (Object subscriber : subscribers) {
			for (Method method : subscriber.getClass().getMethods()) {
				Class<?>[] parameters = method.getParameterTypes();
				if (method.isAnnotationPresent(Subscribe.class) && parameters.length == 1 && parameters[0].isInstance(event)) {
					try {
						method.invoke(subscriber, event);
					} catch (InvocationTargetException e) {
						throw new RuntimeException(e.getCause());
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
