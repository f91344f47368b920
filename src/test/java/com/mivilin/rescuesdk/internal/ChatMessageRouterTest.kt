/*
 * Feeds raw bytes to the chat message router built by the session's injector. Through the events
 * on the session's bus, it checks that messages split or joined across reads each reach their
 * handler once, in order. Bodies of length-prefixed messages are counted in bytes, and a UTF-8
 * character split between reads still arrives whole. It also checks which session parameters turn
 * initial chat off.
 */
package com.mivilin.rescuesdk.internal

import android.app.NotificationManager
import android.content.Context
import com.google.inject.Guice
import com.google.inject.Key
import com.google.inject.Module
import com.google.inject.TypeLiteral
import com.mivilin.rescuesdk.Recorder
import com.mivilin.rescuesdk.api.eventbus.EventDispatcher
import com.mivilin.rescuesdk.api.ext.DeviceScreenStreamingExtension
import com.mivilin.rescuesdk.api.session.Session
import com.mivilin.rescuesdk.api.session.SessionFactory
import com.mivilin.rescuesdk.api.session.event.ConnectedEvent
import com.mivilin.rescuesdk.api.session.event.SessionClosedByTechEvent
import com.mivilin.rescuesdk.api.session.event.SessionHoldEvent
import com.mivilin.rescuesdk.api.session.event.SessionTransferEvent
import com.mivilin.rescuesdk.api.session.event.TechConsoleClosedEvent
import com.mivilin.rescuesdk.api.streaming.display.event.DisplayStreamingStartedEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatMessageRouterTest {

    private val context = RuntimeEnvironment.getApplication()
    private val recorder = Recorder()

    /** The router as the session's injector makes it, with the recorder on the session's bus. */
    private fun router(): ChatMessageRouter {
        lateinit var session: Session
        val factory = SessionFactory.newInstance()
        factory.useExtension(DeviceScreenStreamingExtension::class.java)
        factory.create(context, "key") { session = it }
        session.eventBus.add(recorder)
        // Uses ServiceModule's bindings, with context, session and bus bound to this session's
        // instances, so the handlers dispatch to the bus the recorder is on.
        val injector = Guice.createInjector(ServiceModule(), Module { binder ->
            binder.bind(Context::class.java).toInstance(context)
            binder.bind(Session::class.java).toInstance(session)
            binder.bind(EventDispatcher::class.java).toInstance(session.eventBus)
        })
        val router = injector.getInstance(ChatMessageRouter::class.java)
        // TypeLiteral keeps the generic type, so Guice returns the bound parser list and handler
        // map rather than looking up a raw type.
        router.setParsers(injector.getInstance(Key.get(object : TypeLiteral<MutableList<MessageParser<out ChatMessage>>>() {})))
        router.setHandlers(injector.getInstance(Key.get(object :
            TypeLiteral<MutableMap<Class<out ChatMessage>, MessageHandler<out ChatMessage>>>() {})))
        return router
    }

    @Test
    fun routesEachMessageToItsHandlerOnce() {
        val router = router()
        // separate reads; several messages in one read
        router.route("TRANSFER\n".toByteArray())
        // Four messages in one read each reach their handler, in order.
        router.route("HOLD\nCLOSEDBYTECH\nCONSOLECLOSED\nDISPATCH:hi\n".toByteArray())
        // a body in the same read as its header, followed by another message
        router.route("MOUSEPERM:1\n1NOTIFY\n".toByteArray())
        // a body split over reads, followed by another message
        router.route("SESSPARAMS:18\nInitial".toByteArray())
        // The 18-character body "InitialChatState=0" is completed by this second read, and
        // CONTROL:screen follows it in the same read.
        router.route("ChatState=0CONTROL:screen\n".toByteArray())
        // ignored kinds are dropped, standalone is only logged
        router.route("IGNORE:a\nNOTICE:b\nCOMMAND:c\nSTANDALONE:d\nTRANSFER\n".toByteArray())

        // IGNORE, NOTICE, COMMAND and STANDALONE add no events, and the final TRANSFER shows
        // parsing goes on after them; MOUSEPERM's one-character body "1" is followed by NOTIFY.
        assertEquals(listOf(SessionTransferEvent::class.java, SessionHoldEvent::class.java, SessionClosedByTechEvent::class.java,
            TechConsoleClosedEvent::class.java, DispatchedMessage::class.java, MousePermissionMessage::class.java,
            NotificationEvent::class.java, ConnectedEvent::class.java, DisplayStreamingStartedEvent::class.java,
            SessionTransferEvent::class.java), recorder.events.map { it.javaClass })
        assertEquals("hi", (recorder.events[4] as DispatchedMessage).payload)
        // NOTIFY also posts exactly one Android notification.
        assertEquals(1, shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    @Test
    fun aCharacterSplitBetweenReadsArrivesWhole() {
        val router = router()
        val line = "DISPATCH:é\n".toByteArray()
        // "DISPATCH:" is 9 bytes and é is 2 bytes in UTF-8, so the first 10 bytes end halfway
        // through é.
        router.route(line.copyOf(10))
        router.route(line.copyOfRange(10, line.size))
        // in a body, bytes are counted: "éa" is 3
        val body = "éa".toByteArray()
        router.route("MOUSEPERM:3\n".toByteArray())
        router.route(body.copyOf(1))
        // The body's first byte was half of é; these 2 bytes complete the 3-byte body, and NOTIFY
        // after it parses separately.
        router.route(body.copyOfRange(1, 3) + "NOTIFY\n".toByteArray())

        assertEquals(listOf(DispatchedMessage::class.java, MousePermissionMessage::class.java, NotificationEvent::class.java),
            recorder.events.map { it.javaClass })
        assertEquals("é", (recorder.events[0] as DispatchedMessage).payload)
        // The body after the header is still "éa", so the split character was put back together.
        assertTrue((recorder.events[1] as MousePermissionMessage).text.endsWith("\néa"))
    }

    @Test
    fun initialChatIsOffOnlyForZero() {
        // A missing key and the value 2 both leave initial chat on; only 0 turns it off here.
        assertTrue(SessionParamsMessage("a=1").isInitialChatEnabled)
        assertFalse(SessionParamsMessage("a=1&InitialChatState=0").isInitialChatEnabled)
        assertTrue(SessionParamsMessage("InitialChatState=2").isInitialChatEnabled)
    }
}
