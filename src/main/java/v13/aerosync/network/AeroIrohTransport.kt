package v13.aerosync.network

import computer.iroh.Endpoint
import computer.iroh.EndpointOptions
import computer.iroh.EndpointTicket
import computer.iroh.RecvStream
import computer.iroh.SendStream
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference
import java.util.zip.ZipFile
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import v13.aerosync.archiver.WorldArchiver
import v13.aerosync.feature.ModSyncBridge

/**
 * Moves one package between two players over iroh. The sender serves it on its own endpoint and
 * waits for one receiver; the receiver connects with the sender's address, takes the package,
 * answers "UNPACKING" while it unpacks, then gives its final reply: "OK" or its error.
 */
object AeroIrohTransport {
    /**
     * The receiver connects with this same value. A different value on either side stops the two
     * from connecting.
     */
    private val ALPN = "aerosync/transfer/1".toByteArray()
    /**
     * 65536 bytes per read and per write.
     */
    private const val CHUNK = 64 * 1024
    private const val READY = "READY"
    private const val OK = "OK"

    /** Serves the package to the first receiver that connects; blocks until the transfer is over. */
    @JvmStatic
    fun startSender(packageFile: Path, password: String, listener: AeroSender.ProgressListener?) = runBlocking {
        // A holder, so finally can shut down whichever endpoint was bound before a failure.
        val endpoint = AtomicReference<Endpoint?>(null)
        try {
            endpoint.set(Endpoint.bind(EndpointOptions(alpns = listOf(ALPN))))
            // The ticket text is the address the other player types in. The password goes only to
            // the listener, never over the stream.
            listener?.onAddressReady(EndpointTicket.fromAddr(endpoint.get()!!.addr()).toString(), password)
            listener?.onStatusChange(AeroMessage.of("aerosync.status.waiting"))
            val connection = coroutineScope(AeroIrohTransportStartSenderIncomingClosure(endpoint)).accept()
            val stream = connection.acceptBi()
            val send = stream.send()
            val recv = stream.recv()
            // This waits for the receiver's READY; its text is not checked.
            readString(recv)
            listener?.onStatusChange(AeroMessage.of("aerosync.status.sending"))
            // The size goes first as decimal text, e.g. "1048576". The receiver then reads exactly
            // that many raw bytes.
            writeString(send, Files.size(packageFile).toString())
            Files.newInputStream(packageFile).use { input ->
                val buffer = ByteArray(CHUNK)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    // copyOf sends only the bytes read, so the last chunk may be shorter.
                    send.writeAll(buffer.copyOf(read))
                }
            }
            send.finish()
            val reply = coroutineScope(AeroIrohTransportStartSenderAcknowledgementClosure(recv, listener))
            // The receiver finishes its side after its reply; closing before that would cut it off.
            recv.readToEnd(1024u)
            connection.close(0, OK.toByteArray())
            if (reply == OK) {
                listener?.onFinished(true, AeroMessage.of("aerosync.status.sent"))
            } else {
                listener?.onFinished(false, AeroMessage.of("aerosync.status.recipient_error", reply))
            }
        } catch (e: Exception) {
            // An exception without a message shows as "null".
            listener?.onFinished(false, AeroMessage.of("aerosync.status.error", e.message.toString()))
        } finally {
            endpoint.get()?.shutdown()
        }
    }

    /**
     * Takes the package from the sender at [address] and unpacks it into [gameDirectory]: the world
     * into saves with [password], the mods through the mod manifest. Blocks until it is over.
     */
    @JvmStatic
    fun startReceiver(address: String, password: String, gameDirectory: Path, listener: AeroSender.ProgressListener) = runBlocking {
        var endpoint: Endpoint? = null
        try {
            listener.onStatusChange(AeroMessage.of("aerosync.status.connecting"))
            endpoint = Endpoint.bind(EndpointOptions())
            // The address is trimmed here, so pasted spaces around it do no harm.
            val connection = endpoint.connect(EndpointTicket.fromString(address.trim()).endpointAddr(), ALPN)
            val stream = connection.openBi()
            val send = stream.send()
            val recv = stream.recv()
            writeString(send, READY)
            listener.onStatusChange(AeroMessage.of("aerosync.status.receiving"))
            // Deleted in the inner finally, whatever the outcome.
            val packageFile = Files.createTempFile("aerosync-receive", ".zip")
            try {
                var left = readString(recv).toLong()
                Files.newOutputStream(packageFile).use { output ->
                    while (left > 0) {
                        // 150000 bytes arrive as 65536, 65536, then 18928.
                        val chunk = recv.readExact(minOf(left, CHUNK.toLong()).toUInt())
                        output.write(chunk)
                        left -= chunk.size
                    }
                }
                // One UNPACKING goes out before unpacking starts and another after the world is in
                // place. The sender reports each.
                writeString(send, "UNPACKING")
                listener.onStatusChange(AeroMessage.of("aerosync.status.unpacking"))
                val result = try {
                    ZipFile(packageFile.toFile()).use { zip ->
                        val world = WorldArchiver.unpack(zip, gameDirectory.resolve("saves"), password)
                        writeString(send, "UNPACKING")
                        // A package without the manifest entry throws here. That error becomes the
                        // reply.
                        val manifest = zip.getInputStream(zip.getEntry(ModSyncBridge.MANIFEST_ENTRY)).readAllBytes()
                        val mods = ModSyncBridge.installManifest(String(manifest), gameDirectory)
                        AeroMessage.of("aerosync.status.received", world.fileName.toString(), mods.installed(), mods.missing().size)
                    }
                } catch (e: AEADBadTagException) {
                    // A failed AEAD tag is reported as a wrong password. The return still runs
                    // both finally blocks.
                    reply(send, "wrong password")
                    listener.onFinished(false, AeroMessage.of("aerosync.status.wrong_password"))
                    return@runBlocking
                } catch (e: Exception) {
                    reply(send, e.message.toString())
                    // Rethrown so the outer catch reports the failure to the listener.
                    throw e
                }
                // OK goes out only after both the world and the mods are done.
                reply(send, OK)
                listener.onFinished(true, result)
            } finally {
                Files.deleteIfExists(packageFile)
            }
        } catch (e: Exception) {
            listener.onFinished(false, AeroMessage.of("aerosync.status.error", e.message.toString()))
        } finally {
            endpoint?.shutdown()
        }
    }

    /** The receiver's final reply, the last thing it sends. */
    private suspend fun reply(send: SendStream, value: String) {
        writeString(send, value)
        send.finish()
    }

    /** Reads one string framed by [writeString]: a 4-byte length, then its UTF-8 bytes. */
    @JvmStatic
    suspend fun readString(recv: RecvStream): String {
        // The length is read big-endian, as ByteBuffer uses by default. "OK" is framed as 00 00 00
        // 02 followed by its two bytes.
        val length = ByteBuffer.wrap(recv.readExact(4u)).int
        // A zero length reads no further bytes.
        return if (length == 0) "" else String(recv.readExact(length.toUInt()), Charsets.UTF_8)
    }

    @JvmStatic
    suspend fun writeString(send: SendStream, value: String) {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // Length and bytes go out in a single write.
        send.writeAll(ByteBuffer.allocate(4 + bytes.size).putInt(bytes.size).put(bytes).array())
    }
}
