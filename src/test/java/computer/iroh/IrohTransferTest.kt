/*
 * Exercises the iroh endpoint API on its own. One test binds two endpoints with the same ALPN,
 * reaches one from the other through a ticket string, and round-trips bytes on a bidirectional
 * stream. The other test checks that connecting to an endpoint that has already shut down throws
 * IrohException.
 */
package computer.iroh

import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class IrohTransferTest {
    private val alpn = "test/transfer/1".toByteArray()

    private suspend fun bind() = Endpoint.bind(EndpointOptions(alpns = listOf(alpn)))

    @Test
    fun sendsAndRepliesOverABiStreamFoundByTicket() = runBlocking {
        val sender = bind()
        val receiver = bind()
        val ticket = EndpointTicket.fromAddr(receiver.addr()).toString()
        // The accepting side runs as a child coroutine so it can wait for the incoming connection
        // while this coroutine connects. It returns the connection so that connection stays open
        // until the reply has been read.
        val receiving = async {
            val conn = receiver.acceptNext()!!.accept()
            val bi = conn.acceptBi()
            // readToEnd returns only after the peer calls finish, so each side's finish is what
            // lets the other side continue.
            val got = bi.recv().readToEnd(1024u)
            bi.send().writeAll("got ${got.size} bytes: ".toByteArray() + got)
            bi.send().finish()
            conn
        }
        val conn = sender.connect(EndpointTicket.fromString(ticket).endpointAddr(), alpn)
        val bi = conn.openBi()
        bi.send().writeAll("world data".toByteArray())
        bi.send().finish()
        // "world data" is 10 bytes, which gives the "got 10 bytes: " prefix.
        assertEquals("got 10 bytes: world data", String(bi.recv().readToEnd(1024u)))
        receiving.await().close(0, "done".toByteArray())
        conn.close(0, "done".toByteArray())
        sender.shutdown()
        receiver.shutdown()
    }

    @Test
    fun connectingWhereNothingListensFails() = runBlocking {
        val sender = bind()
        val gone = bind()
        val addr = gone.addr()
        gone.shutdown()
        // The inner runBlocking turns the suspending connect into a plain call that assertThrows
        // can wrap.
        assertThrows<IrohException> { runBlocking { sender.connect(addr, alpn) } }
        sender.shutdown()
    }
}
