/*
 * Tests FileSendHandler by capturing everything it writes in a byte buffer that stands in for the
 * peer, and recording each progress callback as an id, status and info triple. Each test feeds
 * peer commands through handleIncoming and then checks the written bytes, the callback sequence
 * and that every opened stream was closed again. JUnit builds a fresh instance per test, so the
 * handler and its wiring in init start clean each time. A last test covers PrioritySendQueue
 * ordering, LineReader line splitting and DisplayInfo.parseOrientation.
 */
package com.mivilin.rescuesdk.internal

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.File
import java.io.FilterInputStream
import java.security.MessageDigest
import java.util.Collections

class FileSendHandlerTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val peer = ByteArrayOutputStream()
    /**
     * Synchronized because the callback can fire from the send thread that awaitSendThread waits
     * on.
     */
    private val progress: MutableList<List<Any>> = Collections.synchronizedList(mutableListOf())
    private var digest: ByteArray? = null
    private val handler = FileSendHandler()

    init {
        handler.setOutput(peer)
        handler.setCallback { id, _, _, status, info, checksum ->
            progress.add(listOf(id.toLong(), status, info))
            digest = checksum
        }
    }

    private val openStreams: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())

    /**
     * Byte i holds i truncated to a byte, so content repeats every 256 bytes and a misplaced block
     * boundary changes the compared bytes.
     */
    private fun file(name: String, size: Int): File = folder.newFile(name).apply { writeBytes(ByteArray(size) { it.toByte() }) }

    /** A file handle whose streams count as open until they are closed. */
    private fun handle(file: File) = object : FileHandle(file) {
        override fun openDataStream() = DataInputStream(object : FilterInputStream(file.inputStream()) {
            init { openStreams.add(file.name) }
            override fun close() = super.close().also { openStreams.remove(file.name) }
        })
    }

    private fun command(code: Int) = ByteArray(4).also { ByteCodec.writeInt(it, code, 0) }

    @Test
    fun sendsAQueuedFileInBlocks() {
        val file = file("data.bin", 6000)
        val data = file.readBytes()
        assertEquals(101, handler.queueFile(handle(file)))
        assertEquals(0, handler.queueFile(FileHandle(file)))
        // The announcement is command 0 followed by id, size, modification time in seconds and
        // name, separated by colons.
        assertArrayEquals(command(0) + "101:6000:${file.lastModified() / 1000}:data.bin\n".toByteArray(), peer.toByteArray())
        peer.reset()

        handler.handleIncoming(command(0))
        handler.awaitSendThread()

        // 6000 bytes go out as a 5836-byte block and a 164-byte block (5836 + 164 = 6000), each
        // prefixed by its length as a code; code 0 ends the file.
        assertArrayEquals(command(5836) + data.copyOf(5836) + command(164) + data.copyOfRange(5836, 6000) + command(0), peer.toByteArray())
        // Status is 0 at start, the bytes sent after each block, then -1 at the end; info stays at
        // the total size.
        assertEquals(listOf(listOf(101, 0L, 6000L), listOf(101, 5836L, 6000L), listOf(101, 6000L, 6000L), listOf(101, -1L, 6000L)), progress)
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(data), digest)
        assertEquals(emptySet<String>(), openStreams)
        // Ids advance by two, so the next queued file gets 103.
        assertEquals(103, handler.queueFile(FileHandle(file)))
    }

    @Test
    fun cancelCloseAndErrorEndTheTransfer() {
        // Replacing the callback leaves digest unrecorded in this test.
        handler.setCallback { id, _, _, status, info, _ ->
            progress.add(listOf(id.toLong(), status, info))
            if (status == 0L) handler.cancel(id)
        }
        handler.queueFile(handle(file("a", 6000)))
        handler.handleIncoming(command(0))
        handler.awaitSendThread()
        assertArrayEquals(command(-1), peer.toByteArray().copyOfRange(peer.size() - 4, peer.size()))

        handler.queueFile(handle(file("b", 10)))
        handler.handleIncoming(command(-1))

        handler.queueFile(handle(file("c", 10)))
        // The expected info for 105 is 5 with the top bit set.
        handler.handleIncoming(command(-2))
        handler.handleIncoming(command(5))

        // a command split inside its 4-byte code
        handler.queueFile(handle(file("d", 10)))
        handler.handleIncoming(command(-1).copyOf(1))
        handler.handleIncoming(command(-1).copyOfRange(1, 2))
        handler.handleIncoming(command(-1).copyOfRange(2, 4))

        handler.queueFile(handle(file("e", 10)))
        handler.close()

        // All entries after the first show status -2.
        assertEquals(listOf(listOf(101, 0L, 6000L), listOf(101, -2L, 0L), listOf(103, -2L, 0L), listOf(105, -2L, 1L shl 63 or 5L),
            listOf(107, -2L, 0L)), progress)
        assertEquals(emptySet<String>(), openStreams)
    }

    @Test
    fun queueReaderAndOrientation() {
        class Item(val priority: Int) : Comparable<Item> {
            override fun compareTo(other: Item) = priority.compareTo(other.priority)
        }
        val queue = PrioritySendQueue<Item>()
        val items = listOf(Item(1), Item(0), Item(1), Item(1))
        items.forEach { queue.offer(it) }
        // Lower priority comes out first, and equal priorities keep their offer order.
        assertEquals(listOf(items[1], items[0], items[2], items[3]), List(4) { queue.poll() })

        val reader = LineReader("one\r\n\ntwo".byteInputStream())
        // Both CRLF and LF end a line, an empty line reads as null, and a final line without a
        // terminator is still returned.
        assertEquals(listOf("one", null, "two"), List(3) { reader.readLine() })
        assertEquals(EOFException::class.java, runCatching { reader.readLine() }.exceptionOrNull()?.javaClass)

        assertEquals(DisplayInfo.ORIENTATION_WEST, DisplayInfo.parseOrientation("West"))
        assertEquals(DisplayInfo.ORIENTATION_UNKNOWN, DisplayInfo.parseOrientation("up"))
    }
}
