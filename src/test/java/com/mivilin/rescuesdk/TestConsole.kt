package com.mivilin.rescuesdk

import android.os.Looper
import com.mivilin.rescuesdk.api.eventbus.Subscribe
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import kotlin.concurrent.thread

/**
 * The test's own technician console on loopback, which the SDK's address setting points at: it
 * answers each connection with AUTH, accepts the device whose login ends in the pin, then records
 * the lines the device sends.
 */
class TestConsole(pin: String) : Closeable {
    private val server = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
    val lines: MutableList<String> = Collections.synchronizedList(mutableListOf())
    @Volatile var device: Socket? = null
    @Volatile var ended = false

    init {
        System.setProperty("rescuesdk.console.port", server.localPort.toString())
        thread {
            while (!server.isClosed) runCatching {
                val socket = server.accept()
                device = socket
                send("AUTH:0\n")
                val input = socket.getInputStream().bufferedReader()
                val login = input.readLine() ?: return@runCatching // the app's reachability check
                lines.add(login)
                if (login.endsWith(":$pin")) {
                    send("SESSPARAMS:18\nInitialChatState=1")
                    runCatching { input.forEachLine { lines.add(it) } }
                    ended = true
                }
                socket.close()
            }
        }
    }

    fun send(text: String) = device!!.getOutputStream().write(text.toByteArray())

    override fun close() {
        device?.close()
        server.close()
    }
}

/** Records every event of the bus that it is added to. */
class Recorder {
    val events: MutableList<Any> = mutableListOf()

    @Subscribe
    fun onEvent(event: Any) {
        events.add(event)
    }
}

/** Runs the main looper, where the session's events arrive, until the condition holds. */
fun waitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
