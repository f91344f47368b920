/*
 * Runs real sessions against the loopback test console through the public factory. connect()
 * builds a session with the chosen extensions, puts the recorder on its bus and connects by pin.
 * waitFor then runs the main looper until an event of the given type arrives.
 */
package com.mivilin.rescuesdk.api.session

import com.mivilin.rescuesdk.Recorder
import com.mivilin.rescuesdk.TestConsole
import com.mivilin.rescuesdk.api.ext.DeviceInfoExtension
import com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension
import com.mivilin.rescuesdk.api.session.config.SessionConfig
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent
import com.mivilin.rescuesdk.api.session.event.ConnectionErrorEvent
import com.mivilin.rescuesdk.api.session.event.DisconnectedEvent
import com.mivilin.rescuesdk.api.session.event.SessionClosedByTechEvent
import com.mivilin.rescuesdk.api.session.event.SessionHoldEvent
import com.mivilin.rescuesdk.api.session.event.SessionTransferEvent
import com.mivilin.rescuesdk.api.session.event.TechConsoleClosedEvent
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingStartedEvent
import com.mivilin.rescuesdk.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val console = TestConsole("123456")
    private val recorder = Recorder()
    private lateinit var session: Session

    @After
    fun closeConsole() = console.close()

    private fun connect(pin: String = "123456", vararg extensions: Class<*>) {
        val factory = SessionFactory.newInstance()
        extensions.forEach { factory.useExtension(it) }
        // The session is used right after create, so the test relies on the callback having
        // already run.
        factory.create(RuntimeEnvironment.getApplication(), "key") { session = it }
        session.eventBus.add(recorder)
        session.connect(SessionConfig.createWithPinCode(pin))
    }

    /**
     * Reified so the event type can be checked with is.
     */
    private inline fun <reified T> waitFor() = waitUntil { recorder.events.any { it is T } }

    @Test
    fun connectsWithThePin() {
        connect()
        waitFor<ConnectedEvent>()
        // The console's first line is the login with the API key and the pin.
        assertEquals("LOGIN:key:123456", console.lines[0])
    }

    @Test
    fun wrongPinOrNoConsoleIsAConnectionError() {
        // The console drops a login that does not end in its pin, which the session reports as a
        // connection error.
        connect("654321")
        waitFor<ConnectionErrorEvent>()
        console.close()
        recorder.events.clear()
        connect()
        waitFor<ConnectionErrorEvent>()
        // The events were cleared first, so with the console closed the second connect yields
        // exactly one event, the error.
        assertEquals(1, recorder.events.size)
    }

    @Test
    fun consoleMessagesReachSubscribersAsEvents() {
        connect("123456", DeviceScreenStreamingExtension::class.java)
        waitFor<ConnectedEvent>()
        // Five messages in one write become events in the same order.
        console.send("TRANSFER\nHOLD\nCLOSEDBYTECH\nCONSOLECLOSED\nCONTROL:screen\n")
        // The streaming event comes last, so once it is seen all earlier ones are recorded.
        waitFor<DisplayStreamingStartedEvent>()
        assertEquals(listOf(ConnectedEvent::class.java, SessionTransferEvent::class.java, SessionHoldEvent::class.java,
            SessionClosedByTechEvent::class.java, TechConsoleClosedEvent::class.java, DisplayStreamingStartedEvent::class.java),
            recorder.events.map { it.javaClass })
    }

    @Test
    fun sendsTheDisplayInfoOnceConnected() {
        connect("123456", DeviceInfoExtension::class.java)
        waitUntil { console.lines.size > 1 }
        // After the login, the next line reports the display as width x height, then a number,
        // then north.
        assertTrue(console.lines[1], console.lines[1].matches(Regex("DISPLAYINFO:\\d+x\\d+:\\d+:north")))
    }

    @Test
    fun consoleEndingTheSessionDisconnectsOnce() {
        connect()
        waitFor<ConnectedEvent>()
        // Closing the console drops the device socket; the session must report one disconnect and
        // nothing more.
        console.close()
        waitFor<DisconnectedEvent>()
        waitUntil { console.ended }
        assertEquals(listOf(ConnectedEvent::class.java, DisconnectedEvent::class.java), recorder.events.map { it.javaClass })
    }

    @Test
    fun removedHandlersGetNothing() {
        connect()
        waitFor<ConnectedEvent>()
        val removed = Recorder()
        session.eventBus.add(removed)
        // Removed before any message, so neither the transfer nor the disconnect reaches it.
        session.eventBus.remove(removed)
        console.send("TRANSFER\n")
        waitFor<SessionTransferEvent>()
        session.disconnect()
        waitFor<DisconnectedEvent>()
        assertEquals(emptyList<Any>(), removed.events)
    }
}
