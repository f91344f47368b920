/*
 * Checks that dispatch calls only the @Subscribe methods whose parameter type accepts the event,
 * and that a removed subscriber gets nothing.
 */
package com.mivilin.rescuesdk.api.eventbus

import org.junit.Assert.assertEquals
import org.junit.Test

class EventDispatcherTest {
    class Subscriber {
        val calls = mutableListOf<String>()

        @Subscribe
        fun onText(event: CharSequence) {
            calls.add("text $event")
        }

        @Subscribe
        fun onNumber(event: Number) {
            calls.add("number $event")
        }

        /**
         * Without the annotation, its Any parameter, which would accept everything, never receives
         * an event.
         */
        fun notSubscribed(event: Any) {
            calls.add("any $event")
        }
    }

    @Test
    fun callsTheSubscribeMethodsThatAcceptTheEvent() {
        val dispatcher = EventDispatcher()
        val subscriber = Subscriber()
        dispatcher.add(subscriber)
        dispatcher.dispatch("a")
        dispatcher.dispatch(1)
        // A list is neither text nor a number, so nothing is recorded.
        dispatcher.dispatch(listOf<Any>())
        dispatcher.remove(subscriber)
        dispatcher.dispatch("b")
        assertEquals(listOf("text a", "number 1"), subscriber.calls)
    }
}
